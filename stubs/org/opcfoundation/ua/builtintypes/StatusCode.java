// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * OPC UA StatusCode: a 32-bit value. Bits 31-30 give the severity (00 Good, 01 Uncertain, 10/11 Bad),
 * bits 27-16 the sub code, bits 11-10 the info type (01 = DataValue) and bits 9-0 the info bits
 * (bit 7 = Overflow for the DataValue info type).
 */
public final class StatusCode {

  static final int SEVERITY_MASK = 0xC0000000;
  static final int SEVERITY_GOOD = 0x00000000;
  static final int SEVERITY_BAD = 0x80000000;
  /** The code part: severity and sub code, bits 31-16. */
  static final int CODE_MASK = 0xFFFF0000;
  static final int INFOTYPE_MASK = 0x00000C00;
  static final int INFOTYPE_DATAVALUE = 0x00000400;
  static final int OVERFLOW_MASK = 0x00000080;

  public static final StatusCode GOOD = new StatusCode(SEVERITY_GOOD);
  public static final StatusCode BAD = new StatusCode(SEVERITY_BAD);

  private final int value;

  public StatusCode(UnsignedInteger value) {
    this.value = value.intValue();
  }

  private StatusCode(int bits) {
    this.value = bits;
  }

  public static StatusCode getFromBits(int bits) {
    return new StatusCode(bits);
  }

  public UnsignedInteger getValue() {
    return UnsignedInteger.getFromBits(value);
  }

  public int getValueAsIntBits() {
    return value;
  }

  public boolean isGood() {
    return (value & SEVERITY_MASK) == SEVERITY_GOOD;
  }

  public boolean isBad() {
    return (value & SEVERITY_BAD) != 0;
  }

  public boolean isNotBad() {
    return !isBad();
  }

  /** True when the info type is DataValue and the Overflow bit is set. */
  public boolean isOverflow() {
    return (value & INFOTYPE_MASK) == INFOTYPE_DATAVALUE && (value & OVERFLOW_MASK) != 0;
  }

  /** True when the code part (bits 31-16) equals that of the given code; info bits are ignored. */
  public boolean isStatusCode(UnsignedInteger code) {
    return (value & CODE_MASK) == (code.intValue() & CODE_MASK);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof StatusCode && ((StatusCode) obj).value == value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  /** The symbolic name from core.StatusCodes, when one matches the code part, and the hex value. */
  @Override
  public String toString() {
    String name = nameOf(value & CODE_MASK);
    String hex = String.format("0x%08X", value);
    return name == null ? hex : name + " (" + hex + ")";
  }

  private static String nameOf(int code) {
    if (code == SEVERITY_GOOD) {
      return "Good";
    }
    try {
      Class<?> codes = Class.forName("org.opcfoundation.ua.core.StatusCodes");
      for (Field f : codes.getFields()) {
        if (Modifier.isStatic(f.getModifiers()) && f.getType() == UnsignedInteger.class) {
          Object v = f.get(null);
          if (v != null && ((UnsignedInteger) v).intValue() == code) {
            return f.getName();
          }
        }
      }
    } catch (ReflectiveOperationException | LinkageError e) {
      // no name table
    }
    return null;
  }
}
