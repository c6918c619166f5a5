// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class UpdateStructureDataDetails extends HistoryUpdateDetails {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.UpdateStructureDataDetails);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 11300));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 11296));

  private PerformUpdateType performInsertReplace;
  private DataValue[] updateValues;

  public UpdateStructureDataDetails() {
  }

  public UpdateStructureDataDetails(
      NodeId nodeId,
      PerformUpdateType performInsertReplace,
      DataValue[] updateValues) {
    this.nodeId = nodeId;
    this.performInsertReplace = performInsertReplace;
    this.updateValues = updateValues;
  }

  @Override
  public NodeId getNodeId() {
    return nodeId;
  }

  public PerformUpdateType getPerformInsertReplace() {
    return performInsertReplace;
  }

  public void setPerformInsertReplace(PerformUpdateType performInsertReplace) {
    this.performInsertReplace = performInsertReplace;
  }

  public DataValue[] getUpdateValues() {
    return updateValues;
  }

  public void setUpdateValues(DataValue[] updateValues) {
    this.updateValues = updateValues;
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
  public UpdateStructureDataDetails clone() {
    UpdateStructureDataDetails result = new UpdateStructureDataDetails();
    result.nodeId = nodeId;
    result.performInsertReplace = performInsertReplace;
    result.updateValues = updateValues == null ? null : updateValues.clone();
    return result;
  }
}
