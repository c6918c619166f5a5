// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport;

import org.opcfoundation.ua.common.ServiceResultException;

/**
 * Receives the outcome of an {@link AsyncResult}.
 *
 * @param <T> result type
 */
public interface ResultListener<T> {
	/**
	 * Called once with the result.
	 *
	 * @param result the result
	 */
	void onCompleted(T result);

	/**
	 * Called once with the error.
	 *
	 * @param error the error
	 */
	void onError(ServiceResultException error);
}
