// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;

public class HistoryReadResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryReadResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 640));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 639));

  private StatusCode statusCode;
  private byte[] continuationPoint;
  private ExtensionObject historyData;

  public HistoryReadResult() {
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }

  public byte[] getContinuationPoint() {
    return continuationPoint;
  }

  public void setContinuationPoint(byte[] continuationPoint) {
    this.continuationPoint = continuationPoint;
  }

  public ExtensionObject getHistoryData() {
    return historyData;
  }

  public void setHistoryData(ExtensionObject historyData) {
    this.historyData = historyData;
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
  public HistoryReadResult clone() {
    HistoryReadResult result = new HistoryReadResult();
    result.statusCode = statusCode;
    result.continuationPoint = continuationPoint == null ? null : continuationPoint.clone();
    result.historyData = historyData;
    return result;
  }
}
