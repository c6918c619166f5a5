package com.galbevo.ua.server.nodes;

import com.galbevo.ua.EventData;
import com.galbevo.ua.EventListener;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.DataChangeListener;
import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaObject;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaReferenceType;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.ModelChangeType;
import com.galbevo.ua.server.NodeManagerTable;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.BrowsePathTarget;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.RelativePath;
import org.opcfoundation.ua.core.RelativePathElement;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.utils.AttributesUtil;
import org.opcfoundation.ua.utils.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic implementation of UaNode interface in the OPC UA server model. This
 * class is the base class for the nodes within an UA Server's address space.
 */
public abstract class ServerNode implements UaNode {

	/**
	 * @return the addNotifierReferencesToServerObject
	 */
	public static boolean isAddNotifierReferencesToServerObject() {
		return ServerNode.addNotifierReferencesToServerObject;
	}

	/**
	 * @param addNotifierReferencesToServerObject
	 *            the addNotifierReferencesToServerObject to set
	 */
	public static void setAddNotifierReferencesToServerObject(
			final boolean addNotifierReferencesToServerObject) {
		ServerNode.addNotifierReferencesToServerObject = addNotifierReferencesToServerObject;
	}

	/**
	 * When this flag is true, a HasNotifier reference from the Server object is
	 * added to a non-type node (not NodeClass.ObjectType,
	 * NodeClass.VariableType, NodeClass.DataType or NodeClass.ReferenceType)
	 * that has no HasEventSource or HasCondition parents.
	 */
	private static boolean addNotifierReferencesToServerObject = true;
	private static final Logger logger = LoggerFactory
			.getLogger(ServerNode.class);

	/**
	 * The value is taken once, when the class is loaded, and is shared by every node.
	 */
	protected final static DateTime INITIALIZATION_TIME = DateTime.currentTime();

	protected final static Map<Class<? extends UaNode>, java.util.List<UnsignedInteger>> supportedAttributesMap = new HashMap<Class<? extends UaNode>, java.util.List<UnsignedInteger>>();

	/**
	 * List of data change listeners
	 */
	private List<DataChangeListener> dataChangeListeners;

	/**
	 * The identifying name of this node
	 */
	private NodeId nodeId;

	/**
	 * List of references to this node
	 */
	private Collection<UaReference> references;

	/**
	 * List of event listeners.
	 */
	protected List<EventListener> eventListeners;

	/**
	 * The node manager for this node
	 */
	protected final NodeManagerUaNode nodeManager;

	/**
	 * Constructor for ServerNode.
	 *
	 * @param nodeManager
	 * @param nodeId
	 *            identifier for the node
	 */
	public ServerNode(final NodeManagerUaNode nodeManager, final NodeId nodeId) {
		super();
		this.nodeManager = nodeManager;
		this.nodeId = nodeId;
	}

	/**
	 * A Convenience method to add a UaNode with a reference type of
	 * HasComponent.
	 *
	 * @param node
	 *            node to add
	 * @return the reference created
	 */
	@Override
	public UaReference addComponent(final UaNode node) {
		return addReference(node, Identifiers.HasComponent, false);
	}

	/**
	 * Add a data change listener for this node
	 *
	 * @param listener
	 */
	public synchronized void addDataChangeListener(
			final DataChangeListener listener) {
		if (getDataChangeListeners() == null) {
			dataChangeListeners = new CopyOnWriteArrayList<DataChangeListener>();
		}
		// The list is copy-on-write, so listeners can be added or removed while fireDataChange is
		// iterating without a ConcurrentModificationException.
		getDataChangeListeners().add(listener);
	}

	/**
	 * Add an event listener for this node
	 *
	 * @param listener
	 */
	public synchronized void addEventListener(final EventListener listener) {
		if (getEventListeners() == null) {
			eventListeners = new CopyOnWriteArrayList<EventListener>();
		}
		getEventListeners().add(listener);
	}

	public UaReference addNewReference(final NodeId targetId,
			final NodeId referenceTypeId, final boolean inverse) {
		// A UaNode with unspecified type, used as placeholder.
		final UaNode node = nodeManager.getNodeOrExternal(targetId);
		return addNewReference(node, referenceTypeId, inverse);
	}

	/**
	 * Create a new reference to the given node.
	 *
	 * @param node
	 * @param referenceTypeId
	 * @param inverse
	 * @return the new reference
	 */
	public UaReference addNewReference(UaNode node,
			final NodeId referenceTypeId, final boolean inverse) {
		// This path stores the reference on both ends directly. It skips the duplicate lookup, the
		// HasProperty check in beforeAddReference and the mirroring done by afterAddReference.
		final UaNode source = inverse ? node : this;
		final UaNode target = inverse ? this : node;
		final UaServerReference reference = new UaServerReference(
				referenceTypeId, source, target);
		this.storeReference(reference);
		if (node instanceof ServerNode) {
			((ServerNode) node).storeReference(reference);
			// Only ServerNode targets are registered in the address space. External placeholders
			// are left out.
			node.getAddressSpace().addNode(node);
		}
		if (reference.getTargetNode().equals(this)) {
			validateHasEventSourceChain(reference);
		}
		// add to model change event log
		getNodeManager().getNodeManagerTable().getNodeManagerRoot()
				.addModelChange(this, ModelChangeType.ReferenceAdded);
		return reference;
	}

