package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.server.CallableListener;
import com.galbevo.ua.server.ServiceContext;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * A server node that executes the method calls made on it (the object) or to it (the method)
 * itself. MethodManagerUaNode passes Call requests to such nodes.
 */
public interface UaCallable {

	/**
	 * Adds a listener that is told of the method calls.
	 */
	void addCallListener(CallableListener listener);

	/**
	 * Calls a method.
	 *
	 * @param serviceContext
	 *            the context of the call
	 * @param methodId
	 *            the id of the method
	 * @param inputArguments
	 *            the input arguments
	 * @param inputArgumentResults
	 *            to fill with a status per input argument
	 * @param inputArgumentDiagnosticInfos
	 *            to fill with diagnostics per input argument
	 * @return the output arguments
	 * @throws StatusException
	 *             if the call fails
	 */
	Variant[] callMethod(ServiceContext serviceContext, NodeId methodId, Variant[] inputArguments,
			StatusCode[] inputArgumentResults, DiagnosticInfo[] inputArgumentDiagnosticInfos) throws StatusException;

	/**
	 * Removes a listener added with {@link #addCallListener(CallableListener)}.
	 */
	void removeCallListener(CallableListener listener);
}
