// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Collection;
import java.util.EnumSet;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * The bits of a browse result mask.
 */
public enum BrowseResultMask {

  ReferenceTypeId(1),
  IsForward(2),
  NodeClass(4),
  BrowseName(8),
  DisplayName(16),
  TypeDefinition(32);

  public static final EnumSet<BrowseResultMask> NONE = EnumSet.noneOf(BrowseResultMask.class);
  public static final EnumSet<BrowseResultMask> ALL = EnumSet.allOf(BrowseResultMask.class);

  private final int value;

  BrowseResultMask(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static BrowseResultMask valueOf(int value) {
    for (BrowseResultMask e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }

  public static UnsignedInteger getMask(Collection<BrowseResultMask> set) {
    int mask = 0;
    for (BrowseResultMask e : set) {
      mask |= e.value;
    }
    return new UnsignedInteger(mask);
  }

  /**
   * @return the constants whose bits are set in the mask
   */
  public static EnumSet<BrowseResultMask> getSet(int mask) {
    EnumSet<BrowseResultMask> result = EnumSet.noneOf(BrowseResultMask.class);
    for (BrowseResultMask e : values()) {
      if (e.value != 0 && (mask & e.value) == e.value) {
        result.add(e);
      }
    }
    return result;
  }

  public static EnumSet<BrowseResultMask> getSet(UnsignedInteger mask) {
    return getSet(mask.intValue());
  }
}
