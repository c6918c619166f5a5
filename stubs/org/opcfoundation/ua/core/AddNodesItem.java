// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.Structure;

public class AddNodesItem implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AddNodesItem);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 378));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 377));

  private ExpandedNodeId parentNodeId;
  private NodeId referenceTypeId;
  private ExpandedNodeId requestedNewNodeId;
  private QualifiedName browseName;
  private NodeClass nodeClass;
  private ExtensionObject nodeAttributes;
  private ExpandedNodeId typeDefinition;

  public AddNodesItem() {
  }

  public AddNodesItem(
      ExpandedNodeId parentNodeId,
      NodeId referenceTypeId,
      ExpandedNodeId requestedNewNodeId,
      QualifiedName browseName,
      NodeClass nodeClass,
      ExtensionObject nodeAttributes,
      ExpandedNodeId typeDefinition) {
    this.parentNodeId = parentNodeId;
    this.referenceTypeId = referenceTypeId;
    this.requestedNewNodeId = requestedNewNodeId;
    this.browseName = browseName;
    this.nodeClass = nodeClass;
    this.nodeAttributes = nodeAttributes;
    this.typeDefinition = typeDefinition;
  }

  public ExpandedNodeId getParentNodeId() {
    return parentNodeId;
  }

  public void setParentNodeId(ExpandedNodeId parentNodeId) {
    this.parentNodeId = parentNodeId;
  }

  public NodeId getReferenceTypeId() {
    return referenceTypeId;
  }

  public void setReferenceTypeId(NodeId referenceTypeId) {
    this.referenceTypeId = referenceTypeId;
  }

  public ExpandedNodeId getRequestedNewNodeId() {
    return requestedNewNodeId;
  }

  public void setRequestedNewNodeId(ExpandedNodeId requestedNewNodeId) {
    this.requestedNewNodeId = requestedNewNodeId;
  }

  public QualifiedName getBrowseName() {
    return browseName;
  }

  public void setBrowseName(QualifiedName browseName) {
    this.browseName = browseName;
  }

  public NodeClass getNodeClass() {
    return nodeClass;
  }

  public void setNodeClass(NodeClass nodeClass) {
    this.nodeClass = nodeClass;
  }

  public ExtensionObject getNodeAttributes() {
    return nodeAttributes;
  }

  public void setNodeAttributes(ExtensionObject nodeAttributes) {
    this.nodeAttributes = nodeAttributes;
  }

  public ExpandedNodeId getTypeDefinition() {
    return typeDefinition;
  }

  public void setTypeDefinition(ExpandedNodeId typeDefinition) {
    this.typeDefinition = typeDefinition;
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
  public AddNodesItem clone() {
    AddNodesItem result = new AddNodesItem();
    result.parentNodeId = parentNodeId;
    result.referenceTypeId = referenceTypeId;
    result.requestedNewNodeId = requestedNewNodeId;
    result.browseName = browseName;
    result.nodeClass = nodeClass;
    result.nodeAttributes = nodeAttributes;
    result.typeDefinition = typeDefinition;
    return result;
  }

  @Override
  public String toString() {
    return "AddNodesItem: ParentNodeId=" + parentNodeId + ", "
        + "ReferenceTypeId=" + referenceTypeId + ", "
        + "RequestedNewNodeId=" + requestedNewNodeId + ", "
        + "BrowseName=" + browseName + ", "
        + "NodeClass=" + nodeClass + ", "
        + "NodeAttributes=" + nodeAttributes + ", "
        + "TypeDefinition=" + typeDefinition;
  }
}
