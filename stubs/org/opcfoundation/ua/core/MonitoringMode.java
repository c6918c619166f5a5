// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The monitoring modes of a monitored item.
 */
public enum MonitoringMode {

  Disabled(0),
  Sampling(1),
  Reporting(2);

  private final int value;

  MonitoringMode(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static MonitoringMode valueOf(int value) {
    for (MonitoringMode e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
