// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import org.opcfoundation.ua.encoding.IEncodeable;

/** An OPC UA structure type with its DataType id and encoding ids. */
public interface Structure extends IEncodeable, Cloneable {

  /** The DataType id of the structure. */
  ExpandedNodeId getTypeId();

  /** The id of the DefaultBinary encoding. */
  ExpandedNodeId getBinaryEncodeId();

  Structure clone();
}
