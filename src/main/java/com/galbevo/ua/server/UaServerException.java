package com.galbevo.ua.server;

/**
 * Failure while configuring, starting or registering a {@link UaServer}.
 */
public class UaServerException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, unlike UaInstantiationException, so callers must handle failures while setting up
	 * the server.
	 */
	public UaServerException(String message) {
		super(message);
	}

	public UaServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
