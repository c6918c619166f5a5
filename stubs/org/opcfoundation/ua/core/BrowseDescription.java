// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class BrowseDescription implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.BrowseDescription);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 516));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 515));

  private NodeId nodeId;
  private BrowseDirection browseDirection;
  private NodeId referenceTypeId;
  private Boolean includeSubtypes;
  private UnsignedInteger nodeClassMask;
  private UnsignedInteger resultMask;

  public BrowseDescription() {
  }

  public BrowseDescription(
      NodeId nodeId,
      BrowseDirection browseDirection,
      NodeId referenceTypeId,
      Boolean includeSubtypes,
      UnsignedInteger nodeClassMask,
      UnsignedInteger resultMask) {
    this.nodeId = nodeId;
    this.browseDirection = browseDirection;
    this.referenceTypeId = referenceTypeId;
    this.includeSubtypes = includeSubtypes;
    this.nodeClassMask = nodeClassMask;
    this.resultMask = resultMask;
  }

  public NodeId getNodeId() {
    return nodeId;
  }

  public void setNodeId(NodeId nodeId) {
    this.nodeId = nodeId;
  }

  public BrowseDirection getBrowseDirection() {
    return browseDirection;
  }

  public void setBrowseDirection(BrowseDirection browseDirection) {
    this.browseDirection = browseDirection;
  }

  public NodeId getReferenceTypeId() {
    return referenceTypeId;
  }

  public void setReferenceTypeId(NodeId referenceTypeId) {
    this.referenceTypeId = referenceTypeId;
  }

  public Boolean getIncludeSubtypes() {
    return includeSubtypes;
  }

  public void setIncludeSubtypes(Boolean includeSubtypes) {
    this.includeSubtypes = includeSubtypes;
  }

  public UnsignedInteger getNodeClassMask() {
    return nodeClassMask;
  }

  public void setNodeClassMask(UnsignedInteger nodeClassMask) {
    this.nodeClassMask = nodeClassMask;
  }

  public UnsignedInteger getResultMask() {
    return resultMask;
  }

  public void setResultMask(UnsignedInteger resultMask) {
    this.resultMask = resultMask;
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
  public BrowseDescription clone() {
    BrowseDescription result = new BrowseDescription();
    result.nodeId = nodeId;
    result.browseDirection = browseDirection;
    result.referenceTypeId = referenceTypeId;
    result.includeSubtypes = includeSubtypes;
    result.nodeClassMask = nodeClassMask;
    result.resultMask = resultMask;
    return result;
  }
}
