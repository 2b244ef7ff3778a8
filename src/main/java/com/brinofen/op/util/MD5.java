/*
 * Hashes a string with MD5 and spells the 16-byte digest as hex, two lower-case digits per byte.
 * Callers share one lazily made instance from getInstance, which holds no state.
 */
package com.brinofen.op.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string, as 32 lower-case hex characters.
 */
public class MD5 {

	private static MD5 instance;

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized MD5 getInstance() {
		if (instance == null) {
			instance = new MD5();
		}
		return instance;
	}

	public String getMD532(String text) {
		try {
			// A null text throws NullPointerException here. The UTF-8 bytes are hashed, so the
			// same text always gives the same 32 characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// High nibble first, then low. A byte of -1 gives (b >> 4) & 0xF = 15 and b & 0xF
				// = 15, so "ff". A byte of 10 gives "0a", with the leading zero kept.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
