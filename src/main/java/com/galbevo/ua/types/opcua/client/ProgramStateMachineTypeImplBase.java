/*
 * Gives client code typed access to a remote OPC UA program state machine, on top of the finite
 * state machine base. It covers two properties (Deletable, RecycleCount), two mandatory state
 * components (CurrentState, LastTransition), two optional components (ProgramDiagnostics,
 * FinalResultData) and five no-argument control methods (Start, Suspend, Resume, Halt, Reset).
 * Properties and components are found by browse name in the standard namespace and unwrapped
 * through nested getValue calls. Methods are located by component NodeId and invoked either
 * blocking or asynchronously.
 */
package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.Optional;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.BaseObjectType;
import com.galbevo.ua.types.opcua.FiniteStateVariableType;
import com.galbevo.ua.types.opcua.FiniteTransitionVariableType;
import com.galbevo.ua.types.opcua.ProgramDiagnosticType;
import com.galbevo.ua.types.opcua.ProgramStateMachineType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.ProgramDiagnosticDataType;
import org.opcfoundation.ua.transport.AsyncResult;

public abstract class ProgramStateMachineTypeImplBase extends FiniteStateMachineTypeImpl implements ProgramStateMachineType {

	protected ProgramStateMachineTypeImplBase(AddressSpace nodeManager, NodeId nodeId,
			QualifiedName qualifiedName, LocalizedText localizedName) {
		super(nodeManager, nodeId, qualifiedName, localizedName);
	}

	@Override
	@Mandatory
	public UaProperty getDeletableNode() {
		return getProperty(this.getQualifiedName("http://opcfoundation.org/UA/", "Deletable"));
	}

