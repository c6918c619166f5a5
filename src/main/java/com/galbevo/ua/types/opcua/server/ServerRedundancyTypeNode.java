/*
 * Concrete server redundancy node that, once created, reports RedundancySupport None.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.RedundancySupport;

@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2034")
public class ServerRedundancyTypeNode extends ServerRedundancyTypeNodeBase {

	protected ServerRedundancyTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
			LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		super.afterCreate();
		// This runs after the base setup, so every node of this class starts out reporting no
		// redundancy.
		setRedundancySupport(RedundancySupport.None);
	}

}
