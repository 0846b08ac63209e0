/*
 * Wraps one TaskBasic so it runs once: execute runs it on the caller's thread and registers it
 * with the dispatcher for that time, while enqueue hands an AsyncTask to the dispatcher's queue.
 * Cancellation and tags go to the wrapped TaskBasic, and errors on either path are printed, not
 * thrown.
 */
package com.bramezo.sdk.net.executor;

// 执行请求
public class Task {
    private final DispatcherClient client;
    /**
     * Set under this object's lock before the cancel check, so a cancelled Task cannot be started
     * later either.
     */
    private boolean executed;
    private TaskBasic<?> mTask;

    protected Task(DispatcherClient client, TaskBasic<?> task) {
        this.client = client;
        this.mTask = task;
    }

    /**
     * @description 执行操作仅仅只能执行一次
     */
    public void execute() {
        try {
            synchronized (this) {
                if (executed) throw new IllegalStateException("Already Executed");
                executed = true;
                if (isCanceled()) {
                    throw new IllegalStateException("Already Canceled");
                }
            }
            try {
                client.getDispatcher().executed(this);
                mTask.execute();
            } finally {
                // Deregisters even when the task throws, so the dispatcher never keeps a finished
                // synchronous task.
                client.getDispatcher().finished(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enqueue() {
        try {
            synchronized (this) {
                if (executed) throw new IllegalStateException("Already Executed");
                executed = true;
                if (isCanceled()) {
                    throw new IllegalStateException("Already Canceled");
                }
            }
            client.getDispatcher().enqueue(new AsyncTask(mTask));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object tag() {
        return mTask.tag();
    }

    /**
     * @description 停止执行
     */
    public void cancel() {
        mTask.cancel();
    }

    /**
     * @description 是否取消执行
     */
    public boolean isCanceled() {
        return mTask.isCanceled();
    }

    /**
     * An inner class so run can reach the client's dispatcher and get can return the owning Task.
     */
    public class AsyncTask implements Runnable {
        private final TaskBasic<?> mTask;

        private AsyncTask(TaskBasic<?> task) {
            this.mTask = task;
        }

        public Object tag() {
            return mTask.tag();
        }

        public void cancel() {
            mTask.cancel();
        }

        public Task get() {
            return Task.this;
        }

        @Override
        public void run() {
            try {
                if (!isCanceled())
                    mTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Always reports finished, also after a cancel or an exception, so the running
                // slot is freed and waiting tasks get promoted.
                client.getDispatcher().finished(this);
            }
        }
    }
}
