// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

/** Null-safe comparison and reflective text forms of objects. */
public final class ObjectUtils {

  private ObjectUtils() {
  }

  /** Null-safe equals. */
  public static boolean equals(Object a, Object b) {
    return Objects.equals(a, b);
  }

  /** Null-safe equals that also compares arrays element by element. */
  public static boolean objectEquals(Object a, Object b) {
    return Objects.deepEquals(a, b);
  }

  /** "ClassName(field=value, ...)" of all non-static fields, superclasses' included. */
  public static String printFields(Object o) {
    if (o == null) {
      return "null";
    }
    StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append('(');
    boolean first = true;
    for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        if (Modifier.isStatic(f.getModifiers())) {
          continue;
        }
        Object value;
        try {
          f.setAccessible(true);
          value = f.get(o);
        } catch (RuntimeException | IllegalAccessException e) {
          value = "?";
        }
        if (!first) {
          sb.append(", ");
        }
        first = false;
        sb.append(f.getName()).append('=').append(MultiDimensionArrayUtils.toString(value));
      }
    }
    return sb.append(')').toString();
  }

  /** Reflective text form: the fields of the object. */
  public static String toString(Object o) {
    return printFields(o);
  }
}
