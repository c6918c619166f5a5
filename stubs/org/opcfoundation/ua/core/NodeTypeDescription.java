// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

/**
 * Holds a type definition node, an include-subtypes flag and an array of data descriptions; clone
 * copies the first two by reference and rebuilds the array with a clone of each non-null element,
 * keeping null slots.
 */
public class NodeTypeDescription implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.NodeTypeDescription);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 575));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 574));

  private ExpandedNodeId typeDefinitionNode;
  private Boolean includeSubTypes;
  private QueryDataDescription[] dataToReturn;

  public NodeTypeDescription() {
  }

  public NodeTypeDescription(
      ExpandedNodeId typeDefinitionNode,
      Boolean includeSubTypes,
      QueryDataDescription[] dataToReturn) {
    this.typeDefinitionNode = typeDefinitionNode;
    this.includeSubTypes = includeSubTypes;
    this.dataToReturn = dataToReturn;
  }

  public ExpandedNodeId getTypeDefinitionNode() {
    return typeDefinitionNode;
  }

  public void setTypeDefinitionNode(ExpandedNodeId typeDefinitionNode) {
    this.typeDefinitionNode = typeDefinitionNode;
  }

  public Boolean getIncludeSubTypes() {
    return includeSubTypes;
  }

  public void setIncludeSubTypes(Boolean includeSubTypes) {
    this.includeSubTypes = includeSubTypes;
  }

  public QueryDataDescription[] getDataToReturn() {
    return dataToReturn;
  }

  public void setDataToReturn(QueryDataDescription[] dataToReturn) {
    this.dataToReturn = dataToReturn;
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
  public NodeTypeDescription clone() {
    NodeTypeDescription result = new NodeTypeDescription();
    result.typeDefinitionNode = typeDefinitionNode;
    result.includeSubTypes = includeSubTypes;
    result.dataToReturn = dataToReturn == null ? null : cloneAll(dataToReturn);
    return result;
  }

  private static QueryDataDescription[] cloneAll(QueryDataDescription[] array) {
    QueryDataDescription[] copy = new QueryDataDescription[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
