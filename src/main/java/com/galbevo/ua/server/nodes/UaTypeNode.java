/*
 * Implements the shared behaviour of server-side type nodes: the IsAbstract attribute, a link to
 * one super type, and lookups that climb that link. The super type is held both as a field and as
 * HasSubtype references. setSuperType, afterAddReference and beforeAddReference keep the two in
 * step and refuse a second forward HasSubtype to the same target. getComponent and inheritsFrom
 * recurse through getSuperType until they find a match or reach a type with no super type. The
 * instance declaration hierarchy is built lazily from this type and cached until
 * resetInstanceDeclarationHierarchy rebuilds it, both under this object's lock.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.UaTypeInstanceDeclarationHierarchy;

import java.util.List;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.Identifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract type node, related to {@link UaType} interface.
 * 
 */
public abstract class UaTypeNode extends BaseNode implements UaType {
  private static final Logger logger = LoggerFactory
      .getLogger(UaTypeNode.class);

  /**
   * Cached result of UaTypeInstanceDeclarationHierarchy.fromUaType; null means not built yet, and
   * it is read and replaced only inside synchronized methods.
   */
  private UaTypeInstanceDeclarationHierarchy instanceDeclarationHierarchy = null;
  /**
   * Null for a root type; changed only through setSuperType, which also adds the matching inverse
   * HasSubtype reference.
   */
  private UaType superType;

  protected Class<?> javaClass = null;
  private boolean isAbstract = false;

