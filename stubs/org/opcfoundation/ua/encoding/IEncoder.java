// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.encoding;

/** Target of encodeable serializers. */
public interface IEncoder {
}
