// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Objects;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.Structure;

public class RelativePathElement implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.RelativePathElement);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 539));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 538));

  private NodeId referenceTypeId;
  private Boolean isInverse;
  private Boolean includeSubtypes;
  private QualifiedName targetName;

  public RelativePathElement() {
  }

  public RelativePathElement(
      NodeId referenceTypeId,
      Boolean isInverse,
      Boolean includeSubtypes,
      QualifiedName targetName) {
    this.referenceTypeId = referenceTypeId;
    this.isInverse = isInverse;
    this.includeSubtypes = includeSubtypes;
    this.targetName = targetName;
  }

  public NodeId getReferenceTypeId() {
    return referenceTypeId;
  }

  public void setReferenceTypeId(NodeId referenceTypeId) {
    this.referenceTypeId = referenceTypeId;
  }

  public Boolean getIsInverse() {
    return isInverse;
  }

  public void setIsInverse(Boolean isInverse) {
    this.isInverse = isInverse;
  }

  public Boolean getIncludeSubtypes() {
    return includeSubtypes;
  }

  public void setIncludeSubtypes(Boolean includeSubtypes) {
    this.includeSubtypes = includeSubtypes;
  }

  public QualifiedName getTargetName() {
    return targetName;
  }

  public void setTargetName(QualifiedName targetName) {
    this.targetName = targetName;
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
  public RelativePathElement clone() {
    RelativePathElement result = new RelativePathElement();
    result.referenceTypeId = referenceTypeId;
    result.isInverse = isInverse;
    result.includeSubtypes = includeSubtypes;
    result.targetName = targetName;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    RelativePathElement other = (RelativePathElement) obj;
    return Objects.equals(referenceTypeId, other.referenceTypeId)
        && Objects.equals(isInverse, other.isInverse)
        && Objects.equals(includeSubtypes, other.includeSubtypes)
        && Objects.equals(targetName, other.targetName);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Objects.hashCode(referenceTypeId);
    result = 31 * result + Objects.hashCode(isInverse);
    result = 31 * result + Objects.hashCode(includeSubtypes);
    result = 31 * result + Objects.hashCode(targetName);
    return result;
  }
}
