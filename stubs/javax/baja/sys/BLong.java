// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

/**
 * A 64-bit integer value.
 */
public final class BLong
  extends BValue
{
  public static BLong make(long value)
  {
    return new BLong(value);
  }

  private BLong(long value)
  {
    this.value = value;
  }

  public long getLong()
  {
    return value;
  }

  public int hashCode() { return Long.hashCode(value); }

  public boolean equals(Object obj)
  {
    return obj instanceof BLong && Long.compare(((BLong) obj).value, value) == 0;
  }

  public String toString() { return String.valueOf(value); }

  private final long value;
}
