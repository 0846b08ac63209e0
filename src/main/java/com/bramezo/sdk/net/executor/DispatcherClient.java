/*
 * Holds a replaceable Dispatcher and wraps TaskBasic instances in Task objects bound to this
 * client, so all calls made through it share one queue, limit and cancellation.
 */
package com.bramezo.sdk.net.executor;

/**
 * 请求分发管理类
 */
public class DispatcherClient implements Cloneable {

    private Dispatcher dispatcher = new Dispatcher();


    /**
     * 设置自定义的分发器
     *
     * @param dispatcher
     */
    public void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public Task newCall(TaskBasic<?> task) {
        return new Task(this, task);
    }

    public void cancel(Object tag) {
        dispatcher.cancel(tag);
    }

}
