// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class DataTypeAttributes extends NodeAttributes {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.DataTypeAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 372));
  /**
   * No method of this class returns XML, whereas the library's class overrides getXmlEncodeId to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 371));

  private Boolean isAbstract;

  public DataTypeAttributes() {
  }

  public Boolean getIsAbstract() {
    return isAbstract;
  }

  public void setIsAbstract(Boolean isAbstract) {
    this.isAbstract = isAbstract;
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
  public DataTypeAttributes clone() {
    DataTypeAttributes result = copyNodeAttributes(new DataTypeAttributes());
    result.isAbstract = isAbstract;
    return result;
  }
}
