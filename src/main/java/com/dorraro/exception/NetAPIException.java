/*
 * Checked exception for network API failures. It also carries a status code and a user-facing
 * message, which default to "-1" and a generic connection-error text.
 */
package com.dorraro.exception;

public class NetAPIException extends Exception {

	private static final long serialVersionUID = 917760694040976673L;
	private String statusCode="-1";
	private String errorMessage = "网络连接异常,请确保网络通畅";

	public NetAPIException() {
		super();
	}

	public NetAPIException(String s) {
		super(s);
	}

	public NetAPIException(String s, Exception cause) {
		super(s, cause);
	}

	/**
	 * This form calls the implicit no-argument super constructor, so getMessage returns null and
	 * the details are only in getStatusCode and getErrorMSG.
	 */
	public NetAPIException(String statusCode, String errorMessage) {
		this.statusCode = statusCode;
		this.errorMessage = errorMessage;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getErrorMSG() {
		return this.errorMessage;
	}
}
