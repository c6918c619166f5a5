// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Arrays;
import java.util.Objects;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class AttributeOperand extends FilterOperand {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AttributeOperand);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 600));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 599));

  private NodeId nodeId;
  private String alias;
  private RelativePath browsePath;
  private UnsignedInteger attributeId;
  private String indexRange;

  public AttributeOperand() {
  }

  public AttributeOperand(
      NodeId nodeId,
      String alias,
      RelativePath browsePath,
      UnsignedInteger attributeId,
      String indexRange) {
    this.nodeId = nodeId;
    this.alias = alias;
    this.browsePath = browsePath;
    this.attributeId = attributeId;
    this.indexRange = indexRange;
  }

  public NodeId getNodeId() {
    return nodeId;
  }

  public void setNodeId(NodeId nodeId) {
    this.nodeId = nodeId;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public RelativePath getBrowsePath() {
    return browsePath;
  }

  public void setBrowsePath(RelativePath browsePath) {
    this.browsePath = browsePath;
  }

  public UnsignedInteger getAttributeId() {
    return attributeId;
  }

  public void setAttributeId(UnsignedInteger attributeId) {
    this.attributeId = attributeId;
  }

  public String getIndexRange() {
    return indexRange;
  }

  public void setIndexRange(String indexRange) {
    this.indexRange = indexRange;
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
  public ExpandedNodeId getXmlEncodeId() {
    return XML;
  }

  @Override
  public AttributeOperand clone() {
    AttributeOperand result = new AttributeOperand();
    result.nodeId = nodeId;
    result.alias = alias;
    result.browsePath = browsePath == null ? null : browsePath.clone();
    result.attributeId = attributeId;
    result.indexRange = indexRange;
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
        && Objects.equals(alias, other.alias)
        && Objects.equals(browsePath, other.browsePath)
        && Objects.equals(attributeId, other.attributeId)
        && Objects.equals(indexRange, other.indexRange);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Objects.hashCode(nodeId);
    result = 31 * result + Objects.hashCode(alias);
    result = 31 * result + Objects.hashCode(browsePath);
    result = 31 * result + Objects.hashCode(attributeId);
    result = 31 * result + Objects.hashCode(indexRange);
    return result;
  }
}
