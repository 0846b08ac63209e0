package com.bramezo.sdk.net.executor;

import static org.junit.Assert.*;

import com.bramezo.sdk.util.*;
import com.dranelor.tvgo.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class TaskUtilTest {
    private final List<Object> log = new CopyOnWriteArrayList<>();
    private final Semaphore gate = new Semaphore(0);

    /** Logs its name unless cancelled by then ("wait" first waits for the gate); gives its thread's name. */
    private TaskBasic<String> task(String name) {
        return new TaskBasic<String>() {
            public String execute() {
                if (name.equals("wait")) gate.acquireUninterruptibly();
                if (!isCanceled()) log.add(name);
                return Thread.currentThread().getName();
            }
        };
    }

    /** TaskUtil runs tasks in turn on its thread, calling back with the result; a delayed tagged task is cancelled. */
    @Test
    public void taskUtilRunsAndCancels() {
        for (String name : new String[]{"a", "b", "c"}) TaskUtil.submitTask(task(name), log::add, name.equals("b") ? 500 : 0, name);
        assertTrue(TaskUtil.isHas("b"));
        TaskUtil.cancel("b");
        TestDevice.until(() -> log.size() == 5, 3000);
        assertEquals("[a, operator_thread, c, operator_thread, null] false", log + " " + TaskUtil.isHas("b"));
    }

    /** Dispatcher: maxRequests at once, the rest in order; cancel by tag or by "ClassName:" prefix drops those. */
    @Test
    public void dispatcherLimitsAndCancels() {
        DispatcherClient client = new DispatcherClient();
        Dispatcher d = client.getDispatcher();
        d.setMaxRequests(1);
        for (String tag : new String[]{"com.x.A:0", "com.x.A:1", "com.x.B:1", "t", "com.x.B:2"}) {
            client.newCall(task(tag.endsWith("A:0") ? "wait" : tag).setTag(tag)).enqueue();
        }
        client.cancel("com.x.A:");
        client.cancel("t");
        assertEquals("0 2 false true false", d.getRunningTaskCount() + " " + d.getQueuedTaskCount() + " " + d.isHas("com.x.A:1")
                + " " + d.isHas("com.x.B:1") + " " + d.isHas("com.x.B:"));
        gate.release();
        TestDevice.until(() -> log.size() == 2, 3000);
        assertEquals("[com.x.B:1, com.x.B:2]", log.toString());
    }

    /** Each pool runs 3 at once; waiting work: PoolFIFOExecutor first in, first out; PoolLIFOExecutor last in, first out. */
    @Test
    public void poolsKeepTheirOrder() {
        assertEquals("[1, 2, 3] [3, 2, 1]", order(PoolFIFOExecutor::exe) + " " + order(PoolLIFOExecutor::exe));
    }

    private String order(Consumer<Runnable> pool) {
        log.clear();
        for (int i = 1; i <= 3; i++) {
            pool.accept(gate::acquireUninterruptibly);
        }
        for (int i = 1; i <= 3; i++) {
            int n = i;
            pool.accept(() -> log.add(n));
        }
        gate.release();
        TestDevice.until(() -> log.size() == 3, 3000);
        gate.release(2);
        return log.toString();
    }
}
