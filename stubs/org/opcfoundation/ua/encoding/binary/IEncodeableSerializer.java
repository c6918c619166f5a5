// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.encoding.binary;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.encoding.EncodeType;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.encoding.IEncodeable;
import org.opcfoundation.ua.encoding.IEncoder;

/** Knows structure classes, their ids, and how to encode and decode them. */
public interface IEncodeableSerializer {

  /** The class of a DataType id or encoding id; null when unknown. */
  Class<? extends IEncodeable> getClass(ExpandedNodeId id);

  /** The DataType id (type null) or the encoding id of the class; null when unknown. */
  ExpandedNodeId getNodeId(Class<?> clazz, EncodeType type);

  void calcEncodeable(IEncodeable encodeable, IEncoder calculator) throws EncodingException;

  void putEncodeable(IEncodeable encodeable, IEncoder encoder) throws EncodingException;
}
