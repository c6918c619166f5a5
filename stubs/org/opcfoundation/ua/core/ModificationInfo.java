// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

/**
 * No fields here; the real class holds modification time, update type and user name.
 */
public class ModificationInfo implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ModificationInfo);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 11226));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 11218));

  public ModificationInfo() {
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
  public ModificationInfo clone() {
    ModificationInfo result = new ModificationInfo();
    return result;
  }
}
