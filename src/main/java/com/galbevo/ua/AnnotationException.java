package com.galbevo.ua;

/**
 * An annotation that a class must carry is missing or cannot be read.
 */
public class AnnotationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AnnotationException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause, such as the parse error of the annotation value.
	 */
	public AnnotationException(String message, Throwable cause) {
		super(message, cause);
	}
}
