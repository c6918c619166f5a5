package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of ConditionType.
 * <p>
 * This wraps the ConditionTypeImplBase class, which gives access to the
 * condition's properties and to its Disable, Enable, AddComment and
 * ConditionRefresh methods.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2782")
public class ConditionTypeImpl extends ConditionTypeImplBase {

	/**
	 * This class adds no behaviour. Its TypeDefinitionId makes condition nodes of this type be
	 * created as this class rather than its base.
	 */
	public ConditionTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
