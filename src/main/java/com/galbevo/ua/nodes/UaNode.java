package com.galbevo.ua.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.UaAddressSpace;
import com.galbevo.ua.WriteAccess;

import java.util.EnumSet;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;

/**
 * This class represents a base class for all the OPC UA Node classes. Provides
 * support for the basic functionality of the Address Space.
 */
public interface UaNode {

  /**
   * A convenience method that lets you create a reference with
   * {@link Identifiers#HasComponent} from this node to the given node.
   *
   * @see {@link #addReference(NodeId, NodeId, boolean)}
   * @param node
   *          the node to be a component of this node
   * @return the new reference
   */
  UaReference addComponent(UaNode node);

  /**
   * A convenience method that lets you create a reference with
   * {@link Identifiers#HasProperty} from this node to the given node.
   *
   * @see {@link #addReference(NodeId, NodeId, boolean)}
   * @param node
   *          the property to be added to this node
   * @return the new reference
   */
  UaReference addProperty(UaProperty node);

  /**
   * Adds a reference to this node.
   *
   * @param referenceTypeId
   *          the referenceTypeId
   * @param targetNodeId
   *          the target node id
   * @param forward
   *          whether it is a forward or inverse reference
   */
  UaReference addReference(NodeId referenceTypeId, NodeId targetNodeId,
      boolean forward);

  /**
   * A helper method to create the inverse reference to this object.
   *
   * @param otherNode
   *          the otherNode to add the reference to
   * @param referenceTypeId
   *          the referenceTypeId
   * @param forward
   *          whether to create a forward reference (other -&gt; this) or a
   *          reference from this to the other
   * @return the inverse reference
   */
  UaReference addReference(UaNode otherNode, NodeId referenceTypeId,
      boolean forward);

  /**
   * A method to delete the given reference from this node. The reference is
   * only deleted from this node, if found.
   *
   * @param referenceTypeId
   *          the referenceTypeId
   * @param target
   *          the target node of the reference to be deleted
   * @param forward
   *          whether it is a forward or inverse reference
   *
   * @see #deleteReference(NodeId, NodeId, boolean)
   * @return the result if a reference was deleted
   */
  UaReference deleteReference(ExpandedNodeId referenceTypeId, NodeId target,
      boolean forward);

  /**
   * A method to delete the given reference from this node. The reference is
   * only deleted from this node, if found.
   *
   * @param referenceTypeId
   *          the referenceTypeId
   * @param target
   *          the target node of the reference to be deleted.
   * @param forward
   *          whether it is a forward or inverse reference.
   *
   * @see UaNode#deleteReference(UaReference)
   * @return the result if a reference was deleted
   */
  UaReference deleteReference(NodeId referenceTypeId, NodeId target,
      boolean forward);

  /**
   * A helper method to delete the inverse reference to this object.
   *
   * @param otherNode
   *          the otherNode to delete the reference from
   * @param referenceTypeId
   *          the referenceTypeId
   * @param forward
   *          whether to delete a forward reference (other -&gt; this) or a
   *          reference from this to the other
   * @return the deleted inverse reference
   * @see UaNode#addReference(UaNode, NodeId, boolean)
   */
  UaReference deleteReference(UaNode otherNode, NodeId referenceTypeId,
      boolean forward);

  /**
   * Removes the given reference from this node and returns the one removed.
   */
  UaReference deleteReference(UaReference r);

  /**
   * The address space this node belongs to.
   */
  UaAddressSpace getAddressSpace();

  /**
   * Gets all the attributes of the node.
   *
   * @return Attributes
   */
  NodeAttributes getAttributes();

  /**
   * Browse name, unique only among siblings, unlike the node id.
   */
  QualifiedName getBrowseName();

  /**
   * Gets a child component (not a member variable) of this object given the
   * name and the namespace index.
   *
   * @param browseName
   *          the browse name of the component we are looking for
   * @return the component or null if it cannot be found
   */
  UaNode getComponent(QualifiedName browseName);

  /**
   * @return a list of child component (not a member variable) nodes of this
   *         object
   */
  UaNode[] getComponents();

  /**
   * Localized description of the node.
   */
  LocalizedText getDescription();

  /**
   * @return the displayName
   */
  LocalizedText getDisplayName();

  /**
   * @param referenceTypeIds
   *          a list of accepted referenceTypeIds
   *
   * @return all the forward references with the given referenceTypeId. If the
   *         list is empty, then every reference is returned.
   */
  UaReference[] getForwardReferences(NodeId... referenceTypeIds);

  /**
   * @param referenceTypeIds
   *          a list of accepted referenceTypeIds
   *
   * @return all the inverse references with the given referenceTypeId. If the
   *         list is empty, then every reference is returned.
   */
  UaReference[] getInverseReferences(NodeId... referenceTypeIds);

  /**
   * Looks up a method by browse name; a ClassCastException is declared for a child of that name
   * that is not a method.
   */
  UaMethod getMethod(QualifiedName browseName) throws ClassCastException;

