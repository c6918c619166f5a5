package com.galbevo.ua.server;

/**
 * Unchecked exception for a failed instantiation of a type (see
 * NodeManagerUaNode.createInstance and createEvent). The cause, if any, tells what went wrong.
 */
public class UaInstantiationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UaInstantiationException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause, so a caller can tell why creating the instance or event failed.
	 */
	public UaInstantiationException(String message, Throwable cause) {
		super(message, cause);
	}
}
