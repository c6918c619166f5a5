package com.galbevo.ua;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.opcfoundation.ua.builtintypes.UnsignedByte;

/**
 * Each constant names the bit it occupies in a one-byte mask, given as a bit number from 0 to 7,
 * not as the mask value itself.
 */
public enum EventNotifierClass {
  HistoryRead(2),

  HistoryWrite(3),

  SubscribeToEvents(0);

  public static EnumSet<EventNotifierClass> ALL = EnumSet
      .allOf(EventNotifierClass.class);

  public static EnumSet<EventNotifierClass> NONE = EnumSet
      .noneOf(EventNotifierClass.class);

  /**
   * Converts a list of EventNotifierClasses to a bit mask
   *
   * @param ecs
   */
  public static UnsignedByte getMask(Collection<EventNotifierClass> ecs) {
    byte mask = 0;
    for (final EventNotifierClass ec : ecs) {
      mask |= ec.getValue();
    }
    return UnsignedByte.getFromBits(mask);
  }

  /**
   * Converts a list of EventNotifierClasses to a bit mask
   *
   * @param ecs
   */
  public static UnsignedByte getMask(EventNotifierClass... ecs) {
    byte mask = 0;
    for (final EventNotifierClass ec : ecs) {
      mask |= ec.getValue();
    }
    return UnsignedByte.getFromBits(mask);
  }

  /**
   * Converts a bit mask to a set of EventNotifierClasses
   *
   * @param b
   */
  public static EnumSet<EventNotifierClass> getSet(byte b) {
    final List<EventNotifierClass> l = new ArrayList<EventNotifierClass>();
    for (final EventNotifierClass e : EventNotifierClass.values()) {
      // A bit counts only when it is set in the byte; bits outside the declared constants are
      // ignored.
      if ((b & e.getValue()) == e.getValue()) {
        l.add(e);
      }
    }
    if (l.isEmpty()) {
      // EnumSet.copyOf throws on an empty collection, so the shared NONE set is returned instead;
      // callers must not modify it.
      return NONE;
    }
    return EnumSet.copyOf(l);
  }

  /**
   * Converts a bit mask to a set of EventNotifierClasses
   *
   * @param ub
   */
  public static EnumSet<EventNotifierClass> getSet(UnsignedByte ub) {
    return getSet(ub.byteValue());
  }

  private int bitNr;

  EventNotifierClass(int bitnr) {
    // Only bits 0 to 7 fit in the byte mask; anything else fails when the enum class loads.
    if ((bitnr < 0) || (bitnr > 7)) {
      throw new IllegalArgumentException("bitNr must be between 0 and 7");
    }
    bitNr = bitnr;
  }

  public final int getBitNr() {
    return bitNr;
  }

  public final int getValue() {
    // For example, bit number 3 gives the mask value 8.
    return 1 << bitNr;
  }
}
