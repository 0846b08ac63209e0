/*
 * Formats a Date in the default time zone, with a new SimpleDateFormat on each call.
 */
package com.bramezo.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/**
	 * 时间显示文字，格式 yyyy-MM-dd HH:mm
	 */
	public static String getStartTimeStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
