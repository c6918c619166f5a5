// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

/**
 * A 32-bit floating point value.
 */
public final class BFloat
  extends BValue
{
  public static BFloat make(float value)
  {
    return new BFloat(value);
  }

  private BFloat(float value)
  {
    this.value = value;
  }

  public float getFloat()
  {
    return value;
  }

  public int hashCode() { return Float.hashCode(value); }

  public boolean equals(Object obj)
  {
    return obj instanceof BFloat && Float.compare(((BFloat) obj).value, value) == 0;
  }

  public String toString() { return String.valueOf(value); }

  private final float value;
}
