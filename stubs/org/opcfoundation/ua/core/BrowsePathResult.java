// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;

public class BrowsePathResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.BrowsePathResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 551));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 550));

  private StatusCode statusCode;
  private BrowsePathTarget[] targets;

  public BrowsePathResult() {
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }

  public BrowsePathTarget[] getTargets() {
    return targets;
  }

  public void setTargets(BrowsePathTarget[] targets) {
    this.targets = targets;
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
  public BrowsePathResult clone() {
    BrowsePathResult result = new BrowsePathResult();
    result.statusCode = statusCode;
    result.targets = targets == null ? null : cloneAll(targets);
    return result;
  }

  private static BrowsePathTarget[] cloneAll(BrowsePathTarget[] array) {
    BrowsePathTarget[] copy = new BrowsePathTarget[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
