// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class EnumValueType implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.EnumValueType);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 8251));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 7616));

  private Long value;
  private LocalizedText displayName;
  private LocalizedText description;

  /**
   * Only a no-argument constructor here; the stack's class also has one that takes every field.
   */
  public EnumValueType() {
  }

  public Long getValue() {
    return value;
  }

  public void setValue(Long value) {
    this.value = value;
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

  @Override
  public ExpandedNodeId getTypeId() {
    return ID;
  }

  @Override
  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  @Override
  public EnumValueType clone() {
    EnumValueType result = new EnumValueType();
    result.value = value;
    result.displayName = displayName;
    result.description = description;
    return result;
  }
}
