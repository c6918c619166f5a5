/*
 * Implements the event interface on the client by finding each property child of the event node by
 * browse name and reading or writing its value. Every property uses the same three methods: the
 * node getter resolves a name in the OPC UA namespace and passes it to getProperty, the value
 * getter unwraps that node's value, and the setter hands a new value to it. No node is kept in a
 * field, so every access repeats the lookup.
 */
package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.BaseEventType;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedShort;

/**
 * Implementation of BaseEventType.
 * <p>
 * Client side access to the properties of an event node. The values are
 * those read into the node cache; the setters change the cached values.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2041")
public class BaseEventTypeImpl extends BaseObjectTypeImpl implements BaseEventType {

	public BaseEventTypeImpl(AddressSpace addressSpace, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		// All four arguments go unchanged to BaseObjectTypeImpl; this class adds no state of its
		// own.
		super(addressSpace, nodeId, browseName, displayName);
	}

	/**
	 * @see BaseEventType#getEventIdNode()
	 */
	@Override
	@Mandatory
	public UaProperty getEventIdNode() {
		// getQualifiedName pairs the name with the index the OPC UA namespace URI has in this
		// node's address space, so the index is not hard-coded and is looked up again on every
		// call.
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "EventId"));
	}

	/**
	 * @see BaseEventType#getEventId()
	 */
	@Override
	@Mandatory
	public byte[] getEventId() {
		// The node is looked up again on each read; no reference to it is kept.
		final UaProperty node = getEventIdNode();
		// A missing property gives null. Otherwise three getValue calls unwrap down to the raw
		// value, which is cast to byte[], so a value of another runtime type throws
		// ClassCastException and a null innermost value comes back as null.
		return (node == null) ? null : (byte[])node.getValue().getValue().getValue();
	}

	/**
	 * @see BaseEventType#setEventId(byte[])
	 */
	@Override
	@Mandatory
	public void setEventId(byte[] value) throws StatusException {
		// The UaProperty from the node getter is used through its UaVariable type, whose setValue
		// does the write.
		final UaVariable node = getEventIdNode();
		// A missing property is reported with an unchecked RuntimeException, not the declared
		// StatusException, and nothing is written.
		if (node == null)
			throw new RuntimeException("Setting EventId failed, the Optional node does not exist");
		// The raw value is passed as is, and a StatusException from setValue reaches the caller
		// unchanged.
		node.setValue(value);
	}

	/**
	 * @see BaseEventType#getEventTypeNode()
	 */
	@Override
	@Mandatory
	public UaProperty getEventTypeNode() {
		// Same lookup as for EventId with the browse name EventType; a different spelling here
		// would make every EventType accessor see a missing node.
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "EventType"));
	}

	/**
	 * @see BaseEventType#getEventType()
	 */
	@Override
	@Mandatory
	public NodeId getEventType() {
		final UaProperty node = getEventTypeNode();
		// For example, if the event node has no EventType property this returns null, and if the
		// property holds a NodeId it returns that NodeId.
		return (node == null) ? null : (NodeId)node.getValue().getValue().getValue();
	}

	/**
	 * @see BaseEventType#setEventType(NodeId)
	 */
	@Override
	@Mandatory
	public void setEventType(NodeId value) throws StatusException {
		final UaVariable node = getEventTypeNode();
		// The check comes before setValue, so a missing property fails with a message naming
		// EventType rather than a NullPointerException.
		if (node == null)
			throw new RuntimeException("Setting EventType failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see BaseEventType#getSourceNodeNode()
	 */
	@Override
	@Mandatory
	public UaProperty getSourceNodeNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SourceNode"));
	}

	/**
	 * @see BaseEventType#getSourceNode()
	 */
	@Override
	@Mandatory
	public NodeId getSourceNode() {
		final UaProperty node = getSourceNodeNode();
		// Returns the NodeId stored in SourceNode, or null when the property is missing or its
		// innermost value is null.
		return (node == null) ? null : (NodeId)node.getValue().getValue().getValue();
	}

	/**
	 * @see BaseEventType#setSourceNode(NodeId)
	 */
	@Override
	@Mandatory
	public void setSourceNode(NodeId value) throws StatusException {
		final UaVariable node = getSourceNodeNode();
		if (node == null)
			throw new RuntimeException("Setting SourceNode failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see BaseEventType#getSourceNameNode()
	 */
	@Override
	@Mandatory
	public UaProperty getSourceNameNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SourceName"));
	}

	/**
	 * @see BaseEventType#getSourceName()
	 */
	@Override
	@Mandatory
	public String getSourceName() {
		final UaProperty node = getSourceNameNode();
		// Casts to String, so any value of another type throws ClassCastException here.
		return (node == null) ? null : (String)node.getValue().getValue().getValue();
	}

	/**
	 * @see BaseEventType#setSourceName(String)
	 */
	@Override
	@Mandatory
	public void setSourceName(String value) throws StatusException {
		final UaVariable node = getSourceNameNode();
		if (node == null)
			throw new RuntimeException("Setting SourceName failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see BaseEventType#getTimeNode()
	 */
	@Override
	@Mandatory
	public UaProperty getTimeNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Time"));
	}

	/**
	 * @see BaseEventType#getTime()
	 */
	@Override
	@Mandatory
	public DateTime getTime() {
		final UaProperty node = getTimeNode();
		return (node == null) ? null : (DateTime)node.getValue().getValue().getValue();
	}

	/**
	 * @see BaseEventType#setTime(DateTime)
	 */
	@Override
	@Mandatory
	public void setTime(DateTime value) throws StatusException {
		final UaVariable node = getTimeNode();
		if (node == null)
			throw new RuntimeException("Setting Time failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see BaseEventType#getReceiveTimeNode()
	 */
	@Override
	@Mandatory
	public UaProperty getReceiveTimeNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ReceiveTime"));
	}

	/**
	 * @see BaseEventType#getReceiveTime()
	 */
	@Override
	@Mandatory
	public DateTime getReceiveTime() {
		final UaProperty node = getReceiveTimeNode();
		// Both time getters cast to DateTime and differ only in the browse name they look up.
		return (node == null) ? null : (DateTime)node.getValue().getValue().getValue();
	}

	/**
	 * @see BaseEventType#setReceiveTime(DateTime)
	 */
	@Override
	@Mandatory
	public void setReceiveTime(DateTime value) throws StatusException {
		final UaVariable node = getReceiveTimeNode();
		if (node == null)
			throw new RuntimeException("Setting ReceiveTime failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see BaseEventType#getMessageNode()
	 */
	@Override
	@Mandatory
	public UaProperty getMessageNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Message"));
	}

	/**
	 * @see BaseEventType#getMessage()
	 */
	@Override
	@Mandatory
	public LocalizedText getMessage() {
		final UaProperty node = getMessageNode();
		return (node == null) ? null : (LocalizedText)node.getValue().getValue().getValue();
	}

	/**
	 * @see BaseEventType#setMessage(LocalizedText)
	 */
	@Override
	@Mandatory
	public void setMessage(LocalizedText value) throws StatusException {
		final UaVariable node = getMessageNode();
		if (node == null)
			throw new RuntimeException("Setting Message failed, the Optional node does not exist");
		node.setValue(value);
	}

	/**
	 * @see BaseEventType#getSeverityNode()
	 */
	@Override
	@Mandatory
	public UaProperty getSeverityNode() {
		// getSeverity and setSeverity both go through this lookup, so a change to the name here
		// affects both.
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Severity"));
	}

	/**
	 * @see BaseEventType#getSeverity()
	 */
	@Override
	@Mandatory
	public UnsignedShort getSeverity() {
		final UaProperty node = getSeverityNode();
		// For example, a Severity property holding UnsignedShort 500 returns that object; the type
		// holds values from 0 to 65535.
		return (node == null) ? null : (UnsignedShort)node.getValue().getValue().getValue();
	}

	/**
	 * @see BaseEventType#setSeverity(UnsignedShort)
	 */
	@Override
	@Mandatory
	public void setSeverity(UnsignedShort value) throws StatusException {
		final UaVariable node = getSeverityNode();
		// When Severity is missing, setSeverity throws a RuntimeException whose message begins
		// "Setting Severity failed", before any write.
		if (node == null)
			throw new RuntimeException("Setting Severity failed, the Optional node does not exist");
		node.setValue(value);
	}
}
