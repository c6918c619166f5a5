// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The kinds of security token request.
 */
public enum SecurityTokenRequestType {

  Issue(0),
  Renew(1);

  /**
   * This stub lacks the stack's getValue.
   */
  private final int value;

  SecurityTokenRequestType(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static SecurityTokenRequestType valueOf(int value) {
    for (SecurityTokenRequestType e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }

  public static SecurityTokenRequestType valueOf(Integer value) {
    return value == null ? null : valueOf(value.intValue());
  }
}
