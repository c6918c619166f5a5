package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of AuditChannelEventType, the base of the secure channel
 * audit events. It adds nothing to {@link BaseEventTypeImpl}.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2059")
public class AuditChannelEventTypeImpl extends BaseEventTypeImpl {

	public AuditChannelEventTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
