// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Collection;
import java.util.EnumSet;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * The bits of an access level.
 */
public enum AccessLevel {

  CurrentRead(1),
  CurrentWrite(2),
  HistoryRead(4),
  HistoryWrite(8),
  SemanticChange(16),
  StatusWrite(32),
  TimestampWrite(64);

  public static final EnumSet<AccessLevel> NONE = EnumSet.noneOf(AccessLevel.class);
  public static final EnumSet<AccessLevel> READONLY = EnumSet.of(CurrentRead);
  public static final EnumSet<AccessLevel> READWRITE = EnumSet.of(CurrentRead, CurrentWrite);
  public static final EnumSet<AccessLevel> ALL = EnumSet.allOf(AccessLevel.class);

  private final int value;

  AccessLevel(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static AccessLevel valueOf(int value) {
    for (AccessLevel e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }

  /**
   * @return the mask with the bits of the given constants set
   */
  public static UnsignedByte getMask(AccessLevel... set) {
    int mask = 0;
    for (AccessLevel e : set) {
      mask |= e.value;
    }
    return new UnsignedByte(mask);
  }

  public static UnsignedByte getMask(Collection<AccessLevel> set) {
    int mask = 0;
    for (AccessLevel e : set) {
      mask |= e.value;
    }
    return new UnsignedByte(mask);
  }

  /**
   * @return the constants whose bits are set in the mask
   */
  public static EnumSet<AccessLevel> getSet(int mask) {
    EnumSet<AccessLevel> result = EnumSet.noneOf(AccessLevel.class);
    for (AccessLevel e : values()) {
      if (e.value != 0 && (mask & e.value) == e.value) {
        result.add(e);
      }
    }
    return result;
  }

  public static EnumSet<AccessLevel> getSet(UnsignedInteger mask) {
    return getSet(mask.intValue());
  }
}