  /**
   * Node class of this node, such as View for the client view implementation.
   */
  NodeClass getNodeClass();

  /**
   * Gets the globally unique node id for the node. Unlike the browse name, this
   * will be unique for all the nodes in the model.
   *
   * @return the node id, a unique identifier for the node
   */
  NodeId getNodeId();

  /**
   * Property that holds the node version.
   */
  UaProperty getNodeVersion();

  /**
   * All properties attached to this node.
   */
  UaProperty[] getProperties();

  /**
   * Property with the given browse name.
   */
  UaProperty getProperty(QualifiedName browseName);

  /**
   * @param referenceTypeId
   *          the referenceTypeId to look for
   * @param forward
   *          whether to look for a forward or an inverse reference
   *
   * @return a reference with the given referenceTypeId.
   *
   * @see #getReferences()
   * @see #getReferences(NodeId, boolean)
   */
  UaReference getReference(NodeId referenceTypeId, boolean forward);

  /**
   * All references of this node, in both directions.
   */
  UaReference[] getReferences();

  /**
   * @param referenceTypeId
   *          the referenceTypeId to look for
   * @param forward
   *          whether to return the forward or inverse references
   *
   * @return all the references with the given referenceTypeId and direction. If
   *         referenceTypeId is null, then every reference is returned.
   */
  UaReference[] getReferences(NodeId referenceTypeId, boolean forward);

  /**
   * Attribute ids this node supports; see supportsAttribute.
   */
  UnsignedInteger[] getSupportedAttributes();

  /**
   * Write mask that applies to the current user.
   */
  EnumSet<WriteAccess> getUserWriteMask();

  /**
   * Write mask of the node itself, independent of the user.
   */
  EnumSet<WriteAccess> getWriteMask();

  /**
   * Checks if the user write access for given attribute is supported.
   *
   * @param attributeId
   *          Attribute id
   * @return true if write access is supported.
   */
  boolean hasUserWriteAccess(UnsignedInteger attributeId);

  /**
   * Checks if the write access for given attribute is supported.
   *
   * @param attributeId
   *          Attribute id
   * @return true if write access is supported.
   */
  boolean hasWriteAccess(UnsignedInteger attributeId);

  /**
   * Reads the attribute with the given id and returns it as a new DataValue.
   */
  DataValue readAttribute(UnsignedInteger attributeId);

  /**
   * Reads the value of the attribute with the given ID.
   *
   * @param attributeId
   *          The ID of the attribute to read.
   * @param value
   *          Data value into which the attribute value is read.
   * @param nodeClassLocale
   *          the locale to use
   */
  void readAttribute(UnsignedInteger attributeId, DataValue value, Locale nodeClassLocale);

  /**
   * A convenience method that lets you remove a reference to this node that has
   * {@link Identifiers#HasComponent} as the reference type.
   *
   * @see {@link #deleteReference(NodeId, NodeId, boolean)}
   * @param node
   *          the node to have the current node as a component
   */
  UaNode removeComponent(UaNode node);

  /**
   * A convenience method that lets you remove a property with the given
   * QualifiedName from this node.
   *
   * @see {@link #deleteReference(NodeId, NodeId, boolean)}
   * @param qName
   *          the qName for the property to remove
   */
  UaProperty removeProperty(QualifiedName qName);

  /**
   * Sets the value of the attribute with the given ID.
   *
   * @param attributeId
   *          The ID of the attribute to set.
   * @param value
   *          The new attribute value.
   * @throws StatusException
   */
  void setAttribute(UnsignedInteger attributeId, DataValue value) throws StatusException;

  /**
   * Sets the specified attributes
   */
  void setAttributes(NodeAttributes a);

  /**
   * Sets the browse name used for lookups by name among siblings.
   */
  void setBrowseName(QualifiedName browseName);

  /**
   * Sets the localized description.
   */
  void setDescription(LocalizedText description);

  /**
   * @param displayName
   *          the displayName to set
   */
  void setDisplayName(LocalizedText displayName);

  /**
   * Sets the list of references to the given reference array.
   *
   * @param references
   *          the list of references to be set
   */
  void setReferences(UaReference[] references);

  /**
   * Sets the write mask that applies to the current user.
   */
  void setUserWriteMask(EnumSet<WriteAccess> mask);

  /**
   * Sets the node's own write mask.
   */
  void setWriteMask(EnumSet<WriteAccess> mask);

  /**
   * @param attributeId
   * @return true if the given Attribute is supported for this node.
   */
  boolean supportsAttribute(UnsignedInteger attributeId);

  /**
   * Writes the value of the attribute with the given ID.
   *
   * @param attributeId
   *          The ID of the attribute to write.
   * @param dataValue
   *          Data value which is attached to the attribute value.
   * @throws StatusException
   */
  boolean writeAttribute(UnsignedInteger attributeId, DataValue dataValue)
      throws StatusException;
}
