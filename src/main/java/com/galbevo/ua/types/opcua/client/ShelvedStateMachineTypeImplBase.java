/*
 * Client-side base for a shelving state machine that reads and writes the UnshelveTime property
 * and invokes the Unshelve, OneShotShelve and TimedShelve methods on the server. Each method
 * resolves its method node id by browse name on every call, then either blocks in callMethod or
 * returns an AsyncResult from callAsync. Only TimedShelve sends an input argument, and none of the
 * three reads an output.
 */
package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.ShelvedStateMachineType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.transport.AsyncResult;

public abstract class ShelvedStateMachineTypeImplBase
extends FiniteStateMachineTypeImpl
implements ShelvedStateMachineType {

	protected ShelvedStateMachineTypeImplBase(AddressSpace context,
		NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		super(context, nodeId, browseName, displayName);
	}

	/**
	 * @see ShelvedStateMachineType#getUnshelveTimeNode()
	 */
	@Mandatory
	public UaProperty getUnshelveTimeNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/","UnshelveTime"));
	}

	/**
	 * @see ShelvedStateMachineType#getUnshelveTime()
	 */
	@Mandatory
	public Double getUnshelveTime() {
		UaProperty n = getUnshelveTimeNode();
		// A missing property yields null here, while the setter below throws for the same case.
		if (n==null)
			return null;
		return (Double)n.getValue().getValue().getValue();
	}

	/**
	 * @see ShelvedStateMachineType#setUnshelveTime(Double)
	 */
	@Mandatory
	public void setUnshelveTime(Double value) throws StatusException {
		UaVariable n = getUnshelveTimeNode();
		if (n==null)
			throw new RuntimeException("Setting UnshelveTime failed, the Optional node does not exist");
		n.setValue(value);
	}

	/**
	 * Resolved anew on each call, so a method node that is absent from the address space only
	 * shows up when the call is made.
	 */
	private NodeId unshelveMethodId() { return getComponentId(getQualifiedName("http://opcfoundation.org/UA/","Unshelve")); }

	/**
	 * @see ShelvedStateMachineType#unshelve()
	 */
	public void unshelve() throws MethodCallStatusException, ServiceException {
		// An empty argument array is sent because Unshelve takes no inputs; the synchronous output
		// array is discarded.
		Object[] args = new Object[] {};
		callMethod(unshelveMethodId(), args);
	}

	public AsyncResult<Object[]> unshelveAsync() {
		Object[] args = new Object[] {};
		// Returns immediately and leaves waiting and error handling to the caller through the
		// AsyncResult.
		return callAsync(unshelveMethodId(), args);
	}

	private NodeId oneShotShelveMethodId() { return getComponentId(getQualifiedName("http://opcfoundation.org/UA/","OneShotShelve")); }

	/**
	 * @see ShelvedStateMachineType#oneShotShelve()
	 */
	public void oneShotShelve() throws MethodCallStatusException, ServiceException {
		Object[] args = new Object[] {};
		callMethod(oneShotShelveMethodId(), args);
	}

	public AsyncResult<Object[]> oneShotShelveAsync() {
		Object[] args = new Object[] {};
		return callAsync(oneShotShelveMethodId(), args);
	}

	private NodeId timedShelveMethodId() { return getComponentId(getQualifiedName("http://opcfoundation.org/UA/","TimedShelve")); }

	/**
	 * @see ShelvedStateMachineType#timedShelve(Double)
	 */
	public void timedShelve(Double shelvingTime) throws MethodCallStatusException, ServiceException {
		// The shelving time is sent as the single input argument without range or null checks, so
		// it is up to the server to validate it.
		Object[] args = new Object[] {shelvingTime};
		callMethod(timedShelveMethodId(), args);
	}

	public AsyncResult<Object[]> timedShelveAsync(Double shelvingTime) {
		Object[] args = new Object[] {shelvingTime};
		return callAsync(timedShelveMethodId(), args);
	}

}
