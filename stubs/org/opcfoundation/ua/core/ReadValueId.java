// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ReadValueId implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ReadValueId);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 628));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 627));

  private NodeId nodeId;
  private UnsignedInteger attributeId;
  private String indexRange;
  private QualifiedName dataEncoding;

  public ReadValueId() {
  }

  public ReadValueId(
      NodeId nodeId,
      UnsignedInteger attributeId,
      String indexRange,
      QualifiedName dataEncoding) {
    this.nodeId = nodeId;
    this.attributeId = attributeId;
    this.indexRange = indexRange;
    this.dataEncoding = dataEncoding;
  }

  public NodeId getNodeId() {
    return nodeId;
  }

  public void setNodeId(NodeId nodeId) {
    this.nodeId = nodeId;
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

  public QualifiedName getDataEncoding() {
    return dataEncoding;
  }

  public void setDataEncoding(QualifiedName dataEncoding) {
    this.dataEncoding = dataEncoding;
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
  public ReadValueId clone() {
    ReadValueId result = new ReadValueId();
    result.nodeId = nodeId;
    result.attributeId = attributeId;
    result.indexRange = indexRange;
    result.dataEncoding = dataEncoding;
    return result;
  }
}
