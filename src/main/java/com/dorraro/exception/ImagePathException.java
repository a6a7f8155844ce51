/*
 * Checked exception that carries only a message string.
 */
package com.dorraro.exception;

public class ImagePathException extends Exception {
	public ImagePathException(String str) {
		super(str);
	}

}
