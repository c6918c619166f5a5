// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The operators of a content filter element.
 */
public enum FilterOperator {

  Equals(0),
  IsNull(1),
  GreaterThan(2),
  LessThan(3),
  GreaterThanOrEqual(4),
  LessThanOrEqual(5),
  Like(6),
  Not(7),
  Between(8),
  InList(9),
  And(10),
  Or(11),
  Cast(12),
  InView(13),
  OfType(14),
  RelatedTo(15),
  BitwiseAnd(16),
  BitwiseOr(17);

  private final int value;

  FilterOperator(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static FilterOperator valueOf(int value) {
    for (FilterOperator e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
