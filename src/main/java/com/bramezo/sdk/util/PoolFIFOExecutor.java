package com.bramezo.sdk.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PoolFIFOExecutor {
	private static final int MAX_TASK_LIMIT = 3;

	/**
	 * Up to MAX_TASK_LIMIT workers run at once (the unbounded queue never fills, so only core threads
	 * are started); a worker exits once it has found the queue empty for 1 ms.
	 */
	private static final ThreadPoolExecutor mPoolExecutor = new ThreadPoolExecutor(MAX_TASK_LIMIT, MAX_TASK_LIMIT,
			1L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

	static {
		mPoolExecutor.allowCoreThreadTimeOut(true);
	}

	public static void exe(Runnable command) {
		mPoolExecutor.execute(command);
	}
}
