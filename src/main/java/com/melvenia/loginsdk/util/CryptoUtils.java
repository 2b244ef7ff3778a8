/*
 * Encrypts and decrypts strings for the sign-in calls. Both directions build their cipher through
 * cipher(), so one key string always gives the same AES key. Any failure, including a null key,
 * bad hex or a wrong key, comes out as an IllegalStateException.
 */
package com.melvenia.loginsdk.util;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 功能：加解密工具。AES (ECB, PKCS5 padding) with a 128-bit key taken from the SHA-256 of the key
 * string; the cipher text travels as lower-case hex. A null text stays null.
 */
public final class CryptoUtils {

	public static String encrypt(String key, String text) {
		if (text == null) {
			return null;
		}
		try {
			// PKCS5 pads up to a whole 16-byte block, so a 5-byte text gives 16 bytes (32 hex
			// characters) and a 16-byte text gives 32.
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(data.length * 2);
			for (byte b : data) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String key, String hex) {
		if (hex == null) {
			return null;
		}
		try {
			// An odd trailing hex character is dropped by the halving. A non-hex pair makes
			// parseInt throw, which is then wrapped.
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// Only the first 16 of SHA-256's 32 bytes are used, which makes AES-128.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
		return cipher;
	}

}
