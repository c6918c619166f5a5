// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Objects;

import org.opcfoundation.ua.utils.MultiDimensionArrayUtils;

/**
 * OPC UA Variant: a scalar or a (multi-dimensional, nested Java array) value of a built-in type, a
 * structure or an enumeration; null for an empty Variant. A byte[] is a scalar ByteString.
 */
public final class Variant implements Comparable<Variant> {

  public static final Variant NULL = new Variant(null);

  private final Object value;

  public Variant(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public boolean isEmpty() {
    return value == null;
  }

  /** True for an array value; a byte[] on its own is a ByteString scalar. */
  public boolean isArray() {
    return value != null && value.getClass().isArray() && !(value instanceof byte[]);
  }

  /** Number of array dimensions, 0 for a scalar. */
  public int getDimension() {
    int d = 0;
    Class<?> c = value == null ? null : value.getClass();
    while (c != null && c.isArray() && c != byte[].class) {
      d++;
      c = c.getComponentType();
    }
    return d;
  }

  /** The lengths of the array dimensions; null for a scalar. */
  public int[] getArrayDimensions() {
    if (!isArray()) {
      return null;
    }
    int[] all = MultiDimensionArrayUtils.getArrayLengths(value);
    return Arrays.copyOf(all, getDimension());
  }

  /** The class of the value, or of the array elements for an array (byte[] for ByteString). */
  public Class<?> getCompositeClass() {
    if (value == null) {
      return null;
    }
    Class<?> c = value.getClass();
    while (c.isArray() && c != byte[].class) {
      c = c.getComponentType();
    }
    return c;
  }

  /** The value when it is an instance of the class, otherwise the default. */
  public <T> T asClass(Class<T> clazz, T defaultValue) {
    return clazz.isInstance(value) ? clazz.cast(value) : defaultValue;
  }

  public boolean booleanValue() {
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue() != 0;
    }
    if (value instanceof String) {
      return Boolean.parseBoolean((String) value);
    }
    throw new ClassCastException("Not a boolean value: " + value);
  }

  public int intValue() {
    return toNumber().intValue();
  }

  public long longValue() {
    return toNumber().longValue();
  }

  private Number toNumber() {
    if (value instanceof Number) {
      return (Number) value;
    }
    if (value instanceof Boolean) {
      return ((Boolean) value) ? 1 : 0;
    }
    if (value instanceof String) {
      return new BigDecimal(((String) value).trim());
    }
    throw new ClassCastException("Not a numeric value: " + value);
  }

  private static BigDecimal toBigDecimal(Number n) {
    if (n instanceof BigDecimal) {
      return (BigDecimal) n;
    }
    if (n instanceof BigInteger) {
      return new BigDecimal((BigInteger) n);
    }
    if (n instanceof UnsignedLong) {
      return new BigDecimal(((UnsignedLong) n).bigIntegerValue());
    }
    if (n instanceof Double || n instanceof Float) {
      return new BigDecimal(n.doubleValue());
    }
    return BigDecimal.valueOf(n.longValue());
  }

  /**
   * Orders two values: numbers by value (any numeric types), otherwise values of mutually comparable
   * classes (String, DateTime, ...) by their natural order.
   *
   * @throws ClassCastException when the values cannot be compared
   * @throws NullPointerException when a value is empty
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public int compareTo(Variant o) {
    Object a = value;
    Object b = o.value;
    if (a == null || b == null) {
      throw new NullPointerException("Cannot compare empty values");
    }
    if (a instanceof Number && b instanceof Number) {
      Number na = (Number) a;
      Number nb = (Number) b;
      if (!isFinite(na) || !isFinite(nb)) {
        return Double.compare(na.doubleValue(), nb.doubleValue());
      }
      return toBigDecimal(na).compareTo(toBigDecimal(nb));
    }
    if (a instanceof Comparable && a.getClass().isInstance(b)) {
      return ((Comparable) a).compareTo(b);
    }
    if (b instanceof Comparable && b.getClass().isInstance(a)) {
      return -((Comparable) b).compareTo(a);
    }
    throw new ClassCastException("Cannot compare " + a.getClass().getName() + " with " + b.getClass().getName());
  }

  private static boolean isFinite(Number n) {
    return !(n instanceof Double || n instanceof Float) || Double.isFinite(n.doubleValue());
  }

  /** Deep equality of the values (arrays element by element). */
  public boolean valueEquals(Variant o) {
    return o != null && Objects.deepEquals(value, o.value);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Variant && Objects.deepEquals(value, ((Variant) obj).value);
  }

  @Override
  public int hashCode() {
    if (value == null) {
      return 0;
    }
    if (value.getClass().isArray()) {
      return Arrays.deepHashCode(new Object[] {value});
    }
    return value.hashCode();
  }

  @Override
  public String toString() {
    if (value == null) {
      return "(null)";
    }
    if (value.getClass().isArray()) {
      return MultiDimensionArrayUtils.toString(value);
    }
    return value.toString();
  }
}
