/*
 * Server-side base node for a dialog condition, giving typed getters and setters over its child
 * properties Prompt, ResponseOptionSet, DefaultResponse, OkResponse, CancelResponse and
 * LastResponse, and over its EnabledState and DialogState components. Each child is found by
 * browse name in the standard OPC UA namespace on every call, so nothing is cached. Getters unwrap
 * the child's current value down to the raw object and cast it to the expected Java type. Setters
 * pass the value to the child and rethrow any StatusException as a RuntimeException. A client call
 * to the Respond method and the internal respond entry point both go to the abstract onRespond, so
 * a subclass handles a response in one place.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.types.opcua.DialogConditionType;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * <p>
 * DialogConditionTypeNodeBase class.
 * </p>
 */
public abstract class DialogConditionTypeNodeBase extends ConditionTypeNode implements DialogConditionType {
  /**
   * <p>
   * Constructor for DialogConditionTypeNodeBase.
   * </p>
   * 
   * @param nodeManager
   *          a {@link com.galbevo.ua.server.NodeManagerUaNode} object.
   * @param nodeId
   *          a {@link org.opcfoundation.ua.builtintypes.NodeId} object.
   * @param browseName
   *          a {@link org.opcfoundation.ua.builtintypes.QualifiedName} object.
   * @param displayName
   *          a {@link org.opcfoundation.ua.builtintypes.LocalizedText} object.
   */
  protected DialogConditionTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
    // All children are resolved later by name lookup, so the constructor only passes identity and
    // the node manager up the chain.
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * <p>
   * afterCreate.
   * </p>
   */
  @Override
  public void afterCreate() {
    // The parent's post-creation steps run first, so the inherited condition children are set up
    // before the two dialog state components.
    super.afterCreate();
    // getEnabledStateNode returns whatever component lookup yields, which may be null, so the
    // IfExists helper is used rather than a direct afterCreate call.
    callAfterCreateIfExists(getEnabledStateNode());
    callAfterCreateIfExists(getDialogStateNode());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Mandatory
  public UaProperty getPromptNode() {
    // Returns null when no property with this browse name exists; each accessor below checks for
    // that case.
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Prompt"));
  }

  /**
   * <p>
   * getPrompt.
   * </p>
   * 
   * @return a {@link org.opcfoundation.ua.builtintypes.LocalizedText} object.
   */
  @Override
  @Mandatory
  public LocalizedText getPrompt() {
    final UaProperty node = getPromptNode();
    if (node == null) {
      // A missing Prompt makes the getter throw, whereas the EnabledState and DialogState getters
      // return null in the same case.
      throw new RuntimeException("Mandatory node Prompt does not exist");
    }
    // The cast assumes the property holds a LocalizedText. A value of any other type stored there
    // fails here with a ClassCastException.
    return (LocalizedText) node.getValue().getValue().getValue();
  }

  /**
   * <p>
   * setPrompt.
   * </p>
   * 
   * @param prompt
   *          a {@link org.opcfoundation.ua.builtintypes.LocalizedText} object.
   */
  @Override
  @Mandatory
  public void setPrompt(LocalizedText prompt) {
    final UaProperty node = getPromptNode();
    if (node == null) {
      // The setter refuses to create the property on demand; it must already exist on the node.
      throw new RuntimeException("Setting Prompt failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      // setValue can report a StatusException, for example when the value is rejected. It is
      // wrapped so callers of this unchecked setter only see a RuntimeException with the original
      // as its cause.
      node.setValue(prompt);
    } catch (final StatusException e) {
      throw new RuntimeException("Setting Prompt failed unexpectedly", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Mandatory
  public UaProperty getResponseOptionSetNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ResponseOptionSet"));
  }

  /**
   * <p>
   * getResponseOptionSet.
   * </p>
   * 
   * @return an array of {@link org.opcfoundation.ua.builtintypes.LocalizedText} objects.
   */
  @Override
  @Mandatory
  public LocalizedText[] getResponseOptionSet() {
    final UaProperty node = getResponseOptionSetNode();
    if (node == null) {
      throw new RuntimeException("Mandatory node ResponseOptionSet does not exist");
    }
    // The property must hold a LocalizedText array; a single LocalizedText stored here would fail
    // the cast.
    return (LocalizedText[]) node.getValue().getValue().getValue();
  }

  /**
   * <p>
   * setResponseOptionSet.
   * </p>
   * 
   * @param responseOptionSet
   *          an array of {@link org.opcfoundation.ua.builtintypes.LocalizedText} objects.
   */
  @Override
  @Mandatory
  public void setResponseOptionSet(LocalizedText[] responseOptionSet) {
    final UaProperty node = getResponseOptionSetNode();
    if (node == null) {
      throw new RuntimeException("Setting ResponseOptionSet failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      // The array is passed through as given, so an empty array is stored as an empty option set.
      node.setValue(responseOptionSet);
    } catch (final StatusException e) {
      throw new RuntimeException("Setting ResponseOptionSet failed unexpectedly", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Mandatory
  public UaProperty getDefaultResponseNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "DefaultResponse"));
  }

  /**
   * <p>
   * getDefaultResponse.
   * </p>
   * 
   * @return a {@link java.lang.Integer} object.
   */
  @Override
  @Mandatory
  public Integer getDefaultResponse() {
    final UaProperty node = getDefaultResponseNode();
    if (node == null) {
      throw new RuntimeException("Mandatory node DefaultResponse does not exist");
    }
    // Under OPC UA this Integer indexes ResponseOptionSet; with options {Yes, No}, a value of 1
    // selects No.
    return (Integer) node.getValue().getValue().getValue();
  }

  /**
   * <p>
   * setDefaultResponse.
   * </p>
   * 
   * @param defaultResponse
   *          a {@link java.lang.Integer} object.
   */
  @Override
  @Mandatory
  public void setDefaultResponse(Integer defaultResponse) {
    final UaProperty node = getDefaultResponseNode();
    if (node == null) {
      throw new RuntimeException("Setting DefaultResponse failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      // A null Integer is handed straight to setValue; no range check against the option set is
      // made here.
      node.setValue(defaultResponse);
    } catch (final StatusException e) {
      throw new RuntimeException("Setting DefaultResponse failed unexpectedly", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Mandatory
  public UaProperty getOkResponseNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "OkResponse"));
  }

  /**
   * <p>
   * getOkResponse.
   * </p>
   * 
   * @return a {@link java.lang.Integer} object.
   */
  @Override
  @Mandatory
  public Integer getOkResponse() {
    final UaProperty node = getOkResponseNode();
    if (node == null) {
      throw new RuntimeException("Mandatory node OkResponse does not exist");
    }
    // Like DefaultResponse, this is read as an Integer index into the response options.
    return (Integer) node.getValue().getValue().getValue();
  }

  /**
   * <p>
   * setOkResponse.
   * </p>
   * 
   * @param okResponse
   *          a {@link java.lang.Integer} object.
   */
  @Override
  @Mandatory
  public void setOkResponse(Integer okResponse) {
    final UaProperty node = getOkResponseNode();
    if (node == null) {
      throw new RuntimeException("Setting OkResponse failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      node.setValue(okResponse);
    } catch (final StatusException e) {
      throw new RuntimeException("Setting OkResponse failed unexpectedly", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Mandatory
  public UaProperty getCancelResponseNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "CancelResponse"));
  }

  /**
   * <p>
   * getCancelResponse.
   * </p>
   * 
   * @return a {@link java.lang.Integer} object.
   */
  @Override
  @Mandatory
  public Integer getCancelResponse() {
    final UaProperty node = getCancelResponseNode();
    if (node == null) {
      throw new RuntimeException("Mandatory node CancelResponse does not exist");
    }
    // Same lookup-and-cast path as the other Integer responses; only the browse name differs.
    return (Integer) node.getValue().getValue().getValue();
  }

  /**
   * <p>
   * setCancelResponse.
   * </p>
   * 
   * @param cancelResponse
   *          a {@link java.lang.Integer} object.
   */
  @Override
  @Mandatory
  public void setCancelResponse(Integer cancelResponse) {
    final UaProperty node = getCancelResponseNode();
    if (node == null) {
      throw new RuntimeException("Setting CancelResponse failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      node.setValue(cancelResponse);
    } catch (final StatusException e) {
      throw new RuntimeException("Setting CancelResponse failed unexpectedly", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Mandatory
  public UaProperty getLastResponseNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "LastResponse"));
  }

  /**
   * <p>
   * getLastResponse.
   * </p>
   * 
   * @return a {@link java.lang.Integer} object.
   */
  @Override
  @Mandatory
  public Integer getLastResponse() {
    final UaProperty node = getLastResponseNode();
    if (node == null) {
      throw new RuntimeException("Mandatory node LastResponse does not exist");
    }
    // This reads whatever was last stored through setLastResponse or by other code; onRespond is
    // not required to update it.
    return (Integer) node.getValue().getValue().getValue();
  }

  /**
   * <p>
   * setLastResponse.
   * </p>
   * 
   * @param lastResponse
   *          a {@link java.lang.Integer} object.
   */
  @Override
  @Mandatory
  public void setLastResponse(Integer lastResponse) {
    final UaProperty node = getLastResponseNode();
    if (node == null) {
      throw new RuntimeException("Setting LastResponse failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      // The value is not checked against ResponseOptionSet before it is written.
      node.setValue(lastResponse);
    } catch (final StatusException e) {
      throw new RuntimeException("Setting LastResponse failed unexpectedly", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Mandatory
  public TwoStateVariableTypeNode getEnabledStateNode() {
    // The component is cast to TwoStateVariableTypeNode. A component of another class under this
    // browse name causes a ClassCastException, and a missing one gives null.
    return (TwoStateVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "EnabledState"));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Mandatory
  public LocalizedText getEnabledState() {
    final UaVariable node = getEnabledStateNode();
    if (node == null) {
      // A missing state component yields null here instead of an exception, unlike the property
      // getters above.
      return null;
    }
    // This returns the state variable's own value, its display text, not the Id of the two-state
    // variable.
    return (LocalizedText) node.getValue().getValue().getValue();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Mandatory
  public void setEnabledState(LocalizedText enabledState) {
    final UaVariable node = getEnabledStateNode();
    if (node == null) {
      throw new RuntimeException("Setting EnabledState failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      node.setValue(enabledState);
    } catch (final StatusException e) {
      throw new RuntimeException("Setting EnabledState failed unexpectedly", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Mandatory
  public TwoStateVariableTypeNode getDialogStateNode() {
    // Same lookup pattern as EnabledState, differing only in the browse name.
    return (TwoStateVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "DialogState"));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Mandatory
  public LocalizedText getDialogState() {
    final UaVariable node = getDialogStateNode();
    if (node == null) {
      // Callers must handle null when the dialog has no DialogState component.
      return null;
    }
    return (LocalizedText) node.getValue().getValue().getValue();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Mandatory
  public void setDialogState(LocalizedText dialogState) {
    final UaVariable node = getDialogStateNode();
    if (node == null) {
      throw new RuntimeException("Setting DialogState failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    }
    try {
      // Only the text value is written; any other fields of the two-state variable are not touched
      // by this setter.
      node.setValue(dialogState);
    } catch (final StatusException e) {
      throw new RuntimeException("Setting DialogState failed unexpectedly", e);
    }
  }

  /** {@inheritDoc} */
  @Override
  public Variant[] callMethod(ServiceContext serviceContext, NodeId methodId, Variant[] argumentValues, StatusCode[] argumentErrors, DiagnosticInfo[] diagnosticInfos)
      throws StatusException {
    // The Respond method is looked up by browse name on each call and compared with the requested
    // method by NodeId.
    final UaNode respondNode = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Respond"));
    // The null check lets a node without a Respond component pass every call to the parent instead
    // of failing.
    if (respondNode != null && respondNode.getNodeId().equals(methodId)) {
      // Only the first argument is used and it is cast to Integer. The argumentErrors and
      // diagnosticInfos arrays are left unchanged on this path.
      onRespond(serviceContext, (Integer) argumentValues[0].getValue());
      // Returning null means Respond produces no output arguments.
      return null;
    }
    // Any method other than Respond, such as the inherited condition methods, is handled by the
    // superclass.
    return super.callMethod(serviceContext, methodId, argumentValues, argumentErrors, diagnosticInfos);
  }

  /** {@inheritDoc} */
  @Override
  public void respond(Integer selectedResponse) throws StatusException {
    // The internal operation context lets server code trigger the same onRespond handling as a
    // client call to Respond.
    onRespond(ServiceContext.INTERNAL_OPERATION_CONTEXT, selectedResponse);
  }

  /**
   * <p>
   * onRespond.
   * </p>
   * 
   * @param context
   *          a {@link com.galbevo.ua.server.ServiceContext} object.
   * @param selectedResponse
   *          a {@link java.lang.Integer} object.
   * @throws com.galbevo.ua.StatusException
   *           if any.
   */
  protected abstract void onRespond(ServiceContext context, Integer selectedResponse) throws StatusException;
}
