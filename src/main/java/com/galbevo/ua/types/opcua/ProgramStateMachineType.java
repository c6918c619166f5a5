/*
 * Describes a program state machine object: deletable and recycle-count properties, the current
 * state and last transition read as LocalizedText from their variables, a diagnostics variable and
 * a final result object. Five argument-free calls drive the program and report failure through the
 * three declared exceptions.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.core.ProgramDiagnosticDataType;

/**
 * The OPC UA ProgramStateMachineType (i=2391).
 */
public interface ProgramStateMachineType extends BaseObjectType {

  UaProperty getDeletableNode();

  Boolean isDeletable();

  void setDeletable(Boolean value) throws StatusException;

  UaProperty getRecycleCountNode();

  Integer getRecycleCount();

  void setRecycleCount(Integer value) throws StatusException;

  /**
   * The node is a FiniteStateVariableType, so its Id property holds a NodeId, while
   * getCurrentState returns only the LocalizedText value.
   */
  FiniteStateVariableType getCurrentStateNode();

  LocalizedText getCurrentState();

  void setCurrentState(LocalizedText value) throws StatusException;

  FiniteTransitionVariableType getLastTransitionNode();

  LocalizedText getLastTransition();

  void setLastTransition(LocalizedText value) throws StatusException;

  ProgramDiagnosticType getProgramDiagnosticsNode();

  ProgramDiagnosticDataType getProgramDiagnostics();

  void setProgramDiagnostics(ProgramDiagnosticDataType value) throws StatusException;

  /**
   * The final result data is exposed only as a node; no value getter or setter is declared for it.
   */
  BaseObjectType getFinalResultDataNode();

  void start() throws MethodCallStatusException, ServiceException, StatusException;

  void suspend() throws MethodCallStatusException, ServiceException, StatusException;

  void resume() throws MethodCallStatusException, ServiceException, StatusException;

  void halt() throws MethodCallStatusException, ServiceException, StatusException;

  void reset() throws MethodCallStatusException, ServiceException, StatusException;
}
