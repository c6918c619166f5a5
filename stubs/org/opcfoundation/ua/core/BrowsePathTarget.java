// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class BrowsePathTarget implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.BrowsePathTarget);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 548));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 547));

  private ExpandedNodeId targetId;
  private UnsignedInteger remainingPathIndex;

  public BrowsePathTarget() {
  }

  public ExpandedNodeId getTargetId() {
    return targetId;
  }

  public void setTargetId(ExpandedNodeId targetId) {
    this.targetId = targetId;
  }

  public UnsignedInteger getRemainingPathIndex() {
    return remainingPathIndex;
  }

  public void setRemainingPathIndex(UnsignedInteger remainingPathIndex) {
    this.remainingPathIndex = remainingPathIndex;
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
  public BrowsePathTarget clone() {
    BrowsePathTarget result = new BrowsePathTarget();
    result.targetId = targetId;
    result.remainingPathIndex = remainingPathIndex;
    return result;
  }
}
