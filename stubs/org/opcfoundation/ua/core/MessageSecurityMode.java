// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The security modes of a message.
 */
public enum MessageSecurityMode {

  Invalid(0),
  None(1),
  Sign(2),
  SignAndEncrypt(3);

  private final int value;

  MessageSecurityMode(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static MessageSecurityMode valueOf(int value) {
    for (MessageSecurityMode e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
