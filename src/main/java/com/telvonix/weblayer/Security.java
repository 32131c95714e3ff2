/*
 * md5 hashes the text with MessageDigest and writes the digest out through HEX_DIGITS; the tests
 * hash passwords the same way before posting them.
 */
package com.telvonix.weblayer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Security {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private Security() {
	}

	/**
	 * The MD5 of text's UTF-8 bytes as 32 lowercase hex digits, as the server stores passwords.
	 * Null gives null.
	 */
	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			// Every Java and Android runtime has MD5.
			throw new IllegalStateException(e);
		}
		StringBuilder hex = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// Masking after the shift turns a negative byte into its unsigned nibbles, so -1 gives
			// "ff".
			hex.append(HEX_DIGITS[(b >> 4) & 0xf]).append(HEX_DIGITS[b & 0xf]);
		}
		return hex.toString();
	}
}
