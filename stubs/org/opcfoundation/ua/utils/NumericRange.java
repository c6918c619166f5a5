// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.utils;

import java.util.Arrays;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceResultException;

/**
 * OPC UA IndexRange (NumericRange): per dimension either one index "2" or a range "1:3", dimensions
 * separated by commas, e.g. "1:2,0:1". A single index has begin == end. The empty range has no
 * dimensions.
 */
public final class NumericRange {

  /** Bad_IndexRangeInvalid. */
  private static final UnsignedInteger BAD_INDEX_RANGE_INVALID = UnsignedInteger.valueOf(0x80360000L);

  private static final NumericRange EMPTY = new NumericRange(new int[0], new int[0]);

  private final int[] begins;
  private final int[] ends;

  private NumericRange(int[] begins, int[] ends) {
    this.begins = begins;
    this.ends = ends;
  }

  public static NumericRange getEmpty() {
    return EMPTY;
  }

  public static boolean isNullOrEmpty(NumericRange range) {
    return range == null || range.begins.length == 0;
  }

  /**
   * Parses the IndexRange text; null or "" give the empty range.
   *
   * @throws ServiceResultException Bad_IndexRangeInvalid for a malformed range (negative index, begin
   *         not below end, not a number)
   */
  public static NumericRange parse(String s) throws ServiceResultException {
    if (s == null || s.isEmpty()) {
      return EMPTY;
    }
    String[] dims = s.split(",", -1);
    int[] begins = new int[dims.length];
    int[] ends = new int[dims.length];
    for (int i = 0; i < dims.length; i++) {
      String[] parts = dims[i].split(":", -1);
      try {
        if (parts.length == 1) {
          begins[i] = ends[i] = parseIndex(parts[0]);
        } else if (parts.length == 2) {
          begins[i] = parseIndex(parts[0]);
          ends[i] = parseIndex(parts[1]);
          if (begins[i] >= ends[i]) {
            throw new NumberFormatException("begin must be below end");
          }
        } else {
          throw new NumberFormatException("too many ':'");
        }
      } catch (NumberFormatException e) {
        throw new ServiceResultException(BAD_INDEX_RANGE_INVALID, "Invalid IndexRange '" + s + "': " + e.getMessage());
      }
    }
    return new NumericRange(begins, ends);
  }

  private static int parseIndex(String text) {
    if (text.isEmpty() || !text.chars().allMatch(Character::isDigit)) {
      throw new NumberFormatException("not an index: '" + text + "'");
    }
    return Integer.parseInt(text);
  }

  /** Null-safe text form; null for null. */
  public static String toString(NumericRange range) {
    return range == null ? null : range.toString();
  }

  public int getDimensions() {
    return begins.length;
  }

  /** Begin of the first dimension, -1 when there is none. */
  public int getBegin() {
    return getBegin(0);
  }

  /** End of the first dimension, -1 when there is none. */
  public int getEnd() {
    return getEnd(0);
  }

  /** Begin of the given dimension, -1 when there is none. */
  public int getBegin(int dimension) {
    return dimension < begins.length ? begins[dimension] : -1;
  }

  /** End of the given dimension (equal to the begin for a single index), -1 when there is none. */
  public int getEnd(int dimension) {
    return dimension < ends.length ? ends[dimension] : -1;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof NumericRange && Arrays.equals(begins, ((NumericRange) obj).begins)
        && Arrays.equals(ends, ((NumericRange) obj).ends);
  }

  @Override
  public int hashCode() {
    return 31 * Arrays.hashCode(begins) + Arrays.hashCode(ends);
  }

  /** Text form, e.g. "1:3,2"; "" for the empty range. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < begins.length; i++) {
      if (i > 0) {
        sb.append(',');
      }
      sb.append(begins[i]);
      if (ends[i] != begins[i]) {
        sb.append(':').append(ends[i]);
      }
    }
    return sb.toString();
  }
}
