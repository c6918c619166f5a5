package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.FiniteStateVariableType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A FiniteStateVariableType node: the current state of a finite state machine. The Id property
 * holds the NodeId of the state and the value of the variable is the display name of the state.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2760")
public class FiniteStateVariableTypeNode extends BaseDataVariableTypeNode implements
    FiniteStateVariableType {

  protected FiniteStateVariableTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId,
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
   * Sets the id of the state and shows the display name of the state node as the value. Null
   * clears the state.
   */
  @Override
  @Mandatory
  public void setId(NodeId value) {
    final UaVariable node = getIdNode();
    if (node == null)
      throw new RuntimeException("Setting Id failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      // The Id is written before the value, so if writing the Id fails, the shown name is left
      // unchanged.
      node.setValue(value);
      setValue(getStateName(this, value));
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting Id failed unexpectedly", e);
    }
  }

  /**
   * The display name of the state (or transition) node with the given id, as found in the address
   * space of the variable; the id as text when the node is not found, and null for a null id.
   */
  static LocalizedText getStateName(UaNode variable, NodeId id) {
    // Both a null reference and a null NodeId clear the shown name.
    if (id == null || id.isNullNodeId()) {
      return null;
    }
    final UaNode state = variable.getAddressSpace().findNode(id);
    // An id not found in the address space is still shown, as the text of NodeId.toString().
    return state != null ? state.getDisplayName() : new LocalizedText(id.toString());
  }
}
