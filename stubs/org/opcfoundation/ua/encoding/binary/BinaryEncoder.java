// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.encoding.binary;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The binary encoding; the stand-in only offers its string charset. */
public final class BinaryEncoder {

  /** Strings are UTF-8 in the binary encoding. */
  public static final Charset UTF8 = StandardCharsets.UTF_8;

  /**
   * Not instantiable, unlike the stack's encoder.
   */
  private BinaryEncoder() {
  }
}
