package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.types.opcua.LockType;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Base implementation for server nodes of LockType.
 */
public abstract class LockTypeNodeBase extends BaseObjectTypeNode implements LockType {

	protected LockTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		super.afterCreate();
	}

	/**
	 * Adds handling for the methods Lock and Unlock. Calls to other methods
	 * are passed to the super implementation.
	 */
	@Override
	public Variant[] callMethod(ServiceContext context, NodeId methodId, Variant[] arguments, StatusCode[] outError, DiagnosticInfo[] outDiagnosticInfos) throws StatusException {
		// Method Lock
		UaNode lockMethod = this.getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Lock"));
		// Each method is matched by comparing its NodeId with the component named Lock. If the
		// component is absent, matching falls through to the super implementation.
		if (lockMethod != null && lockMethod.getNodeId().equals(methodId)) {
			onLock(context);
			// Lock has no output arguments, so null is returned.
			return null;
		}
		// Method Unlock
		UaNode unlockMethod = this.getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Unlock"));
		if (unlockMethod != null && unlockMethod.getNodeId().equals(methodId)) {
			onUnlock(context);
			return null;
		}
		// Any other method id is handled by the super implementation.
		return super.callMethod(context, methodId, arguments, outError, outDiagnosticInfos);
	}

	/**
	 * Method <code>Lock</code>, called with the internal operation context.
	 *
	 * @throws StatusException
	 *             If the lock cannot be obtained.
	 */
	@Override
	public void lock() throws StatusException {
		// This is a call from within the server, so it uses the internal context instead of a
		// client session.
		onLock(ServiceContext.INTERNAL_OPERATION_CONTEXT);
	}

	/**
	 * Invoked when method <code>Lock</code> is called.
	 *
	 * @param context
	 *            The current invocation context.
	 * @throws StatusException
	 *             If the lock cannot be obtained.
	 */
	protected abstract void onLock(ServiceContext context) throws StatusException;

	/**
	 * Method <code>Unlock</code>, called with the internal operation context.
	 * 
	 * @throws StatusException
	 *             If the lock cannot be released.
	 */
	@Override
	public void unlock() throws StatusException {
		// This unlocks the object using the internal context, the same way as the Lock shortcut
		// above.
		onUnlock(ServiceContext.INTERNAL_OPERATION_CONTEXT);
	}

	/**
	 * Invoked when method <code>Unlock</code> is called.
	 * 
	 * @param context
	 *            The current invocation context.
	 * @throws StatusException
	 *             If the lock cannot be released.
	 */
	protected abstract void onUnlock(ServiceContext context) throws StatusException;
}
