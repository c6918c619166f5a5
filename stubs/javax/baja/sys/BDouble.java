// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

/**
 * A 64-bit floating point value.
 */
public final class BDouble
  extends BValue
{
  public static BDouble make(double value)
  {
    return new BDouble(value);
  }

  private BDouble(double value)
  {
    this.value = value;
  }

  public double getDouble()
  {
    return value;
  }

  public int hashCode() { return Double.hashCode(value); }

  public boolean equals(Object obj)
  {
    return obj instanceof BDouble && Double.compare(((BDouble) obj).value, value) == 0;
  }

  public String toString() { return String.valueOf(value); }

  private final double value;
}
