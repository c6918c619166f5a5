// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Objects;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Unlike the OPC UA operand, this stub has no alias, attribute id or index range, so equality and
 * hashing compare only the node id and browse path.
 */
public class AttributeOperand extends FilterOperand {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AttributeOperand);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 600));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 599));

  private NodeId nodeId;
  private RelativePath browsePath;

  public AttributeOperand() {
  }

  public NodeId getNodeId() {
    return nodeId;
  }

  public void setNodeId(NodeId nodeId) {
    this.nodeId = nodeId;
  }

  public RelativePath getBrowsePath() {
    return browsePath;
  }

  public void setBrowsePath(RelativePath browsePath) {
    this.browsePath = browsePath;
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
  public AttributeOperand clone() {
    AttributeOperand result = new AttributeOperand();
    result.nodeId = nodeId;
    result.browsePath = browsePath == null ? null : browsePath.clone();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    AttributeOperand other = (AttributeOperand) obj;
    return Objects.equals(nodeId, other.nodeId)
        && Objects.equals(browsePath, other.browsePath);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Objects.hashCode(nodeId);
    result = 31 * result + Objects.hashCode(browsePath);
    return result;
  }
}
