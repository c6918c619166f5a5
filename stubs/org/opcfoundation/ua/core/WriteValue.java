// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResult;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.utils.NumericRange;

public class WriteValue implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.WriteValue);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 670));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 669));

  private NodeId nodeId;
  private UnsignedInteger attributeId;
  private String indexRange;
  private DataValue value;

  public WriteValue() {
  }

  public WriteValue(
      NodeId nodeId,
      UnsignedInteger attributeId,
      String indexRange,
      DataValue value) {
    this.nodeId = nodeId;
    this.attributeId = attributeId;
    this.indexRange = indexRange;
    this.value = value;
  }

  public NodeId getNodeId() {
    return nodeId;
  }

  public void setNodeId(NodeId nodeId) {
    this.nodeId = nodeId;
  }

  public UnsignedInteger getAttributeId() {
    return attributeId;
  }

  public void setAttributeId(UnsignedInteger attributeId) {
    this.attributeId = attributeId;
  }

  public String getIndexRange() {
    return indexRange;
  }

  public void setIndexRange(String indexRange) {
    this.indexRange = indexRange;
  }

  public DataValue getValue() {
    return value;
  }

  public void setValue(DataValue value) {
    this.value = value;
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
  public WriteValue clone() {
    WriteValue result = new WriteValue();
    result.nodeId = nodeId;
    result.attributeId = attributeId;
    result.indexRange = indexRange;
    result.value = value;
    return result;
  }

  /**
   * Checks the parts of a write request that do not depend on the node.
   *
   * @return null when the value can be written, else a bad result: Bad_NodeIdInvalid without a
   *         NodeId, Bad_AttributeIdInvalid for an unknown attribute, Bad_IndexRangeInvalid for an
   *         unparsable index range
   */
  public static ServiceResult validate(WriteValue writeValue) {
    if (writeValue.getNodeId() == null || writeValue.getNodeId().isNullNodeId()) {
      return new ServiceResult(StatusCodes.Bad_NodeIdInvalid);
    }
    UnsignedInteger attributeId = writeValue.getAttributeId();
    if (attributeId == null || attributeId.intValue() < Attributes.NodeId.intValue()
        || attributeId.intValue() > Attributes.UserExecutable.intValue()) {
      return new ServiceResult(StatusCodes.Bad_AttributeIdInvalid);
    }
    String indexRange = writeValue.getIndexRange();
    if (indexRange != null && !indexRange.isEmpty()) {
      try {
        NumericRange.parse(indexRange);
      } catch (Exception e) {
        return new ServiceResult(StatusCodes.Bad_IndexRangeInvalid);
      }
    }
    return null;
  }
}
