// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.encoding;

/** A type that has an OPC UA encoding. */
public interface IEncodeable {
}
