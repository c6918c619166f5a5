package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.ConditionType;
import com.galbevo.ua.types.opcua.ConditionVariableType;
import com.galbevo.ua.types.opcua.TwoStateVariableType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.transport.AsyncResult;

/**
 * A condition represents the current state of a system or component.
 * <p>
 * Client side access to the properties and components of a ConditionType
 * event, and to its Disable, Enable, AddComment and ConditionRefresh methods.
 */
public abstract class ConditionTypeImplBase extends BaseEventTypeImpl
		implements ConditionType {

	protected ConditionTypeImplBase(AddressSpace addressSpace,
			NodeId nodeId,
			QualifiedName browseName,
			LocalizedText displayName) {
		super(addressSpace, nodeId, browseName, displayName);
	}

	/**
	 * @return the ConditionClassId node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public UaProperty getConditionClassIdNode() {
		// Looks the property up by its browse name in the standard OPC UA namespace; returns null
		// when the instance has no such property.
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ConditionClassId"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the ConditionClassId node value.
	 */
	@Override
	@Mandatory
	public NodeId getConditionClassId() {
		final UaProperty node = getConditionClassIdNode();
		// A missing node gives null, but a present node whose value is empty still reaches the
		// cast, and a value of another type makes the cast throw ClassCastException.
		return (node == null) ? null : (NodeId)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setConditionClassId(NodeId value) throws StatusException {
		final UaVariable node = getConditionClassIdNode();
		// The setters never create the node; a missing node is a RuntimeException, not a
		// StatusException, so callers that only catch StatusException will not see it.
		if (node == null)
			throw new RuntimeException("Setting ConditionClassId failed, the Optional node does not exist");
		// Writes through the node's setValue; a StatusException from that call passes straight to
		// the caller.
		node.setValue(value);
	}
	
	/**
	 * @return the ConditionClassName node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public UaProperty getConditionClassNameNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ConditionClassName"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the ConditionClassName node value.
	 */
	@Override
	@Mandatory
	public LocalizedText getConditionClassName() {
		final UaProperty node = getConditionClassNameNode();
		// The value is cast to LocalizedText; a server that sends a plain String here makes this
		// cast throw.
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
	public void setConditionClassName(LocalizedText value) throws StatusException {
		final UaVariable node = getConditionClassNameNode();
		if (node == null)
			throw new RuntimeException("Setting ConditionClassName failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the ConditionName node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public UaProperty getConditionNameNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ConditionName"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the ConditionName node value.
	 */
	@Override
	@Mandatory
	public String getConditionName() {
		final UaProperty node = getConditionNameNode();
		// Returns null when the property is absent, so callers cannot tell an absent ConditionName
		// from one whose value is null.
		return (node == null) ? null : (String)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setConditionName(String value) throws StatusException {
		final UaVariable node = getConditionNameNode();
		if (node == null)
			throw new RuntimeException("Setting ConditionName failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the BranchId node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public UaProperty getBranchIdNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "BranchId"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the BranchId node value.
	 */
	@Override
	@Mandatory
	public NodeId getBranchId() {
		final UaProperty node = getBranchIdNode();
		// Same null-on-absent rule as the other property getters; only the component getters below
		// throw when their node is missing.
		return (node == null) ? null : (NodeId)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setBranchId(NodeId value) throws StatusException {
		final UaVariable node = getBranchIdNode();
		if (node == null)
			throw new RuntimeException("Setting BranchId failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the Retain node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public UaProperty getRetainNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Retain"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the Retain node value.
	 */
	@Override
	@Mandatory
	public Boolean isRetain() {
		final UaProperty node = getRetainNode();
		// Returns a boxed Boolean that may be null; unboxing it straight into a boolean throws
		// NullPointerException when the Retain property is absent.
		return (node == null) ? null : (Boolean)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setRetain(Boolean value) throws StatusException {
		final UaVariable node = getRetainNode();
		if (node == null)
			throw new RuntimeException("Setting Retain failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the ClientUserId node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public UaProperty getClientUserIdNode() {
		return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ClientUserId"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the ClientUserId node value.
	 */
	@Override
	@Mandatory
	public String getClientUserId() {
		final UaProperty node = getClientUserIdNode();
		// Null both when the property is absent and when it carries no value.
		return (node == null) ? null : (String)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setClientUserId(String value) throws StatusException {
		final UaVariable node = getClientUserIdNode();
		if (node == null)
			throw new RuntimeException("Setting ClientUserId failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the EnabledState node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public TwoStateVariableType getEnabledStateNode() {
		// EnabledState is a component, not a property, so it is looked up with getComponent; if
		// the component is some other node class, this cast throws.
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
		// Unlike the property getters, the component getters throw on a missing node instead of
		// returning null.
		final UaVariable node = getEnabledStateNode();
		if (node == null)
			throw new RuntimeException("Mandatory node EnabledState does not exist");
		// Reads the component's own value, the state's display text, not its boolean Id
		// sub-property.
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
	 * @return the Quality node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public ConditionVariableType getQualityNode() {
		// Quality is a ConditionVariableType component; its value is a StatusCode, not the
		// condition's own status.
		return (ConditionVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Quality"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the Quality node value.
	 */
	@Override
	@Mandatory
	public StatusCode getQuality() {
		final UaVariable node = getQualityNode();
		if (node == null)
			throw new RuntimeException("Mandatory node Quality does not exist");
		// The value must decode as a StatusCode; any other type makes this cast throw.
		return (StatusCode)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setQuality(StatusCode value) throws StatusException {
		final UaVariable node = getQualityNode();
		if (node == null)
			throw new RuntimeException("Setting Quality failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the LastSeverity node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public ConditionVariableType getLastSeverityNode() {
		return (ConditionVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/", "LastSeverity"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the LastSeverity node value.
	 */
	@Override
	@Mandatory
	public UnsignedShort getLastSeverity() {
		final UaVariable node = getLastSeverityNode();
		if (node == null)
			throw new RuntimeException("Mandatory node LastSeverity does not exist");
		// Severity values are UnsignedShort, so a server value of another integer type makes this
		// cast throw.
		return (UnsignedShort)node.getValue().getValue().getValue();
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @throws StatusException
	 *             if the value cannot be set.
	 */
	@Override
	@Mandatory
	public void setLastSeverity(UnsignedShort value) throws StatusException {
		final UaVariable node = getLastSeverityNode();
		if (node == null)
			throw new RuntimeException("Setting LastSeverity failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	/**
	 * @return the Comment node, or null if it is not provided for this
	 *         object.
	 */
	@Override
	@Mandatory
	public ConditionVariableType getCommentNode() {
		return (ConditionVariableType)getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Comment"));
	}

	/**
	 * <p>This is a mandatory node.</p>
	 * 
	 * @return the Comment node value.
	 */
	@Override
	@Mandatory
	public LocalizedText getComment() {
		final UaVariable node = getCommentNode();
		if (node == null)
			throw new RuntimeException("Mandatory node Comment does not exist");
		// Returns the last comment stored on the server; addComment is the way to add a new one.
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
	public void setComment(LocalizedText value) throws StatusException {
		final UaVariable node = getCommentNode();
		if (node == null)
			throw new RuntimeException("Setting Comment failed, the Optional node does not exist");
		node.setValue(value);
	}
	
	
	/**
	 * Returns the NodeId for the Disable Method.
	 * 
	 * @return the NodeId of the Disable method
	 */
	private NodeId getDisableMethodId() {
		// Resolves the method's NodeId from its browse name on each call; it is not cached, so
		// every call repeats the lookup.
		return getComponentId(getQualifiedName("http://opcfoundation.org/UA/", "Disable"));			
	}

	/**
	 * Disable the instance.
	 * 
	 * @throws MethodCallStatusException
	 *             if the Method call fails
	 * @throws ServiceException
	 *             If the service fails unexpectedly
	 */
	@Override
	public void disable() throws MethodCallStatusException, ServiceException {		
		// Disable takes no input arguments, but an empty array is still passed so the call carries
		// a zero-length argument list.
		Object[] inputArguments = new Object[] {};

		// Blocks until the server answers; a bad result comes back as MethodCallStatusException.
		callMethod(getDisableMethodId(), inputArguments);

	}
	
	/**
	 * Disable the instance asynchronously.
	 * 
	 * @return the AsyncResult, which holds the output arguments of the
	 *         call.
	 */
	public AsyncResult<Object[]> disableAsync() {
		Object[] inputArguments = new Object[] {};
		// Returns at once; errors show up only when the AsyncResult is read.
		return callAsync(getDisableMethodId(), inputArguments);
	}
	
	/**
	 * Returns the NodeId for the Enable Method.
	 * 
	 * @return the NodeId of the Enable method
	 */
	private NodeId getEnableMethodId() {
		return getComponentId(getQualifiedName("http://opcfoundation.org/UA/", "Enable"));			
	}

	/**
	 * Enable the instance.
	 * 
	 * @throws MethodCallStatusException
	 *             if the Method call fails
	 * @throws ServiceException
	 *             If the service fails unexpectedly
	 */
	@Override
	public void enable() throws MethodCallStatusException, ServiceException {		
		Object[] inputArguments = new Object[] {};

		// Enable has no arguments, in the same way as Disable.
		callMethod(getEnableMethodId(), inputArguments);

	}
	
	/**
	 * Enable the instance asynchronously.
	 * 
	 * @return the AsyncResult, which holds the output arguments of the
	 *         call.
	 */
	public AsyncResult<Object[]> enableAsync() {
		Object[] inputArguments = new Object[] {};
		return callAsync(getEnableMethodId(), inputArguments);
	}
	
	/**
	 * Returns the NodeId for the AddComment Method.
	 * 
	 * @return the NodeId of the AddComment method
	 */
	private NodeId getAddCommentMethodId() {
		return getComponentId(getQualifiedName("http://opcfoundation.org/UA/", "AddComment"));			
	}

	/**
	 * Add a comment to the condition.
	 * 
	 * @param eventId
	 *            identifies the Event the comment is added to.
	 * @param comment
	 *            the comment text.
	 * @throws MethodCallStatusException
	 *             if the Method call fails
	 * @throws ServiceException
	 *             If the service fails unexpectedly
	 */
	@Override
	public void addComment(byte[] eventId, LocalizedText comment) throws MethodCallStatusException, ServiceException {		
		// The order matters: the server reads the arguments by position, EventId first, then the
		// comment.
		Object[] inputArguments = new Object[] {eventId, comment};

		callMethod(getAddCommentMethodId(), inputArguments);

	}
	
	/**
	 * Add a comment to the condition asynchronously.
	 * 
	 * @param eventId
	 *            identifies the Event the comment is added to.
	 * @param comment
	 *            the comment text.
	 * @return the AsyncResult, which holds the output arguments of the
	 *         call.
	 */
	public AsyncResult<Object[]> addCommentAsync(byte[] eventId, LocalizedText comment) {
		Object[] inputArguments = new Object[] {eventId, comment};
		// Uses the same argument order as addComment; eventId must be the id of the event being
		// commented, passed as raw bytes.
		return callAsync(getAddCommentMethodId(), inputArguments);
	}
	
	/**
	 * Returns the NodeId for the ConditionRefresh Method.
	 * 
	 * @return the NodeId of the ConditionRefresh method
	 */
	private NodeId getConditionRefreshMethodId() {
		// The standard model holds ConditionRefresh only on the ConditionType object, not on instances.
		return Identifiers.ConditionType_ConditionRefresh;
	}

	/**
	 * Update Clients with current retained Conditions.
	 * 
	 * @param subscriptionId
	 *            SubscriptionId identifying the Subscription the client is
	 *            using.
	 * @throws MethodCallStatusException
	 *             if the Method call fails
	 * @throws ServiceException
	 *             If the service fails unexpectedly
	 */
	@Override
	public void conditionRefresh(UnsignedInteger subscriptionId) throws MethodCallStatusException, ServiceException {		
		// subscriptionId must be the client's own subscription id, since the server sends the
		// refreshed events to that subscription.
		Object[] inputArguments = new Object[] {subscriptionId};

		callMethod(getConditionRefreshMethodId(), inputArguments);

	}
	
	/**
	 * Update Clients with current retained Conditions asynchronously.
	 * 
	 * @param subscriptionId
	 *            SubscriptionId identifying the Subscription the client is
	 *            using.
	 * @return the AsyncResult, which holds the output arguments of the
	 *         call.
	 */
	public AsyncResult<Object[]> conditionRefreshAsync(UnsignedInteger subscriptionId) {
		Object[] inputArguments = new Object[] {subscriptionId};
		// Completes asynchronously; the refresh events arrive through the subscription, not in
		// this result.
		return callAsync(getConditionRefreshMethodId(), inputArguments);
	}
}
