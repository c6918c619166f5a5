// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/** The namespace URIs by index; index 0 is the OPC UA namespace. */
public class NamespaceTable {

  public static final String OPCUA_NAMESPACE = "http://opcfoundation.org/UA/";

  /** Bad_NodeIdUnknown. */
  private static final UnsignedInteger BAD_NODE_ID_UNKNOWN = UnsignedInteger.valueOf(0x80340000L);

  private final TreeMap<Integer, String> uris = new TreeMap<Integer, String>();
  private final Map<String, Integer> indexes = new HashMap<String, Integer>();

  /** A table holding the OPC UA namespace at index 0. */
  public NamespaceTable() {
    add(0, OPCUA_NAMESPACE);
  }

  private NamespaceTable(String[] array) {
    for (int i = 0; i < array.length; i++) {
      if (array[i] != null) {
        add(i, array[i]);
      }
    }
  }

  /** A table with the URIs at the indexes of the array (the value of a NamespaceArray). */
  public static NamespaceTable createFromArray(String[] array) {
    return new NamespaceTable(array);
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

  public synchronized void remove(int index) {
    String uri = uris.remove(index);
    if (uri != null && Integer.valueOf(index).equals(indexes.get(uri))) {
      indexes.remove(uri);
    }
  }

  /** The index of the URI, -1 when it is not in the table. */
  public synchronized int getIndex(String uri) {
    Integer index = uri == null ? null : indexes.get(uri);
    return index == null ? -1 : index;
  }

  /** The URI at the index, null when there is none. */
  public synchronized String getUri(int index) {
    return uris.get(index);
  }

  /** The URIs by index (null in gaps). */
  public synchronized String[] toArray() {
    String[] result = new String[uris.isEmpty() ? 0 : uris.lastKey() + 1];
    for (Map.Entry<Integer, String> e : uris.entrySet()) {
      result[e.getKey()] = e.getValue();
    }
    return result;
  }

  /** The ExpandedNodeId with the namespace URI of the NodeId's index (the index when it has none). */
  public ExpandedNodeId toExpandedNodeId(NodeId nodeId) {
    if (nodeId == null) {
      return null;
    }
    String uri = getUri(nodeId.getNamespaceIndex());
    if (uri == null) {
      return new ExpandedNodeId(nodeId);
    }
    return new ExpandedNodeId(UnsignedInteger.ZERO, uri, nodeId.getValue());
  }

  /**
   * The NodeId with the index of the ExpandedNodeId's namespace URI (or its index when it has none).
   *
   * @throws ServiceResultException Bad_NodeIdUnknown when the URI is not in the table or the id is remote
   */
  public NodeId toNodeId(ExpandedNodeId expandedNodeId) throws ServiceResultException {
    if (expandedNodeId == null) {
      return NodeId.NULL;
    }
    if (!expandedNodeId.isLocal()) {
      throw new ServiceResultException(BAD_NODE_ID_UNKNOWN, expandedNodeId + " is a node of another server");
    }
    int index = expandedNodeId.getNamespaceIndex();
    String uri = expandedNodeId.getNamespaceUri();
    if (uri != null) {
      index = getIndex(uri);
      if (index < 0) {
        throw new ServiceResultException(BAD_NODE_ID_UNKNOWN,
            "Namespace " + uri + " of " + expandedNodeId + " is not in the namespace table");
      }
    }
    return NodeId.get(expandedNodeId.getIdType(), index, expandedNodeId.getValue());
  }

  /** The namespace as a URI when the table knows it, otherwise the index. */
  private Object namespaceKey(String uri, int index) {
    if (uri != null) {
      return uri;
    }
    String u = getUri(index);
    return u != null ? u : Integer.valueOf(index);
  }

  private Object namespaceKey(ExpandedNodeId id) {
    return namespaceKey(id.getNamespaceUri(), id.getNamespaceIndex());
  }

  private static boolean valueEquals(Object a, Object b) {
    return Objects.deepEquals(a, b);
  }

  /** True when both ids name the same node, after resolving namespace URIs through this table. */
  public boolean nodeIdEquals(ExpandedNodeId a, ExpandedNodeId b) {
    if (a == null || b == null) {
      return a == b;
    }
    return a.getServerIndex().equals(b.getServerIndex()) && namespaceKey(a).equals(namespaceKey(b))
        && valueEquals(a.getValue(), b.getValue());
  }

  /** True when both ids name the same node, after resolving namespace URIs through this table. */
  public boolean nodeIdEquals(NodeId a, ExpandedNodeId b) {
    if (a == null || b == null) {
      return a == null && b == null;
    }
    return b.isLocal() && namespaceEquals(a, b) && valueEquals(a.getValue(), b.getValue());
  }

  /** True when the ids are in the same namespace, after resolving namespace URIs through this table. */
  public boolean namespaceEquals(NodeId a, ExpandedNodeId b) {
    return namespaceKey(null, a.getNamespaceIndex()).equals(namespaceKey(b));
  }

  @Override
  public synchronized String toString() {
    return uris.toString();
  }
}
