// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.encoding;

/** The encodings of a structure. */
public enum EncodeType {
  Binary, Xml
}
