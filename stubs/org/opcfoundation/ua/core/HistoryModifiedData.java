// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class HistoryModifiedData extends HistoryData {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryModifiedData);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 11227));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 11219));

  private ModificationInfo[] modificationInfos;

  public HistoryModifiedData() {
  }

  public HistoryModifiedData(DataValue[] dataValues, ModificationInfo[] modificationInfos) {
    this.dataValues = dataValues;
    this.modificationInfos = modificationInfos;
  }

  @Override
  public DataValue[] getDataValues() {
    return dataValues;
  }

  public ModificationInfo[] getModificationInfos() {
    return modificationInfos;
  }

  public void setModificationInfos(ModificationInfo[] modificationInfos) {
    this.modificationInfos = modificationInfos;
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
  public HistoryModifiedData clone() {
    HistoryModifiedData result = new HistoryModifiedData();
    result.dataValues = dataValues == null ? null : dataValues.clone();
    result.modificationInfos = modificationInfos == null ? null : cloneAll(modificationInfos);
    return result;
  }

  private static ModificationInfo[] cloneAll(ModificationInfo[] array) {
    ModificationInfo[] copy = new ModificationInfo[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
