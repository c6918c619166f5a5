package com.galbevo.ua.nodes;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.NodeClass;

/**
 * Creates UaNode objects. The Java class of a node is chosen by its type
 * definition, when a class is registered for it, and otherwise by its
 * NodeClass.
 */
public interface UaNodeFactory {

  /**
   * Every overload throws the unchecked UaNodeFactoryException when the node cannot be created.
   */
  UaNode createNode(NodeClass nodeClass, NodeId nodeId, String browseName,
      Locale locale) throws UaNodeFactoryException;

  /**
   * With no type definition id, only the NodeClass chooses the Java class.
   */
  UaNode createNode(NodeClass nodeClass, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName)
      throws UaNodeFactoryException;

  /**
   * The type definition chooses the class when one is registered for it; otherwise the NodeClass
   * decides.
   */
  UaNode createNode(NodeClass nodeClass, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName,
      ExpandedNodeId typeDefinitionId) throws UaNodeFactoryException;

  /**
   * DefaultInstantiationStrategy passes the nearest type that has a class of its own, or null when
   * there is no type.
   */
  UaNode createNode(NodeClass nodeClass, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName,
      NodeId typeDefinitionId) throws UaNodeFactoryException;

  /**
   * Locale forms of the overloads that take the type definition as ExpandedNodeId or NodeId.
   */
  UaNode createNode(NodeClass nodeClass, NodeId nodeId, String browseName,
      Locale locale, ExpandedNodeId typeDefinitionId)
      throws UaNodeFactoryException;

  UaNode createNode(NodeClass nodeClass, NodeId nodeId, String browseName,
      Locale locale, NodeId typeDefinitionId) throws UaNodeFactoryException;

  /**
   * The Java class used for nodes of the given NodeClass and type definition.
   */
  Class<? extends UaNode> getClassType(NodeClass nodeClass,
      ExpandedNodeId typeDefinitionId);

  /**
   * The Java class used for nodes of the given NodeClass and type definition.
   */
  Class<? extends UaNode> getClassType(NodeClass nodeClass,
      NodeId typeDefinitionId);

  /**
   * Registers the Java class used for nodes of the NodeClass that have no
   * class registered for their type definition.
   */
  void registerNodeClass(NodeClass nodeClass, Class<? extends UaNode> clazz)
      throws UaNodeFactoryException;

  /**
   * Registers the Java class used for nodes of the type definition.
   */
  void registerTypeDefinition(NodeId typeDefinitionId,
      Class<? extends UaNode> clazz) throws UaNodeFactoryException;
}
