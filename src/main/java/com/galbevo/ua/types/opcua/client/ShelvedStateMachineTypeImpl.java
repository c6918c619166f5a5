package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of ShelvedStateMachineType.
 * <p>
 * This wraps the ShelvedStateMachineTypeImplBase class, which gives access to the shelving states and to its TimedShelve, OneShotShelve and Unshelve methods.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2929")
public class ShelvedStateMachineTypeImpl extends ShelvedStateMachineTypeImplBase {

	/**
	 * This class has no members of its own. Its TypeDefinitionId ties shelving state machine nodes
	 * to this class instead of ShelvedStateMachineTypeImplBase.
	 */
	public ShelvedStateMachineTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
