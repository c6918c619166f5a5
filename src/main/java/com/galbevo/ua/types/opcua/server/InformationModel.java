/*
 * Binds the standard OPC UA namespace to its node classes through one constant model. The list
 * holds forty classes in alphabetical order. It names concrete classes such as
 * ExclusiveLimitStateMachineTypeNode and GeneralModelChangeEventTypeNode, not their abstract base
 * classes.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.CodegenModel;
import com.galbevo.ua.nodes.UaInstance;

import java.util.Arrays;
import java.util.Collections;

/**
 * The server classes of the OPC UA standard information model (namespace
 * http://opcfoundation.org/UA/): every class bound to a type with {@link com.galbevo.ua.TypeDefinitionId}.
 * The server registers {@link #MODEL}, so that its node factory creates the nodes of these types
 * with these classes.
 */
public class InformationModel {

  /**
   * The explicit type witness makes Arrays.asList produce a List of Class<? extends UaInstance>
   * rather than a narrower inferred type. The unmodifiable wrapper makes any add or remove on the
   * list throw UnsupportedOperationException. A new node class for this namespace has to be added
   * here to become part of the model.
   */
  public static final CodegenModel MODEL = new CodegenModel(
      Collections.unmodifiableList(Arrays.<Class<? extends UaInstance>> asList(
          AcknowledgeableConditionTypeNode.class,
          AlarmConditionTypeNode.class,
          AuditChannelEventTypeNode.class,
          BaseDataVariableTypeNode.class,
          BaseEventTypeNode.class,
          BaseObjectTypeNode.class,
          BaseVariableTypeNode.class,
          BuildInfoTypeNode.class,
          ConditionTypeNode.class,
          ConditionVariableTypeNode.class,
          EventQueueOverflowEventTypeNode.class,
          ExclusiveLimitStateMachineTypeNode.class,
          FileTypeNode.class,
          FiniteStateMachineTypeNode.class,
          FiniteStateVariableTypeNode.class,
          FiniteTransitionVariableTypeNode.class,
          FolderTypeNode.class,
          GeneralModelChangeEventTypeNode.class,
          NamespacesTypeNode.class,
          OperationLimitsTypeNode.class,
          ProgramDiagnosticTypeNode.class,
          RefreshEndEventTypeNode.class,
          RefreshStartEventTypeNode.class,
          SemanticChangeEventTypeNode.class,
          ServerCapabilitiesTypeNode.class,
          ServerDiagnosticsSummaryTypeNode.class,
          ServerDiagnosticsTypeNode.class,
          ServerRedundancyTypeNode.class,
          ServerStatusTypeNode.class,
          ServerTypeNode.class,
          SessionDiagnosticsObjectTypeNode.class,
          SessionDiagnosticsVariableTypeNode.class,
          SessionSecurityDiagnosticsTypeNode.class,
          SessionsDiagnosticsSummaryTypeNode.class,
          ShelvedStateMachineTypeNode.class,
          SubscriptionDiagnosticsArrayTypeNode.class,
          SubscriptionDiagnosticsTypeNode.class,
          TrustListTypeNode.class,
          TwoStateVariableTypeNode.class,
          VendorServerInfoTypeNode.class)));

  /**
   * Private and empty, so the class only holds MODEL and cannot be instantiated.
   */
  private InformationModel() {
  }
}
