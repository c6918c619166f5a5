/*
 * Declares the acknowledgeable condition type: its AckedState and ConfirmedState two-state
 * variables, each available as a node or as its LocalizedText value and settable, plus acknowledge
 * and confirm calls that take an event id and a comment.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;

import org.opcfoundation.ua.builtintypes.LocalizedText;

/**
 * The OPC UA AcknowledgeableConditionType (i=2881).
 */
public interface AcknowledgeableConditionType extends ConditionType {

  TwoStateVariableType getAckedStateNode();

  LocalizedText getAckedState();

  void setAckedState(LocalizedText value) throws StatusException;

  TwoStateVariableType getConfirmedStateNode();

  LocalizedText getConfirmedState();

  void setConfirmedState(LocalizedText value) throws StatusException;

  void acknowledge(byte[] eventId, LocalizedText comment) throws MethodCallStatusException, ServiceException, StatusException;

  void confirm(byte[] eventId, LocalizedText comment) throws MethodCallStatusException, ServiceException, StatusException;
}
