package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Implement this to handle method calls that are made to the nodes of a
 * NodeManager. Register it with {@link MethodManagerUaNode#addCallListener(CallableListener)}.
 */
public interface CallableListener {
	/**
	 * Called for a method call. The listener checks the method and returns true when it has
	 * handled the call, filling in the output arguments (and argument results, when needed).
	 *
	 * @param serviceContext the context of the service call
	 * @param objectId the object whose method is called
	 * @param objectNode the object node, or null if it is not available as a UaNode
	 * @param methodId the method to call
	 * @param methodNode the method node, or null if it is not available as a UaNode
	 * @param inputArguments the input arguments of the call
	 * @param inputArgumentResults the status of each input argument, to fill in
	 * @param inputArgumentDiagnosticInfos the diagnostics of each input argument, to fill in
	 * @param outputArguments the output arguments, to fill in
	 * @return true if the call was handled, false to let others handle it
	 * @throws StatusException if the call fails
	 */
	public boolean onCall(ServiceContext serviceContext, NodeId objectId,
			UaNode objectNode, NodeId methodId, UaMethod methodNode,
			Variant[] inputArguments, StatusCode[] inputArgumentResults,
			DiagnosticInfo[] inputArgumentDiagnosticInfos,
			Variant[] outputArguments) throws StatusException;
}
