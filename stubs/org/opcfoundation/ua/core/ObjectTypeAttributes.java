// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Adds an isAbstract flag to node attributes; clone copies inherited fields, then that flag.
 */
public class ObjectTypeAttributes extends NodeAttributes {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ObjectTypeAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 363));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 362));

  private Boolean isAbstract;

  public ObjectTypeAttributes() {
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
  public ObjectTypeAttributes clone() {
    ObjectTypeAttributes result = copyNodeAttributes(new ObjectTypeAttributes());
    result.isAbstract = isAbstract;
    return result;
  }
}
