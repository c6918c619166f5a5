package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of AcknowledgeableConditionType.
 * <p>
 * This wraps the AcknowledgeableConditionTypeImplBase class, which gives access to the condition's states and to its Acknowledge and Confirm methods.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2881")
public class AcknowledgeableConditionTypeImpl extends AcknowledgeableConditionTypeImplBase {

	public AcknowledgeableConditionTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
