// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Access to the framework's types.
 */
public final class Sys
{
  /**
   * The type of the Java class; the same Type object is returned for the same class.
   */
  public static Type loadType(Class<?> javaClass)
  {
    return types.computeIfAbsent(javaClass, Type::new);
  }

  private Sys()
  {
  }

  private static final Map<Class<?>, Type> types = new ConcurrentHashMap<>();
}
