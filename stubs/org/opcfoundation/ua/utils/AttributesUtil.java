// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.utils;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/** Names of the standard attribute ids 1..22. */
public final class AttributesUtil {

  private static final String[] NAMES = {
    null, "NodeId", "NodeClass", "BrowseName", "DisplayName", "Description", "WriteMask", "UserWriteMask",
    "IsAbstract", "Symmetric", "InverseName", "ContainsNoLoops", "EventNotifier", "Value", "DataType",
    "ValueRank", "ArrayDimensions", "AccessLevel", "UserAccessLevel", "MinimumSamplingInterval",
    "Historizing", "Executable", "UserExecutable"
  };

  private AttributesUtil() {
  }

  /** True for one of the standard attribute ids. */
  public static boolean isValid(UnsignedInteger attributeId) {
    return attributeId != null && attributeId.longValue() >= 1 && attributeId.longValue() < NAMES.length;
  }

  /** The name of the attribute, e.g. "Value" for 13; "Unknown(n)" for other ids. */
  public static String toString(UnsignedInteger attributeId) {
    return isValid(attributeId) ? NAMES[attributeId.intValue()] : "Unknown(" + attributeId + ")";
  }
}
