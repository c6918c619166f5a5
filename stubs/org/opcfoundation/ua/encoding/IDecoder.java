// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.encoding;

/** Source of encodeable serializers. */
public interface IDecoder {
}
