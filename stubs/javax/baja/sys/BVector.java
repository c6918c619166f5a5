// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of named child values.
 */
public class BVector
  extends BValue
{
  public BVector()
  {
  }

  /**
   * The child with the name, or null if there is none.
   */
  public BValue get(String name)
  {
    return children.get(name);
  }

  /**
   * Adds a child at the end. A name ending in '?' is completed with the lowest
   * number from 0 up that makes it unique ("result?" gives "result0",
   * "result1", ...).
   *
   * @return the name of the new child
   * @throws IllegalArgumentException if a child already has the name
   */
  public String add(String name, BValue value)
  {
    if (name.endsWith("?"))
    {
      String base = name.substring(0, name.length() - 1);
      int n = 0;
      while (children.containsKey(base + n)) n++;
      name = base + n;
    }
    else if (children.containsKey(name))
    {
      throw new IllegalArgumentException("Duplicate name: " + name);
    }
    children.put(name, value);
    return name;
  }

  /**
   * The children that are instances of the class, in order.
   */
  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> type)
  {
    List<T> list = new ArrayList<>();
    for (BValue child : children.values())
      if (type.isInstance(child)) list.add((T) child);
    return list.toArray((T[]) Array.newInstance(type, list.size()));
  }

  private final Map<String, BValue> children = new LinkedHashMap<>();
}
