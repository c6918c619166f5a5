// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class HistoryData implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.HistoryData);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 658));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 657));

  protected DataValue[] dataValues;

  public HistoryData() {
  }

  public DataValue[] getDataValues() {
    return dataValues;
  }

  public void setDataValues(DataValue[] dataValues) {
    this.dataValues = dataValues;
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
  public HistoryData clone() {
    HistoryData result = new HistoryData();
    result.dataValues = dataValues == null ? null : dataValues.clone();
    return result;
  }
}
