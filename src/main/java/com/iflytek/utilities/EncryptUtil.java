/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as unwrapped Base64. Both directions build a fresh Cipher through cipher(), so text
 * only decrypts under the key it was encrypted with.
 */
package com.iflytek.utilities;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密：密钥取key的前8个字节，密文用Base64表示
 */
public class EncryptUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Null or empty plain text comes back unchanged. Any failure gives null, including a null key
	 * or one shorter than eight bytes, which DESKeySpec rejects.
	 */
	public static String encrypt(String key, String plain) {
		if (plain == null || plain.length() == 0) {
			return plain;
		}
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Mirrors encrypt: empty input is returned as it is, and bad Base64, a wrong key or broken
	 * padding all give null.
	 */
	public static String decrypt(String key, String cipherText) {
		if (cipherText == null || cipherText.length() == 0) {
			return cipherText;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8))));
		return cipher;
	}
}
