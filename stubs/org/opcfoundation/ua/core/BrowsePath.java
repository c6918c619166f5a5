// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class BrowsePath implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.BrowsePath);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 545));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 544));

  private NodeId startingNode;
  private RelativePath relativePath;

  public BrowsePath() {
  }

  public BrowsePath(NodeId startingNode, RelativePath relativePath) {
    this.startingNode = startingNode;
    this.relativePath = relativePath;
  }

  public NodeId getStartingNode() {
    return startingNode;
  }

  public void setStartingNode(NodeId startingNode) {
    this.startingNode = startingNode;
  }

  public RelativePath getRelativePath() {
    return relativePath;
  }

  public void setRelativePath(RelativePath relativePath) {
    this.relativePath = relativePath;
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
  public BrowsePath clone() {
    BrowsePath result = new BrowsePath();
    result.startingNode = startingNode;
    result.relativePath = relativePath == null ? null : relativePath.clone();
    return result;
  }
}
