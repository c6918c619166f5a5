package com.galbevo.ua;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.Attributes;

/**
 * Valid values for Write access rights related to the user.
 */
public enum WriteAccess {
  /**
   * Each bit number is a position in the WriteMask. A constant's value is 1 << bitNr, so bit
   * numbers must stay unique and below 31 for the masks to work.
   */
  AccessLevel(0, Attributes.AccessLevel),
  ArrayDimensions(1, Attributes.ArrayDimensions),
  BrowseName(2, Attributes.BrowseName),
  ContainsNoLoops(3, Attributes.ContainsNoLoops),
  DataType(4, Attributes.DataType),
  Description(5, Attributes.Description),
  DisplayName(6, Attributes.DisplayName),
  EventNotifier(7, Attributes.EventNotifier),
  Executable(8, Attributes.Executable),
  Historizing(9, Attributes.Historizing),
  InverseName(10, Attributes.InverseName),
  IsAbstract(11, Attributes.IsAbstract),
  MinimumSamplingInterval(12, Attributes.MinimumSamplingInterval),
  NodeClass(13, Attributes.NodeClass),
  NodeId(14, Attributes.NodeId),
  Symmetric(15, Attributes.Symmetric),
  UserAccessLevel(16, Attributes.UserAccessLevel),
  UserExecutable(17, Attributes.UserExecutable),
  UserWriteMask(18, Attributes.UserWriteMask),
  /**
   * Maps to the Value attribute (Attributes.Value)
   */
  ValueForVariableType(21, Attributes.Value),
  ValueRank(19, Attributes.ValueRank),
  WriteMask(20, Attributes.WriteMask),
  ;

  public static final EnumSet<WriteAccess> ALL = EnumSet.allOf(WriteAccess.class);
  public static final EnumSet<WriteAccess> NONE = EnumSet.noneOf(WriteAccess.class);

  /**
   * Keyed by attribute id through UnsignedInteger.equals, so a lookup needs an equal value, not
   * the same instance.
   */
  private static final Map<UnsignedInteger, WriteAccess> attributeMap;

  /**
   * A null collection gives mask 0. For example, {BrowseName, DisplayName} gives 4 | 64 = 68.
   */
  public static UnsignedInteger getMask(Collection<WriteAccess> access) {
    int mask = 0;
    if (access != null)
      for (WriteAccess e : access)
        mask |= e.getValue();
    return UnsignedInteger.getFromBits(mask);
  }

  public static UnsignedInteger getMask(WriteAccess... access) {
    int mask = 0;
    for (WriteAccess e : access)
      mask |= e.getValue();
    return UnsignedInteger.getFromBits(mask);
  }

  public static EnumSet<WriteAccess> getSet(int mask) {
    List<WriteAccess> result = new ArrayList<WriteAccess>();
    for (WriteAccess e : values()) {
      // A constant is included only when its whole single-bit value is set; bits with no constant
      // are ignored. For example, mask 68 gives {BrowseName, DisplayName}.
      if ((mask & e.getValue()) == e.getValue())
        result.add(e);
    }
    // EnumSet.copyOf throws on an empty collection, so the empty case is built with noneOf.
    if (result.isEmpty())
      return EnumSet.noneOf(WriteAccess.class);
    else
      return EnumSet.copyOf(result);
  }

  public static EnumSet<WriteAccess> getSet(UnsignedInteger writeMask) {
    return getSet(writeMask.intValue());
  }

  /**
   * Get an EnumSet of WriteAccess types that are supported. If the given fields
   * contain Attributes.Value, it is not added to the result.
   *
   * @param fields
   *          specifying the applicable write access fields
   * @return WriteAccess set of supported fields
   */
  public static EnumSet<WriteAccess> getSupportedWriteAccess(UnsignedInteger... fields) {
    EnumSet<WriteAccess> writeAccess = EnumSet.noneOf(WriteAccess.class);
    if (fields == null) {
      return writeAccess;
    }
    for (final UnsignedInteger field : fields) {
      // This is a value comparison, so any UnsignedInteger equal to Attributes.Value is skipped.
      if (!Attributes.Value.equals(field)) {
        // An id with no constant returns null, and EnumSet.add throws NullPointerException on
        // null.
        writeAccess.add(valueOf(field));
      }
    }
    return writeAccess;
  }

  /**
   * Check if the given set contains the Write access type for the given
   * attribute id.
   *
   * @param writeAccess
   *          to check access from.
   * @param attributeId
   *          to check access for.
   * @return true if writeAccess contains the WriteAccess type corresponding to
   *         the given attribute id.
   */
  public static boolean hasAccessToAttribute(final EnumSet<WriteAccess> writeAccess, final UnsignedInteger attributeId) {
    // For an attribute id with no constant, valueOf returns null and contains(null) gives false.
    return writeAccess.contains(WriteAccess.valueOf(attributeId));
  }

  public static WriteAccess valueOf(UnsignedInteger field) {
    return attributeMap.get(field);
  }

  private final int bitNr;

  private final UnsignedInteger attributeId;

  WriteAccess(int bitNr, UnsignedInteger attributeId) {
    this.bitNr = bitNr;
    this.attributeId = attributeId;
  }

  public final UnsignedInteger getAttributeId() {
    return attributeId;
  }

  public final int getBitNr() {
    return bitNr;
  }

  public final int getValue() {
    return 1 << bitNr;
  }

  static {
    // Filled after all constants exist, since enum constants are created before the rest of the
    // static initialization runs.
    attributeMap = new HashMap<UnsignedInteger, WriteAccess>();
    for (WriteAccess access : values()) {
      attributeMap.put(access.getAttributeId(), access);
    }
  }
}
