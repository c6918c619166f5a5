// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * The standard attribute ids.
 */
public final class Attributes {

  private Attributes() {
  }

  public static final UnsignedInteger NodeId = new UnsignedInteger(1);
  public static final UnsignedInteger NodeClass = new UnsignedInteger(2);
  public static final UnsignedInteger BrowseName = new UnsignedInteger(3);
  public static final UnsignedInteger DisplayName = new UnsignedInteger(4);
  public static final UnsignedInteger Description = new UnsignedInteger(5);
  public static final UnsignedInteger WriteMask = new UnsignedInteger(6);
  public static final UnsignedInteger UserWriteMask = new UnsignedInteger(7);
  public static final UnsignedInteger IsAbstract = new UnsignedInteger(8);
  public static final UnsignedInteger Symmetric = new UnsignedInteger(9);
  public static final UnsignedInteger InverseName = new UnsignedInteger(10);
  public static final UnsignedInteger ContainsNoLoops = new UnsignedInteger(11);
  public static final UnsignedInteger EventNotifier = new UnsignedInteger(12);
  public static final UnsignedInteger Value = new UnsignedInteger(13);
  public static final UnsignedInteger DataType = new UnsignedInteger(14);
  public static final UnsignedInteger ValueRank = new UnsignedInteger(15);
  public static final UnsignedInteger ArrayDimensions = new UnsignedInteger(16);
  public static final UnsignedInteger AccessLevel = new UnsignedInteger(17);
  public static final UnsignedInteger UserAccessLevel = new UnsignedInteger(18);
  public static final UnsignedInteger MinimumSamplingInterval = new UnsignedInteger(19);
  public static final UnsignedInteger Historizing = new UnsignedInteger(20);
  public static final UnsignedInteger Executable = new UnsignedInteger(21);
  public static final UnsignedInteger UserExecutable = new UnsignedInteger(22);
}
