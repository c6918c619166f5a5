// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

/**
 * Fieldless here; the OPC UA type holds relativePath, attributeId and indexRange.
 */
public class QueryDataDescription implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.QueryDataDescription);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 572));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 571));

  public QueryDataDescription() {
  }

  @Override
  public ExpandedNodeId getTypeId() {
    return ID;
  }

  @Override
  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  @Override
  public QueryDataDescription clone() {
    QueryDataDescription result = new QueryDataDescription();
    return result;
  }
}
