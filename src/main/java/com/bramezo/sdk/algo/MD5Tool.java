/*
 * Computes MD5 digests as hex text; the String overload hashes the UTF-8 bytes and passes them to
 * the byte-array one.
 */
package com.bramezo.sdk.algo;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Tool {
	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制
	 */
	public static String getMD5(String text) {
		return getMD5(text.getBytes(Charset.forName("UTF-8")));
	}

	public static String getMD5(byte[] data) {
		try {
			// The digest is read as a positive BigInteger, and %032x restores leading zeros that
			// the conversion drops, so the result is always 32 lowercase hex digits.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
