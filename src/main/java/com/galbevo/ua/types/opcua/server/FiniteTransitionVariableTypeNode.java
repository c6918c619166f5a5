package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.FiniteTransitionVariableType;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A FiniteTransitionVariableType node: the last transition of a finite state machine. The Id
 * property holds the NodeId of the transition, the value of the variable is its display name and
 * the optional TransitionTime tells when it happened.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2767")
public class FiniteTransitionVariableTypeNode extends BaseDataVariableTypeNode implements
    FiniteTransitionVariableType {

  protected FiniteTransitionVariableTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  @Override
  @Mandatory
  public UaProperty getIdNode() {
    // Null when the Id property is missing; getId and setId then throw.
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Id"));
  }

  @Override
  @Mandatory
  public NodeId getId() {
    final UaVariable node = getIdNode();
    if (node == null)
      throw new RuntimeException("Mandatory node Id does not exist");
    return (NodeId) node.getValue().getValue().getValue();
  }

  /**
   * Sets the id of the transition and shows its display name as the value. A transition (a
   * non-null id) also sets TransitionTime to now, if that optional property exists; null clears
   * the transition.
   */
  @Override
  @Mandatory
  public void setId(NodeId value) {
    final UaVariable node = getIdNode();
    if (node == null)
      throw new RuntimeException("Setting Id failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
      // Uses the same lookup as the state variable, so an unknown transition id shows as its text.
      setValue(FiniteStateVariableTypeNode.getStateName(this, value));
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting Id failed unexpectedly", e);
    }
    // The property is checked first because setTransitionTime throws when it is missing. A null
    // NodeId is still a non-null reference, so it sets the time while the shown name is cleared.
    if (value != null && getTransitionTimeNode() != null) {
      // Set after Id and value, so a failed Id write leaves TransitionTime at its old value.
      setTransitionTime(DateTime.currentTime());
    }
  }

  @Override
  @Optional
  public UaProperty getTransitionTimeNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "TransitionTime"));
  }

  @Override
  @Optional
  public DateTime getTransitionTime() {
    final UaVariable node = getTransitionTimeNode();
    // Null when the optional property was not created.
    if (node == null)
      return null;
    return (DateTime) node.getValue().getValue().getValue();
  }

  @Override
  @Optional
  public void setTransitionTime(DateTime value) {
    final UaVariable node = getTransitionTimeNode();
    // Callers that cannot be sure the property exists check getTransitionTimeNode first, as setId
    // does.
    if (node == null)
      throw new RuntimeException("Setting TransitionTime failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting TransitionTime failed unexpectedly", e);
    }
  }
}
