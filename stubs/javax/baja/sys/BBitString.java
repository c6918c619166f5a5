// Part of the stand-in for the javax.baja host framework.
package javax.baja.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A set of flags. Each flag is an ordinal (a bit) with a tag (its name); a
 * subclass keeps the tags of its flags in a {@link Support}.
 */
public abstract class BBitString
  extends BValue
{
  /**
   * The one instance that equals this bit string: the first one interned.
   * Interned instances can be compared with ==.
   */
  public BBitString intern()
  {
    BBitString existing = interned.putIfAbsent(this, this);
    return existing != null ? existing : this;
  }

  private static final Map<BBitString, BBitString> interned = new ConcurrentHashMap<>();

  /**
   * The ordinals and tags of the flags of a bit string class, in the order
   * they were added.
   */
  public static class Support
  {
    /**
     * @param defaultValue the default value of the bit string class
     */
    public Support(BBitString defaultValue)
    {
    }

    /**
     * Adds a flag.
     */
    public void add(int ordinal, String tag)
    {
      tags.put(ordinal, tag);
    }

    /**
     * The ordinals of the flags, in the order they were added.
     */
    public int[] getOrdinals()
    {
      int[] ordinals = new int[tags.size()];
      int i = 0;
      for (int ordinal : tags.keySet())
        ordinals[i++] = ordinal;
      return ordinals;
    }

    public boolean isOrdinal(int ordinal)
    {
      return tags.containsKey(ordinal);
    }

    /**
     * @throws IllegalArgumentException if no flag has the ordinal
     */
    public String getTag(int ordinal)
    {
      String tag = tags.get(ordinal);
      if (tag == null) throw new IllegalArgumentException("Invalid ordinal: " + ordinal);
      return tag;
    }

    /**
     * The text shown for the flag; the tag itself.
     *
     * @throws IllegalArgumentException if no flag has the ordinal
     */
    public String getDisplayTag(int ordinal, Context cx)
    {
      return getTag(ordinal);
    }

    public boolean isTag(String tag)
    {
      return tags.containsValue(tag);
    }

    /**
     * @throws IllegalArgumentException if no flag has the tag
     */
    public int tagToOrdinal(String tag)
    {
      for (Map.Entry<Integer, String> e : tags.entrySet())
        if (e.getValue().equals(tag)) return e.getKey();
      throw new IllegalArgumentException("Invalid tag: " + tag);
    }

    private final Map<Integer, String> tags = new java.util.LinkedHashMap<>();
  }
}
