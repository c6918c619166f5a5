// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Arrays;
import java.util.Objects;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class SimpleAttributeOperand extends FilterOperand {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.SimpleAttributeOperand);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 603));
  /**
   * Unlike the OPC UA Java stack, whose class returns XML from getXmlEncodeId, this stub declares
   * XML but has no such method, so nothing here reads it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 602));

  private NodeId typeDefinitionId;
  private QualifiedName[] browsePath;
  private UnsignedInteger attributeId;
  private String indexRange;

  public SimpleAttributeOperand() {
  }

  public SimpleAttributeOperand(
      NodeId typeDefinitionId,
      QualifiedName[] browsePath,
      UnsignedInteger attributeId,
      String indexRange) {
    this.typeDefinitionId = typeDefinitionId;
    this.browsePath = browsePath;
    this.attributeId = attributeId;
    this.indexRange = indexRange;
  }

  public NodeId getTypeDefinitionId() {
    return typeDefinitionId;
  }

  public void setTypeDefinitionId(NodeId typeDefinitionId) {
    this.typeDefinitionId = typeDefinitionId;
  }

  public QualifiedName[] getBrowsePath() {
    return browsePath;
  }

  public void setBrowsePath(QualifiedName[] browsePath) {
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
  public SimpleAttributeOperand clone() {
    SimpleAttributeOperand result = new SimpleAttributeOperand();
    result.typeDefinitionId = typeDefinitionId;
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
    SimpleAttributeOperand other = (SimpleAttributeOperand) obj;
    return Objects.equals(typeDefinitionId, other.typeDefinitionId)
        && Arrays.deepEquals(browsePath, other.browsePath)
        && Objects.equals(attributeId, other.attributeId)
        && Objects.equals(indexRange, other.indexRange);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Objects.hashCode(typeDefinitionId);
    result = 31 * result + Arrays.deepHashCode(browsePath);
    result = 31 * result + Objects.hashCode(attributeId);
    result = 31 * result + Objects.hashCode(indexRange);
    return result;
  }
}
