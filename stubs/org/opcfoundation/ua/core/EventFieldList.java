// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;

public class EventFieldList implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.EventFieldList);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 919));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 918));

  private UnsignedInteger clientHandle;
  private Variant[] eventFields;

  public EventFieldList() {
  }

  public EventFieldList(UnsignedInteger clientHandle, Variant[] eventFields) {
    this.clientHandle = clientHandle;
    this.eventFields = eventFields;
  }

  public UnsignedInteger getClientHandle() {
    return clientHandle;
  }

  public void setClientHandle(UnsignedInteger clientHandle) {
    this.clientHandle = clientHandle;
  }

  public Variant[] getEventFields() {
    return eventFields;
  }

  public void setEventFields(Variant[] eventFields) {
    this.eventFields = eventFields;
  }

  @Override
  public ExpandedNodeId getTypeId() {
    return ID;
  }

  @Override
  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  @Override
  public EventFieldList clone() {
    EventFieldList result = new EventFieldList();
    result.clientHandle = clientHandle;
    result.eventFields = eventFields == null ? null : eventFields.clone();
    return result;
  }
}
