// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * The kinds of deadband of a data change filter.
 */
public enum DeadbandType {

  None(0),
  Absolute(1),
  Percent(2);

  private final int value;

  DeadbandType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static DeadbandType valueOf(int value) {
    for (DeadbandType e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }

  public static DeadbandType valueOf(UnsignedInteger value) {
    return value == null ? null : valueOf(value.intValue());
  }
}
