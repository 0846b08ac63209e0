/*
 * Runs tasks one after another, with an optional delay, on a single background HandlerThread that
 * is created on first submission and recreated if it has died. Submitted TaskBasic objects stay in
 * a shared list until they finish, so they can be looked up, cancelled by tag, or all cancelled;
 * the static methods share that list and the class lock. A finished task's optional callback runs
 * on the same background thread and gets the result, or null when the task was cancelled or
 * failed.
 */
package com.bramezo.sdk.net.executor;

import android.os.Handler;
import android.os.HandlerThread;

import com.bramezo.sdk.util.GUIDGenerator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// 执行临时任务
public class TaskUtil {
    private static volatile Handler mHandler = null;
    private static HandlerThread mHandlerThread;
    /**
     * False until the first submission and again after quit, which makes the next submission build
     * a new thread.
     */
    private static boolean initExecTask = false;
    /**
     * A synchronized list guards single calls, but isHas, cancel and clear iterate it under the
     * class lock.
     */
    private static List<TaskBasic<?>> tasks = Collections.synchronizedList(new LinkedList<TaskBasic<?>>());

    private static void initialize() {
        mHandlerThread = new HandlerThread("operator_thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> String submitTask(final TaskBasic<T> task, final TaskCallBack callBack, long delayTime, String tag) {
        // A tag the task already carries is kept; an untagged task gets a generated id.
        if (tag == null || tag.trim().length() <= 0)
            tag = task.tag() != task ? task.tag().toString() : GUIDGenerator.generate();
        task.setTag(tag);
        // Added before posting, so the task can be found and cancelled while it waits out its
        // delay.
        tasks.add(task);
        submitTask(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    // A task cancelled before its turn skips execute, and its callback receives
                    // null.
                    if (!task.isCanceled())
                        result = task.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Under the lock that isHas, cancel and clear hold while they walk the list.
                    synchronized (TaskUtil.class) {
                        tasks.remove(task);
                    }
                    // Runs after removal, so isHas for this tag is already false inside the
                    // callback.
                    if (callBack != null)
                        callBack.callback(result);
                }
            }
        }, delayTime);
        return tag;
    }

    public static synchronized boolean isHas(Object tag) {
        if (tag instanceof TaskBasic)
            tag = ((TaskBasic<?>) tag).tag();
        for (TaskBasic<?> task : tasks) {
            // Exact equality only; no prefix matching here.
            if (equal(tag, task.tag()))
                return true;
        }
        return false;
    }

    public static synchronized void cancel(Object tag) {
        if (tag instanceof TaskBasic)
            tag = ((TaskBasic<?>) tag).tag();
        for (TaskBasic<?> task : tasks) {
            if (equal(tag, task.tag()))
                task.cancel();
        }
    }

    public static synchronized void clear() {
        for (TaskBasic<?> task : tasks) {
            task.cancel();
        }
        // Cancelled tasks still queued on the handler skip execute when their turn comes.
        tasks.clear();
    }

    public static <T> String submitTask(final TaskBasic<T> task) {
        return submitTask(task, null, 0, null);
    }

    public static <T> String submitDelayTask(final TaskBasic<T> task, long delayTime) {
        return submitTask(task, null, delayTime, null);
    }

    private static synchronized boolean submitTask(Runnable run, long delayTime) {
        // Also rebuilds the thread when the old one is no longer alive.
        if (!initExecTask || (mHandlerThread != null && !mHandlerThread.isAlive())) {
            initExecTask = true;
            initialize();
        }
        // Returns false when the handler does not accept the post, for example while its looper is
        // quitting.
        return mHandler.postDelayed(run, delayTime);
    }

    public static boolean submitTask(Runnable run) {
        return submitTask(run, 0);
    }

    public static boolean submitDelayTask(Runnable run, long delayTime) {
        return submitTask(run, delayTime);
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Looper.quit drops posts that have not run yet, so their callbacks never fire; clear then
     * cancels and forgets every tracked task.
     */
    public static void quit() {
        initExecTask = false;
        if (mHandler != null && mHandlerThread != null) {
            mHandler.removeCallbacks(mHandlerThread);
            mHandlerThread.getLooper().quit();
        }
        clear();
    }

    public interface TaskCallBack<T> {
        /**
         * @description 任务执行结束后的回调，result为执行结果，取消或出错时为null
         */
        void callback(T result);
    }
}
