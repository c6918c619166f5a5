// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

/** Unsigned 16-bit integer (OPC UA UInt16), 0..65535. */
public final class UnsignedShort extends Number implements Comparable<UnsignedShort> {

  private static final long serialVersionUID = 1L;

  public static final UnsignedShort ZERO = new UnsignedShort(0);

  private final int value;

  public UnsignedShort(int value) {
    if (value < 0 || value > 65535) {
      throw new IllegalArgumentException("Value out of range for UnsignedShort: " + value);
    }
    this.value = value;
  }

  public static UnsignedShort valueOf(int value) {
    return new UnsignedShort(value);
  }

  public static UnsignedShort parseUnsignedShort(String s) {
    return new UnsignedShort(Integer.parseInt(s.trim()));
  }

  public int getValue() {
    return value;
  }

  @Override
  public int intValue() {
    return value;
  }

  @Override
  public long longValue() {
    return value;
  }

  @Override
  public float floatValue() {
    return value;
  }

  @Override
  public double doubleValue() {
    return value;
  }

  @Override
  public int compareTo(UnsignedShort o) {
    return Integer.compare(value, o.value);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof UnsignedShort && ((UnsignedShort) obj).value == value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return Integer.toString(value);
  }
}
