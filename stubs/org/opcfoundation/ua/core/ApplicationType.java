// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The kinds of application.
 */
public enum ApplicationType {

  Server(0),
  Client(1),
  ClientAndServer(2),
  DiscoveryServer(3);

  private final int value;

  ApplicationType(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static ApplicationType valueOf(int value) {
    for (ApplicationType e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
