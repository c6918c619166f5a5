// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The states of a server.
 */
public enum ServerState {

  Running(0),
  Failed(1),
  NoConfiguration(2),
  Suspended(3),
  Shutdown(4),
  Test(5),
  CommunicationFault(6),
  Unknown(7);

  private final int value;

  ServerState(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static ServerState valueOf(int value) {
    for (ServerState e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
