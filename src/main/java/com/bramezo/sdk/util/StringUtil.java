/*
 * Null and empty checks for text, plus doEmpty, which maps null-like strings to a default and
 * trims the result.
 */
package com.bramezo.sdk.util;

public class StringUtil {
	/**
	 * 字符空判断
	 */
	public static boolean isEmpty(CharSequence str) {
		if (str == null || str.length() == 0)
			return true;
		else
			return false;
	}
	/**
	 * 字符非空判断
	 */
	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	public static String doEmpty(String str) {
		return doEmpty(str, "");
	}

	public static String doEmpty(String str, String default_) {
		if (str == null || str.equalsIgnoreCase("null") || str.length() == 0) {
			str = default_;
		} else if (str.startsWith("null")) {
			// Only a lowercase "null" prefix is stripped, so "null abc" becomes "abc" after the
			// trim. A null default_ throws at trim.
			str = str.substring(4, str.length());
		}
		return str.trim();
	}
}
