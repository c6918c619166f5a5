// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.utils;

import java.util.HashMap;
import java.util.Map;

/** A map between left and right values, searched from the left. */
public class BijectionMap<L, R> {

  /**
   * Only left-to-right lookup is kept here, unlike the library's map, which also finds the left
   * value from the right.
   */
  private final Map<L, R> leftToRight = new HashMap<L, R>();

  /** Maps left to right. */
  public synchronized void map(L left, R right) {
    leftToRight.put(left, right);
  }

  public synchronized R getRight(L left) {
    return leftToRight.get(left);
  }
}