	/**
	 * Add a folder node to this node.
	 *
	 * @param node
	 *            node to add
	 * @return the created reference
	 */
	public UaReference addOrganizes(final UaNode node) {
		return addReference(node, Identifiers.Organizes, false);
	}

	/**
	 * @param properties
	 */
	public void addProperties(final UaProperty[] properties) {
		for (final UaProperty prop : properties) {
			this.addProperty(prop);
		}
	}

	/**
	 * Add the given property for this node.
	 *
	 * @param property
	 * @return the reference from this node to the property
	 */
	@Override
	public UaReference addProperty(final UaProperty property) {
		logger.debug("addProperty: property={}", property.getBrowseName());
		return addReference(property, Identifiers.HasProperty, false);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.galbevo.ua.nodes.UaNode#addReference(org.opcfoundation.ua.builtintypes
	 * .NodeId, org.opcfoundation.ua.builtintypes.NodeId, boolean)
	 */
	@Override
	public UaReference addReference(final NodeId targetId,
			final NodeId referenceTypeId, final boolean inverse) {
		// A UaNode with unspecified type, used as placeholder.
		final UaNode node = nodeManager.getNodeOrExternal(targetId);
		return addReference(node, referenceTypeId, inverse);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.galbevo.ua.nodes.UaNode#addReference(com.galbevo.ua.nodes.UaNode
	 * , org.opcfoundation.ua.builtintypes.NodeId, boolean)
	 */
	@Override
	public UaReference addReference(final UaNode node,
			final NodeId referenceTypeId, boolean inverse) {
		return addReference(UaServerReference.getReferenceInstance(
				referenceTypeId, inverse ? node : this, inverse ? this : node));
	}

	public UaReference addReference(final UaNode node,
			final UaReferenceType type, final boolean inverse) {
		return addReference(UaServerReference.getReferenceInstance(type,
				inverse ? node : this, inverse ? this : node));
	}

	/**
	 * @see com.galbevo.ua.nodes.UaNode#deleteReference(org.opcfoundation.ua.builtintypes.ExpandedNodeId,org.opcfoundation.ua.builtintypes.NodeId,
	 *      boolean)
	 */
	@Override
	public UaReference deleteReference(final ExpandedNodeId targetNodeId,
			final NodeId referenceTypeId, final boolean isInverse) {
		logger.debug("deleteReference targetNodeId : {}", targetNodeId);
		final Collection<UaReference> refs = getReferenceList();
		if (refs == null) {
			return null;
		}
		// Try to find the reference
		for (final UaReference r : refs) {
			// For an inverse reference the roles swap. This node becomes the target and the given
			// id becomes the source.
			final Object fromId = isInverse ? getNodeId() : targetNodeId;
			final Object toId = isInverse ? targetNodeId : getNodeId();
			if (r.getTargetId().equals(fromId) && r.getSourceId().equals(toId)
					&& r.getReferenceTypeId().equals(referenceTypeId)) {
				// Delete it
				return doDeleteReference(r);
			}
		}
		return null;
	}

	/**
	 * @see com.galbevo.ua.nodes.UaNode#deleteReference(NodeId, NodeId,
	 *      boolean)
	 */
	@Override
	public UaReference deleteReference(final NodeId targetId,
			final NodeId referenceTypeId, final boolean isInverse) {
		return deleteReference(new ExpandedNodeId(targetId), referenceTypeId,
				isInverse);
	}

	/**
	 * @see com.galbevo.ua.nodes.UaNode#deleteReference(com.galbevo.ua.nodes.UaNode,
	 *      NodeId,boolean)
	 */
	@Override
	public UaReference deleteReference(final UaNode target,
			final NodeId referenceTypeId, final boolean isInverse) {
		return deleteReference(target.getNodeId(), referenceTypeId, isInverse);
	}

	@Override
	public UaReference deleteReference(final UaReference ref) {
		return doDeleteReference(ref);
	}

