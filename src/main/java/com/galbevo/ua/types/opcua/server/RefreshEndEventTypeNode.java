/*
 * Declares an event node class that has nothing beyond its constructor, so all event behaviour
 * comes from BaseEventTypeNode. Only the type id in its annotation sets it apart from
 * RefreshStartEventTypeNode, which is otherwise identical.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A RefreshEndEventType node: marks the end of the condition states sent by ConditionRefresh.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2788")
public class RefreshEndEventTypeNode extends BaseEventTypeNode {

  protected RefreshEndEventTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }
}
