// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** OPC UA DateTime: 100-nanosecond ticks since 1601-01-01T00:00:00Z. */
public final class DateTime implements Comparable<DateTime> {

  /** Milliseconds between 1601-01-01 and 1970-01-01. */
  private static final long EPOCH_OFFSET_MS = 11644473600000L;
  private static final long TICKS_PER_MS = 10000L;

  /** 1601-01-01T00:00:00Z. */
  public static final DateTime MIN_VALUE = new DateTime(0L);
  /** 9999-12-31T23:59:59Z. */
  public static final DateTime MAX_VALUE = new DateTime(2650467743990000000L);

  private final long ticks;

  /** The current time. */
  public DateTime() {
    this(ticksOf(Instant.now()));
  }

  /** From 100-nanosecond ticks since 1601. */
  public DateTime(long ticks) {
    this.ticks = ticks;
  }

  public DateTime(Calendar calendar) {
    this((calendar.getTimeInMillis() + EPOCH_OFFSET_MS) * TICKS_PER_MS);
  }

  private static long ticksOf(Instant instant) {
    return (instant.getEpochSecond() * 1000L + EPOCH_OFFSET_MS) * TICKS_PER_MS + instant.getNano() / 100;
  }

  public static DateTime currentTime() {
    return new DateTime();
  }

  /**
   * Parses an xs:dateTime (ISO 8601) text such as "2024-05-01T12:00:00Z", "2024-05-01T12:00:00.5+02:00";
   * without a zone the time is taken as UTC.
   */
  public static DateTime parseDateTime(String s) throws ParseException {
    if (s == null) {
      throw new ParseException("null", 0);
    }
    String text = s.trim();
    Instant instant;
    try {
      instant = OffsetDateTime.parse(text).toInstant();
    } catch (DateTimeParseException e) {
      try {
        instant = LocalDateTime.parse(text).toInstant(ZoneOffset.UTC);
      } catch (DateTimeParseException e2) {
        throw new ParseException("Invalid DateTime: " + s, e2.getErrorIndex());
      }
    }
    return new DateTime(ticksOf(instant));
  }

  /** Milliseconds since 1601 (ticks / 10000). */
  public long getMilliSeconds() {
    return Math.floorDiv(ticks, TICKS_PER_MS);
  }

  /** Milliseconds since 1970 (java time). */
  public long getTimeInMillis() {
    return getMilliSeconds() - EPOCH_OFFSET_MS;
  }

  public GregorianCalendar getCalendar(TimeZone timeZone) {
    GregorianCalendar c = new GregorianCalendar(timeZone);
    c.setTimeInMillis(getTimeInMillis());
    return c;
  }

  @Override
  public int compareTo(DateTime o) {
    return Long.compare(ticks, o.ticks);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof DateTime && ((DateTime) obj).ticks == ticks;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(ticks);
  }

  /** ISO 8601 in UTC, e.g. "2024-05-01T12:00:00.123Z". */
  @Override
  public String toString() {
    long ms = getTimeInMillis();
    long subMsTicks = Math.floorMod(ticks, TICKS_PER_MS);
    return Instant.ofEpochMilli(ms).plusNanos(subMsTicks * 100).toString();
  }
}
