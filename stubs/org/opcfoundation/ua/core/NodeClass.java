// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Collection;
import java.util.EnumSet;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * The node classes; the values are bits of a node class mask.
 */
public enum NodeClass {

  Unspecified(0),
  Object(1),
  Variable(2),
  Method(4),
  ObjectType(8),
  VariableType(16),
  ReferenceType(32),
  DataType(64),
  View(128);

  public static final EnumSet<NodeClass> ALL = EnumSet.allOf(NodeClass.class);

  private final int value;

  NodeClass(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static NodeClass valueOf(int value) {
    for (NodeClass e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }

  public static NodeClass valueOf(Integer value) {
    return value == null ? null : valueOf(value.intValue());
  }

  /**
   * @return the mask with the bits of the given constants set
   */
  public static UnsignedInteger getMask(NodeClass... set) {
    int mask = 0;
    for (NodeClass e : set) {
      mask |= e.value;
    }
    return new UnsignedInteger(mask);
  }

  public static UnsignedInteger getMask(Collection<NodeClass> set) {
    int mask = 0;
    for (NodeClass e : set) {
      mask |= e.value;
    }
    return new UnsignedInteger(mask);
  }

  /**
   * @return the constants whose bits are set in the mask
   */
  public static EnumSet<NodeClass> getSet(int mask) {
    EnumSet<NodeClass> result = EnumSet.noneOf(NodeClass.class);
    for (NodeClass e : values()) {
      if (e.value != 0 && (mask & e.value) == e.value) {
        result.add(e);
      }
    }
    return result;
  }

  public static EnumSet<NodeClass> getSet(UnsignedInteger mask) {
    return getSet(mask.intValue());
  }
}
