// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

/** OPC UA QualifiedName: namespace index and name. Text form "2:Name", or "Name" in namespace 0. */
public final class QualifiedName {

  public static final QualifiedName NULL = new QualifiedName(0, null);
  public static final QualifiedName DEFAULT_BINARY_ENCODING = new QualifiedName(0, "Default Binary");
  public static final QualifiedName DEFAULT_XML_ENCODING = new QualifiedName(0, "Default XML");

  private final int namespaceIndex;
  private final String name;

  public QualifiedName(String name) {
    this(0, name);
  }

  public QualifiedName(int namespaceIndex, String name) {
    if (namespaceIndex < 0 || namespaceIndex > 65535) {
      throw new IllegalArgumentException("Namespace index out of range: " + namespaceIndex);
    }
    this.namespaceIndex = namespaceIndex;
    this.name = name;
  }

  public static boolean isNull(QualifiedName name) {
    return name == null || NULL.equals(name);
  }

  public static boolean isNullOrEmpty(QualifiedName name) {
    return name == null || name.name == null || name.name.isEmpty();
  }

  /** Parses "2:Name" (namespace index and name) or "Name" (namespace 0). */
  public static QualifiedName parseQualifiedName(String s) {
    if (s == null) {
      return NULL;
    }
    int colon = s.indexOf(':');
    if (colon > 0) {
      String prefix = s.substring(0, colon);
      if (prefix.chars().allMatch(Character::isDigit)) {
        return new QualifiedName(Integer.parseInt(prefix), s.substring(colon + 1));
      }
    }
    return new QualifiedName(0, s);
  }

  public int getNamespaceIndex() {
    return namespaceIndex;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof QualifiedName)) {
      return false;
    }
    QualifiedName other = (QualifiedName) obj;
    return namespaceIndex == other.namespaceIndex
        && (name == null ? other.name == null : name.equals(other.name));
  }

  @Override
  public int hashCode() {
    return 31 * namespaceIndex + (name == null ? 0 : name.hashCode());
  }

  @Override
  public String toString() {
    return namespaceIndex == 0 ? String.valueOf(name) : namespaceIndex + ":" + name;
  }
}
