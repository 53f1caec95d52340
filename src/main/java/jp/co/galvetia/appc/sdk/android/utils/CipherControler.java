/*
 * Yields 64 hex characters, two per byte of the 32-byte digest.
 */
package jp.co.galvetia.appc.sdk.android.utils;

import java.security.MessageDigest;

public class CipherControler {

	/**
	 * SHA-256 of the value's UTF-8 bytes, as lower-case hex.
	 */
	public static String convertToSecureHash(String value) {
		StringBuilder hex = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"))) {
				// b & 0xff turns a signed byte such as -1 into 255, printed as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hex.toString();
	}
}
