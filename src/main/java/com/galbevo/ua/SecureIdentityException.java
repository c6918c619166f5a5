/*
 * Checked exception for identity and crypto failures that can carry an optional UA status code
 * next to its message and cause.
 */
package com.galbevo.ua;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class SecureIdentityException extends Exception {

	/**
	 * Null when built by the two constructors without a status code; returned as is by
	 * getStatusCode.
	 */
	private final UnsignedInteger statusCode;

	public SecureIdentityException(String message) {
		super(message);
		this.statusCode = null;
	}

	public SecureIdentityException(String message, Throwable cause) {
		super(message, cause);
		this.statusCode = null;
	}

	public SecureIdentityException(String message, UnsignedInteger statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public SecureIdentityException(String message, UnsignedInteger statusCode,
			Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;

	}

	/**
	 * @return the statusCode (possibly null)
	 */
	public UnsignedInteger getStatusCode() {
		return this.statusCode;
	}

}
