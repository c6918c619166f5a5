package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of AuditOpenSecureChannelEventType.
 * <p>
 * This wraps the AuditOpenSecureChannelEventTypeImplBase class, which gives access to the fields of the event.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2060")
public class AuditOpenSecureChannelEventTypeImpl extends AuditOpenSecureChannelEventTypeImplBase {

	/**
	 * Passes the arguments unchanged to the base class. The event fields are read through
	 * AuditOpenSecureChannelEventTypeImplBase.
	 */
	public AuditOpenSecureChannelEventTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}
}
