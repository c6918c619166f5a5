/*
 * Gives server code typed read and write access to the standard child nodes of a condition event
 * node, and routes method calls on it to handlers that subclasses must supply. Each getter and
 * setter looks up its child by browse name in the OPC UA namespace on every call, then reads or
 * writes that child's value. Property accessors throw when the child is absent, while the
 * component getters return null. Client method calls arrive through callMethod and server-side
 * calls through the public disable, enable, addComment and conditionRefresh methods, and both
 * paths end in the same abstract on* handlers.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.types.opcua.ConditionType;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Server side base node for the Condition type.
 * 
 * @see BaseEventTypeNode
 */
public abstract class ConditionTypeNodeBase extends BaseEventTypeNode implements ConditionType {

	/**
	 * Only passes the node's identity to the base event node; child properties and components are
	 * not created here, so accessors find them only once the node builder has attached them.
	 */
	protected ConditionTypeNodeBase(NodeManagerUaNode nodeManager,
			NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		// The base class's post-creation work runs first, then the same hook runs on each of the
		// four condition components; properties get no such call.
		super.afterCreate();
		// Each component lookup can yield null when the child was not built, as the null checks in
		// the component getters below show.
		callAfterCreateIfExists(getEnabledStateNode());
		callAfterCreateIfExists(getQualityNode());
		callAfterCreateIfExists(getLastSeverityNode());
		callAfterCreateIfExists(getCommentNode());
	}

	@Override
	@Mandatory
	public UaProperty getConditionClassIdNode() {
		// Resolved by browse name on each call, with no caching; the cast fails with
		// ClassCastException if a child of that name exists but is not a property, and null comes
		// back when it is absent.
		return (UaProperty) getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ConditionClassId"));
	}

