package com.galbevo.ua.nodes;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * A node that is an instance of a type: an Object or a Variable. The type
 * definition is given by the HasTypeDefinition reference of the node.
 */
public interface UaInstance extends UaNode {

  /**
   * Type definition node of this instance, or null if it is not known.
   */
  UaType getTypeDefinition();

  /**
   * Id of the type definition node of this instance.
   */
  ExpandedNodeId getTypeDefinitionId();

  /**
   * Sets the type definition node of this instance.
   */
  void setTypeDefinition(UaType typeDefinition);

  /**
   * Sets the id of the type definition node of this instance.
   */
  void setTypeDefinitionId(ExpandedNodeId typeDefinitionId);

  /**
   * Sets the id of the type definition node of this instance.
   */
  void setTypeDefinitionId(NodeId typeDefinitionId);
}
