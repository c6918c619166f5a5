// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The directions of the references to return in a browse.
 */
public enum BrowseDirection {

  Forward(0),
  Inverse(1),
  Both(2);

  private final int value;

  BrowseDirection(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static BrowseDirection valueOf(int value) {
    for (BrowseDirection e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
