package com.galbevo.ua.server;

/**
 * Thrown when {@link NodeBuilder} cannot build a node.
 */
public class NodeBuilderException extends Exception {

	private static final long serialVersionUID = 1L;

	public NodeBuilderException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure so that its stack trace is reported with this one.
	 */
	public NodeBuilderException(String message, Throwable cause) {
		super(message, cause);
	}
}
