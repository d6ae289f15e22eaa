package net.zenvotro.winbeacon.sdk.ble;

import java.util.Arrays;

/**
 * Hex text of advertisement bytes.
 */
public class HexStringUtils {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Lower-case hex, two digits a byte; "" for null.
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

	/**
	 * 16 bytes as 8-4-4-4-12 uuid text in lower case; null when there are not 16 bytes.
	 */
	public static String getUUIDByBytes(byte[] bytes) {
		if (bytes == null || bytes.length != 16) {
			return null;
		}
		String hex = bytesToHex(bytes);
		return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
				+ hex.substring(16, 20) + "-" + hex.substring(20);
	}

	/**
	 * Same length and content; two nulls are equal.
	 */
	public static boolean isByteArrayEquals(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
