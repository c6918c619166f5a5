// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class SemanticChangeStructureDataType implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.SemanticChangeStructureDataType);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 899));
  /**
   * No getXmlEncodeId here, unlike the stack's class.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 898));

  private NodeId affected;
  private NodeId affectedType;

  public SemanticChangeStructureDataType() {
  }

  public SemanticChangeStructureDataType(NodeId affected, NodeId affectedType) {
    this.affected = affected;
    this.affectedType = affectedType;
  }

  public NodeId getAffected() {
    return affected;
  }

  public void setAffected(NodeId affected) {
    this.affected = affected;
  }

  public NodeId getAffectedType() {
    return affectedType;
  }

  public void setAffectedType(NodeId affectedType) {
    this.affectedType = affectedType;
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
  public SemanticChangeStructureDataType clone() {
    SemanticChangeStructureDataType result = new SemanticChangeStructureDataType();
    result.affected = affected;
    result.affectedType = affectedType;
    return result;
  }
}
