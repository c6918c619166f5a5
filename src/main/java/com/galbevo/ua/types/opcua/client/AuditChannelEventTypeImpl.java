/*
 * Reads and writes the audit channel event fields of a node seen from the client, looking each one
 * up as a property child named in the standard OPC UA namespace. Each getter fetches the property
 * node, unwraps its value down to the raw object and casts it; a missing property gives null. Each
 * setter fetches the same property and hands the value to its setValue. It throws RuntimeException
 * when the property is missing and passes StatusException on to the caller. No state is kept here;
 * the property lookups go through the inherited base class.
 */
package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.AuditChannelEventType;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Implementation of AuditChannelEventType, the base of the secure channel
 * audit events: the secure channel id and the fields of AuditEventType.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2059")
public class AuditChannelEventTypeImpl extends BaseEventTypeImpl implements AuditChannelEventType {

	/**
	 * This four-argument form is the constructor the client node factory builds instances with;
	 * the test's BrokenImpl lacks it and is rejected by registerTypeDefinition.
	 */
	public AuditChannelEventTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}

	/**
	 * @see AuditChannelEventType#getActionTimeStampNode()
	 */
	@Override
	@Mandatory
	public UaProperty getActionTimeStampNode() {
		// getQualifiedName turns the namespace URI into a qualified name, so the lookup does not
		// rely on a fixed namespace index; getProperty gives null when the node has no such
		// property.
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ActionTimeStamp"));
	}

	/**
	 * @see AuditChannelEventType#getActionTimeStamp()
	 */
	@Override
	@Mandatory
	public DateTime getActionTimeStamp() {
		final UaProperty node = getActionTimeStampNode();
		// Unwraps the data value, then its variant, then the raw object; a stored value that is
		// not a DateTime fails the cast with ClassCastException. A missing property returns null
		// here, whereas the server node throws.
		return (node == null) ? null : (DateTime)node.getValue().getValue().getValue();
	}

	/**
	 * @see AuditChannelEventType#setActionTimeStamp(DateTime)
	 */
	@Override
	@Mandatory
	public void setActionTimeStamp(DateTime value) throws StatusException {
		// The UaProperty is held as a UaVariable so that its setValue can be called; any
		// StatusException raised there reaches the caller unchanged.
		final UaVariable node = getActionTimeStampNode();
		if (node == null)
			throw new RuntimeException("Setting ActionTimeStamp failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see AuditChannelEventType#getStatusNode()
	 */
	@Override
	@Mandatory
	public UaProperty getStatusNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Status"));
	}

	/**
	 * @see AuditChannelEventType#getStatus()
	 */
	@Override
	@Mandatory
	public Boolean getStatus() {
		final UaProperty node = getStatusNode();
		// Returns a Boolean object, so a missing property gives null rather than false.
		return (node == null) ? null : (Boolean)node.getValue().getValue().getValue();
	}

	/**
	 * @see AuditChannelEventType#setStatus(Boolean)
	 */
	@Override
	@Mandatory
	public void setStatus(Boolean value) throws StatusException {
		final UaVariable node = getStatusNode();
		if (node == null)
			throw new RuntimeException("Setting Status failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see AuditChannelEventType#getServerIdNode()
	 */
	@Override
	@Mandatory
	public UaProperty getServerIdNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ServerId"));
	}

	/**
	 * @see AuditChannelEventType#getServerId()
	 */
	@Override
	@Mandatory
	public String getServerId() {
		final UaProperty node = getServerIdNode();
		// Uses the same unwrapping as the other getters, cast to String; a non-string value fails
		// with ClassCastException.
		return (node == null) ? null : (String)node.getValue().getValue().getValue();
	}

	/**
	 * @see AuditChannelEventType#setServerId(String)
	 */
	@Override
	@Mandatory
	public void setServerId(String value) throws StatusException {
		final UaVariable node = getServerIdNode();
		if (node == null)
			throw new RuntimeException("Setting ServerId failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see AuditChannelEventType#getClientAuditEntryIdNode()
	 */
	@Override
	@Mandatory
	public UaProperty getClientAuditEntryIdNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ClientAuditEntryId"));
	}

	/**
	 * @see AuditChannelEventType#getClientAuditEntryId()
	 */
	@Override
	@Mandatory
	public String getClientAuditEntryId() {
		final UaProperty node = getClientAuditEntryIdNode();
		return (node == null) ? null : (String)node.getValue().getValue().getValue();
	}

	/**
	 * @see AuditChannelEventType#setClientAuditEntryId(String)
	 */
	@Override
	@Mandatory
	public void setClientAuditEntryId(String value) throws StatusException {
		final UaVariable node = getClientAuditEntryIdNode();
		if (node == null)
			throw new RuntimeException("Setting ClientAuditEntryId failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see AuditChannelEventType#getClientUserIdNode()
	 */
	@Override
	@Mandatory
	public UaProperty getClientUserIdNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ClientUserId"));
	}

	/**
	 * @see AuditChannelEventType#getClientUserId()
	 */
	@Override
	@Mandatory
	public String getClientUserId() {
		final UaProperty node = getClientUserIdNode();
		return (node == null) ? null : (String)node.getValue().getValue().getValue();
	}

	/**
	 * @see AuditChannelEventType#setClientUserId(String)
	 */
	@Override
	@Mandatory
	public void setClientUserId(String value) throws StatusException {
		final UaVariable node = getClientUserIdNode();
		if (node == null)
			throw new RuntimeException("Setting ClientUserId failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see AuditChannelEventType#getSecureChannelIdNode()
	 */
	@Override
	@Mandatory
	public UaProperty getSecureChannelIdNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SecureChannelId"));
	}

	/**
	 * @see AuditChannelEventType#getSecureChannelId()
	 */
	@Override
	@Mandatory
	public String getSecureChannelId() {
		final UaProperty node = getSecureChannelIdNode();
		// The channel id is kept as a String: the test writes "7" on the server node and expects
		// the same text here.
		return (node == null) ? null : (String)node.getValue().getValue().getValue();
	}

	/**
	 * @see AuditChannelEventType#setSecureChannelId(String)
	 */
	@Override
	@Mandatory
	public void setSecureChannelId(String value) throws StatusException {
		final UaVariable node = getSecureChannelIdNode();
		if (node == null)
			throw new RuntimeException("Setting SecureChannelId failed, the Optional node does not exist");
		// Writes through to the property; what happens beyond that is up to the property's
		// setValue, not this class.
		node.setValue(value);
	}
}
