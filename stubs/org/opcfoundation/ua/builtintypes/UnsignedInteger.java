// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

/** Unsigned 32-bit integer (OPC UA UInt32), 0..2^32-1, kept in a long. */
public final class UnsignedInteger extends Number implements Comparable<UnsignedInteger> {

  private static final long serialVersionUID = 1L;

  private static final long MAX = 0xFFFFFFFFL;

  public static final UnsignedInteger MAX_VALUE = new UnsignedInteger(MAX);
  public static final UnsignedInteger ZERO = new UnsignedInteger(0L);

  private final long value;

  public UnsignedInteger(int value) {
    this((long) value);
  }

  public UnsignedInteger(long value) {
    if (value < 0 || value > MAX) {
      throw new IllegalArgumentException("Value out of range for UnsignedInteger: " + value);
    }
    this.value = value;
  }

  public static UnsignedInteger valueOf(int value) {
    return new UnsignedInteger((long) value);
  }

  public static UnsignedInteger valueOf(long value) {
    return new UnsignedInteger(value);
  }

  /** From the raw 32 bits, e.g. -1 gives 4294967295. */
  public static UnsignedInteger getFromBits(int bits) {
    return new UnsignedInteger(bits & MAX);
  }

  public static UnsignedInteger parseUnsignedInteger(String s) {
    return new UnsignedInteger(Long.parseLong(s.trim()));
  }

  public long getValue() {
    return value;
  }

  public UnsignedInteger add(int i) {
    return new UnsignedInteger(value + i);
  }

  public UnsignedInteger inc() {
    return new UnsignedInteger(value + 1);
  }

  public UnsignedInteger dec() {
    return new UnsignedInteger(value - 1);
  }

  @Override
  public int intValue() {
    return (int) value;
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
  public int compareTo(UnsignedInteger o) {
    return Long.compare(value, o.value);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof UnsignedInteger && ((UnsignedInteger) obj).value == value;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(value);
  }

  @Override
  public String toString() {
    return Long.toString(value);
  }
}
