// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class MonitoredItemCreateResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.MonitoredItemCreateResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 748));
  /**
   * The real class also returns XML from getXmlEncodeId; this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 747));

  private StatusCode statusCode;
  private UnsignedInteger monitoredItemId;
  private Double revisedSamplingInterval;
  private UnsignedInteger revisedQueueSize;
  private ExtensionObject filterResult;

  public MonitoredItemCreateResult() {
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }

  public UnsignedInteger getMonitoredItemId() {
    return monitoredItemId;
  }

  public void setMonitoredItemId(UnsignedInteger monitoredItemId) {
    this.monitoredItemId = monitoredItemId;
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
  public MonitoredItemCreateResult clone() {
    MonitoredItemCreateResult result = new MonitoredItemCreateResult();
    result.statusCode = statusCode;
    result.monitoredItemId = monitoredItemId;
    result.revisedSamplingInterval = revisedSamplingInterval;
    result.revisedQueueSize = revisedQueueSize;
    result.filterResult = filterResult;
    return result;
  }
}
