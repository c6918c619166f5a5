/*
 * Base object node whose creation hook does no work and whose method-id caching is fixed off: the
 * setter ignores its argument and the getter always returns false.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.nodes.AbstractGeneratedObjectNode;
import com.galbevo.ua.types.opcua.BaseObjectType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=58")
public class BaseObjectTypeNode extends AbstractGeneratedObjectNode implements
    BaseObjectType {

  public BaseObjectTypeNode(NodeManagerUaNode manager, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName) {
    super(manager, nodeId, browseName, displayName);
  }

  /**
   * Does not call super.afterCreate, so no inherited creation-time setup runs.
   */
  @Override
  public void afterCreate() {
  }

  public void setCacheMethodIds(boolean cache) {
  }
  
  public boolean isCacheMethodIds(){
    return false;
  }

}
