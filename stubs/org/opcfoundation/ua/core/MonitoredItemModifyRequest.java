// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class MonitoredItemModifyRequest implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.MonitoredItemModifyRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 757));
  /**
   * The real class also returns XML from getXmlEncodeId; this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 756));

  private UnsignedInteger monitoredItemId;
  private MonitoringParameters requestedParameters;

  public MonitoredItemModifyRequest() {
  }

  public MonitoredItemModifyRequest(
      UnsignedInteger monitoredItemId,
      MonitoringParameters requestedParameters) {
    this.monitoredItemId = monitoredItemId;
    this.requestedParameters = requestedParameters;
  }

  public UnsignedInteger getMonitoredItemId() {
    return monitoredItemId;
  }

  public void setMonitoredItemId(UnsignedInteger monitoredItemId) {
    this.monitoredItemId = monitoredItemId;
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
  public MonitoredItemModifyRequest clone() {
    MonitoredItemModifyRequest result = new MonitoredItemModifyRequest();
    result.monitoredItemId = monitoredItemId;
    result.requestedParameters = requestedParameters == null ? null : requestedParameters.clone();
    return result;
  }
}
