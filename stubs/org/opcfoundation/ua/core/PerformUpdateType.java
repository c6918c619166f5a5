// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The kinds of history update.
 */
public enum PerformUpdateType {

  Insert(1),
  Replace(2),
  Update(3),
  Remove(4);

  private final int value;

  PerformUpdateType(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static PerformUpdateType valueOf(int value) {
    for (PerformUpdateType e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
