package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * An EventQueueOverflowEventType node: tells a client that events of a monitored item were dropped
 * because its queue was full.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=3035")
public class EventQueueOverflowEventTypeNode extends BaseEventTypeNode {

  /**
   * All fields come from BaseEventTypeNode; only the type sets these events apart.
   */
  protected EventQueueOverflowEventTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }
}
