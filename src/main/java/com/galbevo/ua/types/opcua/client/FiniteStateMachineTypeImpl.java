package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of FiniteStateMachineType, the base of the client state
 * machine classes (program and shelving state machines). It adds nothing to
 * {@link BaseObjectTypeImpl}.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2771")
public class FiniteStateMachineTypeImpl extends BaseObjectTypeImpl {

	/**
	 * This class has no members of its own. The state machine subclasses share it through
	 * TypeDefinitionId, and everything else comes from BaseObjectTypeImpl.
	 */
	public FiniteStateMachineTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
