package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of LockType.
 * <p>
 * This wraps the LockTypeImplBase class, which gives access to its Lock and Unlock methods.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=8921")
public class LockTypeImpl extends LockTypeImplBase {

	/**
	 * This class adds nothing to LockTypeImplBase. Its TypeDefinitionId makes lock nodes of this
	 * type be created as this class.
	 */
	public LockTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
