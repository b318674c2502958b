/*
 * Static string helpers with no state: an emptiness test, an MD5 hex digest and a fixed-pattern
 * date format.
 */
package com.evralix.qianghongbao.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

	/**
	 * Whitespace counts as content, so " " is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes, always 32 characters.
	 */
	public static String getMd5Value(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number non-negative, and %032x pads leading zeros, so a digest
			// that starts with byte 0x00 keeps its full width.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" in the device time zone.
	 */
	public static String dateFormat(Date date) {
		// A new formatter is built on each call, because one SimpleDateFormat must not be shared
		// across threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}
}
