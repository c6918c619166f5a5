// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class HistoryReadDetails implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryReadDetails);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 643));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 642));

  public HistoryReadDetails() {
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
  public HistoryReadDetails clone() {
    HistoryReadDetails result = new HistoryReadDetails();
    return result;
  }
}
