package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.types.opcua.ProgramStateMachineType;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.ProgramDiagnosticDataType;

/**
 * Base implementation for server nodes of ProgramStateMachineType.
 *
 * The class provides GET and SET methods for ProgramStateMachineType
 * components declared in OPC UA Namespace.
 */
public abstract class ProgramStateMachineTypeNodeBase extends FiniteStateMachineTypeNode implements ProgramStateMachineType {

	protected ProgramStateMachineTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		super.afterCreate();
		// Each child node is passed through callAfterCreateIfExists, so optional children that
		// were not built are skipped.
		callAfterCreateIfExists(getCurrentStateNode());
		callAfterCreateIfExists(getLastTransitionNode());
		callAfterCreateIfExists(getProgramDiagnosticsNode());
		callAfterCreateIfExists(getFinalResultDataNode());
	}

	/**
	 * Component: Deletable
	 */
	@Override
	@Mandatory
	public UaProperty getDeletableNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Deletable"));
	}

	@Override
	@Mandatory
	public Boolean isDeletable() {
		UaVariable n = getDeletableNode();
		// The Mandatory getters throw on a missing node, but CurrentState and LastTransition
		// return null instead.
		if (n == null) {
			throw new RuntimeException("Mandatory node Deletable does not exist");
		}
		// The cast fails with a ClassCastException if the stored value is not a Boolean, and an
		// unset value yields null.
		return (Boolean) n.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setDeletable(Boolean value) {
		UaVariable n = getDeletableNode();
		if (n == null) {
			throw new RuntimeException("Setting Deletable failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting Deletable failed unexpectedly", e);
		}
	}

	/**
	 * Component: RecycleCount
	 */
	@Override
	@Mandatory
	public UaProperty getRecycleCountNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "RecycleCount"));
	}

	@Override
	@Mandatory
	public Integer getRecycleCount() {
		UaVariable n = getRecycleCountNode();
		if (n == null) {
			throw new RuntimeException("Mandatory node RecycleCount does not exist");
		}
		// The RecycleCount value must be stored as an Integer, or the cast fails.
		return (Integer) n.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setRecycleCount(Integer value) {
		UaVariable n = getRecycleCountNode();
		if (n == null) {
			throw new RuntimeException("Setting RecycleCount failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting RecycleCount failed unexpectedly", e);
		}
	}

	/**
	 * Component: CurrentState
	 * <p>
	 * The current state of the state machine.
	 */
	@Override
	@Mandatory
	public FiniteStateVariableTypeNode getCurrentStateNode() {
		return (FiniteStateVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CurrentState"));
	}

	@Override
	@Mandatory
	public LocalizedText getCurrentState() {
		// A missing CurrentState component returns null here, even though this getter is marked
		// Mandatory.
		FiniteStateVariableTypeNode n = (FiniteStateVariableTypeNode) getCurrentStateNode();
		if (n == null) {
			return null;
		}
		return (LocalizedText) n.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setCurrentState(LocalizedText value) {
		FiniteStateVariableTypeNode n = (FiniteStateVariableTypeNode) getCurrentStateNode();
		if (n == null) {
			throw new RuntimeException("Setting CurrentState failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting CurrentState failed unexpectedly", e);
		}
	}

	/**
	 * Component: LastTransition
	 * <p>
	 * The last transition of the state machine.
	 */
	@Override
	@Mandatory
	public FiniteTransitionVariableTypeNode getLastTransitionNode() {
		return (FiniteTransitionVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "LastTransition"));
	}

	@Override
	@Mandatory
	public LocalizedText getLastTransition() {
		// A missing LastTransition component returns null, the same way as CurrentState.
		FiniteTransitionVariableTypeNode n = (FiniteTransitionVariableTypeNode) getLastTransitionNode();
		if (n == null) {
			return null;
		}
		return (LocalizedText) n.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setLastTransition(LocalizedText value) {
		FiniteTransitionVariableTypeNode n = (FiniteTransitionVariableTypeNode) getLastTransitionNode();
		if (n == null) {
			throw new RuntimeException("Setting LastTransition failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting LastTransition failed unexpectedly", e);
		}
	}

	/**
	 * Component: ProgramDiagnostics
	 * <p>
	 * The diagnostic information about this object.
	 */
	@Override
	@Optional
	public ProgramDiagnosticTypeNode getProgramDiagnosticsNode() {
		return (ProgramDiagnosticTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ProgramDiagnostics"));
	}

	@Override
	@Optional
	public ProgramDiagnosticDataType getProgramDiagnostics() {
		// ProgramDiagnostics is optional, so null is returned when the component was not built.
		UaVariable n = getProgramDiagnosticsNode();
		if (n == null) {
			return null;
		}
		return (ProgramDiagnosticDataType) n.getValue().getValue().getValue();
	}

	@Override
	@Optional
	public void setProgramDiagnostics(ProgramDiagnosticDataType value) {
		UaVariable n = getProgramDiagnosticsNode();
		if (n == null) {
			throw new RuntimeException("Setting ProgramDiagnostics failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		}
		try {
			n.setValue(value);
		} catch (StatusException e) {
			throw new RuntimeException("Setting ProgramDiagnostics failed unexpectedly", e);
		}
	}

	/**
	 * Component: FinalResultData
	 * <p>
	 * Summary data from an execution of a Program.
	 */
	@Override
	@Optional
	public BaseObjectTypeNode getFinalResultDataNode() {
		return (BaseObjectTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "FinalResultData"));
	}

	/**
	 * Adds handling for the methods Start, Suspend, Resume, Halt and Reset.
	 * Calls to other methods are passed to the super implementation.
	 */
	@Override
	public Variant[] callMethod(ServiceContext context, NodeId methodId, Variant[] arguments, StatusCode[] outError, DiagnosticInfo[] outDiagnosticInfos) throws StatusException {
		// Method Start
		UaNode startMethod = this.getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Start"));
		// The method components are resolved by browse name on every call. The first one whose
		// NodeId matches handles the call and returns no outputs, and the input arguments are not
		// passed on.
		if (startMethod != null && startMethod.getNodeId().equals(methodId)) {
			onStart(context);
			return null;
		}
		// Method Suspend
		UaNode suspendMethod = this.getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Suspend"));
		if (suspendMethod != null && suspendMethod.getNodeId().equals(methodId)) {
			onSuspend(context);
			return null;
		}
		// Method Resume
		UaNode resumeMethod = this.getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Resume"));
		if (resumeMethod != null && resumeMethod.getNodeId().equals(methodId)) {
			onResume(context);
			return null;
		}
		// Method Halt
		UaNode haltMethod = this.getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Halt"));
		if (haltMethod != null && haltMethod.getNodeId().equals(methodId)) {
			onHalt(context);
			return null;
		}
		// Method Reset
		UaNode resetMethod = this.getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Reset"));
		if (resetMethod != null && resetMethod.getNodeId().equals(methodId)) {
			onReset(context);
			return null;
		}
		// Method ids that do not match any program method are forwarded to
		// FiniteStateMachineTypeNode.
		return super.callMethod(context, methodId, arguments, outError, outDiagnosticInfos);
	}

	/**
	 * Method <code>Start</code>, called with the internal operation context.
	 * 
	 * @throws StatusException
	 *             If the start cannot be done.
	 */
	@Override
	public void start() throws StatusException {
		// This starts the program with the internal context. Any StatusException from onStart
		// propagates unchanged.
		onStart(ServiceContext.INTERNAL_OPERATION_CONTEXT);
	}

	/**
	 * Invoked when method <code>Start</code> is called.
	 * 
	 * @param context
	 *            The current invocation context.
	 * @throws StatusException
	 *             If the start cannot be done.
	 */
	protected abstract void onStart(ServiceContext context) throws StatusException;

	/**
	 * Method <code>Suspend</code>, called with the internal operation context.
	 * 
	 * @throws StatusException
	 *             If the suspend cannot be done.
	 */
	@Override
	public void suspend() throws StatusException {
		onSuspend(ServiceContext.INTERNAL_OPERATION_CONTEXT);
	}

	/**
	 * Invoked when method <code>Suspend</code> is called.
	 * 
	 * @param context
	 *            The current invocation context.
	 * @throws StatusException
	 *             If the suspend cannot be done.
	 */
	protected abstract void onSuspend(ServiceContext context) throws StatusException;

	/**
	 * Method <code>Resume</code>, called with the internal operation context.
	 * 
	 * @throws StatusException
	 *             If the resume cannot be done.
	 */
	@Override
	public void resume() throws StatusException {
		onResume(ServiceContext.INTERNAL_OPERATION_CONTEXT);
	}

	/**
	 * Invoked when method <code>Resume</code> is called.
	 * 
	 * @param context
	 *            The current invocation context.
	 * @throws StatusException
	 *             If the resume cannot be done.
	 */
	protected abstract void onResume(ServiceContext context) throws StatusException;

	/**
	 * Method <code>Halt</code>, called with the internal operation context.
	 * 
	 * @throws StatusException
	 *             If the halt cannot be done.
	 */
	@Override
	public void halt() throws StatusException {
		onHalt(ServiceContext.INTERNAL_OPERATION_CONTEXT);
	}

	/**
	 * Invoked when method <code>Halt</code> is called.
	 * 
	 * @param context
	 *            The current invocation context.
	 * @throws StatusException
	 *             If the halt cannot be done.
	 */
	protected abstract void onHalt(ServiceContext context) throws StatusException;

	/**
	 * Method <code>Reset</code>, called with the internal operation context.
	 * 
	 * @throws StatusException
	 *             If the reset cannot be done.
	 */
	@Override
	public void reset() throws StatusException {
		onReset(ServiceContext.INTERNAL_OPERATION_CONTEXT);
	}

	/**
	 * Invoked when method <code>Reset</code> is called.
	 * 
	 * @param context
	 *            The current invocation context.
	 * @throws StatusException
	 *             If the reset cannot be done.
	 */
	protected abstract void onReset(ServiceContext context) throws StatusException;
}
