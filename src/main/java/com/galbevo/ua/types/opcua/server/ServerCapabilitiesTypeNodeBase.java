/*
 * Maps the capability properties and child nodes of a server capabilities node to typed Java
 * accessors. Each property has three methods that build on one another: a Node accessor that looks
 * up the child by browse name in the OPC UA base namespace, a getter that unwraps and casts its
 * value, and a setter that writes through setValue. Mandatory and optional properties differ only
 * in their getters: a missing mandatory child throws, while a missing optional one yields null.
 * Every setter throws when its child is missing. No fields are kept, so every call repeats the
 * lookup.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.ServerCapabilitiesType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;

/**
 * Generated part of the ServerCapabilitiesType nodes.
 */
public abstract class ServerCapabilitiesTypeNodeBase extends BaseObjectTypeNode implements ServerCapabilitiesType {

  protected ServerCapabilitiesTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  @Override
  @Mandatory
  public UaProperty getServerProfileArrayNode() {
    // Every other ServerProfileArray method starts from this lookup, so changing the name or
    // namespace here changes all three.
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ServerProfileArray"));
  }

  @Override
  @Mandatory
  public String[] getServerProfileArray() {
    final UaVariable node = getServerProfileArrayNode();
    if (node == null)
      throw new RuntimeException("Mandatory node ServerProfileArray does not exist");
    // Three getValue levels lead from the node to the plain object. The cast needs a String array
    // to be stored; any other type fails with a ClassCastException.
    return (String[]) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setServerProfileArray(String[] value) {
    final UaVariable node = getServerProfileArrayNode();
    if (node == null)
      throw new RuntimeException("Setting ServerProfileArray failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    // A StatusException from the node is rethrown unchecked with its cause kept, which keeps the
    // interface signature free of checked exceptions. A null value is handed to setValue as it is.
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ServerProfileArray failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getLocaleIdArrayNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "LocaleIdArray"));
  }

  @Override
  @Mandatory
  public String[] getLocaleIdArray() {
    final UaVariable node = getLocaleIdArrayNode();
    if (node == null)
      throw new RuntimeException("Mandatory node LocaleIdArray does not exist");
    // Uses the same unwrap as the profile array. The stored locale list must be a String array for
    // the cast to succeed.
    return (String[]) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setLocaleIdArray(String[] value) {
    final UaVariable node = getLocaleIdArrayNode();
    if (node == null)
      throw new RuntimeException("Setting LocaleIdArray failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting LocaleIdArray failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getMinSupportedSampleRateNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MinSupportedSampleRate"));
  }

  @Override
  @Mandatory
  public Double getMinSupportedSampleRate() {
    // A missing mandatory child throws here instead of returning null, so an absent node never
    // reaches the cast.
    final UaVariable node = getMinSupportedSampleRateNode();
    if (node == null)
      throw new RuntimeException("Mandatory node MinSupportedSampleRate does not exist");
    // The cast is to the boxed Double. A stored value of another numeric type, for example a
    // Float, fails with a ClassCastException instead of being converted.
    return (Double) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setMinSupportedSampleRate(Double value) {
    final UaVariable node = getMinSupportedSampleRateNode();
    if (node == null)
      throw new RuntimeException("Setting MinSupportedSampleRate failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MinSupportedSampleRate failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getMaxBrowseContinuationPointsNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxBrowseContinuationPoints"));
  }

