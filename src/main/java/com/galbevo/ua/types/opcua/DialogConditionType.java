/*
 * Extends the condition interface with a dialog: a prompt, an array of response options, Integer
 * response numbers for default, OK, cancel and last, a two-state dialog state, and a respond call.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.LocalizedText;

/**
 * The OPC UA DialogConditionType (i=2830).
 */
public interface DialogConditionType extends ConditionType {

  UaProperty getPromptNode();

  LocalizedText getPrompt();

  void setPrompt(LocalizedText value) throws StatusException;

  UaProperty getResponseOptionSetNode();

  LocalizedText[] getResponseOptionSet();

  void setResponseOptionSet(LocalizedText[] value) throws StatusException;

  UaProperty getDefaultResponseNode();

  Integer getDefaultResponse();

  void setDefaultResponse(Integer value) throws StatusException;

  UaProperty getOkResponseNode();

  Integer getOkResponse();

  void setOkResponse(Integer value) throws StatusException;

  UaProperty getCancelResponseNode();

  Integer getCancelResponse();

  void setCancelResponse(Integer value) throws StatusException;

  UaProperty getLastResponseNode();

  Integer getLastResponse();

  void setLastResponse(Integer value) throws StatusException;

  TwoStateVariableType getDialogStateNode();

  LocalizedText getDialogState();

  void setDialogState(LocalizedText value) throws StatusException;

  /**
   * The selected response is passed as a boxed Integer, the same type as the default, OK, cancel
   * and last response properties.
   */
  void respond(Integer selectedResponse) throws MethodCallStatusException, ServiceException, StatusException;
}
