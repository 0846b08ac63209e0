/*
 * Wraps JCA RSA operations on keys given as Base64 text: encryption with a public key under PKCS#1
 * v1.5 padding, and SHA1withRSA signing with a private key.
 */
package com.bramezo.sdk.algo;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA：密钥为 Base64 文本（公钥 X.509，私钥 PKCS#8）；密钥无效或为空时抛出异常。
 */
public class RSACoder {
	public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Coder.decryptBASE64(publicKey))));
		// The data is encrypted as one block, so it must fit within the key size less 11 bytes of
		// PKCS#1 padding, or doFinal throws.
		return cipher.doFinal(data);
	}

	/**
	 * SHA1withRSA 签名，返回 Base64
	 */
	public static String sign(byte[] data, String privateKey) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Coder.decryptBASE64(privateKey))));
		signature.update(data);
		return Coder.encryptBASE64(signature.sign());
	}
}
