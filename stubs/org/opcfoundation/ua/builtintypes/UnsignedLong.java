// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import java.math.BigInteger;

/** Unsigned 64-bit integer (OPC UA UInt64), 0..2^64-1. */
public final class UnsignedLong extends Number implements Comparable<UnsignedLong> {

  private static final long serialVersionUID = 1L;

  private static final BigInteger MAX = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

  private final BigInteger value;

  public UnsignedLong(BigInteger value) {
    if (value.signum() < 0 || value.compareTo(MAX) > 0) {
      throw new IllegalArgumentException("Value out of range for UnsignedLong: " + value);
    }
    this.value = value;
  }

  public UnsignedLong(long value) {
    this(BigInteger.valueOf(value));
  }

  public static UnsignedLong valueOf(long value) {
    return new UnsignedLong(value);
  }

  public static UnsignedLong parseUnsignedLong(String s) {
    return new UnsignedLong(new BigInteger(s.trim()));
  }

  public BigInteger bigIntegerValue() {
    return value;
  }

  @Override
  public int intValue() {
    return value.intValue();
  }

  @Override
  public long longValue() {
    return value.longValue();
  }

  @Override
  public float floatValue() {
    return value.floatValue();
  }

  @Override
  public double doubleValue() {
    return value.doubleValue();
  }

  @Override
  public int compareTo(UnsignedLong o) {
    return value.compareTo(o.value);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof UnsignedLong && ((UnsignedLong) obj).value.equals(value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return value.toString();
  }
}
