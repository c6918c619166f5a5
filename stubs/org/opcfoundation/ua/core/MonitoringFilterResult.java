// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class MonitoringFilterResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.MonitoringFilterResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 733));
  /**
   * The real class returns XML from getXmlEncodeId; the stub lacks that method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 732));

  public MonitoringFilterResult() {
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
  public MonitoringFilterResult clone() {
    MonitoringFilterResult result = new MonitoringFilterResult();
    return result;
  }
}
