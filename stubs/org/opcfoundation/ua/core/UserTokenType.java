// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The kinds of user identity token.
 */
public enum UserTokenType {

  Anonymous(0),
  UserName(1),
  Certificate(2),
  IssuedToken(3);

  private final int value;

  UserTokenType(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static UserTokenType valueOf(int value) {
    for (UserTokenType e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
