// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.common;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** The server URIs by server index; index 0 is the local server. */
public class ServerTable {

  private final TreeMap<Integer, String> uris = new TreeMap<Integer, String>();
  private final Map<String, Integer> indexes = new HashMap<String, Integer>();

  public ServerTable() {
  }

  /** A table with the URIs at the indexes of the array (the value of a ServerArray). */
  public static ServerTable createFromArray(String[] array) {
    ServerTable table = new ServerTable();
    for (int i = 0; i < array.length; i++) {
      if (array[i] != null) {
        table.add(i, array[i]);
      }
    }
    return table;
  }

  /** Appends the URI, unless it is in the table already; returns its index. */
  public synchronized int add(String uri) {
    Integer index = indexes.get(uri);
    if (index != null) {
      return index;
    }
    return add(uris.isEmpty() ? 0 : uris.lastKey() + 1, uri);
  }

  /** Puts the URI at the index; -1 appends it (unless it is in the table already). Returns the index. */
  public synchronized int add(int index, String uri) {
    if (index < 0) {
      return add(uri);
    }
    String old = uris.put(index, uri);
    if (old != null && Integer.valueOf(index).equals(indexes.get(old))) {
      indexes.remove(old);
    }
    indexes.put(uri, index);
    return index;
  }

  /** The URIs by index (null in gaps). */
  public synchronized String[] toArray() {
    String[] result = new String[uris.isEmpty() ? 0 : uris.lastKey() + 1];
    for (Map.Entry<Integer, String> e : uris.entrySet()) {
      result[e.getKey()] = e.getValue();
    }
    return result;
  }

  @Override
  public synchronized String toString() {
    return uris.toString();
  }
}
