/*
 * Base for work run by Dispatcher and TaskUtil: subclasses implement execute and must poll
 * isCanceled themselves, because cancel only sets a flag.
 */
package com.bramezo.sdk.net.executor;

/**
 * @Describe 所有任务的请求基类
 */
public abstract class TaskBasic<T> {
    public static final String TAG = TaskBasic.class.getName();
    /**
     * Volatile because cancel is called on one thread while execute reads the flag on another.
     */
    private volatile boolean canceled;
    private Object tag;

    public TaskBasic<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 返回当前的请求执行的标识
     *
     * @return 设置的tag，未设置时返回任务本身
     */
    public Object tag() {
        // Returning this when untagged lets TaskUtil.submitTask tell an untagged task apart from a
        // tagged one.
        return tag != null ? tag : this;
    }

    /**
     * @description 取消执行任务
     */
    public void cancel() {
        canceled = true;
    }

    /**
     * @description 判断是否取消执行
     */
    public boolean isCanceled() {
        return canceled;
    }

    public abstract T execute();
}
