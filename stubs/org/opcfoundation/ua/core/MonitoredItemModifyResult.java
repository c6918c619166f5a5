// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class MonitoredItemModifyResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.MonitoredItemModifyResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 760));
  /**
   * The real class also returns XML from getXmlEncodeId; this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 759));

  private StatusCode statusCode;
  private Double revisedSamplingInterval;
  private UnsignedInteger revisedQueueSize;
  private ExtensionObject filterResult;

  public MonitoredItemModifyResult() {
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }

  public Double getRevisedSamplingInterval() {
    return revisedSamplingInterval;
  }

  public void setRevisedSamplingInterval(Double revisedSamplingInterval) {
    this.revisedSamplingInterval = revisedSamplingInterval;
  }

  public UnsignedInteger getRevisedQueueSize() {
    return revisedQueueSize;
  }

  public void setRevisedQueueSize(UnsignedInteger revisedQueueSize) {
    this.revisedQueueSize = revisedQueueSize;
  }

  public ExtensionObject getFilterResult() {
    return filterResult;
  }

  public void setFilterResult(ExtensionObject filterResult) {
    this.filterResult = filterResult;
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
  public MonitoredItemModifyResult clone() {
    MonitoredItemModifyResult result = new MonitoredItemModifyResult();
    result.statusCode = statusCode;
    result.revisedSamplingInterval = revisedSamplingInterval;
    result.revisedQueueSize = revisedQueueSize;
    result.filterResult = filterResult;
    return result;
  }
}
