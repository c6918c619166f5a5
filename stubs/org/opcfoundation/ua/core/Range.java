// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class Range implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.Range);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 886));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 885));

  private Double low;
  private Double high;

  public Range() {
  }

  public Range(Double low, Double high) {
    this.low = low;
    this.high = high;
  }

  public Double getLow() {
    return low;
  }

  public void setLow(Double low) {
    this.low = low;
  }

  public Double getHigh() {
    return high;
  }

  public void setHigh(Double high) {
    this.high = high;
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
  public Range clone() {
    Range result = new Range();
    result.low = low;
    result.high = high;
    return result;
  }
}
