/*
 * Converts bytes to and from Base64 with Android's Base64 in NO_WRAP mode, so encoded text has no
 * line breaks.
 */
package com.bramezo.sdk.algo;

import android.util.Base64;

public class Coder {
	public static String encryptBASE64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decryptBASE64(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
