package com.dradelio.libdroid.tools;

/**
 * Byte array utilities.
 */
public final class ByteArrayUtils {
	
	/**
	 * Parses a string of hexadecimal digits, two per byte, for example "0aff" gives {0x0a, 0xff}.
	 */
	public static byte[] fromString(final String hex) {
		// An odd trailing digit is dropped: "abc" gives one byte, 0xab. A character that is not a
		// hex digit throws NumberFormatException.
		final byte[] result = new byte[hex.length() / 2];
		
		for (int i = 0; i < result.length; i++) {
			// The cast keeps the low 8 bits, so "ff" is stored as the signed byte -1.
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		
		return result;
	}
	
	/**
	 * Returns a reversed copy; the given array is left unchanged.
	 */
	public static byte[] reverse(final byte[] array) {
		final byte[] result = new byte[array.length];
		
		for (int i = 0; i < array.length; i++) {
			result[i] = array[array.length - 1 - i];
		}
		
		return result;
	}
	
	/**
	 * Tells whether needle occurs as a contiguous run of bytes in haystack; a null haystack
	 * contains nothing.
	 */
	public static boolean contains(final byte[] haystack, final byte[] needle) {
		if (haystack == null) {
			return false;
		}
		
		// An empty needle matches at index 0. A needle longer than the haystack never enters the
		// loop, so the answer is false.
		for (int i = 0; i <= haystack.length - needle.length; i++) {
			int j = 0;
			
			while (j < needle.length && haystack[i + j] == needle[j]) {
				j++;
			}
			
			if (j == needle.length) {
				return true;
			}
		}
		
		return false;
	}
}
