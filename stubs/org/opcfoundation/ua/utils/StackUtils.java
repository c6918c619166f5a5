// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread helpers. */
public final class StackUtils {

  private StackUtils() {
  }

  /** A factory of daemon threads named "name-1", "name-2", ... */
  public static ThreadFactory newNamedThreadFactory(final String name) {
    final AtomicInteger count = new AtomicInteger();
    return new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
        t.setDaemon(true);
        return t;
      }
    };
  }
}
