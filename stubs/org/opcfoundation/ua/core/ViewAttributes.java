// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedByte;

public class ViewAttributes extends NodeAttributes {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ViewAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 375));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 374));

  private Boolean containsNoLoops;
  private UnsignedByte eventNotifier;

  /**
   * Only this constructor exists here; the Java stack also has one taking the node attributes plus
   * containsNoLoops and eventNotifier.
   */
  public ViewAttributes() {
  }

  public Boolean getContainsNoLoops() {
    return containsNoLoops;
  }

  public void setContainsNoLoops(Boolean containsNoLoops) {
    this.containsNoLoops = containsNoLoops;
  }

  public UnsignedByte getEventNotifier() {
    return eventNotifier;
  }

  public void setEventNotifier(UnsignedByte eventNotifier) {
    this.eventNotifier = eventNotifier;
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
  public ViewAttributes clone() {
    ViewAttributes result = copyNodeAttributes(new ViewAttributes());
    result.containsNoLoops = containsNoLoops;
    result.eventNotifier = eventNotifier;
    return result;
  }
}
