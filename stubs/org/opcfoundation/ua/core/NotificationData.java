// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

/**
 * Carries no fields; clone returns a new, empty instance.
 */
public class NotificationData implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.NotificationData);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 947));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 946));

  public NotificationData() {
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
  public NotificationData clone() {
    NotificationData result = new NotificationData();
    return result;
  }
}
