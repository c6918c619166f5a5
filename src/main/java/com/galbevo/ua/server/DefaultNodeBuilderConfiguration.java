/*
 * Registers the server's default node-building rules: which standard nodes are optional, and which
 * instantiation strategy applies to named children of standard event, condition, alarm,
 * state-machine and operation-limit types. Each rule is a sub-configuration added through
 * addSubConfiguration. Given search parameters, a rule finds a type from the hierarchy of instance
 * declarations. It returns its strategy only when that type inherits from the target type and a
 * browse path of the declaration ends in the expected name; otherwise it returns null. All rules
 * are set up once, in the constructor.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaObjectType;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariableType;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.Identifiers;

public final class DefaultNodeBuilderConfiguration
extends NodeBuilderConfiguration
implements UaNodeBuilderConfiguration {

	
	public DefaultNodeBuilderConfiguration() {
		// Optional type definitions
		addOptional(Identifiers.ExclusiveLimitAlarmType_LimitState_LastTransition);
		addOptional(Identifiers.ExclusiveLimitAlarmType_LimitState_LastTransition_TransitionTime);
		// EventType and Message children of any type derived from BaseEventType get the reflective
		// strategy, while the other BaseEventType fields just below get the plain one.
		addInstantiationStrategies(
				new ReflectiveInstancePropertyInstantiationStrategy(),
				Identifiers.BaseEventType,
				"EventType",
				"Message"
				);
		
		addInstantiationStrategies(
				new PlainInstancePropertyInstantiationStrategy(),
				Identifiers.BaseEventType,
				"EventId",
				"SourceName",
				"SourceNode", 
				"Severity",                    
				"Time",
				"ReceiveTime");
		addInstantiationStrategies(
				new PlainInstancePropertyInstantiationStrategy(),
				Identifiers.ConditionType,
				"BranchId",
				"ClientUserId",
				"ConditionClassId",
				"ConditionClassName",
				"ConditionName",
				"Retain");
		// Each TwoStateVariableInstantiationStrategy takes the true-state text, the false-state
		// text and a boolean flag; EnabledState is the only two-state variable in this constructor
		// registered with true.
		addInstantiationStrategies(
				new TwoStateVariableInstantiationStrategy(
						"Enabled",
						"Disabled",
						true), 
						Identifiers.ConditionType,
						"EnabledState");
		addInstantiationStrategies(
				DEFAULT_INSTANTIATION_STRATEGY,
				Identifiers.AcknowledgeableConditionType,
				"ConfirmedState",
				"Confirm"				
				);
		addInstantiationStrategies(
				new TwoStateVariableInstantiationStrategy(
						"Acknowledged",
						"Unacknowledged",
						false), 
						Identifiers.AcknowledgeableConditionType,
						"AckedState");
		addInstantiationStrategies(
				new TwoStateVariableInstantiationStrategy(
						"Confirmed",
						"Unconfirmed",
						false), 
						Identifiers.AcknowledgeableConditionType,
						"ConfirmedState");
		addInstantiationStrategies(
				new PlainInstancePropertyInstantiationStrategy(),
				Identifiers.AlarmConditionType,
				"InputNode",
				"MaxTimeShelved",
				"SuppressedOrShelved"
				);
		addInstantiationStrategies(
				DEFAULT_INSTANTIATION_STRATEGY,
				Identifiers.AlarmConditionType,
				"ShelvingState"
				);
		
		addInstantiationStrategies(
				new TwoStateVariableInstantiationStrategy(
						"Active",
						"Inactive",
						false), 
						Identifiers.AlarmConditionType,
						"ActiveState");
		addInstantiationStrategies(
				new TwoStateVariableInstantiationStrategy(
						"Suppressed",
						"Unsuppressed",
						false), 
						Identifiers.AlarmConditionType,
						"SuppressedState");
		addInstantiationStrategies(
				new PlainInstancePropertyInstantiationStrategy(),
				Identifiers.OffNormalAlarmType,
				"NormalState");
		addInstantiationStrategies(
				new PlainInstancePropertyInstantiationStrategy(),
				Identifiers.LimitAlarmType,
				"HighHighLimit",
				"HighLimit",
				"LowLimit",
				"LowLowLimit"
				);
		addInstantiationStrategies(
				new PlainInstancePropertyInstantiationStrategy(),
				Identifiers.LimitAlarmType,
				"SetpointNode"
				);
		// LastTransition names children of several types, so this rule is narrower than the
		// generic ones. It looks at the parent declaration instead of the current one and requires
		// the path to end in LimitState followed by LastTransition under an
		// ExclusiveLimitAlarmType.
		final NodeId typeId = Identifiers.ExclusiveLimitAlarmType;
		final String limitStateName = "LimitState";
		final String transitionName = "LastTransition";
		final InstantiationStrategy strategy = DEFAULT_INSTANTIATION_STRATEGY;
		UaNodeBuilderConfiguration subConfig = new UaNodeBuilderConfiguration() {

			@Override
			public InstantiationStrategy getInstantiationStrategy(
					InstantiationStrategySearchParameters parameters) {
				// The rule reads the second-to-last hierarchy entry, so a hierarchy with zero or
				// one entries cannot match and yields null.
				if (parameters.getHierarchy().length < 2)
					return null;
				InstanceDeclaration id = parameters.getHierarchy()[parameters.getHierarchy().length - 2];
				UaNode node = id.getNode();
				// An ObjectType or VariableType node is itself the type, and an instance
				// contributes its type definition. Any other node class gives null, which means no
				// match.
				UaType type = node instanceof UaObjectType || node instanceof UaVariableType ? (UaType)node : node instanceof UaInstance ? ((UaInstance)node).getTypeDefinition() : null;
						if (type != null && type.inheritsFrom(typeId)) {
							final QualifiedName limitStateQName = new QualifiedName(limitStateName);
							final QualifiedName transitionQName = new QualifiedName(transitionName);
							for (BrowsePath bp : parameters.getInstanceDeclaration().getBrowsePaths()) {
								// For example, a path ending in LimitState/LastTransition matches,
								// while one ending in ShelvingState/LastTransition fails the
								// second test.
								if (bp.getLast().equals(transitionQName) && bp.removeLast().getLast().equals(limitStateQName))
									return strategy;
							}						
						}
						return null;
			}
		};
		addSubConfiguration(subConfig);
		addOptional(Identifiers.ExclusiveLimitAlarmType_LimitState_LastTransition);
		// LastTransition of any type derived from StateMachineType gets the default strategy,
		// independent of the LimitState rule above.
		addInstantiationStrategies(
				DEFAULT_INSTANTIATION_STRATEGY,
				Identifiers.StateMachineType,
				"LastTransition"
				);
		addInstantiationStrategies(
				new TwoStateVariableInstantiationStrategy(
						"HighHigh active",
						"HighHigh inactive",
						false), 
						Identifiers.NonExclusiveLimitAlarmType,
						"HighHighState");
		addInstantiationStrategies(
				new TwoStateVariableInstantiationStrategy(
						"High active",
						"High inactive",
						false), 
						Identifiers.NonExclusiveLimitAlarmType,
						"HighState");		
		addInstantiationStrategies(
				new TwoStateVariableInstantiationStrategy(
						"Low active",
						"Low inactive",
						false), 
						Identifiers.NonExclusiveLimitAlarmType,
						"LowState");				
		addInstantiationStrategies(
				new TwoStateVariableInstantiationStrategy(
						"LowLow active",
						"LowLow inactive",
						false),
						Identifiers.NonExclusiveLimitAlarmType,
						"LowLowState");
		// OperationLimitsType itself is optional, and each listed limit under it is built with the
		// default strategy.
		addOptional(Identifiers.OperationLimitsType);
		addInstantiationStrategies(
				DEFAULT_INSTANTIATION_STRATEGY,
				Identifiers.OperationLimitsType,
				"MaxMonitoredItemsPerCall",
				"MaxNodesPerBrowse",
				"MaxNodesPerHistoryReadData",
				"MaxNodesPerHistoryReadEvents",
				"MaxNodesPerHistoryUpdateData",
				"MaxNodesPerHistoryUpdateEvents",
				"MaxNodesPerMethodCall",
				"MaxNodesPerNodeManagement",
				"MaxNodesPerRead", "MaxNodesPerRegisterNodes",
				"MaxNodesPerTranslateBrowsePathsToNodeIds",
				"MaxNodesPerWrite");
		addOptional(Identifiers.ServerType_ServerCapabilities_OperationLimits);
		addOptional(Identifiers.ServerCapabilitiesType_OperationLimits);
		addOptional(Identifiers.TwoStateVariableType_TrueState);
		addOptional(Identifiers.TwoStateVariableType_FalseState);
		
		// The Changes properties of the two model change event types use the reflective instance
		// property strategy.
		setReflectiveInstancePropertyStrategy(Identifiers.GeneralModelChangeEventType_Changes);
		setReflectiveInstancePropertyStrategy(Identifiers.SemanticChangeEventType_Changes);
	}

	private void addInstantiationStrategies(
			final InstantiationStrategy strategy, 
			final NodeId typeId, 
			String ... names) {
		// A null names array registers nothing. Each non-null name adds its own sub-configuration,
		// which captures the strategy, the type id and that one name.
		if (names != null)
			for (final String browseName : names)
				addSubConfiguration(new UaNodeBuilderConfiguration() {

					@Override
					public InstantiationStrategy getInstantiationStrategy(
							InstantiationStrategySearchParameters parameters) {
						// Unlike the LimitState rule, this one checks the last, innermost
						// hierarchy entry, so only an empty hierarchy returns null early.
						if (parameters.getHierarchy().length <= 0)
							return null;
						InstanceDeclaration id = parameters.getHierarchy()[parameters.getHierarchy().length - 1];
						UaNode node = id.getNode();
						UaType type = node instanceof UaObjectType || node instanceof UaVariableType ? (UaType)node : node instanceof UaInstance ? ((UaInstance)node).getTypeDefinition() : null;
								if (type != null && type.inheritsFrom(typeId)) {
									// Check the last part of the name
									final QualifiedName qualifiedName = new QualifiedName(browseName);
									for (BrowsePath bp : parameters.getInstanceDeclaration().getBrowsePaths()) {
										// Only the final browse-path element is compared, so the
										// name matches at any depth; for example, Severity matches
										// both a path Severity and a path X/Severity.
										if (bp.getLast().equals(qualifiedName))
											return strategy;
									}								
								}
								return null;
					}
				});
	}

}
