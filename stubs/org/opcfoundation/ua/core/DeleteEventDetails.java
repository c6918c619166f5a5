// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class DeleteEventDetails extends HistoryUpdateDetails {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DeleteEventDetails);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 694));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 693));

  private byte[][] eventIds;

  public DeleteEventDetails() {
  }

  public DeleteEventDetails(NodeId nodeId, byte[][] eventIds) {
    this.nodeId = nodeId;
    this.eventIds = eventIds;
  }

  @Override
  public NodeId getNodeId() {
    return nodeId;
  }

  public byte[][] getEventIds() {
    return eventIds;
  }

  public void setEventIds(byte[][] eventIds) {
    this.eventIds = eventIds;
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
  public DeleteEventDetails clone() {
    DeleteEventDetails result = new DeleteEventDetails();
    result.nodeId = nodeId;
    result.eventIds = eventIds == null ? null : deepCopy(eventIds);
    return result;
  }

  private static byte[][] deepCopy(byte[][] array) {
    byte[][] copy = new byte[array.length][];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
