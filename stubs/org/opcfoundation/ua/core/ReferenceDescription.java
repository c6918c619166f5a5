// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.Structure;

public class ReferenceDescription implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ReferenceDescription);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 520));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 519));

  private NodeId referenceTypeId;
  private Boolean isForward;
  private ExpandedNodeId nodeId;
  private QualifiedName browseName;
  private LocalizedText displayName;
  private NodeClass nodeClass;
  private ExpandedNodeId typeDefinition;

  public ReferenceDescription() {
  }

  public NodeId getReferenceTypeId() {
    return referenceTypeId;
  }

  public void setReferenceTypeId(NodeId referenceTypeId) {
    this.referenceTypeId = referenceTypeId;
  }

  public Boolean getIsForward() {
    return isForward;
  }

  public void setIsForward(Boolean isForward) {
    this.isForward = isForward;
  }

  public ExpandedNodeId getNodeId() {
    return nodeId;
  }

  public void setNodeId(ExpandedNodeId nodeId) {
    this.nodeId = nodeId;
  }

  public QualifiedName getBrowseName() {
    return browseName;
  }

  public void setBrowseName(QualifiedName browseName) {
    this.browseName = browseName;
  }

  public LocalizedText getDisplayName() {
    return displayName;
  }

  public void setDisplayName(LocalizedText displayName) {
    this.displayName = displayName;
  }

  public NodeClass getNodeClass() {
    return nodeClass;
  }

  public void setNodeClass(NodeClass nodeClass) {
    this.nodeClass = nodeClass;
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
  public ReferenceDescription clone() {
    ReferenceDescription result = new ReferenceDescription();
    result.referenceTypeId = referenceTypeId;
    result.isForward = isForward;
    result.nodeId = nodeId;
    result.browseName = browseName;
    result.displayName = displayName;
    result.nodeClass = nodeClass;
    result.typeDefinition = typeDefinition;
    return result;
  }
}
