// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

/**
 * The naming rules of a modelling rule.
 */
public enum NamingRuleType {

  Mandatory(1),
  Optional(2),
  Constraint(3);

  private final int value;

  NamingRuleType(int value) {
    this.value = value;
  }

  /**
   * @return the constant with the given UA value, or null when there is none
   */
  public static NamingRuleType valueOf(int value) {
    for (NamingRuleType e : values()) {
      if (e.value == value) {
        return e;
      }
    }
    return null;
  }
}