  @Override
  @Mandatory
  public UnsignedShort getMaxBrowseContinuationPoints() {
    final UaVariable node = getMaxBrowseContinuationPointsNode();
    if (node == null)
      throw new RuntimeException("Mandatory node MaxBrowseContinuationPoints does not exist");
    // The value must be stored as an UnsignedShort. A plain Integer holding the same number fails
    // the cast.
    return (UnsignedShort) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setMaxBrowseContinuationPoints(UnsignedShort value) {
    final UaVariable node = getMaxBrowseContinuationPointsNode();
    if (node == null)
      throw new RuntimeException("Setting MaxBrowseContinuationPoints failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      // Callers pass an UnsignedShort, so the written value stays within the unsigned 16-bit range
      // of 0 to 65535, which is what the getter casts to.
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxBrowseContinuationPoints failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getMaxQueryContinuationPointsNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxQueryContinuationPoints"));
  }

  @Override
  @Mandatory
  public UnsignedShort getMaxQueryContinuationPoints() {
    final UaVariable node = getMaxQueryContinuationPointsNode();
    if (node == null)
      throw new RuntimeException("Mandatory node MaxQueryContinuationPoints does not exist");
    // Reads like the other continuation point limits. A missing property throws here, while the
    // optional limits below return null.
    return (UnsignedShort) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setMaxQueryContinuationPoints(UnsignedShort value) {
    final UaVariable node = getMaxQueryContinuationPointsNode();
    if (node == null)
      throw new RuntimeException("Setting MaxQueryContinuationPoints failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxQueryContinuationPoints failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public UaProperty getMaxHistoryContinuationPointsNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxHistoryContinuationPoints"));
  }

  @Override
  @Mandatory
  public UnsignedShort getMaxHistoryContinuationPoints() {
    final UaVariable node = getMaxHistoryContinuationPointsNode();
    if (node == null)
      throw new RuntimeException("Mandatory node MaxHistoryContinuationPoints does not exist");
    return (UnsignedShort) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setMaxHistoryContinuationPoints(UnsignedShort value) {
    final UaVariable node = getMaxHistoryContinuationPointsNode();
    if (node == null)
      throw new RuntimeException("Setting MaxHistoryContinuationPoints failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxHistoryContinuationPoints failed unexpectedly", e);
    }
  }

  @Override
  @Optional
  public UaProperty getMaxArrayLengthNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxArrayLength"));
  }

  @Override
  @Optional
  public UnsignedInteger getMaxArrayLength() {
    final UaVariable node = getMaxArrayLengthNode();
    // This property is optional, so its absence is a normal case. Null tells the caller that the
    // node is not present, whereas the mandatory getters throw.
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Override
  @Optional
  public void setMaxArrayLength(UnsignedInteger value) {
    final UaVariable node = getMaxArrayLengthNode();
    // Unlike the getter, the setter treats a missing optional property as an error, because there
    // is no node to hold the value. Callers that may run without this property can check
    // getMaxArrayLengthNode for null before setting.
    if (node == null)
      throw new RuntimeException("Setting MaxArrayLength failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxArrayLength failed unexpectedly", e);
    }
  }

  @Override
  @Optional
  public UaProperty getMaxStringLengthNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "MaxStringLength"));
  }

  @Override
  @Optional
  public UnsignedInteger getMaxStringLength() {
    final UaVariable node = getMaxStringLengthNode();
    if (node == null)
      return null;
    // The value must be an UnsignedInteger, the unsigned 32-bit type, unlike the 16-bit
    // continuation point limits above.
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Override
  @Optional
  public void setMaxStringLength(UnsignedInteger value) {
    final UaVariable node = getMaxStringLengthNode();
    if (node == null)
      throw new RuntimeException("Setting MaxStringLength failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting MaxStringLength failed unexpectedly", e);
    }
  }

  @Override
  @Optional
  public OperationLimitsTypeNode getOperationLimitsNode() {
    // This child has no typed getter or setter; it is handled only as a node. A null from
    // getComponent passes through the cast unchanged, while a component of another class raises a
    // ClassCastException.
    return (OperationLimitsTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "OperationLimits"));
  }

  @Override
  @Mandatory
  public FolderTypeNode getModellingRulesNode() {
    // Unlike the mandatory value getters, this accessor has no missing-child check. It returns the
    // getComponent result cast to FolderTypeNode.
    return (FolderTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ModellingRules"));
  }
}
