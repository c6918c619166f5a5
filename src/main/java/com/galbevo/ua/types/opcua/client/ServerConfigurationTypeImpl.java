package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of ServerConfigurationType.
 * <p>
 * This wraps the ServerConfigurationTypeImplBase class, which gives access to the configuration's properties and to its UpdateCertificate and Restart methods.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=12581")
public class ServerConfigurationTypeImpl extends ServerConfigurationTypeImplBase {

	/**
	 * This class has no members of its own. Its TypeDefinitionId ties server configuration nodes
	 * to this class instead of ServerConfigurationTypeImplBase.
	 */
	public ServerConfigurationTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
