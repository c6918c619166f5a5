// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.utils.bytebuffer;

/** Byte array helpers. */
public final class ByteBufferUtils {

  private ByteBufferUtils() {
  }

  /** The arrays one after the other in a new array. */
  public static byte[] concatenate(byte[]... arrays) {
    int length = 0;
    for (byte[] a : arrays) {
      length += a.length;
    }
    byte[] result = new byte[length];
    int pos = 0;
    for (byte[] a : arrays) {
      System.arraycopy(a, 0, result, pos, a.length);
      pos += a.length;
    }
    return result;
  }
}
