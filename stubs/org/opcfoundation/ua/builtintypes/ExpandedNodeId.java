// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import org.opcfoundation.ua.core.IdType;

/**
 * OPC UA ExpandedNodeId: a NodeId whose namespace is given by URI or by index, plus a server index.
 * Text form "svr=1;nsu=http://x/;i=5", "ns=2;s=Name", "i=85". Ordered by server index, namespace
 * (indexes before URIs) and identifier, consistently with equals.
 */
public final class ExpandedNodeId implements Comparable<ExpandedNodeId> {

  /** URI of namespace 0, which is always the OPC UA namespace. */
  private static final String UA_NAMESPACE = "http://opcfoundation.org/UA/";

  public static final ExpandedNodeId NULL = new ExpandedNodeId(NodeId.NULL);

  private final UnsignedInteger serverIndex;
  private final String namespaceUri;
  private final int namespaceIndex;
  private final Object value;

  public ExpandedNodeId(NodeId nodeId) {
    this.serverIndex = UnsignedInteger.ZERO;
    this.namespaceUri = null;
    this.namespaceIndex = nodeId.getNamespaceIndex();
    this.value = nodeId.getValue();
  }

  public ExpandedNodeId(UnsignedInteger serverIndex, String namespaceUri, Object value) {
    this.serverIndex = serverIndex == null ? UnsignedInteger.ZERO : serverIndex;
    this.namespaceUri = namespaceUri;
    this.namespaceIndex = 0;
    this.value = NodeId.normalizeValue(value);
  }

  public ExpandedNodeId(UnsignedInteger serverIndex, int namespaceIndex, Object value) {
    this.serverIndex = serverIndex == null ? UnsignedInteger.ZERO : serverIndex;
    this.namespaceUri = null;
    this.namespaceIndex = namespaceIndex;
    this.value = NodeId.normalizeValue(value);
  }

  public static boolean isNull(ExpandedNodeId id) {
    return id == null || id.isNullNodeId();
  }

  /**
   * Parses "svr=1;nsu=http://x/;i=5", "nsu=http://x/;s=Name", "ns=2;i=5" or "i=85".
   *
   * @return null for null text
   * @throws IllegalArgumentException when the text is not an ExpandedNodeId
   */
  public static ExpandedNodeId parseExpandedNodeId(String s) {
    if (s == null) {
      return null;
    }
    String text = s.trim();
    UnsignedInteger svr = UnsignedInteger.ZERO;
    if (text.startsWith("svr=")) {
      int semi = text.indexOf(';');
      if (semi < 0) {
        throw new IllegalArgumentException("Invalid ExpandedNodeId: " + s);
      }
      svr = UnsignedInteger.parseUnsignedInteger(text.substring(4, semi).trim());
      text = text.substring(semi + 1);
    }
    if (text.startsWith("nsu=")) {
      // The URI runs up to the last ';' that starts the identifier part.
      int idStart = findIdentifierStart(text);
      if (idStart < 0) {
        throw new IllegalArgumentException("Invalid ExpandedNodeId: " + s);
      }
      String uri = text.substring(4, idStart - 1);
      return new ExpandedNodeId(svr, uri, NodeId.parseIdentifier(text.substring(idStart), s));
    }
    NodeId nodeId = NodeId.parseNodeId(text);
    return new ExpandedNodeId(svr, nodeId.getNamespaceIndex(), nodeId.getValue());
  }

  private static int findIdentifierStart(String text) {
    for (String prefix : new String[] {";i=", ";s=", ";g=", ";b="}) {
      int i = text.indexOf(prefix);
      if (i >= 0) {
        return i + 1;
      }
    }
    return -1;
  }

  public UnsignedInteger getServerIndex() {
    return serverIndex;
  }

  /** The namespace URI, or null when the namespace is given by index. */
  public String getNamespaceUri() {
    return namespaceUri;
  }

  /** The namespace index (0 when the namespace is given by URI). */
  public int getNamespaceIndex() {
    return namespaceIndex;
  }

  public Object getValue() {
    return value;
  }

  public IdType getIdType() {
    return NodeId.idTypeOf(value);
  }

  public boolean isLocal() {
    return serverIndex.longValue() == 0;
  }

  private boolean isNullNodeId() {
    return isNullIdentifier() && (namespaceUri == null ? namespaceIndex == 0
        : namespaceUri.isEmpty() || UA_NAMESPACE.equals(namespaceUri));
  }

  private boolean isNullIdentifier() {
    return NodeId.isNullIdentifier(value);
  }

  /** The namespace as a key: the URI, or the index when no URI is given; the UA URI counts as index 0. */
  private Object namespaceKey() {
    if (namespaceUri == null || UA_NAMESPACE.equals(namespaceUri)) {
      return namespaceUri == null ? Integer.valueOf(namespaceIndex) : Integer.valueOf(0);
    }
    return namespaceUri;
  }

  @Override
  public int compareTo(ExpandedNodeId o) {
    int c = serverIndex.compareTo(o.serverIndex);
    if (c != 0) {
      return c;
    }
    Object k1 = namespaceKey();
    Object k2 = o.namespaceKey();
    if (k1 instanceof Integer && k2 instanceof Integer) {
      c = ((Integer) k1).compareTo((Integer) k2);
    } else if (k1 instanceof String && k2 instanceof String) {
      c = ((String) k1).compareTo((String) k2);
    } else {
      c = k1 instanceof Integer ? -1 : 1;
    }
    return c != 0 ? c : NodeId.compareIdentifiers(value, o.value);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof NodeId) {
      // a local id equals the NodeId it stands for (the hash codes agree as well)
      NodeId n = (NodeId) obj;
      return isLocal() && namespaceKey().equals(Integer.valueOf(n.getNamespaceIndex()))
          && NodeId.identifierEquals(value, n.getValue());
    }
    if (!(obj instanceof ExpandedNodeId)) {
      return false;
    }
    ExpandedNodeId other = (ExpandedNodeId) obj;
    return serverIndex.equals(other.serverIndex) && namespaceKey().equals(other.namespaceKey())
        && NodeId.identifierEquals(value, other.value);
  }

  @Override
  public int hashCode() {
    return (31 * serverIndex.hashCode() + namespaceKey().hashCode()) * 31 + NodeId.identifierHash(value);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (!isLocal()) {
      sb.append("svr=").append(serverIndex).append(';');
    }
    if (namespaceUri != null) {
      sb.append("nsu=").append(namespaceUri).append(';');
    } else if (namespaceIndex != 0) {
      sb.append("ns=").append(namespaceIndex).append(';');
    }
    return sb.append(NodeId.identifierToString(value)).toString();
  }
}
