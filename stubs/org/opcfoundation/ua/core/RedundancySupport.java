// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The kinds of server redundancy.
 */
public enum RedundancySupport {

  None(0),
  Cold(1),
  Warm(2),
  Hot(3),
  Transparent(4),
  HotAndMirrored(5);

  private final int value;

  RedundancySupport(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static RedundancySupport valueOf(int value) {
    for (RedundancySupport e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
