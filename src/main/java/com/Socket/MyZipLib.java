/*
 * Inflates a zlib stream in one pass, writing 4096-byte chunks into a growing output stream. Input
 * that is truncated, corrupt or needs a dictionary returns an empty array instead of throwing.
 */
package com.Socket;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

/**
 * Inflates a whole zlib stream, as the room server sends the user list. The input is the
 * compressed data only; the caller compares the result with the size the message announces.
 */
public class MyZipLib {

	/**
	 * Returns the inflated bytes, or an empty array when the data is not a complete zlib stream.
	 */
	public static byte[] MyUnZip(byte[] src) {
		Inflater inflater = new Inflater();
		inflater.setInput(src);
		// Four times the input length is only a starting size guess; the output stream grows as
		// needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(src.length * 4);
		byte[] chunk = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(chunk);
				// Zero output while the inflater wants more input means the data ended before the
				// stream did, and a preset dictionary cannot be supplied here; either case leaves
				// the loop unfinished.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(chunk, 0, n);
			}
			if (!inflater.finished()) {
				return new byte[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		} finally {
			// Frees the native zlib memory on every path, including the early returns.
			inflater.end();
		}
		return out.toByteArray();
	}
}
