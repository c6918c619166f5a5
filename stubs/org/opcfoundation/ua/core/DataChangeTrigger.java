// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The changes that trigger a data change notification.
 */
public enum DataChangeTrigger {

  Status(0),
  StatusValue(1),
  StatusValueTimestamp(2);

  private final int value;

  DataChangeTrigger(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static DataChangeTrigger valueOf(int value) {
    for (DataChangeTrigger e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
