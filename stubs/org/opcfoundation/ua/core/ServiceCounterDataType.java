// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ServiceCounterDataType implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ServiceCounterDataType);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 873));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 872));

  private UnsignedInteger totalCount;
  private UnsignedInteger errorCount;

  /**
   * Only a no-argument constructor exists in this stub. The stack's generated type also has one
   * that takes both counts.
   */
  public ServiceCounterDataType() {
  }

  public UnsignedInteger getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(UnsignedInteger totalCount) {
    this.totalCount = totalCount;
  }

  public UnsignedInteger getErrorCount() {
    return errorCount;
  }

  public void setErrorCount(UnsignedInteger errorCount) {
    this.errorCount = errorCount;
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
  public ServiceCounterDataType clone() {
    ServiceCounterDataType result = new ServiceCounterDataType();
    result.totalCount = totalCount;
    result.errorCount = errorCount;
    return result;
  }
}
