package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of DialogConditionType.
 * <p>
 * This wraps the DialogConditionTypeImplBase class, which gives access to the dialog's properties and to its Respond method.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2830")
public class DialogConditionTypeImpl extends DialogConditionTypeImplBase {

	/**
	 * This class adds nothing to DialogConditionTypeImplBase. The annotation ties dialog condition
	 * nodes to this class, so they are created as instances of it.
	 */
	public DialogConditionTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
