// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The kinds of NodeId identifier.
 */
public enum IdType {

  Numeric(0),
  String(1),
  Guid(2),
  Opaque(3);

  private final int value;

  IdType(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static IdType valueOf(int value) {
    for (IdType e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