	@Override
	@Mandatory
	public NodeId getConditionClassId() {
		// Unlike the component getters further down, a missing mandatory property is reported by
		// an unchecked exception rather than a null result.
		final UaVariable node = getConditionClassIdNode();
		if (node == null)
			throw new RuntimeException("Mandatory node ConditionClassId does not exist");
		// Three unwrapping steps lead from the node to the raw stored object; a value of another
		// type stored there makes this cast throw ClassCastException.
		return (NodeId)node.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setConditionClassId(NodeId value) {
		// The setter fails fast when the property is missing; this check cannot add the node,
		// since optional children have to be configured when the node is built.
		final UaVariable node = getConditionClassIdNode();
		if (node == null)
			throw new RuntimeException("Setting ConditionClassId failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			// setValue can throw the checked StatusException, which is wrapped below so the
			// interface method can stay free of checked exceptions.
			node.setValue(value);
		}
		catch (StatusException e) {
			// Unexpected - wrap to runtime exception
			throw new RuntimeException("Setting ConditionClassId failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public UaProperty getConditionClassNameNode() {
		return (UaProperty) getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ConditionClassName"));
	}

	@Override
	@Mandatory
	public LocalizedText getConditionClassName() {
		final UaVariable node = getConditionClassNameNode();
		if (node == null)
			throw new RuntimeException("Mandatory node ConditionClassName does not exist");
		return (LocalizedText)node.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setConditionClassName(LocalizedText value) {
		final UaVariable node = getConditionClassNameNode();
		if (node == null)
			throw new RuntimeException("Setting ConditionClassName failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(value);
		}
		catch (StatusException e) {
			// Unexpected - wrap to runtime exception
			throw new RuntimeException("Setting ConditionClassName failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public UaProperty getConditionNameNode() {
		return (UaProperty) getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ConditionName"));
	}

	@Override
	@Mandatory
	public String getConditionName() {
		final UaVariable node = getConditionNameNode();
		if (node == null)
			throw new RuntimeException("Mandatory node ConditionName does not exist");
		return (String)node.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setConditionName(String value) {
		final UaVariable node = getConditionNameNode();
		if (node == null)
			throw new RuntimeException("Setting ConditionName failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(value);
		}
		catch (StatusException e) {
			// Unexpected - wrap to runtime exception
			throw new RuntimeException("Setting ConditionName failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public UaProperty getBranchIdNode() {
		return (UaProperty) getProperty(getQualifiedName("http://opcfoundation.org/UA/", "BranchId"));
	}

	@Override
	@Mandatory
	public NodeId getBranchId() {
		final UaVariable node = getBranchIdNode();
		if (node == null)
			throw new RuntimeException("Mandatory node BranchId does not exist");
		return (NodeId)node.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setBranchId(NodeId value) {
		final UaVariable node = getBranchIdNode();
		if (node == null)
			throw new RuntimeException("Setting BranchId failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(value);
		}
		catch (StatusException e) {
			// Unexpected - wrap to runtime exception
			throw new RuntimeException("Setting BranchId failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public UaProperty getRetainNode() {
		return (UaProperty) getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Retain"));
	}

	@Override
	@Mandatory
	public Boolean isRetain() {
		final UaVariable node = getRetainNode();
		if (node == null)
			throw new RuntimeException("Mandatory node Retain does not exist");
		// Returns the boxed Boolean, so a node holding no value yields null rather than false.
		return (Boolean)node.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setRetain(Boolean value) {
		final UaVariable node = getRetainNode();
		if (node == null)
			throw new RuntimeException("Setting Retain failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(value);
		}
		catch (StatusException e) {
			// Unexpected - wrap to runtime exception
			throw new RuntimeException("Setting Retain failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public UaProperty getClientUserIdNode() {
		return (UaProperty) getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ClientUserId"));
	}

	@Override
	@Mandatory
	public String getClientUserId() {
		final UaVariable node = getClientUserIdNode();
		if (node == null)
			throw new RuntimeException("Mandatory node ClientUserId does not exist");
		return (String)node.getValue().getValue().getValue();
	}

	@Override
	@Mandatory
	public void setClientUserId(String value) {
		final UaVariable node = getClientUserIdNode();
		if (node == null)
			throw new RuntimeException("Setting ClientUserId failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(value);
		}
		catch (StatusException e) {
			// Unexpected - wrap to runtime exception
			throw new RuntimeException("Setting ClientUserId failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public TwoStateVariableTypeNode getEnabledStateNode() {
		// EnabledState is looked up as a component, not a property, and is typed as a two-state
		// variable node whose own value is the localized state text.
		return (TwoStateVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "EnabledState"));
	}

	/**
	 * Mandatory
	 */
	@Override
	@Mandatory
	public LocalizedText getEnabledState() {
		// This getter returns null when the component is missing instead of throwing, so callers
		// must handle null even though the member is annotated as mandatory.
		final UaVariable node = getEnabledStateNode();
		if (node == null)
			return null;
		return (LocalizedText)node.getValue().getValue().getValue();
	}

	/**
	 * Mandatory
	 */
	@Override
	@Mandatory
	public void setEnabledState(LocalizedText value) {
		// The setter still throws when the component is missing, so reads and writes behave
		// differently for an absent EnabledState.
		final UaVariable node = getEnabledStateNode();
		if (node == null)
			throw new RuntimeException("Setting EnabledState failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(value);
		}
		catch (StatusException e) {
			// Unexpected - wrap to runtime exception
			throw new RuntimeException("Setting EnabledState failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public ConditionVariableTypeNode getQualityNode() {
		// Quality, LastSeverity and Comment are condition-variable components found by browse
		// name, with the same null-on-missing lookup as EnabledState.
		return (ConditionVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Quality"));
	}

	/**
	 * Mandatory
	 */
	@Override
	@Mandatory
	public StatusCode getQuality() {
		final UaVariable node = getQualityNode();
		if (node == null)
			return null;
		// The component's own value holds the StatusCode; a null node gives a null result rather
		// than an exception.
		return (StatusCode)node.getValue().getValue().getValue();
	}

	/**
	 * Mandatory
	 */
	@Override
	@Mandatory
	public void setQuality(StatusCode value) {
		final UaVariable node = getQualityNode();
		if (node == null)
			throw new RuntimeException("Setting Quality failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(value);
		}
		catch (StatusException e) {
			// Unexpected - wrap to runtime exception
			throw new RuntimeException("Setting Quality failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public ConditionVariableTypeNode getLastSeverityNode() {
		return (ConditionVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "LastSeverity"));
	}

	/**
	 * Mandatory
	 */
	@Override
	@Mandatory
	public UnsignedShort getLastSeverity() {
		final UaVariable node = getLastSeverityNode();
		if (node == null)
			return null;
		// The severity is stored as an UnsignedShort, and a value of any other type makes this
		// cast throw.
		return (UnsignedShort)node.getValue().getValue().getValue();
	}

	/**
	 * Mandatory
	 */
	@Override
	@Mandatory
	public void setLastSeverity(UnsignedShort value) {
		final UaVariable node = getLastSeverityNode();
		if (node == null)
			throw new RuntimeException("Setting LastSeverity failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(value);
		}
		catch (StatusException e) {
			// Unexpected - wrap to runtime exception
			throw new RuntimeException("Setting LastSeverity failed unexpectedly", e);
		}
	}

	@Override
	@Mandatory
	public ConditionVariableTypeNode getCommentNode() {
		return (ConditionVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Comment"));
	}

	/**
	 * Mandatory
	 */
	@Override
	@Mandatory
	public LocalizedText getComment() {
		final UaVariable node = getCommentNode();
		if (node == null)
			return null;
		// The comment is read as LocalizedText from the Comment component's own value.
		return (LocalizedText)node.getValue().getValue().getValue();
	}

	/**
	 * Mandatory
	 */
	@Override
	@Mandatory
	public void setComment(LocalizedText value) {
		final UaVariable node = getCommentNode();
		if (node == null)
			throw new RuntimeException("Setting Comment failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
		try {
			node.setValue(value);
		}
		catch (StatusException e) {
			// Unexpected - wrap to runtime exception
			throw new RuntimeException("Setting Comment failed unexpectedly", e);
		}
	}

    /**
     * Dispatches by comparing methodId with the NodeId of each known method component, in the
     * order Disable, Enable, AddComment, ConditionRefresh, and the first match wins; a method
     * component that was not built is skipped. For example, an id equal to the AddComment node's
     * id fails the first two checks and calls onAddComment with args[0] and args[1].
     */
    @Override
    public Variant[] callMethod(ServiceContext context, NodeId methodId, Variant[] args, StatusCode[] inputArgumentResults, DiagnosticInfo[] inputArgumentDiagnosticInfos) throws StatusException {
        {
        	final UaNode methodNode = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Disable"));
        	if (methodNode != null && methodNode.getNodeId().equals(methodId)) {
        		this.onDisable(context);
        		// A null return tells the caller that the method has no output arguments.
        		return null; // No output arguments
        	}
        }
    
        {
        	final UaNode methodNode = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "Enable"));
        	if (methodNode != null && methodNode.getNodeId().equals(methodId)) {
        		this.onEnable(context);
        		return null; // No output arguments
        	}
        }
    
        {
        	// inputArgumentResults and inputArgumentDiagnosticInfos are not filled in by any
        	// branch here.
        	final UaNode methodNode = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "AddComment"));
        	if (methodNode != null && methodNode.getNodeId().equals(methodId)) {
        		// Arguments are read by position and cast directly, so args must hold at least two
        		// entries of these types or an index or cast exception is raised.
        		this.onAddComment(context, (byte[])args[0].getValue(), (LocalizedText)args[1].getValue());
        		return null; // No output arguments
        	}
        }
    
        {
        	final UaNode methodNode = getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ConditionRefresh"));
        	if (methodNode != null && methodNode.getNodeId().equals(methodId)) {
        		// The single argument is the subscription id, passed on unchanged as an
        		// UnsignedInteger.
        		this.onConditionRefresh(context, (UnsignedInteger)args[0].getValue());
        		return null; // No output arguments
        	}
        }
    
        // Ids that match none of the four methods fall through to the base event node's handling.
        return super.callMethod(context, methodId, args, inputArgumentResults, inputArgumentDiagnosticInfos);
    }

    @Override
    public void disable() throws StatusException {
        // The internal operation context marks this as a call made from inside the server rather
        // than by a client, and the same handler runs as for a client call.
        this.onDisable(ServiceContext.INTERNAL_OPERATION_CONTEXT);
    }

    /**
     * Subclasses put the disable behaviour here; both the client path through callMethod and the
     * local disable() call reach it.
     */
    protected abstract void onDisable(ServiceContext context) throws StatusException;

    @Override
    public void enable() throws StatusException {
        this.onEnable(ServiceContext.INTERNAL_OPERATION_CONTEXT);
    }

    /**
     * Receives the caller's context, which lets a handler tell a client's Enable call from an
     * internal one.
     */
    protected abstract void onEnable(ServiceContext context) throws StatusException;

    /**
     * InputArguments:
     * 0. Type: byte[]
     * 1. Type: LocalizedText
     */
    @Override
    public void addComment(byte[] eventId, LocalizedText comment) throws StatusException {
        // Forwards both arguments unchanged, with the same argument order as a client's AddComment
        // call.
        this.onAddComment(ServiceContext.INTERNAL_OPERATION_CONTEXT, eventId, comment);
    }

    /**
     * InputArguments:
     * 0. Type: byte[]
     * 1. Type: LocalizedText
     */
    protected abstract void onAddComment(ServiceContext context, byte[] eventId, LocalizedText comment) throws StatusException;

    /**
     * InputArguments:
     * 0. Type: UnsignedInteger
     */
    @Override
    public void conditionRefresh(UnsignedInteger subscriptionId) throws StatusException {
        // The server-side refresh request goes through the same handler as a client's
        // ConditionRefresh call, under the internal context.
        this.onConditionRefresh(ServiceContext.INTERNAL_OPERATION_CONTEXT, subscriptionId);
    }

    /**
     * InputArguments:
     * 0. Type: UnsignedInteger
     */
    protected abstract void onConditionRefresh(ServiceContext context, UnsignedInteger subscriptionId) throws StatusException;

}
