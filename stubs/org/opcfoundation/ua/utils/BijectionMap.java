// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.utils;

import java.util.HashMap;
import java.util.Map;

/** A one-to-one map between left and right values, searchable both ways. */
public class BijectionMap<L, R> {

  private final Map<L, R> leftToRight = new HashMap<L, R>();
  private final Map<R, L> rightToLeft = new HashMap<R, L>();

  /** Maps left to right, dropping earlier pairs of either value. */
  public synchronized void map(L left, R right) {
    R oldRight = leftToRight.remove(left);
    if (oldRight != null) {
      rightToLeft.remove(oldRight);
    }
    L oldLeft = rightToLeft.remove(right);
    if (oldLeft != null) {
      leftToRight.remove(oldLeft);
    }
    leftToRight.put(left, right);
    rightToLeft.put(right, left);
  }

  public synchronized R getRight(L left) {
    return leftToRight.get(left);
  }

  public synchronized L getLeft(R right) {
    return rightToLeft.get(right);
  }
}
