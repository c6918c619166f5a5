/*
 * Alarm condition node with server-side helpers. It caches the input variable as an object next to
 * the InputNode NodeId, drives ActiveState and SuppressedState through their two-state nodes, and
 * after creation gives the optional shelving state machine a reference back to this condition.
 * setActive compares the old and new active values so that going from active to inactive ends a
 * one-shot shelve.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation class for AlarmConditionType nodes.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2915")
public class AlarmConditionTypeNode extends AlarmConditionTypeNodeBase {
	private static final Logger logger = LoggerFactory.getLogger(AlarmConditionTypeNode.class);

	protected AlarmConditionTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		super.afterCreate();
		// Calls the parent setter directly, bypassing this class's override, so InputNode is
		// cleared without a node lookup and the cached input stays null.
		super.setInputNode(NodeId.NULL);
		final ShelvedStateMachineTypeNode shelvingState = getShelvingStateNode();
		// The shelving state is optional; it is linked to this condition only when it exists.
		if (shelvingState != null)
			shelvingState.setCondition(this);
	}

	private UaVariable input;

	public UaVariable getInput() {
		return input;
	}

	@Override
	public NodeId getInputNode() {
		// A variable given through setInput wins over whatever NodeId the InputNode property
		// holds.
		if (input != null)
			return input.getNodeId();
		return super.getInputNode();
	}

	/**
	 * @return true if ActiveState is set
	 */
	public boolean isActive() {
		return getActiveStateNode().isId();
	}

	public void setActive(boolean active) {
		setActive(active, null);
	}

	public void setActive(boolean active, DateTime time) {
		// Read before the write so that the active-to-inactive transition can be detected.
		final boolean wasActive = isActive();
		getActiveStateNode().setId(active, time);
		final ShelvedStateMachineTypeNode oneshotState = getShelvingStateNode();
		// Example: wasActive true, active false, one-shot shelved, so unshelve runs; true to true
		// or false to true leaves shelving alone.
		if (wasActive && !active && oneshotState != null && oneshotState.isOneshotShelved()) {
			try {
				oneshotState.unshelve();
			} catch (final StatusException e) {
				// The failure is only logged, so the ActiveState change already made still stands.
				logger.error("Error with unshelving on setActive: " + e);
			}
		}
	}

	public void setInput(UaVariable input) {
		this.input = input;
	}

	@Override
	public void setInputNode(final NodeId input) {
		try {
			// If the node is missing (StatusException) or is not a variable (ClassCastException),
			// the cache is cleared, but the InputNode property is still set to the given id.
			this.input = (UaVariable) getNodeManager().getNode(input);
		} catch (StatusException | ClassCastException e) {
			this.input = null;
		}
		super.setInputNode(input);
	}

	public void setMaxTimeShelved(double oneshot) {
		super.setMaxTimeShelved(oneshot);
	}

	public void setSuppressed(boolean suppressed) {
		getSuppressedStateNode().setId(suppressed);
	}

	public void setSuppressedOrShelved(boolean shelved) {
		super.setSuppressedOrShelved(shelved);
	}
}
