// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

/** OPC UA XmlElement: a piece of XML, kept as text. */
public final class XmlElement {

  private final String value;

  public XmlElement(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof XmlElement
        && (value == null ? ((XmlElement) obj).value == null : value.equals(((XmlElement) obj).value));
  }

  @Override
  public int hashCode() {
    return value == null ? 0 : value.hashCode();
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
