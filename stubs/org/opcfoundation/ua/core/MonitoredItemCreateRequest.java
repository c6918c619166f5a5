// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class MonitoredItemCreateRequest implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.MonitoredItemCreateRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 745));
  /**
   * The real class also returns XML from getXmlEncodeId; this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 744));

  private ReadValueId itemToMonitor;
  private MonitoringMode monitoringMode;
  private MonitoringParameters requestedParameters;

  public MonitoredItemCreateRequest() {
  }

  public MonitoredItemCreateRequest(
      ReadValueId itemToMonitor,
      MonitoringMode monitoringMode,
      MonitoringParameters requestedParameters) {
    this.itemToMonitor = itemToMonitor;
    this.monitoringMode = monitoringMode;
    this.requestedParameters = requestedParameters;
  }

  public ReadValueId getItemToMonitor() {
    return itemToMonitor;
  }

  public void setItemToMonitor(ReadValueId itemToMonitor) {
    this.itemToMonitor = itemToMonitor;
  }

  public MonitoringMode getMonitoringMode() {
    return monitoringMode;
  }

  public void setMonitoringMode(MonitoringMode monitoringMode) {
    this.monitoringMode = monitoringMode;
  }

  public MonitoringParameters getRequestedParameters() {
    return requestedParameters;
  }

  public void setRequestedParameters(MonitoringParameters requestedParameters) {
    this.requestedParameters = requestedParameters;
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
  public MonitoredItemCreateRequest clone() {
    MonitoredItemCreateRequest result = new MonitoredItemCreateRequest();
    result.itemToMonitor = itemToMonitor == null ? null : itemToMonitor.clone();
    result.monitoringMode = monitoringMode;
    result.requestedParameters = requestedParameters == null ? null : requestedParameters.clone();
    return result;
  }
}
