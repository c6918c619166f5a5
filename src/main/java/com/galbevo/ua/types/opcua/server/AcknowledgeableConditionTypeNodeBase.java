package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.types.opcua.AcknowledgeableConditionType;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Base class for AcknowledgeableConditionTypeNode.
 */
public abstract class AcknowledgeableConditionTypeNodeBase extends ConditionTypeNode
		implements AcknowledgeableConditionType {
	protected AcknowledgeableConditionTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	/**
	 * The state children get their own afterCreate after the parent has finished. ConfirmedState
	 * is optional, so the call is skipped when that node is absent.
	 */
	@Override
	public void afterCreate() {
		super.afterCreate();
		callAfterCreateIfExists(getEnabledStateNode());
		callAfterCreateIfExists(getAckedStateNode());
		callAfterCreateIfExists(getConfirmedStateNode());
	}

	/**
	 * EnabledState.
	 * @return the EnabledState node
	 */
	@Override
	@com.galbevo.ua.nodes.Mandatory
	public TwoStateVariableTypeNode getEnabledStateNode() {
		// Returns null when the component is missing. A component of another node class causes a
		// ClassCastException.
		return (TwoStateVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "EnabledState"));
	}

	/**
	 * EnabledState.
	 * @return the Property value or null, if the node does not exist
	 */
	@Override
	@com.galbevo.ua.nodes.Mandatory
	public LocalizedText getEnabledState() {
		UaVariable n = getEnabledStateNode();
		if (n == null) {
			return null;
		}
		// Unwraps DataValue, then Variant, then the raw object. A non-LocalizedText value fails
		// the cast.
		Object v = n.getValue().getValue().getValue();
		return (LocalizedText) v;
	}

	/**
	 * EnabledState.
	 * @param value the new Property value
	 */
	@Override
	@com.galbevo.ua.nodes.Mandatory
	public void setEnabledState(final LocalizedText value) {
		UaVariable n = getEnabledStateNode();
		if (n == null) {
			// Unlike the getter, a missing node is an unchecked error here, not a null.
			throw new RuntimeException(
					"Setting EnabledState failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting EnabledState failed unexpectedly", e);
		}
	}

	/**
	 * AckedState.
	 * @return the AckedState node
	 */
	@Override
	@com.galbevo.ua.nodes.Mandatory
	public TwoStateVariableTypeNode getAckedStateNode() {
		return (TwoStateVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "AckedState"));
	}

	/**
	 * AckedState.
	 * @return the Property value or null, if the node does not exist
	 */
	@Override
	@com.galbevo.ua.nodes.Mandatory
	public LocalizedText getAckedState() {
		UaVariable n = getAckedStateNode();
		if (n == null) {
			return null;
		}
		Object v = n.getValue().getValue().getValue();
		return (LocalizedText) v;
	}

	/**
	 * AckedState.
	 * @param value the new Property value
	 */
	@Override
	@com.galbevo.ua.nodes.Mandatory
	public void setAckedState(final LocalizedText value) {
		UaVariable n = getAckedStateNode();
		if (n == null) {
			throw new RuntimeException(
					"Setting AckedState failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting AckedState failed unexpectedly", e);
		}
	}

	/**
	 * ConfirmedState.
	 * @return the ConfirmedState node
	 */
	@Override
	@com.galbevo.ua.nodes.Optional
	public TwoStateVariableTypeNode getConfirmedStateNode() {
		return (TwoStateVariableTypeNode) getComponent(
				getQualifiedName("http://opcfoundation.org/UA/", "ConfirmedState"));
	}

	/**
	 * ConfirmedState.
	 * @return the Property value or null, if the node does not exist
	 */
	@Override
	@com.galbevo.ua.nodes.Optional
	public LocalizedText getConfirmedState() {
		UaVariable n = getConfirmedStateNode();
		if (n == null) {
			return null;
		}
		Object v = n.getValue().getValue().getValue();
		return (LocalizedText) v;
	}

	/**
	 * ConfirmedState.
	 * @param value the new Property value
	 */
	@Override
	@com.galbevo.ua.nodes.Optional
	public void setConfirmedState(final LocalizedText value) {
		UaVariable n = getConfirmedStateNode();
		if (n == null) {
			throw new RuntimeException(
					"Setting ConfirmedState failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting ConfirmedState failed unexpectedly", e);
		}
	}

	/**
	 * Dispatches a client call by comparing methodId with the NodeId of each method component. A
	 * component that is absent never matches, so Confirm goes to the superclass when the optional
	 * Confirm method is not configured. A null return means the call has no output arguments.
	 */
	@Override
	public Variant[] callMethod(ServiceContext serviceContext, final NodeId methodId, final Variant[] inputArguments,
			StatusCode[] inputArgumentResults, DiagnosticInfo[] inputArgumentDiagnosticInfos) throws StatusException {
		UaNode n;
		/*
		 * Acknowledge.
		 * <br>The Acknowledge Method is used to acknowledge a Condition instance.
		 */
		if ((n = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Acknowledge"))) != null
				&& n.getNodeId().equals(methodId)) {
			// Inputs are positional: [0] is the event id as bytes and [1] is the comment. Fewer
			// than two arguments throws ArrayIndexOutOfBoundsException, and other value types
			// throw ClassCastException.
			onAcknowledge(serviceContext, (byte[]) inputArguments[0].getValue(),
					(LocalizedText) inputArguments[1].getValue());
			return null;
		}
		/*
		 * Confirm.
		 * <br>The Confirm Method is used to confirm a Condition instance.
		 */
		if ((n = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Confirm"))) != null
				&& n.getNodeId().equals(methodId)) {
			onConfirm(serviceContext, (byte[]) inputArguments[0].getValue(),
					(LocalizedText) inputArguments[1].getValue());
			return null;
		}
		// Any method not handled here, or not present on this node, falls through to the
		// ConditionTypeNode handling.
		return super.callMethod(serviceContext, methodId, inputArguments, inputArgumentResults,
				inputArgumentDiagnosticInfos);
	}

	/*
	 * Acknowledge.
	 * <br>The Acknowledge Method is used to acknowledge a Condition instance.
	 */
	@Override
	public void acknowledge(final byte[] eventId, final LocalizedText comment) throws StatusException {
		// Server-side calls use the internal context, so onAcknowledge is the single place where
		// acknowledgement logic lives for both client and internal callers.
		onAcknowledge(ServiceContext.INTERNAL_OPERATION_CONTEXT, eventId, comment);
	}

	/**
	 * Called on <a href="#acknowledge">acknowledge()</a> to do the actual implementation.
	 * @throws StatusException
	 *             if the method cannot be executed.
	 */
	protected abstract void onAcknowledge(final ServiceContext serviceContext, final byte[] eventId,
			final LocalizedText comment) throws StatusException;

	/*
	 * Confirm.
	 * <br>The Confirm Method is used to confirm a Condition instance.
	 */
	@Override
	public void confirm(final byte[] eventId, final LocalizedText comment) throws StatusException {
		// Same as acknowledge: internal callers reach onConfirm with the internal context.
		onConfirm(ServiceContext.INTERNAL_OPERATION_CONTEXT, eventId, comment);
	}

	/**
	 * Called on <a href="#confirm">confirm()</a> to do the actual implementation.
	 * @throws StatusException
	 *             if the method cannot be executed.
	 */
	protected abstract void onConfirm(final ServiceContext serviceContext, final byte[] eventId,
			final LocalizedText comment) throws StatusException;
}
