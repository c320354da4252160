package com.mc.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * Hex MD5 (lower case) of the UTF-8 bytes of str.
	 */
	public static String toMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The OR with 0x100 forces three hex digits and substring(1) keeps the last two,
				// which keeps the leading zero. Example: 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always available
			throw new RuntimeException(e);
		}
	}

}
