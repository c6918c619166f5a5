// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedByte;

public class ModelChangeStructureDataType implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ModelChangeStructureDataType);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 879));
  /**
   * The real class also returns XML from getXmlEncodeId; this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 878));

  private NodeId affected;
  private NodeId affectedType;
  private UnsignedByte verb;

  public ModelChangeStructureDataType() {
  }

  public ModelChangeStructureDataType(NodeId affected, NodeId affectedType, UnsignedByte verb) {
    this.affected = affected;
    this.affectedType = affectedType;
    this.verb = verb;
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

  public UnsignedByte getVerb() {
    return verb;
  }

  public void setVerb(UnsignedByte verb) {
    this.verb = verb;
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
  public ModelChangeStructureDataType clone() {
    ModelChangeStructureDataType result = new ModelChangeStructureDataType();
    result.affected = affected;
    result.affectedType = affectedType;
    result.verb = verb;
    return result;
  }
}
