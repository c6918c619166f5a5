// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class MethodAttributes extends NodeAttributes {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.MethodAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 360));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 359));

  private Boolean executable;
  private Boolean userExecutable;

  public MethodAttributes() {
  }

  @Override
  public UnsignedInteger getSpecifiedAttributes() {
    return specifiedAttributes;
  }

  @Override
  public LocalizedText getDisplayName() {
    return displayName;
  }

  @Override
  public LocalizedText getDescription() {
    return description;
  }

  @Override
  public UnsignedInteger getWriteMask() {
    return writeMask;
  }

  @Override
  public UnsignedInteger getUserWriteMask() {
    return userWriteMask;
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
    MethodAttributes result = new MethodAttributes();
    result.specifiedAttributes = specifiedAttributes;
    result.displayName = displayName;
    result.description = description;
    result.writeMask = writeMask;
    result.userWriteMask = userWriteMask;
    result.executable = executable;
    result.userExecutable = userExecutable;
    return result;
  }
}
