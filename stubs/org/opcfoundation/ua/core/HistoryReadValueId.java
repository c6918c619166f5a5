// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.utils.NumericRange;

public class HistoryReadValueId implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryReadValueId);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 637));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 636));

  private NodeId nodeId;
  private String indexRange;
  private QualifiedName dataEncoding;
  private byte[] continuationPoint;
  private NumericRange parsedIndexRange;

  public HistoryReadValueId() {
  }

  public NodeId getNodeId() {
    return nodeId;
  }

  public void setNodeId(NodeId nodeId) {
    this.nodeId = nodeId;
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

  public byte[] getContinuationPoint() {
    return continuationPoint;
  }

  public void setContinuationPoint(byte[] continuationPoint) {
    this.continuationPoint = continuationPoint;
  }

  public NumericRange getParsedIndexRange() {
    return parsedIndexRange;
  }

  public void setParsedIndexRange(NumericRange parsedIndexRange) {
    this.parsedIndexRange = parsedIndexRange;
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
  public HistoryReadValueId clone() {
    HistoryReadValueId result = new HistoryReadValueId();
    result.nodeId = nodeId;
    result.indexRange = indexRange;
    result.dataEncoding = dataEncoding;
    result.continuationPoint = continuationPoint == null ? null : continuationPoint.clone();
    result.parsedIndexRange = parsedIndexRange;
    return result;
  }
}
