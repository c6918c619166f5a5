// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The kinds of history modification.
 */
public enum HistoryUpdateType {

  Insert(1),
  Replace(2),
  Update(3),
  Delete(4);

  private final int value;

  HistoryUpdateType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static HistoryUpdateType valueOf(int value) {
    for (HistoryUpdateType e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
