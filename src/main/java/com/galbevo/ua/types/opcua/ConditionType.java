/*
 * Extends the event interface with the state of a condition, using the same node getter, value
 * getter and setter triple for each child. Most children are plain properties, but the enabled
 * state is a two-state variable and quality, last severity and comment are condition variables, so
 * their node getters return those richer types. The four calls that act on the condition declare
 * MethodCallStatusException, ServiceException and StatusException.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;

/**
 * The OPC UA ConditionType (i=2782).
 */
public interface ConditionType extends BaseEventType {

  UaProperty getConditionClassIdNode();

  NodeId getConditionClassId();

  void setConditionClassId(NodeId value) throws StatusException;

  UaProperty getConditionClassNameNode();

  LocalizedText getConditionClassName();

  void setConditionClassName(LocalizedText value) throws StatusException;

  UaProperty getConditionNameNode();

  String getConditionName();

  void setConditionName(String value) throws StatusException;

  UaProperty getBranchIdNode();

  NodeId getBranchId();

  void setBranchId(NodeId value) throws StatusException;

  UaProperty getRetainNode();

  Boolean isRetain();

  void setRetain(Boolean value) throws StatusException;

  UaProperty getClientUserIdNode();

  String getClientUserId();

  void setClientUserId(String value) throws StatusException;

  /**
   * The node has children of its own; getEnabledState returns only its LocalizedText value, not
   * the Boolean id or transition time held under this node.
   */
  TwoStateVariableType getEnabledStateNode();

  LocalizedText getEnabledState();

  void setEnabledState(LocalizedText value) throws StatusException;

  ConditionVariableType getQualityNode();

  StatusCode getQuality();

  void setQuality(StatusCode value) throws StatusException;

  ConditionVariableType getLastSeverityNode();

  UnsignedShort getLastSeverity();

  void setLastSeverity(UnsignedShort value) throws StatusException;

  ConditionVariableType getCommentNode();

  LocalizedText getComment();

  void setComment(LocalizedText value) throws StatusException;

  void disable() throws MethodCallStatusException, ServiceException, StatusException;

  void enable() throws MethodCallStatusException, ServiceException, StatusException;

  /**
   * Takes the event id as raw bytes, the same type getEventId returns, together with the comment
   * text.
   */
  void addComment(byte[] eventId, LocalizedText comment) throws MethodCallStatusException, ServiceException, StatusException;

  void conditionRefresh(UnsignedInteger subscriptionId) throws MethodCallStatusException, ServiceException, StatusException;
}
