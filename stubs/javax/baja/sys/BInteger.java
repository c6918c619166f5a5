// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

/**
 * A 32-bit integer value.
 */
public final class BInteger
  extends BValue
{
  public static BInteger make(int value)
  {
    return new BInteger(value);
  }

  private BInteger(int value)
  {
    this.value = value;
  }

  public int getInt()
  {
    return value;
  }

  public int hashCode() { return Integer.hashCode(value); }

  public boolean equals(Object obj)
  {
    return obj instanceof BInteger && Integer.compare(((BInteger) obj).value, value) == 0;
  }

  public String toString() { return String.valueOf(value); }

  private final int value;
}
