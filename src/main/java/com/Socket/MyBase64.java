/*
 * Thin wrappers over the platform Base64 codec. Decoding accepts either a NUL-terminated byte
 * array or a String; encoding returns a single line of output.
 */
package com.Socket;

import android.util.Base64;

/**
 * Standard-alphabet Base64 for the names and keys in room messages. Decoding skips characters
 * outside the alphabet (such as line breaks) and stops at a C string's NUL terminator.
 */
public class MyBase64 {

	public static byte[] MyBase64_Decode(byte[] input) {
		int nLen = 0;
		// For {'Q','Q','=','=',0,...} only the first four bytes are decoded.
		while (nLen < input.length && input[nLen] != 0) {
			nLen++;
		}
		// Input that is not valid Base64 makes the codec throw IllegalArgumentException.
		return Base64.decode(input, 0, nLen, Base64.DEFAULT);
	}

	public static byte[] MyBase64_Decode(String input) {
		return Base64.decode(input, Base64.DEFAULT);
	}

	/**
	 * Returns the ASCII characters only, with no line breaks and no terminator.
	 */
	public static byte[] MyBase64_Encode(byte[] input) {
		return Base64.encode(input, Base64.NO_WRAP);
	}
}
