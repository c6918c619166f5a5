// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ViewDescription implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ViewDescription);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 513));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 512));

  private NodeId viewId;
  private DateTime timestamp;
  private UnsignedInteger viewVersion;

  public ViewDescription() {
  }

  public ViewDescription(NodeId viewId, DateTime timestamp, UnsignedInteger viewVersion) {
    this.viewId = viewId;
    this.timestamp = timestamp;
    this.viewVersion = viewVersion;
  }

  public NodeId getViewId() {
    return viewId;
  }

  public void setViewId(NodeId viewId) {
    this.viewId = viewId;
  }

  public DateTime getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(DateTime timestamp) {
    this.timestamp = timestamp;
  }

  public UnsignedInteger getViewVersion() {
    return viewVersion;
  }

  public void setViewVersion(UnsignedInteger viewVersion) {
    this.viewVersion = viewVersion;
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
  public ViewDescription clone() {
    ViewDescription result = new ViewDescription();
    result.viewId = viewId;
    result.timestamp = timestamp;
    result.viewVersion = viewVersion;
    return result;
  }
}
