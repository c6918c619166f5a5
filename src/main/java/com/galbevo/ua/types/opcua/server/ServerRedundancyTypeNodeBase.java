/*
 * Gives a server redundancy object typed access to its RedundancySupport property, which is looked
 * up by browse name in the standard OPC UA namespace on every call. The getter and the setter both
 * fetch that property first and throw a RuntimeException when it is absent, so the property must
 * exist before either is called. The setter also turns a StatusException from the write into a
 * RuntimeException that keeps the original as its cause.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.ServerRedundancyType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.RedundancySupport;

/**
 * Generated part of the ServerRedundancyType nodes.
 */
public abstract class ServerRedundancyTypeNodeBase extends BaseObjectTypeNode implements ServerRedundancyType {

  protected ServerRedundancyTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  @Override
  @Mandatory
  public UaProperty getRedundancySupportNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "RedundancySupport"));
  }

  @Override
  @Mandatory
  public RedundancySupport getRedundancySupport() {
    final UaVariable node = getRedundancySupportNode();
    if (node == null)
      throw new RuntimeException("Mandatory node RedundancySupport does not exist");
    // The value is unwrapped from DataValue to Variant to the plain object and cast, so a stored
    // value of another type ends in a ClassCastException rather than a null.
    return (RedundancySupport) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setRedundancySupport(RedundancySupport value) {
    final UaVariable node = getRedundancySupportNode();
    if (node == null)
      throw new RuntimeException("Setting RedundancySupport failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting RedundancySupport failed unexpectedly", e);
    }
  }
}
