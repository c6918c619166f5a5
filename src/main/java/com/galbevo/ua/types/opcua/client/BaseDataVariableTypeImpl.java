package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.client.nodes.UaVariableImpl;
import com.galbevo.ua.types.opcua.BaseDataVariableType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of BaseDataVariableType, the root of the typed client
 * variable classes.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=63")
public class BaseDataVariableTypeImpl extends UaVariableImpl implements BaseDataVariableType {

	/**
	 * Passes the node's identity to UaVariableImpl unchanged. The typed variable classes extend
	 * this class.
	 */
	public BaseDataVariableTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		// Keeps the AddressSpace that getQualifiedName uses to reach the namespace table.
		super(addressSpace, nodeId, browseName, displayName);
	}

	/**
	 * Create a qualified name using namespace URI to resolve the namespace index for it
	 * @param namespace URI of the namespace
	 * @param name name
	 * @return a qualified name with the namespace index resolved
	 */
	public QualifiedName getQualifiedName(String namespace, String name) {
		// As in BaseObjectTypeImpl, the index comes from the namespace table of the connected
		// server.
		return new QualifiedName(getAddressSpace().getNamespaceTable().getIndex(namespace), name);
	}
}
