package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.CodegenModel;
import com.galbevo.ua.nodes.UaInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * The client classes of the standard OPC UA information model
 * (http://opcfoundation.org/UA/). UaClient registers them when it connects, so
 * that nodes of these types are created as instances of these classes.
 */
public class InformationModel {

	/**
	 * The classes, each registered for the type of its {@link com.galbevo.ua.TypeDefinitionId}.
	 */
	public static final CodegenModel MODEL;

	static {
		// A class missing from this list is not registered. Nodes of its type then are not created
		// as that class, even if it carries a TypeDefinitionId.
		final List<Class<? extends UaInstance>> classes = new ArrayList<Class<? extends UaInstance>>();
		classes.add(AcknowledgeableConditionTypeImpl.class);
		classes.add(AddressSpaceFileTypeImpl.class);
		classes.add(AuditChannelEventTypeImpl.class);
		classes.add(AuditOpenSecureChannelEventTypeImpl.class);
		classes.add(BaseDataVariableTypeImpl.class);
		classes.add(BaseEventTypeImpl.class);
		classes.add(BaseObjectTypeImpl.class);
		classes.add(ConditionTypeImpl.class);
		classes.add(DialogConditionTypeImpl.class);
		classes.add(FileTypeImpl.class);
		classes.add(FiniteStateMachineTypeImpl.class);
		classes.add(LockTypeImpl.class);
		classes.add(OperationLimitsTypeImpl.class);
		classes.add(ProgramStateMachineTypeImpl.class);
		classes.add(ServerConfigurationTypeImpl.class);
		classes.add(ServerTypeImpl.class);
		classes.add(SessionSecurityDiagnosticsTypeImpl.class);
		classes.add(ShelvedStateMachineTypeImpl.class);
		classes.add(TrustListTypeImpl.class);
		// MODEL is built once, when this class is loaded, and is final. This class does not keep
		// the local list after this point.
		MODEL = new CodegenModel(classes);
	}
}
