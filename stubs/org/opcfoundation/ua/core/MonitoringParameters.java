// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class MonitoringParameters implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.MonitoringParameters);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 742));
  /**
   * The real class also returns XML from getXmlEncodeId; this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 741));

  private UnsignedInteger clientHandle;
  private Double samplingInterval;
  private ExtensionObject filter;
  private UnsignedInteger queueSize;
  private Boolean discardOldest;

  public MonitoringParameters() {
  }

  public MonitoringParameters(
      UnsignedInteger clientHandle,
      Double samplingInterval,
      ExtensionObject filter,
      UnsignedInteger queueSize,
      Boolean discardOldest) {
    this.clientHandle = clientHandle;
    this.samplingInterval = samplingInterval;
    this.filter = filter;
    this.queueSize = queueSize;
    this.discardOldest = discardOldest;
  }

  public UnsignedInteger getClientHandle() {
    return clientHandle;
  }

  public void setClientHandle(UnsignedInteger clientHandle) {
    this.clientHandle = clientHandle;
  }

  public Double getSamplingInterval() {
    return samplingInterval;
  }

  public void setSamplingInterval(Double samplingInterval) {
    this.samplingInterval = samplingInterval;
  }

  public ExtensionObject getFilter() {
    return filter;
  }

  public void setFilter(ExtensionObject filter) {
    this.filter = filter;
  }

  public UnsignedInteger getQueueSize() {
    return queueSize;
  }

  public void setQueueSize(UnsignedInteger queueSize) {
    this.queueSize = queueSize;
  }

  public Boolean getDiscardOldest() {
    return discardOldest;
  }

  public void setDiscardOldest(Boolean discardOldest) {
    this.discardOldest = discardOldest;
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
  public MonitoringParameters clone() {
    MonitoringParameters result = new MonitoringParameters();
    result.clientHandle = clientHandle;
    result.samplingInterval = samplingInterval;
    result.filter = filter;
    result.queueSize = queueSize;
    result.discardOldest = discardOldest;
    return result;
  }
}
