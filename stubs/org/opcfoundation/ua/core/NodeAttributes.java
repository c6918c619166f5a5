// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Holds the five attributes shared by node-attribute structures as plain fields; clone and
 * subclasses go through copyNodeAttributes, which copies each reference as is, so the clone shares
 * the LocalizedText and UnsignedInteger objects.
 */
public class NodeAttributes implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.NodeAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 351));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 350));

  protected UnsignedInteger specifiedAttributes;
  protected LocalizedText displayName;
  protected LocalizedText description;
  protected UnsignedInteger writeMask;
  protected UnsignedInteger userWriteMask;

  public NodeAttributes() {
  }

  public UnsignedInteger getSpecifiedAttributes() {
    return specifiedAttributes;
  }

  public void setSpecifiedAttributes(UnsignedInteger specifiedAttributes) {
    this.specifiedAttributes = specifiedAttributes;
  }

  public LocalizedText getDisplayName() {
    return displayName;
  }

  public void setDisplayName(LocalizedText displayName) {
    this.displayName = displayName;
  }

  public LocalizedText getDescription() {
    return description;
  }

  public void setDescription(LocalizedText description) {
    this.description = description;
  }

  public UnsignedInteger getWriteMask() {
    return writeMask;
  }

  public void setWriteMask(UnsignedInteger writeMask) {
    this.writeMask = writeMask;
  }

  public UnsignedInteger getUserWriteMask() {
    return userWriteMask;
  }

  public void setUserWriteMask(UnsignedInteger userWriteMask) {
    this.userWriteMask = userWriteMask;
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
  public NodeAttributes clone() {
    return copyNodeAttributes(new NodeAttributes());
  }

  /** Copies the attributes that every node class has into result. */
  protected <T extends NodeAttributes> T copyNodeAttributes(T result) {
    result.specifiedAttributes = specifiedAttributes;
    result.displayName = displayName;
    result.description = description;
    result.writeMask = writeMask;
    result.userWriteMask = userWriteMask;
    return result;
  }
}
