package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.DialogConditionType;
import com.galbevo.ua.types.opcua.TwoStateVariableType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.transport.AsyncResult;

/**
 * A condition that asks for a response.
 * <p>
 * Prompt describes what response is needed, ResponseOptionSet lists the
 * options that can be chosen and DefaultResponse tells which option is the
 * default. The chosen response is sent with the Respond method.
 */
public abstract class DialogConditionTypeImplBase extends ConditionTypeImpl
		implements DialogConditionType {

	/**
	 * Only passes the identity through; the properties are looked up lazily by the getters.
	 */
	protected DialogConditionTypeImplBase(AddressSpace addressSpace,
			NodeId nodeId,
			QualifiedName browseName,
			LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}

	/**
	 * @return the Prompt node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public UaProperty getPromptNode() {
		// Prompt is read like the other properties: by standard-namespace browse name, null when
		// absent.
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Prompt"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the Prompt node value.
	 */
	@Override
	@Mandatory
	public LocalizedText getPrompt() {
		final UaProperty node = getPromptNode();
		return (node == null) ? null : (LocalizedText)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setPrompt(LocalizedText value) throws StatusException {
		final UaVariable node = getPromptNode();
		if (node == null)
			throw new RuntimeException("Setting Prompt failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the ResponseOptionSet node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public UaProperty getResponseOptionSetNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ResponseOptionSet"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the ResponseOptionSet node value.
	 */
	@Override
	@Mandatory
	public LocalizedText[] getResponseOptionSet() {
		final UaProperty node = getResponseOptionSetNode();
		// The value must decode as an array of LocalizedText; a single LocalizedText value makes
		// this cast throw.
		return (node == null) ? null : (LocalizedText[])node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setResponseOptionSet(LocalizedText[] value) throws StatusException {
		final UaVariable node = getResponseOptionSetNode();
		if (node == null)
			throw new RuntimeException("Setting ResponseOptionSet failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the DefaultResponse node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public UaProperty getDefaultResponseNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "DefaultResponse"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the DefaultResponse node value.
	 */
	@Override
	@Mandatory
	public Integer getDefaultResponse() {
		final UaProperty node = getDefaultResponseNode();
		// Holds an index into ResponseOptionSet; for example, a value of 1 selects the second
		// option.
		return (node == null) ? null : (Integer)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setDefaultResponse(Integer value) throws StatusException {
		final UaVariable node = getDefaultResponseNode();
		if (node == null)
			throw new RuntimeException("Setting DefaultResponse failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the OkResponse node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public UaProperty getOkResponseNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "OkResponse"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the OkResponse node value.
	 */
	@Override
	@Mandatory
	public Integer getOkResponse() {
		final UaProperty node = getOkResponseNode();
		// OkResponse is also an index into ResponseOptionSet, and may be null when absent.
		return (node == null) ? null : (Integer)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setOkResponse(Integer value) throws StatusException {
		final UaVariable node = getOkResponseNode();
		if (node == null)
			throw new RuntimeException("Setting OkResponse failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the CancelResponse node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public UaProperty getCancelResponseNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "CancelResponse"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the CancelResponse node value.
	 */
	@Override
	@Mandatory
	public Integer getCancelResponse() {
		final UaProperty node = getCancelResponseNode();
		// Same index convention as OkResponse.
		return (node == null) ? null : (Integer)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setCancelResponse(Integer value) throws StatusException {
		final UaVariable node = getCancelResponseNode();
		if (node == null)
			throw new RuntimeException("Setting CancelResponse failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the LastResponse node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public UaProperty getLastResponseNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "LastResponse"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the LastResponse node value.
	 */
	@Override
	@Mandatory
	public Integer getLastResponse() {
		final UaProperty node = getLastResponseNode();
		// The index of the response the last Respond call chose.
		return (node == null) ? null : (Integer)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setLastResponse(Integer value) throws StatusException {
		final UaVariable node = getLastResponseNode();
		if (node == null)
			throw new RuntimeException("Setting LastResponse failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the EnabledState node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public TwoStateVariableType getEnabledStateNode() {
		// Repeats the inherited EnabledState lookup with the same throwing behaviour when the
		// component is missing.
		return (TwoStateVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/", "EnabledState"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the EnabledState node value.
	 */
	@Override
	@Mandatory
	public LocalizedText getEnabledState() {
		final UaVariable node = getEnabledStateNode();
		if (node == null)
			throw new RuntimeException("Mandatory node EnabledState does not exist");
		return (LocalizedText)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setEnabledState(LocalizedText value) throws StatusException {
		final UaVariable node = getEnabledStateNode();
		if (node == null)
			throw new RuntimeException("Setting EnabledState failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the DialogState node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public TwoStateVariableType getDialogStateNode() {
		// DialogState is a component whose value is the dialog's state text.
		return (TwoStateVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/", "DialogState"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the DialogState node value.
	 */
	@Override
	@Mandatory
	public LocalizedText getDialogState() {
		final UaVariable node = getDialogStateNode();
		if (node == null)
			throw new RuntimeException("Mandatory node DialogState does not exist");
		// Throws rather than returning null when the node is missing.
		return (LocalizedText)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setDialogState(LocalizedText value) throws StatusException {
		final UaVariable node = getDialogStateNode();
		if (node == null)
			throw new RuntimeException("Setting DialogState failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	
	/**
	 * Returns the NodeId for the Respond Method.
	 * 
	 * @return the NodeId of the Respond method
	 */
	private NodeId getRespondMethodId() {
		return getComponentId(getQualifiedName("http://opcfoundation.org/UA/", "Respond"));			
	}

	/**
	 * Response from user.
	 * 
	 * @param selectedResponse
	 *            the index of the selected response in the
	 *            ResponseOptionSet Property.
	 * @throws MethodCallStatusException
	 *             if the Method call fails
	 * @throws ServiceException
	 *             If the service fails unexpectedly
	 */
	@Override
	public void respond(Integer selectedResponse) throws MethodCallStatusException, ServiceException {		
		// selectedResponse is a zero-based index into ResponseOptionSet; the server rejects
		// indexes it does not accept through MethodCallStatusException.
		Object[] inputArguments = new Object[] {selectedResponse};

		callMethod(getRespondMethodId(), inputArguments);

	}
	
	/**
	 * Response from user, sent asynchronously.
	 * 
	 * @param selectedResponse
	 *            the index of the selected response in the
	 *            ResponseOptionSet Property.
	 * @return the AsyncResult, which holds the output arguments of the
	 *         call.
	 */
	public AsyncResult<Object[]> respondAsync(Integer selectedResponse) {
		Object[] inputArguments = new Object[] {selectedResponse};
		// Same argument as respond, but errors surface only when the AsyncResult is read.
		return callAsync(getRespondMethodId(), inputArguments);
	}
}
