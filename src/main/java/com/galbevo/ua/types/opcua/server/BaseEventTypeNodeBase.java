/*
 * Backs server-side event nodes with the mandatory event fields EventId, EventType, SourceNode,
 * SourceName, Time, ReceiveTime, Message and Severity, each kept in a property child found by
 * browse name in the standard OPC UA namespace. Each field has three members: a node getter
 * returning the property or null, a value getter that throws RuntimeException when the property is
 * absent and otherwise unwraps and casts its value, and a setter that throws RuntimeException when
 * the property is absent and rethrows a StatusException from setValue as its cause. Nothing is
 * cached, so every call looks the property up again.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.BaseEventType;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedShort;

/**
 * Generated part of the BaseEventType nodes: the mandatory event fields, kept in properties.
 */
public abstract class BaseEventTypeNodeBase extends BaseObjectTypeNode implements BaseEventType {

  protected BaseEventTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  @Override
  @Mandatory
  public UaProperty getEventIdNode() {
    // Looked up on each call; returns null when the node has no EventId property, which the two
    // accessors below turn into a RuntimeException.
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "EventId"));
  }

  @Override
  @Mandatory
  public byte[] getEventId() {
    final UaVariable node = getEventIdNode();
    if (node == null)
      throw new RuntimeException("Mandatory node EventId does not exist");
    // A value stored as anything other than byte[] throws ClassCastException at this cast.
    return (byte[]) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setEventId(byte[] value) {
    final UaVariable node = getEventIdNode();
    if (node == null)
      throw new RuntimeException("Setting EventId failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      // Whatever setValue rejects surfaces as an unchecked RuntimeException carrying the
      // StatusException, so a caller needing the status code must unwrap the cause.
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting EventId failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getEventTypeNode() {
    // Same lookup pattern as EventId; the browse name string is the only link between this
    // accessor and its property, so changing it affects all three EventType members.
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "EventType"));
  }

  @Override
  @Mandatory
  public NodeId getEventType() {
    final UaVariable node = getEventTypeNode();
    if (node == null)
      throw new RuntimeException("Mandatory node EventType does not exist");
    // EventType is read back as a NodeId; the check above means a node built without the property
    // fails here at read time instead of returning null.
    return (NodeId) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setEventType(NodeId value) {
    final UaVariable node = getEventTypeNode();
    if (node == null)
      throw new RuntimeException("Setting EventType failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting EventType failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getSourceNodeNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SourceNode"));
  }

  @Override
  @Mandatory
  public NodeId getSourceNode() {
    final UaVariable node = getSourceNodeNode();
    if (node == null)
      throw new RuntimeException("Mandatory node SourceNode does not exist");
    return (NodeId) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setSourceNode(NodeId value) {
    // The value, null included, is passed to setValue unchanged; only a missing property is
    // checked here.
    final UaVariable node = getSourceNodeNode();
    if (node == null)
      throw new RuntimeException("Setting SourceNode failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SourceNode failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getSourceNameNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SourceName"));
  }

  @Override
  @Mandatory
  public String getSourceName() {
    final UaVariable node = getSourceNameNode();
    if (node == null)
      throw new RuntimeException("Mandatory node SourceName does not exist");
    // Cast to String; a property holding another type throws ClassCastException at this point.
    return (String) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setSourceName(String value) {
    final UaVariable node = getSourceNameNode();
    if (node == null)
      throw new RuntimeException("Setting SourceName failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SourceName failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getTimeNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Time"));
  }

  @Override
  @Mandatory
  public DateTime getTime() {
    // Time and ReceiveTime are separate properties read the same way; this getter never falls back
    // to ReceiveTime when Time is absent but throws instead.
    final UaVariable node = getTimeNode();
    if (node == null)
      throw new RuntimeException("Mandatory node Time does not exist");
    return (DateTime) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setTime(DateTime value) {
    final UaVariable node = getTimeNode();
    if (node == null)
      throw new RuntimeException("Setting Time failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting Time failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getReceiveTimeNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ReceiveTime"));
  }

  @Override
  @Mandatory
  public DateTime getReceiveTime() {
    final UaVariable node = getReceiveTimeNode();
    if (node == null)
      throw new RuntimeException("Mandatory node ReceiveTime does not exist");
    return (DateTime) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setReceiveTime(DateTime value) {
    final UaVariable node = getReceiveTimeNode();
    if (node == null)
      throw new RuntimeException("Setting ReceiveTime failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      // ReceiveTime changes only through this setter or a direct write to its property node;
      // nothing in this class fills it in by itself.
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ReceiveTime failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getMessageNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Message"));
  }

  @Override
  @Mandatory
  public LocalizedText getMessage() {
    final UaVariable node = getMessageNode();
    if (node == null)
      throw new RuntimeException("Mandatory node Message does not exist");
    // Message is a LocalizedText, so the returned value carries locale and text together rather
    // than a plain String.
    return (LocalizedText) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setMessage(LocalizedText value) {
    final UaVariable node = getMessageNode();
    if (node == null)
      throw new RuntimeException("Setting Message failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting Message failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getSeverityNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Severity"));
  }

  @Override
  @Mandatory
  public UnsignedShort getSeverity() {
    final UaVariable node = getSeverityNode();
    if (node == null)
      throw new RuntimeException("Mandatory node Severity does not exist");
    // Severity is an UnsignedShort, so it ranges from 0 to 65535; after
    // setSeverity(UnsignedShort.valueOf(500)) this getter unwraps the property and returns the
    // stored 500 as an UnsignedShort.
    return (UnsignedShort) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setSeverity(UnsignedShort value) {
    final UaVariable node = getSeverityNode();
    if (node == null)
      throw new RuntimeException("Setting Severity failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting Severity failed unexpectedly", e);
    }
  }
}
