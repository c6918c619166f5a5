// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Unlike the OPC UA result, this stub carries none of the revised values.
 */
public class AggregateFilterResult extends MonitoringFilterResult {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AggregateFilterResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 739));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 738));

  public AggregateFilterResult() {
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
  public AggregateFilterResult clone() {
    AggregateFilterResult result = new AggregateFilterResult();
    return result;
  }
}
