// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;
import java.util.UUID;

import org.opcfoundation.ua.core.IdType;

/**
 * OPC UA NodeId: a namespace index and an identifier, which is an UnsignedInteger (numeric), a String,
 * a UUID (GUID) or a byte[] (opaque). Text form "ns=2;s=Name", "i=85", "g=...", "b=base64".
 */
public final class NodeId implements Comparable<NodeId> {

  public static final NodeId NULL = new NodeId(0, UnsignedInteger.ZERO);

  private static final UUID NULL_GUID = new UUID(0, 0);

  private final int namespaceIndex;
  private final Object value;

  public NodeId(int namespaceIndex, int value) {
    this(namespaceIndex, UnsignedInteger.getFromBits(value));
  }

  public NodeId(int namespaceIndex, UnsignedInteger value) {
    this(namespaceIndex, (Object) value);
  }

  public NodeId(int namespaceIndex, String value) {
    this(namespaceIndex, (Object) value);
  }

  public NodeId(int namespaceIndex, UUID value) {
    this(namespaceIndex, (Object) value);
  }

  private NodeId(int namespaceIndex, Object value) {
    if (namespaceIndex < 0 || namespaceIndex > 65535) {
      throw new IllegalArgumentException("Namespace index out of range: " + namespaceIndex);
    }
    if (value == null) {
      throw new IllegalArgumentException("NodeId value must not be null");
    }
    this.namespaceIndex = namespaceIndex;
    this.value = value;
  }

  /** A NodeId from an identifier object: UnsignedInteger/Number, String, UUID or byte[]. */
  static Object normalizeValue(Object value) {
    if (value instanceof UnsignedInteger || value instanceof String || value instanceof UUID
        || value instanceof byte[]) {
      return value;
    }
    if (value instanceof Number) {
      return UnsignedInteger.valueOf(((Number) value).longValue());
    }
    throw new IllegalArgumentException("Invalid NodeId identifier: " + value);
  }

  static IdType idTypeOf(Object value) {
    if (value instanceof UnsignedInteger) {
      return IdType.Numeric;
    }
    if (value instanceof String) {
      return IdType.String;
    }
    if (value instanceof UUID) {
      return IdType.Guid;
    }
    return IdType.Opaque;
  }

  public static NodeId get(IdType type, int namespaceIndex, Object value) {
    Object v = normalizeValue(value);
    if (type != null && type != idTypeOf(v)) {
      throw new IllegalArgumentException("Identifier " + value + " does not match IdType " + type);
    }
    return new NodeId(namespaceIndex, v);
  }

  public static NodeId randomGUID(int namespaceIndex) {
    return new NodeId(namespaceIndex, UUID.randomUUID());
  }

  public static boolean isNull(NodeId nodeId) {
    return nodeId == null || nodeId.isNullNodeId();
  }

  public static boolean equals(NodeId a, NodeId b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Parses "ns=2;s=Name", "i=85", "ns=1;g=09087e75-8e5e-499b-954f-f2a9603db28a", "b=AQID".
   *
   * @return null for null text
   * @throws IllegalArgumentException when the text is not a NodeId
   */
  public static NodeId parseNodeId(String s) {
    if (s == null) {
      return null;
    }
    String text = s.trim();
    int ns = 0;
    if (text.startsWith("ns=")) {
      int semi = text.indexOf(';');
      if (semi < 0) {
        throw new IllegalArgumentException("Invalid NodeId: " + s);
      }
      ns = Integer.parseInt(text.substring(3, semi).trim());
      text = text.substring(semi + 1);
    }
    return new NodeId(ns, parseIdentifier(text, s));
  }

  /** Parses the identifier part "i=..", "s=..", "g=..", "b=..". */
  static Object parseIdentifier(String text, String whole) {
    if (text.length() < 2 || text.charAt(1) != '=') {
      throw new IllegalArgumentException("Invalid NodeId: " + whole);
    }
    String id = text.substring(2);
    switch (text.charAt(0)) {
      case 'i':
        return UnsignedInteger.parseUnsignedInteger(id);
      case 's':
        return id;
      case 'g':
        return UUID.fromString(id.trim());
      case 'b':
        return Base64.getDecoder().decode(id.trim());
      default:
        throw new IllegalArgumentException("Invalid NodeId: " + whole);
    }
  }

  static String identifierToString(Object value) {
    if (value instanceof UnsignedInteger) {
      return "i=" + value;
    }
    if (value instanceof String) {
      return "s=" + value;
    }
    if (value instanceof UUID) {
      return "g=" + value;
    }
    return "b=" + Base64.getEncoder().encodeToString((byte[]) value);
  }

  static boolean isNullIdentifier(Object value) {
    if (value == null) {
      return true;
    }
    if (value instanceof UnsignedInteger) {
      return ((UnsignedInteger) value).longValue() == 0;
    }
    if (value instanceof String) {
      return ((String) value).isEmpty();
    }
    if (value instanceof UUID) {
      return NULL_GUID.equals(value);
    }
    return ((byte[]) value).length == 0;
  }

  static int identifierHash(Object value) {
    return value instanceof byte[] ? Arrays.hashCode((byte[]) value) : value.hashCode();
  }

  static boolean identifierEquals(Object a, Object b) {
    return Objects.deepEquals(a, b);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static int compareIdentifiers(Object a, Object b) {
    int c = Integer.compare(idTypeOf(a).ordinal(), idTypeOf(b).ordinal());
    if (c != 0) {
      return c;
    }
    if (a instanceof byte[]) {
      return Arrays.compare((byte[]) a, (byte[]) b);
    }
    return ((Comparable) a).compareTo(b);
  }

  public int getNamespaceIndex() {
    return namespaceIndex;
  }

  /** The identifier: UnsignedInteger, String, UUID or byte[]. */
  public Object getValue() {
    return value;
  }

  public IdType getIdType() {
    return idTypeOf(value);
  }

  /** True for a null identifier (0, "", the zero GUID or an empty byte string) in namespace 0. */
  public boolean isNullNodeId() {
    return namespaceIndex == 0 && isNullIdentifier(value);
  }

  @Override
  public int compareTo(NodeId o) {
    int c = Integer.compare(namespaceIndex, o.namespaceIndex);
    return c != 0 ? c : compareIdentifiers(value, o.value);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof ExpandedNodeId) {
      return obj.equals(this);
    }
    if (!(obj instanceof NodeId)) {
      return false;
    }
    NodeId other = (NodeId) obj;
    return namespaceIndex == other.namespaceIndex && identifierEquals(value, other.value);
  }

  @Override
  public int hashCode() {
    return 31 * namespaceIndex + identifierHash(value);
  }

  @Override
  public String toString() {
    return (namespaceIndex == 0 ? "" : "ns=" + namespaceIndex + ";") + identifierToString(value);
  }
}
