/*
 * Encrypts and decrypts UTF-8 text with AES in GCM mode under a key derived from a passphrase. The
 * output is Base64 text that carries the IV ahead of the ciphertext and tag. Both directions build
 * their Cipher through cipher().
 */
package com.bramezo.sdk.algo;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/GCM：密钥取 key 的 SHA-256 前 16 字节，密文为 Base64(IV + 密文)。
 * 解密不是由 Encrypt2Str 生成的文本时抛出异常。
 */
public class Aes {
	private static final int IV_LEN = 12;

	public static String Encrypt2Str(String text, String key) throws Exception {
		byte[] iv = new byte[IV_LEN];
		// A fresh random 12-byte IV on every call means the same text encrypts differently each
		// time, and decryption reads the IV back from the first IV_LEN bytes.
		new SecureRandom().nextBytes(iv);
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
		byte[] out = Arrays.copyOf(iv, IV_LEN + enc.length);
		System.arraycopy(enc, 0, out, IV_LEN, enc.length);
		return Coder.encryptBASE64(out);
	}

	public static String Decrypt2Str(String text, String key) throws Exception {
		byte[] in = Coder.decryptBASE64(text);
		// A wrong key or altered bytes fail the GCM tag check, and doFinal throws.
		byte[] dec = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_LEN)).doFinal(in, IV_LEN, in.length - IV_LEN);
		return new String(dec, "UTF-8");
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		// The SHA-256 digest is cut to 16 bytes, giving an AES-128 key, and the same passphrase
		// always gives the same key.
		byte[] raw = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
