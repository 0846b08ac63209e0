package com.bramezo.sdk.util;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PoolLIFOExecutor {
	private static final int MAX_TASK_LIMIT = 3;

	/**
	 * No core threads and zero keep-alive, so a worker exits once the unbounded queue is empty.
	 */
	private static final ThreadPoolExecutor mPoolExecutor = new ThreadPoolExecutor(0, MAX_TASK_LIMIT,
			0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>() {
				// Waiting tasks are taken newest first.
				@Override
				public boolean offer(Runnable r) {
					return offerFirst(r);
				}
			});

	public static void exe(Runnable command) {
		mPoolExecutor.execute(command);
	}
}
