// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

/**
 * A string value.
 */
public final class BString
  extends BValue
{
  public static BString make(String value)
  {
    return new BString(value);
  }

  private BString(String value)
  {
    this.value = value;
  }

  public String getString()
  {
    return value;
  }

  public int hashCode() { return java.util.Objects.hashCode(value); }

  public boolean equals(Object obj)
  {
    return obj instanceof BString && java.util.Objects.equals(((BString) obj).value, value);
  }

  public String toString() { return value; }

  private final String value;
}
