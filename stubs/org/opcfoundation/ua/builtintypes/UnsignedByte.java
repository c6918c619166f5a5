// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

/** Unsigned 8-bit integer (OPC UA Byte), 0..255. */
public final class UnsignedByte extends Number implements Comparable<UnsignedByte> {

  private static final long serialVersionUID = 1L;

  private final int value;

  public UnsignedByte(int value) {
    if (value < 0 || value > 255) {
      throw new IllegalArgumentException("Value out of range for UnsignedByte: " + value);
    }
    this.value = value;
  }

  public static UnsignedByte valueOf(int value) {
    return new UnsignedByte(value);
  }

  public static UnsignedByte getFromBits(byte bits) {
    return new UnsignedByte(bits & 0xFF);
  }

  public static UnsignedByte parseUnsignedByte(String s) {
    return new UnsignedByte(Integer.parseInt(s.trim()));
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
  public int compareTo(UnsignedByte o) {
    return Integer.compare(value, o.value);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof UnsignedByte && ((UnsignedByte) obj).value == value;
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
