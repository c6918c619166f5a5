// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class QueryDataDescription implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.QueryDataDescription);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 572));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 571));

  private RelativePath relativePath;
  private UnsignedInteger attributeId;
  private String indexRange;

  public QueryDataDescription() {
  }

  public QueryDataDescription(
      RelativePath relativePath,
      UnsignedInteger attributeId,
      String indexRange) {
    this.relativePath = relativePath;
    this.attributeId = attributeId;
    this.indexRange = indexRange;
  }

  public RelativePath getRelativePath() {
    return relativePath;
  }

  public void setRelativePath(RelativePath relativePath) {
    this.relativePath = relativePath;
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
  public QueryDataDescription clone() {
    QueryDataDescription result = new QueryDataDescription();
    result.relativePath = relativePath == null ? null : relativePath.clone();
    result.attributeId = attributeId;
    result.indexRange = indexRange;
    return result;
  }
}
