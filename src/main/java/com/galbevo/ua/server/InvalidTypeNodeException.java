package com.galbevo.ua.server;

/**
 * Thrown when a node that is not an ObjectType or a VariableType is given as the type to
 * instantiate.
 */
public class InvalidTypeNodeException extends Exception {

	/**
	 * Exception is Serializable; the fixed id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	public InvalidTypeNodeException(String message) {
		super(message);
	}
}
