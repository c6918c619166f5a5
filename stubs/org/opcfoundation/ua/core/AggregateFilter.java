// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Unlike the OPC UA filter, this stub has no start time, aggregate type, interval or
 * configuration.
 */
public class AggregateFilter extends MonitoringFilter {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AggregateFilter);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 730));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 729));

  public AggregateFilter() {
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
  public AggregateFilter clone() {
    AggregateFilter result = new AggregateFilter();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return 1;
  }
}
