/*
 * Returns a random version-4 UUID as its 36-character hyphenated string.
 */
package com.bramezo.sdk.util;

import java.util.UUID;

public class GUIDGenerator {
	/**
	 * 生成一个新的唯一 ID
	 */
	public static String generate() {
		return UUID.randomUUID().toString();
	}
}
