// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

/**
 * A boolean value.
 */
public final class BBoolean
  extends BValue
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);

  public static BBoolean make(boolean value)
  {
    return value ? TRUE : FALSE;
  }

  private BBoolean(boolean value)
  {
    this.value = value;
  }

  public boolean getBoolean()
  {
    return value;
  }

  public int hashCode() { return Boolean.hashCode(value); }

  public boolean equals(Object obj)
  {
    return obj instanceof BBoolean && ((BBoolean) obj).value == value;
  }

  public String toString() { return String.valueOf(value); }

  private final boolean value;
}
