package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.AcknowledgeableConditionType;
import com.galbevo.ua.types.opcua.TwoStateVariableType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.transport.AsyncResult;

/**
 * Client-side base for AcknowledgeableCondition instances; component and method lookups go by
 * browse names in the standard UA namespace, resolved to a local namespace index on each call.
 */
public abstract class AcknowledgeableConditionTypeImplBase extends ConditionTypeImpl implements AcknowledgeableConditionType {

  protected AcknowledgeableConditionTypeImplBase(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
    super(addressSpace, nodeId, browseName, displayName);
  }
  
  /**
   * Get node EnabledState (type-safe form).
   * @return The node or null if it does not exist
   */
  @Mandatory
  @Override
  public TwoStateVariableType getEnabledStateNode() {
    // The cast assumes the component is a TwoStateVariableType; a node of another class would
    // throw ClassCastException here rather than return null.
    return (TwoStateVariableType) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "EnabledState"));
  }
    
  /**
   * Get value of EnabledState node. If the node is missing, throws RuntimeException.
   * @return The component variable value
   */
  @Mandatory
  @Override
  public LocalizedText getEnabledState() {
    final UaVariable variableNode = getEnabledStateNode();
    if (variableNode == null) {
      throw new RuntimeException("Mandatory node EnabledState does not exist");
    }
      
    // Unwraps node value, then DataValue, then Variant; the cast assumes the server stores a
    // LocalizedText, so another type throws ClassCastException.
    return (LocalizedText) variableNode.getValue().getValue().getValue();
  }
    
  /**
   * Set value of EnabledState node. If the node is missing, throws RuntimeException, and StatusException otherwise.
   * @throws StatusException 
   */
  @Mandatory
  @Override
  public void setEnabledState(LocalizedText value) throws StatusException {
    // A missing node is treated as a programming error and raised unchecked, unlike a failed
    // write, which surfaces as StatusException from setValue.
    final UaVariable variableNode = getEnabledStateNode();
    
    if (variableNode == null) {
      throw new RuntimeException("Setting EnabledState failed, the Optional node does not exist");
    }
    variableNode.setValue(value);
  }
    
  /**
   * Get node AckedState (type-safe form).
   * @return The node or null if it does not exist
   */
  @Mandatory
  @Override
  public TwoStateVariableType getAckedStateNode() {
    return (TwoStateVariableType) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "AckedState"));
  }
    
  /**
   * Get value of AckedState node. If the node is missing, throws RuntimeException.
   * @return The component variable value
   */
  @Mandatory
  @Override
  public LocalizedText getAckedState() {
    final UaVariable variableNode = getAckedStateNode();
    if (variableNode == null) {
      throw new RuntimeException("Mandatory node AckedState does not exist");
    }
      
    return (LocalizedText) variableNode.getValue().getValue().getValue();
  }
    
  /**
   * Set value of AckedState node. If the node is missing, throws RuntimeException, and StatusException otherwise.
   * @throws StatusException 
   */
  @Mandatory
  @Override
  public void setAckedState(LocalizedText value) throws StatusException {
    final UaVariable variableNode = getAckedStateNode();
    
    if (variableNode == null) {
      throw new RuntimeException("Setting AckedState failed, the Optional node does not exist");
    }
    variableNode.setValue(value);
  }
    
  /**
   * Get node ConfirmedState (type-safe form).
   * @return The node or null if it does not exist
   */
  @Optional
  @Override
  public TwoStateVariableType getConfirmedStateNode() {
    // ConfirmedState is optional in the type, so callers must expect null here on servers that do
    // not expose it.
    return (TwoStateVariableType) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ConfirmedState"));
  }
    
  /**
   * Get value of ConfirmedState node. If the node is missing, null is returned.
   * @return The component variable value or null if the node is missing
   */
  @Optional
  @Override
  public LocalizedText getConfirmedState() {
    // Unlike the mandatory getters, a missing optional node yields null instead of an exception.
    final UaVariable variableNode = getConfirmedStateNode();
    if (variableNode == null) {
      return null;
    }
      
    return (LocalizedText) variableNode.getValue().getValue().getValue();
  }
    
  /**
   * Set value of ConfirmedState node. If the node is missing, throws RuntimeException, and StatusException otherwise.
   * @throws StatusException 
   */
  @Optional
  @Override
  public void setConfirmedState(LocalizedText value) throws StatusException {
    // Even for this optional node, setting a value that is missing throws rather than being
    // ignored.
    final UaVariable variableNode = getConfirmedStateNode();
    
    if (variableNode == null) {
      throw new RuntimeException("Setting ConfirmedState failed, the Optional node does not exist");
    }
    variableNode.setValue(value);
  }
  

  /**
   * Get the id for BrowseName {http://opcfoundation.org/UA/}Acknowledge
   * @return id of the component node
   * @throws IllegalArgumentException if the component node is not found
   */
  private NodeId getAcknowledgeMethodId() {
    // The method id is looked up on every call, so a missing Acknowledge method fails with
    // IllegalArgumentException only when invoked.
    return getComponentId(getQualifiedName("http://opcfoundation.org/UA/", "Acknowledge"));
  }

  /**
   * @param EventId identifier of the event notification
   * @param Comment comment for the Acknowledge operation
   */
  @Override
  public void acknowledge(byte[] EventId, LocalizedText Comment) throws MethodCallStatusException, ServiceException {
    // Argument order must match the method's input arguments: EventId first, then Comment.
    Object[] inputs = new Object[] {
      EventId, Comment    };
    callMethod(getAcknowledgeMethodId(), inputs);
  }
  
  /**
   * Asynchronous version of the method acknowledge.
   * @see #acknowledge(byte[], LocalizedText)
   */
	public AsyncResult<Object[]> acknowledgeAsync(byte[] EventId, LocalizedText Comment) {
    Object[] inputs = new Object[] {
      EventId, Comment    };
		// Resolving the method id happens synchronously, so a missing method throws before any
		// AsyncResult is returned.
		return callAsync(getAcknowledgeMethodId(), inputs);
	}

  /**
   * Get the id for BrowseName {http://opcfoundation.org/UA/}Confirm
   * @return id of the component node
   * @throws IllegalArgumentException if the component node is not found
   */
  private NodeId getConfirmMethodId() {
    return getComponentId(getQualifiedName("http://opcfoundation.org/UA/", "Confirm"));
  }

  /**
   * @param EventId identifier of the event notification
   * @param Comment comment for the Confirm operation
   */
  @Override
  public void confirm(byte[] EventId, LocalizedText Comment) throws MethodCallStatusException, ServiceException {
    // Same argument order as Acknowledge: EventId, then Comment.
    Object[] inputs = new Object[] {
      EventId, Comment    };
    callMethod(getConfirmMethodId(), inputs);
  }
  
  /**
   * Asynchronous version of the method confirm.
   * @see #confirm(byte[], LocalizedText)
   */
	public AsyncResult<Object[]> confirmAsync(byte[] EventId, LocalizedText Comment) {
    Object[] inputs = new Object[] {
      EventId, Comment    };
		return callAsync(getConfirmMethodId(), inputs);
	}
}
