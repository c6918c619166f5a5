// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

/**
 * The framework type of a Java class.
 */
public final class Type
{
  Type(Class<?> javaClass)
  {
    this.javaClass = javaClass;
  }

  public String toString()
  {
    return javaClass.getName();
  }

  private final Class<?> javaClass;
}
