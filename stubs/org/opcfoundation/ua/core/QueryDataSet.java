// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Holds a node id, a type definition node and a Variant array; clone copies the array shallowly,
 * so the Variant elements stay shared.
 */
public class QueryDataSet implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.QueryDataSet);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 579));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 578));

  private ExpandedNodeId nodeId;
  private ExpandedNodeId typeDefinitionNode;
  private Variant[] values;

  public QueryDataSet() {
  }

  public QueryDataSet(ExpandedNodeId nodeId, ExpandedNodeId typeDefinitionNode, Variant[] values) {
    this.nodeId = nodeId;
    this.typeDefinitionNode = typeDefinitionNode;
    this.values = values;
  }

  public ExpandedNodeId getNodeId() {
    return nodeId;
  }

  public void setNodeId(ExpandedNodeId nodeId) {
    this.nodeId = nodeId;
  }

  public ExpandedNodeId getTypeDefinitionNode() {
    return typeDefinitionNode;
  }

  public void setTypeDefinitionNode(ExpandedNodeId typeDefinitionNode) {
    this.typeDefinitionNode = typeDefinitionNode;
  }

  public Variant[] getValues() {
    return values;
  }

  public void setValues(Variant[] values) {
    this.values = values;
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
  public QueryDataSet clone() {
    QueryDataSet result = new QueryDataSet();
    result.nodeId = nodeId;
    result.typeDefinitionNode = typeDefinitionNode;
    result.values = values == null ? null : values.clone();
    return result;
  }
}
