/*
 * Limits how many asynchronous tasks run at once and tracks every task by tag. enqueue starts an
 * AsyncTask on the executor while fewer than maxRequests are running and otherwise parks it in
 * readyTasks. When a task reports finished, promoteCalls moves waiting tasks into free slots in
 * FIFO order. Synchronous Task.execute calls are only recorded in executedTasks so they can be
 * found and cancelled. All three deques are guarded by the dispatcher's own monitor.
 */
package com.bramezo.sdk.net.executor;

import com.bramezo.sdk.net.executor.Task.AsyncTask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Policy on when async requests are executed.
 * <p>
 * Each dispatcher uses an {@link ExecutorService} to run calls internally. If you supply your own executor, it should
 * be able to run {@linkplain #getMaxRequests the configured maximum} number of calls concurrently.
 */
public final class Dispatcher {

    /**
     * 并发最大数
     */
    private int maxRequests = 3;

    /**
     * 等待执行的任务
     */
    private final Deque<AsyncTask> readyTasks = new ArrayDeque<>();
    /**
     * 正在执行的任务
     */
    private final Deque<AsyncTask> runningTasks = new ArrayDeque<>();

    /**
     * 同步执行中的任务
     */
    private final Deque<Task> executedTasks = new ArrayDeque<>();

    /**
     * Created lazily by getExecutorService unless given to the constructor.
     */
    private ExecutorService executorService;

    public Dispatcher() {
    }

    public Dispatcher(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            // No core threads, no thread ceiling and a SynchronousQueue hand each call straight to
            // an idle or new thread that lingers 60 seconds; real concurrency is capped by
            // maxRequests, not by the pool.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), threadFactory("Dispatcher", false));
        }
        return executorService;
    }

    /**
     * Set the maximum number of requests to execute concurrently. Above this requests queue in memory, waiting for the
     * running calls to complete.
     * <p>
     * If more than {@code maxRequests} requests are in flight when this is invoked, those requests will remain in flight.
     */
    public synchronized void setMaxRequests(int maxRequests) {
        // Values below 1 are rejected; raising the limit starts waiting tasks at once, while
        // lowering it leaves running ones alone.
        if (maxRequests < 1) {
            throw new IllegalArgumentException("max < 1: " + maxRequests);
        }
        this.maxRequests = maxRequests;
        promoteCalls();
    }

    public synchronized int getMaxRequests() {
        return maxRequests;
    }

    public synchronized void enqueue(AsyncTask call) {
        // The call is counted as running before the executor gets it, so a concurrent enqueue sees
        // the slot as taken.
        if (runningTasks.size() < maxRequests) {
            runningTasks.add(call);
            getExecutorService().execute(call);
        } else {
            readyTasks.add(call);
        }
    }

    /**
     * 比如需要根据前缀来停止掉一些任务，对象任务的tag为ClassName+":"+id
     *
     * @param tag1 以"com"开头、以":"结尾的前缀
     * @param tag2 任务的tag
     * @return tag2是否以该前缀开头
     */
    public static boolean equalPrefix(Object tag1, Object tag2) {
        // With tag1 "com.a.B:", a tag2 of "com.a.B:x1" matches; a prefix such as "B:" or one
        // without the trailing ":" never matches anything.
        if (tag1 instanceof String) {
            String tempTag = (String) tag1;
            if (tempTag.startsWith("com") && tempTag.endsWith(":")){
                if (tag2 instanceof String)
                    return ((String)(tag2)).startsWith(tempTag);
            }
        }
        return false;
    }

    /**
     * Matches are collected first and removed afterwards, because removing from an ArrayDeque
     * while iterating it would throw ConcurrentModificationException.
     */
    private synchronized void cancel(Object tag, Deque<AsyncTask> taskDeque) {
        if (tag == null || taskDeque == null || taskDeque.size() <= 0)
            return;
        ArrayList<AsyncTask> removeTasks = new ArrayList<>();
        for (AsyncTask readyTask : taskDeque) {
            if (equal(tag, readyTask.tag()) || equalPrefix(tag, readyTask.tag())) {
                readyTask.cancel();
                removeTasks.add(readyTask);
            }
        }
        for (AsyncTask removeTask : removeTasks) {
            taskDeque.remove(removeTask);
        }
    }

    /**
     * Cancel all calls with {@code tag}.
     *
     * @param tag
     */
    public synchronized void cancel(Object tag) {
        // Passing the task itself cancels by its tag.
        if (tag instanceof TaskBasic)
            tag = ((TaskBasic<?>) tag).tag();
        cancel(tag, readyTasks);
        // Removing a running task frees its slot in the count, but waiting tasks are promoted only
        // on the next finished or setMaxRequests call.
        cancel(tag, runningTasks);
        // Synchronous tasks are only flagged; Task.execute's finally removes them from
        // executedTasks.
        for (Task task : executedTasks) {
            if ((equal(tag, task.tag()) || equalPrefix(tag, task.tag())))
                task.cancel();
        }
    }

    /**
     * Exact equality only; prefix matching applies to cancel, not here.
     */
    public synchronized boolean isHas(Object tag) {
        if (tag instanceof TaskBasic)
            tag = ((TaskBasic<?>) tag).tag();
        for (AsyncTask task : readyTasks) {
            if ((equal(tag, task.tag())))
                return true;
        }
        for (AsyncTask task : runningTasks) {
            if ((equal(tag, task.tag())))
                return true;
        }
        for (Task task : executedTasks) {
            if ((equal(tag, task.tag())))
                return true;
        }
        return false;
    }

    public synchronized void clear() {
        for (AsyncTask readyTask : readyTasks)
            readyTask.cancel();
        for (AsyncTask asyncTask : runningTasks)
            asyncTask.get().cancel();
        for (Task task : executedTasks)
            task.cancel();
        // Threads still running end on their own; their finished call then removes nothing and
        // finds no ready tasks to promote.
        executedTasks.clear();
        runningTasks.clear();
        readyTasks.clear();
    }

    /**
     * Called by {@code AsyncTask} when a task ends.
     */
    public synchronized void finished(AsyncTask call) {
        // A null call skips removal and only promotes waiting tasks.
        if (call != null) {
            readyTasks.remove(call);
            runningTasks.remove(call);
        }
        promoteCalls();
    }

    /**
     * Callers must hold the monitor. Example: with maxRequests 3, three running and two ready, one
     * finish moves the first ready task into running, starts it, and the loop returns at three.
     */
    private void promoteCalls() {
        if (runningTasks.size() >= maxRequests)
            return; // Already running max capacity.
        if (readyTasks.isEmpty())
            return; // No ready calls to promote.
        for (Iterator<AsyncTask> iterator = readyTasks.iterator(); iterator.hasNext(); ) {
            AsyncTask call = iterator.next();

            if (runningTasks.size() < maxRequests) {
                iterator.remove();
                runningTasks.add(call);
                getExecutorService().execute(call);
            }

            if (runningTasks.size() >= maxRequests)
                return; // Reached max capacity.
        }
    }


    /**
     * Paired with finished(Task), which Task.execute calls in a finally block.
     */
    public synchronized void executed(Task task) {
        executedTasks.add(task);
    }

    public synchronized void finished(Task task) {
        executedTasks.remove(task);
    }


    public synchronized int getRunningTaskCount() {
        return runningTasks.size();
    }

    public synchronized int getQueuedTaskCount() {
        return readyTasks.size();
    }

    /**
     * Every thread gets the same name; daemon status follows the flag.
     */
    public ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }

    /**
     * Null-safe equality: two nulls are equal, a null never equals a non-null value.
     */
    public boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
