/*
 * Filters logging by the mutable static DEBUG_LEVEL, which starts at Log.ERROR, so debug output
 * stays off until a caller lowers it. String.valueOf prints a null message as the text null.
 */
package com.bramezo.sdk.util;

import android.util.Log;

/**
 * 日志工具：只输出级别不低于 DEBUG_LEVEL 的日志（级别同 android.util.Log，3 为 Log.DEBUG）。
 */
public class LogUtil {
	public static int DEBUG_LEVEL = Log.ERROR;

	public static boolean isDebug() {
		return DEBUG_LEVEL <= Log.DEBUG;
	}

	public static void d(String tag, String msg) {
		if (isDebug())
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (DEBUG_LEVEL <= Log.ERROR)
			Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable tr) {
		if (DEBUG_LEVEL <= Log.ERROR)
			Log.e(tag, Log.getStackTraceString(tr));
	}
}
