package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;

/**
 * Supplies and takes the value of a callback variable (see {@link CallbackVariable} and
 * {@link CallbackInstanceVariable}), so that the value lives outside the node.
 */
public interface UaVariableCallback {

	/**
	 * @return the current value
	 * @throws StatusException
	 *             if the value cannot be read; its status code is reported as the status of the
	 *             value
	 */
	Object getValue() throws StatusException;

	/**
	 * @param value
	 *            the new value
	 * @return true if the value changed, false if it was equal to the current one
	 * @throws StatusException
	 *             if the value cannot be written
	 */
	boolean setValue(Object value) throws StatusException;
}
