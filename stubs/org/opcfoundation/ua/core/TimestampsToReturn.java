// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The timestamps to return with a value.
 */
public enum TimestampsToReturn {

  Source(0),
  Server(1),
  Both(2),
  Neither(3);

  private final int value;

  TimestampsToReturn(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static TimestampsToReturn valueOf(int value) {
    for (TimestampsToReturn e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
