/*
 * Gives client code the Lock and Unlock methods of a remote lock object. Each method looks up its
 * NodeId by browse name in the standard OPC UA namespace and calls it with no input arguments. The
 * blocking forms discard any outputs, and the async forms return the raw output array for the
 * caller to inspect.
 */
package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.types.opcua.LockType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.transport.AsyncResult;

public abstract class LockTypeImplBase extends BaseObjectTypeImpl implements LockType {

	protected LockTypeImplBase(AddressSpace nodeManager, NodeId nodeId,
			QualifiedName qualifiedName, LocalizedText localizedName) {
		super(nodeManager, nodeId, qualifiedName, localizedName);
	}

	private NodeId lockMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "Lock"));
	}

	@Override
	public void lock() throws MethodCallStatusException, ServiceException {
		// An empty array rather than null is passed because the method takes no inputs.
		final Object[] _args = new Object[] {};
		callMethod(lockMethodId(), _args);
	}

	public AsyncResult<Object[]> lockAsync() {
		final Object[] _args = new Object[] {};
		return callAsync(lockMethodId(), _args);
	}

	private NodeId unlockMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "Unlock"));
	}

	@Override
	public void unlock() throws MethodCallStatusException, ServiceException {
		final Object[] _args = new Object[] {};
		callMethod(unlockMethodId(), _args);
	}

	public AsyncResult<Object[]> unlockAsync() {
		final Object[] _args = new Object[] {};
		return callAsync(unlockMethodId(), _args);
	}

}