	/**
	 * Delete all references of this node that refer to the node having the
	 * given NodeId
	 */
	public void deleteReferences(final NodeId targetId) {
		logger.debug("deleteReferences targetNodeId : {}", targetId);
		// Only references whose target is the given id are removed. References where that node is
		// the source, which are inverse here, are left in place.
		final Collection<UaReference> refs = getReferenceList();
		if (refs == null) {
			return;
		}
		for (final UaReference ref : refs) {
			if (targetId.equals(ref.getTargetId())) {
				doDeleteReference(ref);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final UaNode other = (UaNode) obj;
		// Two nodes of the same class that both have null NodeIds are equal. This matches
		// hashCode, which uses 0 for a null id.
		if (NodeId.isNull(nodeId)) {
			if (!NodeId.isNull(other.getNodeId())) {
				return false;
			}
		} else if (!nodeId.equals(other.getNodeId())) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.galbevo.ua.nodes.UaNode#getAddressSpace()
	 */
	@Override
	public NodeManagerTable getAddressSpace() {
		return nodeManager.getNodeManagerTable();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.galbevo.ua.nodes.UaNode#getForwardReferences(org.opcfoundation
	 * .ua.builtintypes.NodeId[])
	 */
	@Override
	public UaReference[] getForwardReferences(final NodeId... referenceTypeIds) {
		return getReferences(false, referenceTypeIds);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.galbevo.ua.nodes.UaNode#getInverseReferences(org.opcfoundation
	 * .ua.builtintypes.NodeId[])
	 */
	@Override
	public UaReference[] getInverseReferences(final NodeId... referenceTypeIds) {
		return getReferences(true, referenceTypeIds);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.galbevo.ua.nodes.UaNode#getNodeId()
	 */
	@Override
	public NodeId getNodeId() {
		return nodeId;
	}

	/**
	 * @return manager for this UaNode
	 */
	public NodeManagerUaNode getNodeManager() {
		return nodeManager;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.galbevo.ua.nodes.UaNode#getReference(org.opcfoundation.ua.builtintypes
	 * .NodeId, boolean)
	 */
	@Override
	public UaReference getReference(final NodeId referenceTypeId,
			final boolean isInverse) {
		final Collection<UaReference> refs = getReferenceList();
		if (refs != null) {
			for (final UaReference r : refs) {
				// A null referenceTypeId matches any type. Only the direction must match, and the
				// first match in set order is returned.
				if ((!NodeId.isNull(referenceTypeId) && !r.getReferenceTypeId()
						.equals(referenceTypeId))
						|| r.getIsInverse(this) != isInverse) {
					continue;
				}
				return r;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.galbevo.ua.nodes.UaNode#getReferences()
	 */
	@Override
	public UaReference[] getReferences() {
		return getReferencesAsList(null)
				.toArray(new UaReference[0]);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.galbevo.ua.nodes.UaNode#getReferences(org.opcfoundation.ua.builtintypes
	 * .NodeId, boolean)
	 */
	@Override
	public UaReference[] getReferences(final NodeId referenceTypeId,
			final boolean isInverse) {
		final List<UaReference> refs = getReferencesAsList(isInverse,
				referenceTypeId);
		return refs.toArray(new UaReference[refs.size()]);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.galbevo.ua.nodes.UaNode#getSupportedAttributes()
	 */
	@Override
	public UnsignedInteger[] getSupportedAttributes() {
		final List<UnsignedInteger> attrs = getSupportedAttributeList();
		return attrs.toArray(new UnsignedInteger[attrs.size()]);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on nodeId, in line with equals. Writing the NodeId attribute
		// changes it, so a node should not be renamed while it sits in a hash-based collection.
		result = prime * result + (nodeId == null ? 0 : nodeId.hashCode());
		return result;
	}

	/**
	 * Checks if this UaNode or any of its parents is under a ModelRule with
	 * ModelRule_Mandatory value.
	 *
	 * @return true, if this node is mandatory
	 */
	public boolean isMandatory() {
		return isMandatoryPath(this, new ArrayList<QualifiedName>());
	}

	/**
	 * A Convenience method to remove a UaNode with a reference type of
	 * HasComponent.
	 *
	 * @param node
	 *            the node to remove
	 * @return the deleted node
	 */
	@Override
	public UaNode removeComponent(final UaNode node) {
		final UaReference ref = deleteReference(node, Identifiers.HasComponent,
				false);
		if (ref == null) {
			return null;
		}
		return node;
	}

	/**
	 * Remove a data change listener for this node
	 *
	 * @param listener
	 */
	public synchronized void removeDataChangeListener(
			final DataChangeListener listener) {
		final List<DataChangeListener> listeners = getDataChangeListeners();
		if (listeners != null) {
			listeners.remove(listener);
			if (listeners.isEmpty()) {
				// The list is set back to null when it empties, so the null check in
				// fireDataChange skips iteration entirely for nodes without listeners.
				dataChangeListeners = null;
			}
		}
	}

	/**
	 * Remove an event listener for this node
	 *
	 * @param listener
	 */
	public synchronized void removeEventListener(final EventListener listener) {
		if (getEventListeners() != null) {
			getEventListeners().remove(listener);
			if (getEventListeners().isEmpty()) {
				// As with data change listeners, null means "no listeners", and fireEvent and
				// isMonitoredForEvents test for it.
				eventListeners = null;
			}
		}
	}

	/**
	 * Remove all existing references and set the new references.
	 *
	 * @param references
	 */
	@Override
	public synchronized void setReferences(final UaReference[] references) {
		// Any earlier references are discarded without notifying opposite nodes or logging model
		// changes.
		initReferences();
		this.references.addAll(Arrays.asList(references));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.galbevo.ua.nodes.UaNode#supportsAttribute(org.opcfoundation.ua
	 * .builtintypes.UnsignedInteger)
	 */
	@Override
	public boolean supportsAttribute(final UnsignedInteger attributeId) {
		return getSupportedAttributeList().contains(attributeId);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return String.format("NodeId=%s, NodeClass=%s", nodeId, getNodeClass());
	}

	/**
	 * Stores the reference.
	 *
	 * @param reference
	 */
	private synchronized void storeReference(final UaReference reference) {
		// The reference collection is created lazily, so readers of getReferenceList must handle
		// null.
		if (references == null) {
			initReferences();
		}
		references.add(reference);
	}

	/**
	 * @return the dataChangeListeners
	 */
	private synchronized List<DataChangeListener> getDataChangeListeners() {
		return dataChangeListeners;
	}

	/**
	 * @return the eventListeners
	 */
	private synchronized List<EventListener> getEventListeners() {
		return eventListeners;
	}

	/**
	 * Get supported attributes. If none are stored for this class yet, they
	 * are initialized with initSupportedAttributes.
	 */
	private java.util.List<UnsignedInteger> getSupportedAttributeList() {
		// The supported attribute list is built once per concrete class and then shared by every
		// instance of that class. An override of initSupportedAttributes must therefore not depend
		// on instance state.
		List<UnsignedInteger> attrs = supportedAttributesMap.get(getClass());
		if (attrs == null) {
			attrs = new ArrayList<UnsignedInteger>();
			initSupportedAttributes(attrs);
			supportedAttributesMap.put(getClass(), attrs);
		}
		return attrs;
	}

	/**
	 * Init the references field.
	 */
	private void initReferences() {
		// A skip-list set keeps the references sorted and free of duplicates, and can be iterated
		// while other threads modify it. The references must be mutually comparable.
		references = new ConcurrentSkipListSet<UaReference>();
	}

	/**
	 * Internal method, used to check if the path is mandatory
	 *
	 * @param node
	 * @param browsePath
	 * @return true, if the path from rootNode is mandatory in its type
	 */
	private boolean isMandatoryPath(UaNode node,
			List<QualifiedName> browsePath) {
		UaNode parent;
		for (; node != null; node = parent) {
			// Properties are skipped as type roots, because their own type definition does not
			// describe their siblings.
			if ((node instanceof UaInstance)
					&& !(node instanceof UaProperty)) {
				// This node has a type definition
				if (isMandatoryInType(
						((UaInstance) node).getTypeDefinition(),
						browsePath)) {
					return true;
				}
			}
			// No mandatory path found from type -> go to next level (and up, if
			// need be)
			final UaReference[] parents = node
					.getReferences(Identifiers.HierarchicalReferences, true);
			// Only the first hierarchical parent is followed. A node with several parents is
			// judged by a single path.
			if (parents.length <= 0) {
				return false;
			}
			// The node's browse name is put in front of the path built so far. Example: with path
			// [A] at node B under parent C, C's type is then searched for [B, A].
			final List<QualifiedName> p = new ArrayList<QualifiedName>();
			p.add(node.getBrowseName());
			for (final QualifiedName qn : browsePath) {
				p.add(qn);
			}
			parent = parents[0].getSourceNode();
			browsePath = p;
		}
		return false;
	}

	private boolean isMandatoryInType(final UaType type,
			final List<QualifiedName> browsePath) {
		if (type == null) {
			return false;
		}
		final NodeId[] nids = translateBrowsePathToNodeIds(type.getNodeId(),
				browsePath.toArray(new QualifiedName[0]));
		if (nids.length == 0) {
			// No such location in type definition
			return false;
		}
		boolean madatoryInType = false;
		for (final NodeId nid : nids) {
			try {
				final UaNode node = getNodeManager().getNodeManagerTable()
						.getNode(nid);
				final UaReference modelerRule = node
						.getReference(Identifiers.HasModellingRule, false);
				// The check passes if any node the path resolves to carries HasModellingRule
				// pointing to Mandatory. Nodes that fail to resolve are ignored.
				if ((modelerRule != null)
						&& modelerRule.getTargetId()
								.equals(Identifiers.ModellingRule_Mandatory)) {
					madatoryInType = true;
					break;
				}
			} catch (final Exception e) {
				// Ignore
			}
		}
		return madatoryInType;
	}

	/**
	 * Add the reference to this node. Can only add references of this node; i.e
	 * one that refers to this node as "source" or "reference".
	 *
	 * @param reference
	 * @return If the reference does not exist already, returns the added
	 *         reference; otherwise returns the existing reference.
	 */
	protected final UaReference addReference(final UaReference reference) {
		// A duplicate reference is returned as it is, and afterAddReference is not run again. This
		// early return is what stops the mirrored add on the opposite node from bouncing back and
		// forth.
		final UaReference r = hasReference(reference);
		if (r != null) {
			return r;
		}
		// The type check comes after the duplicate lookup. An existing reference of another class
		// is therefore returned rather than rejected.
		if (!(reference instanceof UaServerReference)) {
			throw new IllegalArgumentException(
					"BaseNode.addReference() requires an instance of UaServerReference");
		}
		// When beforeAddReference returns false the reference is not stored on this node, but
		// afterAddReference still runs. It still mirrors the reference on the opposite node and
		// still logs a model change.
		if (beforeAddReference(reference)) {
			storeReference(reference);
		}
		afterAddReference(reference);
		return reference;
	}

	/**
	 * Called after a node has been added as a reference to some other node.
	 *
	 * @param reference
	 */
	protected void afterAddReference(final UaReference reference) {
		final UaNode opposite = reference.getOppositeNode(this);
		if (!reference.getIsInverse(this)) {
			final UaReferenceType type = reference.getReferenceType();
			if (type != null
					&& type.inheritsFrom(Identifiers.HierarchicalReferences)) {
				// A forward hierarchical reference registers its child in the address space. This
				// is not done for external placeholders or for children whose NodeId is null.
				if (!(opposite instanceof UaExternalNode)
						&& !NodeId.isNull(opposite.getNodeId())) {
					opposite.getAddressSpace().addNode(opposite);
				}
			}
		}
		// Plain references are mirrored onto the opposite node with the inverse direction computed
		// from that node's side. NodeReference instances are not mirrored here.
		if (!(reference instanceof NodeReference)) {
			// Also store the opposite reference
			opposite.addReference(this, reference.getReferenceTypeId(),
					reference.getIsInverse(opposite));
		}
		// The event source chain is checked only from the target side, where the new reference is
		// inverse. This keeps the check from running twice for one reference.
		if (reference.getTargetNode().equals(this)) {
			validateHasEventSourceChain(reference);
		}
		getNodeManager().getNodeManagerTable().getNodeManagerRoot()
				.addModelChange(this, ModelChangeType.ReferenceAdded);
	}

	/**
	 * Called after a node deletes a reference.
	 *
	 * @param reference
	 *            the reference being deleted
	 */
	protected void afterDeleteReference(final UaReference reference) {
		// add to model change event log
		getNodeManager().getNodeManagerTable().getNodeManagerRoot()
				.addModelChange(this, ModelChangeType.ReferenceDeleted);
		// Also delete the reference from the opposite node
		reference.getOppositeNode(this).deleteReference(reference);
	}

	/**
	 * Called before adding a node as a reference to some other node. Some
	 * special handling has to be made when a node is set as a reference to
	 * another node.
	 *
	 * @param reference
	 * @return true, if the reference should be stored to this node
	 */
	protected boolean beforeAddReference(final UaReference reference) {
		if (!reference.getIsInverse(this)) {
			final UaNode target = reference.getTargetNode();
			if (reference.getReferenceTypeId().equals(
					Identifiers.HasProperty)) {
				if (!(target instanceof UaProperty)) {
					logger.debug("could not cast to UaReference:{} ..with referenceId: {}",
							target, reference.getReferenceTypeId()
									.getValue());
					throw new IllegalArgumentException(
							"Target of HasProperty reference must be a UaProperty");
				} else {
					return doAddProperty((UaProperty) target);
				}
			}
		}
		return true;
	}

	/**
	 * Called when an attribute value of this node changes. Informs the data
	 * change listeners of this node and, if this is a variable with the
	 * SemanticChange access level and the value has changed, triggers a
	 * semantic change for the nodes that refer to this node with HasProperty.
	 *
	 * This class also provides an API to add additional listeners to UaNode
	 * changes via the DataChangeListener interface.
	 *
	 * @param attributeId
	 * @param oldValue
	 * @param newValue
	 */
	protected void dataChange(final UnsignedInteger attributeId,
			final DataValue oldValue, final DataValue newValue) {
		fireDataChange(oldValue, newValue);
		if ((this instanceof UaVariable)
				&& ((UaVariable) this).getAccessLevel().contains(
						AccessLevel.SemanticChange)) {
			// Under SemanticChange, a write that leaves value, status, source timestamp and
			// picoseconds unchanged does not trigger a semantic change. A null old or new value
			// always counts as a change.
			if ((oldValue != null) && (newValue != null)
					&& ObjectUtils
					.equals(newValue.getValue(), oldValue.getValue())
					&& ObjectUtils.equals(newValue.getStatusCode(),
							oldValue.getStatusCode())
							&& ObjectUtils.equals(newValue.getSourceTimestamp(),
									oldValue.getSourceTimestamp())
									&& ObjectUtils.equals(newValue.getSourcePicoseconds(),
											oldValue.getSourcePicoseconds())) {
				return;
			}
			final UaReference[] properties = getInverseReferences(Identifiers.HasProperty);
			if ((properties == null) || (properties.length == 0)) {
				return;
			}
			// Trigger SemanticChange for the nodes owning this property
			getNodeManager().getNodeManagerTable().getNodeManagerRoot()
					.beginSemanticChange();
			for (final UaReference ref : properties) {
				final UaNode source = ref.getSourceNode();
				getNodeManager().getNodeManagerTable().getNodeManagerRoot()
						.addSemanticChange(source);
			}
			getNodeManager().getNodeManagerTable().getNodeManagerRoot()
					.endSemanticChange();
		}
	}

	/**
	 * Add the given property for this node.
	 *
	 * @param property
	 * @return true if added (successfully), false otherwise
	 */
	protected boolean doAddProperty(final UaProperty property) {
		return true;
	}

	/**
	 * Do delete reference.
	 *
	 * @param reference
	 *            the reference
	 * @return the ua reference
	 */
	protected UaReference doDeleteReference(final UaReference reference) {
		final Collection<UaReference> references = getReferenceList();
		if (references != null && references.remove(reference)) {
			afterDeleteReference(reference);
			return reference;
		}
		return null;
	}

	/**
	 * Inform all listeners of the value change in this node
	 *
	 * @param oldValue
	 * @param newValue
	 */
	protected void fireDataChange(final DataValue oldValue,
			final DataValue newValue) {
		final List<DataChangeListener> listeners = getDataChangeListeners();
		if (listeners != null) {
			for (final DataChangeListener listener : listeners) {
				listener.onDataChange(this, oldValue, newValue);
			}
		}
	}

	/**
	 * The method may be overriden in descendant classes to enable the event
	 * hierarchies to be defined differently than in HasEventSource,
	 * HasNotifier, HasCondition hierarchies!
	 *
	 * @param data
	 * @param nodes
	 *            list of nodes visited
	 */
	protected void fireEvent(final EventData data, final List<ServerNode> nodes) {
		// The visited list stops recursion when the HasEventSource/HasNotifier/HasCondition graph
		// has cycles, so each node's listeners receive a given event at most once.
		if (nodes.contains(this)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("fireEvent: Name={} ID={}", getBrowseName(),
					getNodeId());
		}

		// Notify listeners of this node
		final List<EventListener> listeners = getEventListeners();
		if (listeners != null) {
			for (final EventListener mil : listeners) {
				mil.onEvent(this, data);
			}
		}

		// The node is marked visited before its parents are notified. Otherwise a parent that
		// leads back here would fire this node's listeners again.
		nodes.add(this);
		// Notify listeners in parents, recursively
		fireEventInParents(data, nodes, Identifiers.HasEventSource,
				Identifiers.HasNotifier, Identifiers.HasCondition);

		// Notify listeners in Server Node
		getAddressSpace().getNodeManagerRoot().getServerData()
				.fireEvent(data, nodes);
	}

	/**
	 * @param data
	 * @param nodes
	 * @param referenceNodeIds
	 */
	protected final void fireEventInParents(final EventData data,
			final List<ServerNode> nodes, final NodeId... referenceNodeIds) {
		// Only sources that are UaInstanceNode are followed. Other parent kinds are passed over
		// silently.
		for (final UaReference ref : getReferences(true, referenceNodeIds)) {
			if (ref.getSourceNode() instanceof UaInstanceNode) {
				((UaInstanceNode) ref.getSourceNode()).fireEvent(data, nodes);
			}
		}
	}

	/**
	 * Get the default browse name for this node.
	 *
	 * @param nodeId
	 *            the id of this node
	 * @param name
	 *            the name that was given as parameter in a node creation, if
	 *            any. Null means that nothing was given.
	 * @return the default name
	 */
	protected QualifiedName getDefaultBrowseName(final NodeId nodeId,
			final String name) {
		// With no NodeId the browse name falls into namespace 0. Otherwise it takes the node's own
		// namespace index, for example ns=2 gives a name in ns=2.
		final int ns = nodeId == null ? 0 : nodeId.getNamespaceIndex();
		return new QualifiedName(ns, name);
	}

	/**
	 * @return the references
	 */
	protected synchronized Collection<UaReference> getReferenceList() {
		return references;
	}

	/**
	 * @return an list of references that this node refers to, or which refer to
	 *         this node.
	 */
	protected UaReference[] getReferences(final boolean isInverse,
			final NodeId... referenceTypeIds) {
		final List<UaReference> refs = getReferencesAsList(isInverse,
				referenceTypeIds);
		return refs.toArray(new UaReference[refs.size()]);
	}

	/**
	 * @return an list of references that this node refers to, or which refer to
	 *         this node.
	 */
	protected List<UaReference> getReferencesAsList(
			final Boolean isInverse,
			final NodeId... referenceTypeIdsWhereChildrenAreAllowed) {
		final List<UaReference> result = new ArrayList<UaReference>();
		final Collection<UaReference> refs = getReferenceList();
		if (refs != null) {
			for (final UaReference r : refs) {
				final boolean isValidReferenceType = referenceTypeInherits(
						r.getReferenceTypeId(),
						referenceTypeIdsWhereChildrenAreAllowed);
				if (isValidReferenceType) {
					// A null isInverse takes both directions. This is how getReferences() returns
					// every reference.
					if ((isInverse == null) || (r.getIsInverse(this) == isInverse)) {
						result.add(r);
					}
				}
			}
		}
		return result;
	}

	/**
	 * A Convenience method to get all forward referenced nodes of the given
	 * reference type.
	 *
	 * @param referenceType
	 *            the reference type to browse upon
	 * @return a list of nodes
	 */
	protected List<UaNode> getTargetNodes(final NodeId referenceType) {
		final UaReference[] refs = this.getForwardReferences(referenceType);
		final List<UaNode> nodes = new ArrayList<UaNode>(refs.length);
		for (final UaReference r : refs) {
			nodes.add(r.getTargetNode());
		}
		return nodes;
	}

	/**
	 * Check that this node has a reference to the given reference.
	 *
	 * @param reference
	 * @return If the reference does not exist already, returns null; otherwise
	 *         returns the existing reference.
	 */
	protected UaReference hasReference(final UaReference reference) {
		final Collection<UaReference> refs = getReferenceList();
		if ((refs != null) && refs.contains(reference)) {
			return reference;
		} else {
			return null;
		}
	}

	/**
	 * Init the supported attributes set.
	 *
	 * @param list
	 *            list to initialize
	 */
	protected void initSupportedAttributes(final List<UnsignedInteger> list) {
		// These seven attributes are the ones common to every node class. Subclasses append their
		// own attributes to this list.
		list.addAll(Arrays.asList(new UnsignedInteger[] { Attributes.NodeId,
				Attributes.NodeClass, Attributes.BrowseName,
				Attributes.DisplayName, Attributes.Description,
				Attributes.WriteMask, Attributes.UserWriteMask }));
	}

	/**
	 * Check if a nullable variable value is false or null (unspecified).
	 *
	 * @param value
	 * @return true, if the value is false or null
	 */
	protected boolean isFalseOrNull(final Boolean value) {
		return ((value == null) || !value);
	}

	/**
	 * @param nid
	 * @return true, if an event listener is defined for the node, or in one of
	 *         the parents (following the HasEventSource or HasCondition
	 *         references)
	 */
	protected boolean isMonitoredForEvents(final UaObject nid) {
		final List<EventListener> listeners = getEventListeners();
		if (listeners != null) {
			for (final EventListener mil : listeners) {
				// The node's own listeners are asked first. Only if none of them reports the
				// object as monitored is the search continued upward.
				if (mil.isMonitored(nid)) {
					return true;
				}
			}
		}
		boolean monitored = false;

		for (final UaReference reference : getInverseReferences(
				Identifiers.HasEventSource, Identifiers.HasCondition)) {
			// Event parents are assumed to be ServerNode instances. The recursion has no visited
			// set, so it depends on the HasEventSource/HasCondition graph being free of cycles.
			final ServerNode node = (ServerNode) reference.getSourceNode();
			monitored = node.isMonitoredForEvents(nid);
			if (monitored) {
				break;
			}
		}
		return monitored;
	}

	/**
	 * Check if a nullable variable value is true or null (unspecified).
	 *
	 * @param value
	 * @return true, if the value is true or null
	 */
	protected boolean isTrueOrNull(final Boolean value) {
		return ((value == null) || value);
	}

	/**
	 * Checks if this node is a type (ObjectType, VariableType, DataType, or
	 * ReferenceType).
	 *
	 */
	protected final boolean isType() {
		// Instances of ObjectType, VariableType, DataType and ReferenceType count as types. They
		// never get the automatic HasNotifier link from Server.
		return getNodeClass().equals(NodeClass.ObjectType) ||
				getNodeClass().equals(NodeClass.VariableType) ||
				getNodeClass().equals(NodeClass.DataType) ||
				getNodeClass().equals(NodeClass.ReferenceType);
	}

	/**
	 * @param referenceTypeId
	 * @param superTypes
	 * @return true, if the reference type inherits from one of the super types
	 *         or no super types are given
	 */
	protected boolean referenceTypeInherits(final NodeId referenceTypeId,
			final NodeId... superTypes) {
		try {
			return referenceTypeInherits(
					(UaReferenceType) nodeManager.getType(referenceTypeId),
					superTypes);
		} catch (final ClassCastException e) {
			// A NodeId that resolves to something other than a reference type never matches.
			return false;
		} catch (final StatusException e) {
			// When the reference type cannot be resolved, it matches either when no super types
			// were requested or when its id equals one of them exactly.
			if ((superTypes == null) || (superTypes.length == 0)) {
				// Only check if the super types are specified!
				return true;
			}
			// The node id is not found from the address space - so try with its
			// id
			for (final NodeId id : superTypes) {
				if (referenceTypeId.equals(id)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * @param referenceType
	 * @param superTypes
	 * @return true, if the reference type inherits from one of the super types
	 *         or no super types are given
	 */
	protected boolean referenceTypeInherits(final UaReferenceType referenceType,
			final NodeId... superTypes) {
		// An empty or null super type list accepts every reference type, so getReferencesAsList
		// with no ids returns all references.
		if ((superTypes == null) || (superTypes.length == 0)) {
			return true;
		}
		boolean inherits = false;
		for (final NodeId typeId : superTypes) {
			if ((referenceType != null) && referenceType.inheritsFrom(typeId)) {
				inherits = true;
				break;
			}
		}
		return inherits;
	}

	/**
	 * Translate a relative path from the startingNode to a set of NodeIds.
	 *
	 * @param startingNodeId
	 *            starting node for the path
	 * @param names
	 *            the elements in the path
	 * @return the NodeIds of the fully matched targets
	 */
	protected NodeId[] translateBrowsePathToNodeIds(
			final NodeId startingNodeId, final QualifiedName... names) {
		final List<RelativePathElement> elements = new ArrayList<RelativePathElement>();
		if (names != null) {
			for (final QualifiedName qn : names) {
				// Each step follows HierarchicalReferences forward and includes subtypes, matching
				// the browse name at that level.
				elements.add(new RelativePathElement(
						Identifiers.HierarchicalReferences, false, true, qn));
			}
		}

		final RelativePath path = new RelativePath(
				elements.toArray(new RelativePathElement[0]));
		final List<NodeId> result = new ArrayList<NodeId>();
		BrowsePathTarget[] targets;
		try {
			targets = getNodeManager().getNodeManagerTable()
					.translateBrowsePathToNodeIds(startingNodeId, path);
		} catch (final StatusException e) {
			// Bad_NoMatch simply means the path does not exist and is not logged. Any other
			// failure is logged, and both cases return an empty array.
			if (e.getStatusCode().isStatusCode(StatusCodes.Bad_NoMatch)) {
				return new NodeId[0];
			} else {
				logger.warn("translateBrowsePathToNodeIds failed, startingNode="
						+ startingNodeId + " ,path=" + Arrays.toString(names),
						e);
				return new NodeId[0];
			}
		} catch (final Exception e) {
			logger.warn("translateBrowsePathToNodeIds failed, startingNode="
					+ startingNodeId + " ,path=" + Arrays.toString(names), e);
			return new NodeId[0];
		}
		for (final BrowsePathTarget target : targets) {
			// Only fully matched targets are kept. A remaining path index that is null or
			// UnsignedInteger.MAX_VALUE means no part of the path is left unresolved.
			if ((target.getRemainingPathIndex() == null)
					|| target.getRemainingPathIndex().equals(
							UnsignedInteger.MAX_VALUE)) {
				final ExpandedNodeId id = target.getTargetId();
				try {
					final NodeId nodeId = getNodeManager()
							.getNamespaceTable().toNodeId(id);
					result.add(nodeId);
				} catch (final ServiceResultException e) {
					logger.warn(
							"Could not translate ExpandedNodeId to NodeId: "
									+ id, e);
				}
			}
		}
		return result.toArray(new NodeId[0]);
	}

	/**
	 * @param visited
	 *            nodes that have been visited earlier
	 */
	protected void validateHasEventSourceChain(final Set<NodeId> visited) {
		// The visited set stops the upward walk from looping when the event source references form
		// a cycle, and also keeps a shared ancestor from being validated twice.
		if (visited.contains(getNodeId())) {
			return;
		}
		visited.add(getNodeId());
		// Make sure the chain of event source parents up to Server exists
		logger.trace("validateHasEventSourceChain: node={}", this);
		UaReference[] inverseEventSourceRefs = getInverseReferences(
				Identifiers.HasEventSource, Identifiers.HasCondition);
		UaReference serverRefToThis = null;
		for (final UaReference ref : inverseEventSourceRefs) {
			// Only a HasEventSource or HasCondition reference whose source is the Server object
			// itself is remembered. If there are several, the last one found is kept.
			if (ref.getSourceId().equals(Identifiers.Server)) {
				// Found a Server reference - save it
				serverRefToThis = ref;
			}
		}
		if (serverRefToThis != null) {
			// This is connected to Server
			if (inverseEventSourceRefs.length > 1) {
				// There are other parents - remove the reference from Server
				serverRefToThis.delete();
				// The list is read again after the delete, so the recursion below and the "no
				// parents" test do not see the removed Server reference.
				inverseEventSourceRefs = getInverseReferences(
						Identifiers.HasEventSource,
						Identifiers.HasCondition);
			}
		}
		for (final UaReference ref : inverseEventSourceRefs) {
			// This cast assumes every event source parent is a ServerNode. A parent of any other
			// UaNode class would throw ClassCastException here.
			final ServerNode node = (ServerNode) ref.getSourceNode();
			node.validateHasEventSourceChain(visited);
		}
		// If there is no parents with HasEventSource (or HasCondition), and
		// this is not a Type, add HasNotifier from Server to this,
		// if such option is set.
		if (isAddNotifierReferencesToServerObject()
				&& (inverseEventSourceRefs.length == 0) && !isType()
				&& !getNodeId().equals(Identifiers.Server)) {
			logger.debug(
					"validateHasEventSourceChain: addReference from Server to node={}",
					this);
			// The reference is built with Server as source and this node as target, so it is
			// stored as an inverse reference on this node.
			addReference(UaServerReference.getReferenceInstance(
					Identifiers.HasNotifier,
					nodeManager.getNodeOrExternal(Identifiers.Server),
					this));
		}
	}

	/**
	 * Recursively check that all objects referenced by HasEventSource and
	 * HasCondition have a reference to the Server object, call that method for
	 * all UaObjects referred.
	 *
	 * @param reference
	 *            the reference, for which we must make sure that if it's a
	 *            HasEventSource type, then the chain up until Server root must
	 *            exist.
	 */
	protected void validateHasEventSourceChain(final UaReference reference) {
		// Check that the reference type inherits from HasEventSource
		final UaType referenceType = (UaType) nodeManager
				.getNodeOrExternal(reference.getReferenceTypeId());
		// Only reference types that inherit from HasEventSource start the chain check. External
		// placeholders are skipped because their type hierarchy cannot be inspected here.
		if (referenceType != null && !(referenceType instanceof UaExternalNode)
				&& referenceType.inheritsFrom(Identifiers.HasEventSource)) {
			// A fresh visited set is created for each top-level check, so every reference added
			// starts a full walk up the HasEventSource/HasCondition parents.
			validateHasEventSourceChain(new HashSet<NodeId>());
		}
	}

	/**
	 * @param attributeId
	 * @param value
	 * @param statusCode
	 * @param sourceTime
	 * @param sourcePicoseconds
	 */
	protected void writeAttributeValue(final UnsignedInteger attributeId, final Object value,
			final StatusCode statusCode, final DateTime sourceTime,
			final UnsignedShort sourcePicoseconds) throws StatusException {
		logger.debug("writeAttributeValue attributeId={}value={}",
				attributeId, value);
		// Special result codes are needed for some attributes
		if (attributeId.equals(Attributes.NodeId)) {
			// No type check is done here. A value that is not a NodeId throws ClassCastException
			// instead of returning a status code.
			nodeId = (NodeId) value;
		} else if (attributeId.equals(Attributes.NodeClass)) {
			// NodeClass is fixed by the Java class of the node, so a write is refused with
			// Bad_WriteNotSupported.
			throw new StatusException(StatusCodes.Bad_WriteNotSupported);
		} else {
			// Subclasses are expected to handle their own attributes before delegating here.
			// Anything that reaches this point is reported as an invalid attribute.
			logger.info("writeAttributeValue: Invalid attribute {{}}: {}",
					getClass(), AttributesUtil.toString(attributeId));
			throw new StatusException(StatusCodes.Bad_AttributeIdInvalid);
		}
	}
}
