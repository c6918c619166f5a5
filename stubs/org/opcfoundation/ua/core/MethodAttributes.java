// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class MethodAttributes extends NodeAttributes {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.MethodAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 360));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 359));

  private Boolean executable;
  private Boolean userExecutable;

  public MethodAttributes() {
  }

  public Boolean getExecutable() {
    return executable;
  }

  public void setExecutable(Boolean executable) {
    this.executable = executable;
  }

  public Boolean getUserExecutable() {
    return userExecutable;
  }

  public void setUserExecutable(Boolean userExecutable) {
    this.userExecutable = userExecutable;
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
  public MethodAttributes clone() {
    MethodAttributes result = copyNodeAttributes(new MethodAttributes());
    result.executable = executable;
    result.userExecutable = userExecutable;
    return result;
  }
}
