/*
 * Gives a condition variable typed access to its SourceTimestamp property, which is looked up by
 * browse name on every call. Unlike the optional accessors elsewhere, both the getter and the
 * setter throw an unchecked exception when that property is missing.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.ConditionVariableType;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A ConditionVariableType node: a condition variable with the time its value last changed.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=9002")
public class ConditionVariableTypeNode extends BaseDataVariableTypeNode implements ConditionVariableType {

  protected ConditionVariableTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  @Override
  @Mandatory
  public UaProperty getSourceTimestampNode() {
    // SourceTimestamp is a property, so it is found with getProperty rather than getComponent.
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SourceTimestamp"));
  }

  @Override
  @Mandatory
  public DateTime getSourceTimestamp() {
    final UaVariable node = getSourceTimestampNode();
    // A missing property throws here instead of returning null, so a read on a node built without
    // it fails at once rather than yielding an empty time.
    if (node == null)
      throw new RuntimeException("Mandatory node SourceTimestamp does not exist");
    return (DateTime) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setSourceTimestamp(DateTime value) {
    // ConditionTypeNode.writeComment tests getSourceTimestampNode for null before calling this
    // setter, because a missing property makes the setter throw.
    final UaVariable node = getSourceTimestampNode();
    if (node == null)
      throw new RuntimeException("Setting SourceTimestamp failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SourceTimestamp failed unexpectedly", e);
    }
  }
}
