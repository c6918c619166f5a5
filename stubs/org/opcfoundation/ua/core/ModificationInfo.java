// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class ModificationInfo implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ModificationInfo);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 11226));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 11218));

  private DateTime modificationTime;
  private HistoryUpdateType updateType;
  private String userName;

  public ModificationInfo() {
  }

  public ModificationInfo(
      DateTime modificationTime,
      HistoryUpdateType updateType,
      String userName) {
    this.modificationTime = modificationTime;
    this.updateType = updateType;
    this.userName = userName;
  }

  public DateTime getModificationTime() {
    return modificationTime;
  }

  public void setModificationTime(DateTime modificationTime) {
    this.modificationTime = modificationTime;
  }

  public HistoryUpdateType getUpdateType() {
    return updateType;
  }

  public void setUpdateType(HistoryUpdateType updateType) {
    this.updateType = updateType;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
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
  public ExpandedNodeId getXmlEncodeId() {
    return XML;
  }

  @Override
  public ModificationInfo clone() {
    ModificationInfo result = new ModificationInfo();
    result.modificationTime = modificationTime;
    result.updateType = updateType;
    result.userName = userName;
    return result;
  }
}
