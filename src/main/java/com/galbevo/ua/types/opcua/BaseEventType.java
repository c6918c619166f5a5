/*
 * Declares typed access to the properties of an event node: for each one a getter for its
 * UaProperty node, a getter for its value and a setter that declares StatusException. In
 * BaseEventTypeImpl each node getter finds the property by browse name in the OPC UA namespace, a
 * value getter returns null when that node is missing, and a setter throws instead.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedShort;

/**
 * The OPC UA BaseEventType (i=2041).
 */
public interface BaseEventType extends BaseObjectType {

  UaProperty getEventIdNode();

  byte[] getEventId();

  void setEventId(byte[] value) throws StatusException;

  UaProperty getEventTypeNode();

  NodeId getEventType();

  void setEventType(NodeId value) throws StatusException;

  UaProperty getSourceNodeNode();

  NodeId getSourceNode();

  void setSourceNode(NodeId value) throws StatusException;

  UaProperty getSourceNameNode();

  String getSourceName();

  void setSourceName(String value) throws StatusException;

  UaProperty getTimeNode();

  DateTime getTime();

  void setTime(DateTime value) throws StatusException;

  UaProperty getReceiveTimeNode();

  DateTime getReceiveTime();

  void setReceiveTime(DateTime value) throws StatusException;

  UaProperty getMessageNode();

  LocalizedText getMessage();

  void setMessage(LocalizedText value) throws StatusException;

  UaProperty getSeverityNode();

  UnsignedShort getSeverity();

  void setSeverity(UnsignedShort value) throws StatusException;
}