	@Override
	@Mandatory
	public Boolean isDeletable() {
		final UaProperty f = getDeletableNode();
		if (f == null) {
			return null;
		}
		// Returns null when the Deletable property is absent, so callers must not unbox the result
		// unchecked.
		return (Boolean) f.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setDeletable(Boolean deletable) throws StatusException {
		final UaVariable f = getDeletableNode();
		if (f == null) {
			throw new java.lang.RuntimeException(
					"Setting Deletable failed, the Optional node does not exist");
		}
		f.setValue(deletable);
	}

	@Override
	@Mandatory
	public UaProperty getRecycleCountNode() {
		return getProperty(this.getQualifiedName("http://opcfoundation.org/UA/", "RecycleCount"));
	}

	@Override
	@Mandatory
	public Integer getRecycleCount() {
		final UaProperty f = getRecycleCountNode();
		if (f == null) {
			return null;
		}
		// RecycleCount is cast to Integer, so a server value of another numeric type throws
		// ClassCastException.
		return (Integer) f.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setRecycleCount(Integer recycleCount) throws StatusException {
		final UaVariable f = getRecycleCountNode();
		if (f == null) {
			throw new java.lang.RuntimeException(
					"Setting RecycleCount failed, the Optional node does not exist");
		}
		f.setValue(recycleCount);
	}

	@Override
	@Mandatory
	public FiniteStateVariableType getCurrentStateNode() {
		// The cast throws ClassCastException if a CurrentState component exists but is not a
		// FiniteStateVariableType.
		return (FiniteStateVariableType) getComponent(this.getQualifiedName("http://opcfoundation.org/UA/", "CurrentState"));
	}

	@Override
	@Mandatory
	public LocalizedText getCurrentState() {
		final UaVariable f = getCurrentStateNode();
		if (f == null) {
			// Unlike the property getters above, which return null, a missing CurrentState node is
			// an unchecked error here.
			throw new java.lang.RuntimeException(
					"Mandatory node CurrentState does not exist");
		}
		// The state is returned as its LocalizedText display value only, without any NodeId or
		// number of the state.
		return (LocalizedText) f.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setCurrentState(LocalizedText stateText) throws StatusException {
		final UaVariable f = getCurrentStateNode();
		if (f == null) {
			throw new java.lang.RuntimeException(
					"Setting CurrentState failed, the Optional node does not exist");
		}
		f.setValue(stateText);
	}

	@Override
	@Mandatory
	public FiniteTransitionVariableType getLastTransitionNode() {
		// The cast requires the LastTransition component to be a FiniteTransitionVariableType.
		return (FiniteTransitionVariableType) getComponent(this.getQualifiedName("http://opcfoundation.org/UA/", "LastTransition"));
	}

	@Override
	@Mandatory
	public LocalizedText getLastTransition() {
		final UaVariable f = getLastTransitionNode();
		if (f == null) {
			// As with CurrentState, the getter throws instead of returning null when the node is
			// missing.
			throw new java.lang.RuntimeException(
					"Mandatory node LastTransition does not exist");
		}
		return (LocalizedText) f.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setLastTransition(LocalizedText transitionText) throws StatusException {
		final UaVariable f = getLastTransitionNode();
		if (f == null) {
			throw new java.lang.RuntimeException(
					"Setting LastTransition failed, the Optional node does not exist");
		}
		f.setValue(transitionText);
	}

	@Override
	@Optional
	public ProgramDiagnosticType getProgramDiagnosticsNode() {
		// Optional component, so a null result is a normal outcome and getProgramDiagnostics
		// passes it on.
		return (ProgramDiagnosticType) getComponent(this.getQualifiedName("http://opcfoundation.org/UA/", "ProgramDiagnostics"));
	}

	@Override
	@Optional
	public ProgramDiagnosticDataType getProgramDiagnostics() {
		final UaVariable f = getProgramDiagnosticsNode();
		if (f == null) {
			return null;
		}
		// Casts the whole diagnostics structure as one ProgramDiagnosticDataType value.
		return (ProgramDiagnosticDataType) f.getValue().getValue().getValue();
	}

	@Override
	@Optional
	public void setProgramDiagnostics(ProgramDiagnosticDataType programDiagnostics)
			throws StatusException {
		final UaVariable f = getProgramDiagnosticsNode();
		if (f == null) {
			// Although reading a missing ProgramDiagnostics node yields null, writing to one
			// throws.
			throw new java.lang.RuntimeException(
					"Setting ProgramDiagnostics failed, the Optional node does not exist");
		}
		f.setValue(programDiagnostics);
	}

	@Override
	@Optional
	public BaseObjectType getFinalResultDataNode() {
		// Only the node is exposed, with no value getter, because FinalResultData is an object
		// rather than a variable.
		return (BaseObjectType) getComponent(this.getQualifiedName("http://opcfoundation.org/UA/", "FinalResultData"));
	}

	/**
	 * Resolved again on each call, like the other method ids in this class.
	 */
	private NodeId startMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "Start"));
	}

	@Override
	public void start() throws MethodCallStatusException, ServiceException {
		final Object[] _args = new Object[] {};
		// Any outputs from the server method are ignored, and call failures surface as
		// MethodCallStatusException or ServiceException.
		callMethod(startMethodId(), _args);
	}

	public AsyncResult<Object[]> startAsync() {
		final Object[] _args = new Object[] {};
		// The returned AsyncResult carries the output array, so callers must check it for
		// completion or failure themselves.
		return callAsync(startMethodId(), _args);
	}

	private NodeId suspendMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "Suspend"));
	}

	@Override
	public void suspend() throws MethodCallStatusException, ServiceException {
		final Object[] _args = new Object[] {};
		callMethod(suspendMethodId(), _args);
	}

	public AsyncResult<Object[]> suspendAsync() {
		final Object[] _args = new Object[] {};
		return callAsync(suspendMethodId(), _args);
	}

	private NodeId resumeMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "Resume"));
	}

	@Override
	public void resume() throws MethodCallStatusException, ServiceException {
		final Object[] _args = new Object[] {};
		callMethod(resumeMethodId(), _args);
	}

	public AsyncResult<Object[]> resumeAsync() {
		final Object[] _args = new Object[] {};
		return callAsync(resumeMethodId(), _args);
	}

	private NodeId haltMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "Halt"));
	}

	@Override
	public void halt() throws MethodCallStatusException, ServiceException {
		final Object[] _args = new Object[] {};
		callMethod(haltMethodId(), _args);
	}

	public AsyncResult<Object[]> haltAsync() {
		final Object[] _args = new Object[] {};
		return callAsync(haltMethodId(), _args);
	}

	private NodeId resetMethodId() {
		return getComponentId(this.getQualifiedName("http://opcfoundation.org/UA/", "Reset"));
	}

	@Override
	public void reset() throws MethodCallStatusException, ServiceException {
		final Object[] _args = new Object[] {};
		callMethod(resetMethodId(), _args);
	}

	public AsyncResult<Object[]> resetAsync() {
		final Object[] _args = new Object[] {};
		return callAsync(resetMethodId(), _args);
	}

}