  protected UaTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  protected UaTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId,
      String browseName, Locale locale) {
    super(nodeManager, nodeId, browseName, locale);
  }

  @Override
  public void addSubType(UaType subType) {
    // Adds a forward HasSubtype reference from this type to subType; beforeAddReference refuses it
    // if one to the same node already exists.
    addReference(subType, Identifiers.HasSubtype, false);
  }

  @Override
  public UaNode getComponent(QualifiedName componentName) {
    final UaNode component = super.getComponent(componentName);
    logger.debug("getComponent: type={} component={}", getBrowseName(),
        component);
    // If not found keep on recursing up the hierarchy
    if (component == null) {
      if (hasSuperType()) {
        return getSuperType().getComponent(componentName);
      }
    }
    return component;
  }

  public synchronized UaTypeInstanceDeclarationHierarchy getInstanceDeclarationHierarchy() {
    if (instanceDeclarationHierarchy == null) {
      resetInstanceDeclarationHierarchy();
    }
    return instanceDeclarationHierarchy;
  }

  @Override
  public Boolean getIsAbstract() {
    return isAbstract;
  }

  @Override
  public Class<?> getJavaClass() {
    return javaClass;
  }

  @Override
  public UaType getSuperType() {
    return superType;
  }

  @Override
  public boolean hasSuperType() {
    if (getSuperType() != null) {
      return true;
    }
    return false;
  }

  @Override
  public boolean inheritsFrom(NodeId superType) {
    // With C below B below A, C.inheritsFrom(A's id) matches after two hops through getSuperType;
    // a type also inherits from itself, and a null id is never inherited.
    if (NodeId.isNull(superType)) {
      return false;
    }
    // this is the superType
    if (getNodeId().equals(superType)) {
      return true;
    }
    // check whether our supertype inherits this
    if (hasSuperType() && getSuperType().inheritsFrom(superType)) {
      return true;
    }
    // else not
    return false;
  }

  @Override
  public boolean inheritsFrom(UaType superType) {
    if (superType == null) {
      return false;
    }
    // this is the superType
    if (getNodeId().equals(superType.getNodeId())) {
      return true;
    }
    // check whether our supertype inherits this
    if (hasSuperType() && getSuperType().inheritsFrom(superType)) {
      return true;
    }
    // else not
    return false;
  }

  /**
   * Rebuilds from the current state of this type, replacing any cached hierarchy.
   */
  public synchronized void resetInstanceDeclarationHierarchy() {
    instanceDeclarationHierarchy = UaTypeInstanceDeclarationHierarchy
        .fromUaType(this);
  }

  @Override
  public void setIsAbstract(Boolean b) {
    // A null Boolean throws NullPointerException here when it is unboxed into the primitive field.
    isAbstract = b;
  }

  @Override
  public void setJavaClass(Class<?> clazz) {
    this.javaClass = clazz;
  }

  @Override
  public void setSuperType(UaType superType) {
    // Identity check, not equals: passing the current super type again changes nothing and adds no
    // references.
    if (superType == this.superType) {
      return;
    }
    if (superType == null) {
      throw new NullPointerException(
          "UaTypeNode.setSuperType() cannot take null");
    }
    // Remove previous super-subtype reference
    UaReference ref;
    // Only the first inverse HasSubtype reference returned is deleted.
    if ((ref = getReference(Identifiers.HasSubtype, true)) != null) {
      deleteReference(ref);
    }
    // The field is set before the references are added, so a nested setSuperType call with the
    // same type, such as one from afterAddReference, returns at the identity check.
    this.superType = superType;
    addReference(superType, Identifiers.HasSubtype, true);
    // Mirrors the link on the super type's side with a forward HasSubtype reference.
    superType.addSubType(this);
  }

  @Override
  public String toString() {
    return super.toString() + ", IsAbstract=" + isAbstract;
  }

  @Override
  protected void afterAddReference(UaReference ref) {
    // References of other types go straight to the base hook.
    if (ref.getReferenceTypeId().equals(Identifiers.HasSubtype)) {
      final UaType sub = (UaType) ref.getSourceNode();
      final UaType sup = (UaType) ref.getTargetNode();

      if (ref.getIsInverse(this)) {
        // We are the subtype
        setSuperType(sub);
      } else {
        // We are the super type
        sup.setSuperType(this);
      }
    }

    super.afterAddReference(ref);
  }

  @Override
  protected boolean beforeAddReference(UaReference ref) {
    if (ref.getReferenceTypeId().equals(Identifiers.HasSubtype)
        && !ref.getIsInverse(this)) {
      // We are the parent / we are adding a subtype
      final UaReference[] hasSubtypes = getReferences(Identifiers.HasSubtype,
          false);
      final UaType target = (UaType) ref.getTargetNode();
      for (final UaReference child : hasSubtypes) {
        // Duplicates are found by node identity, not by NodeId.
        if (child.getTargetNode() == target) {
          // Duplicate --> not allowed
          return false;
        }
      }
    }
    return super.beforeAddReference(ref);
  }

  @Override
  protected void initSupportedAttributes(List<UnsignedInteger> attributeIds) {
    super.initSupportedAttributes(attributeIds);
    // Type nodes add IsAbstract to the attribute ids the base class supports.
    attributeIds.add(Attributes.IsAbstract);
  }

  @Override
  protected void readAttributeValue(UnsignedInteger attributeId,
      DataValue value) throws StatusException {
    if (attributeId.equals(Attributes.IsAbstract)) {
      // Wraps the primitive flag in a Variant; other attributes are read by BaseNode.
      value.setValue(new Variant(isAbstract));
    } else {
      super.readAttributeValue(attributeId, value);
    }
  }

  @Override
  protected void writeAttributeValue(UnsignedInteger attributeId,
      Object attributeValue, StatusCode statusCode, DateTime timestamp,
      UnsignedShort indexRange) throws StatusException {
    if (attributeId.equals(Attributes.IsAbstract)) {
      // statusCode, timestamp and indexRange are ignored for IsAbstract; a value that isn't
      // Boolean throws ClassCastException, and null throws NullPointerException on unboxing.
      isAbstract = (Boolean) attributeValue;
    } else {
      super.writeAttributeValue(attributeId, attributeValue, statusCode,
          timestamp, indexRange);
    }
  }
}
