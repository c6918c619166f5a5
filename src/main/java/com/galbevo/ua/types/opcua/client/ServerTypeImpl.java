package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of ServerType.
 * <p>
 * This wraps the ServerTypeImplBase class, which gives access to the server's components and to its GetMonitoredItems method.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2004")
public class ServerTypeImpl extends ServerTypeImplBase {

	/**
	 * This class adds nothing to ServerTypeImplBase. Its TypeDefinitionId makes server nodes be
	 * created as this class.
	 */
	public ServerTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
