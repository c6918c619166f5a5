// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.Variant;

public class HistoryEventFieldList implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryEventFieldList);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 922));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 921));

  private Variant[] eventFields;

  public HistoryEventFieldList() {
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
  public HistoryEventFieldList clone() {
    HistoryEventFieldList result = new HistoryEventFieldList();
    result.eventFields = eventFields == null ? null : eventFields.clone();
    return result;
  }
}
