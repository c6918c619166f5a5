// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.transport;

import java.util.concurrent.TimeUnit;

import org.opcfoundation.ua.common.ServiceResultException;

/**
 * The result of an operation that completes later.
 *
 * @param <T> result type
 */
public interface AsyncResult<T> {
	/**
	 * Does not block.
	 *
	 * @return the result, or null while the operation is pending
	 * @throws ServiceResultException the error if the operation failed
	 */
	T getResult() throws ServiceResultException;

	/**
	 * Sets the listener that receives the outcome. If the operation is already complete, the
	 * listener is called at once.
	 *
	 * @param listener the listener
	 */
	void setListener(ResultListener<T> listener);

	/**
	 * Waits for the outcome.
	 *
	 * @param timeout maximum time to wait
	 * @param unit unit of the timeout
	 * @return the result
	 * @throws ServiceResultException the error of the operation, or Bad_Timeout
	 */
	T waitForResult(long timeout, TimeUnit unit) throws ServiceResultException;
}
