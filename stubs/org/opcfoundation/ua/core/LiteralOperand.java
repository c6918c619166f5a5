// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Objects;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Variant;

public class LiteralOperand extends FilterOperand {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.LiteralOperand);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 597));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 596));

  private Variant value;

  public LiteralOperand() {
  }

  public LiteralOperand(Variant value) {
    this.value = value;
  }

  public Variant getValue() {
    return value;
  }

  public void setValue(Variant value) {
    this.value = value;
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
  public LiteralOperand clone() {
    LiteralOperand result = new LiteralOperand();
    result.value = value;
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
    LiteralOperand other = (LiteralOperand) obj;
    return Objects.equals(value, other.value);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Objects.hashCode(value);
    return result;
  }
}
