// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Objects;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ElementOperand extends FilterOperand {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ElementOperand);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 594));
  /**
   * No method of this class returns XML, whereas the library's class overrides getXmlEncodeId to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 593));

  private UnsignedInteger index;

  public ElementOperand() {
  }

  public ElementOperand(UnsignedInteger index) {
    this.index = index;
  }

  public UnsignedInteger getIndex() {
    return index;
  }

  public void setIndex(UnsignedInteger index) {
    this.index = index;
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
  public ElementOperand clone() {
    ElementOperand result = new ElementOperand();
    result.index = index;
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
    ElementOperand other = (ElementOperand) obj;
    return Objects.equals(index, other.index);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Objects.hashCode(index);
    return result;
  }
}
