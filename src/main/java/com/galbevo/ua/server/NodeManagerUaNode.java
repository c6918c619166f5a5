package com.galbevo.ua.server;

import com.galbevo.ua.AnnotationException;
import com.galbevo.ua.AnnotationUtils;
import com.galbevo.ua.NodeMap;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactory;
import com.galbevo.ua.nodes.UaNodeFactoryException;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaReferenceType;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaValueNode;
import com.galbevo.ua.server.nodes.UaExternalNode;
import com.galbevo.ua.server.nodes.UaServerNodeFactory;
import com.galbevo.ua.types.opcua.BaseEventType;
import com.galbevo.ua.types.opcua.FolderType;
import com.galbevo.ua.types.opcua.server.FolderTypeNode;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AggregateFilterResult;
import org.opcfoundation.ua.core.IdType;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.MonitoringFilter;
import org.opcfoundation.ua.core.MonitoringParameters;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.utils.NumericRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeManagerUaNode extends NodeManager {

	/**
	 * If ''true'': addNode throws a StatusException when a different node
	 * (not an external node) with the same nodeId already exists in the
	 * nodeManager. If ''false'' the new node is added to the node map in place
	 * of the existing one.
	 */
	private static boolean strictNodeIdCheck = true;
	private static Logger logger = LoggerFactory.getLogger(NodeManagerUaNode.class);
	/**
	 * The configuration used by the {@link NodeBuilder}s during
	 * instantiation.
	 */
	private UaNodeBuilderConfiguration nodeBuilderConfiguration = new DefaultNodeBuilderConfiguration();

	private UaNodeFactory nodeFactory;

	private char nodeIdDelimiter;
	/**
	 * Used in creating the NodeIds
	 */
	private String nodeIdFormat;

	/**
	 * The nodes in the NodeManager
	 */
	private NodeMap nodeMap;

	public NodeManagerUaNode(UaServer server, String namespaceUri) {
		super(server, namespaceUri);
		NodeManagerUaNode mngr = this;
		char nodeIdDelimiter = '/';
		// The delimiter must be set first, since it also builds nodeIdFormat, on which
		// createNodeId and findNode rely.
		setNodeIdDelimiter(nodeIdDelimiter);
		mngr.setIoManager(new IoManagerUaNode(mngr));
		mngr.setMethodManager(new MethodManagerUaNode(mngr));
		mngr.setEventManager(new EventManagerUaNode(mngr));
		mngr.setHistoryManager(new HistoryManager(mngr));
		// The factory is set before createNodeMap, which needs it.
		mngr.nodeFactory = new UaServerNodeFactory(mngr);
		mngr.nodeMap = mngr.createNodeMap();
	}

	/**
	 * Add a new component node to a parent
	 *
	 * @param parent
	 * @param component
	 * @throws StatusException
	 */
	public void addComponent(UaNode parent, UaInstance component) throws StatusException {
		addNodeAndReference(parent, component, Identifiers.HasComponent);
	}

	/**
	 * Adds the node to this node manager as a new node. Notice, that you need
	 * to also add the references of the node yourself.
	 * <p>
	 * If the node's nodeId was not specified (NULL), or if it already exists,
	 * this method throws StatusException
	 *
	 * @param newNode
	 *            The node to be added
	 * @return The added node (or the previously existing node, if it is the
	 *         same object)
	 * @throws StatusException
	 *             if newNode's nodeId == null or if newNode.getNodeId() is
	 *             already in use.
	 */
	@Override
	public UaNode addNode(UaNode newNode) throws StatusException {
		NodeId nodeId = newNode.getNodeId();
		if (nodeId == null || nodeId.equals(NodeId.NULL))
			throw new StatusException("NodeId==null", StatusCodes.Bad_NodeIdInvalid);

		// External nodes are also found, so that a placeholder created for a reference into this
		// namespace can be replaced by the real node below.
		UaNode existing = getNodeOrExternal(nodeId);
		// Adding the very same object again is allowed and changes nothing, not even the model
		// change log.
		if (existing == newNode)
			return existing;

		// An external placeholder never counts as a duplicate; with strict checking off, any other
		// existing node is overwritten in the map by the new one.
		if (strictNodeIdCheck && (existing != null) && !(existing instanceof UaExternalNode))
			throw new StatusException(
					"A different node with the same nodeId (" + nodeId
							+ ") already exists in the nodeManager. Existing node: "
							+ getNode(nodeId));

		// The namespace check comes after the duplicate check, so an existing id in another
		// namespace reports a duplicate rather than a rejected namespace.
		int nsIndex = nodeId.getNamespaceIndex();
		if (nsIndex != getNamespaceIndex())
			throw new StatusException(String.format(
					"NodeId of node %s does not belong to this NodeManager (namespaceIndex %d vs. expected %d)",
					newNode.getBrowseName(), nsIndex, getNamespaceIndex()), StatusCodes.Bad_NodeIdRejected);

		// The placeholder's references are moved before the new node enters the map, so lookups
		// never return both.
		if (existing instanceof UaExternalNode)
			replaceExternalNode((UaExternalNode) existing, newNode);

		logger.debug("newNode: {}", nodeId);

		// Every successful add is recorded as a NodeAdded model change through the root node
		// manager.
		nodeMap.addNode(newNode);
		// Record the model change of the added node
		getNodeManagerTable().getNodeManagerRoot().addModelChange(newNode, ModelChangeType.NodeAdded);
		return newNode;
	}

	/**
	 * Adds the node to this node manager as a new node, and adds a reference to
	 * it from a parent node.
	 * <p>
	 * If the node's nodeId was not specified (NULL), or if it already exists,
	 * this method throws StatusException
	 *
	 * @param parent
	 * @param newNode
	 *            The node to be added
	 * @param referenceTypeId
	 *            The reference type to parent node
	 * @return The added node (or the previously existing node, if it is the
	 *         same object)
	 * @throws StatusException
	 *             if newNode's nodeId == null or if newNode.getNodeId() is
	 *             already in use.
	 */
	public UaNode addNodeAndReference(UaNode parent, UaNode newNode, NodeId referenceTypeId) throws StatusException {
		// The reference is added from the parent even when addNode returned early because the same
		// object was already present, so repeated calls can add duplicate references.
		UaNode node = addNode(newNode);
		addReference(parent, newNode, referenceTypeId, false);
		return node;
	}

	/**
	 * @param sourceId
	 *            the source node id
	 * @param targetId
	 *            the target node id
	 * @param referenceType
	 *            the node id specifying the reference type
	 * @param isInverse
	 *            if <code>false</code> the reference is added from source to
	 *            target, or <code>true</code> for vice versa
	 * @throws StatusException
	 */
	public void addReference(NodeId sourceId, ExpandedNodeId targetId, NodeId referenceType, boolean isInverse)
			throws StatusException {
		try {
			// A target that cannot be converted to a local NodeId ends the call silently, and no
			// reference is added.
			addReference(sourceId, getNamespaceTable().toNodeId(targetId), referenceType, isInverse);
		} catch (ServiceResultException e) {
		}
	}

	/**
	 * @param sourceId
	 *            the source node id
	 * @param targetId
	 *            the target node id
	 * @param referenceType
	 *            the node id specifying the reference type
	 * @param isInverse
	 *            if <code>false</code> the reference is added from source to
	 *            target, or <code>true</code> for vice versa
	 * @throws StatusException
	 */
	public void addReference(NodeId sourceId, NodeId targetId, NodeId referenceType, boolean isInverse)
			throws StatusException {
		if (referenceType == null)
			throw new NullPointerException("referenceType");
		// Source or target may be an external node; a failed lookup gives null and makes the call
		// below fail on source.
		addReference(getNodeOrExternal(sourceId), getNodeOrExternal(targetId), referenceType, isInverse);
	}

	/**
	 * @param source
	 * @param target
	 * @param referenceType
	 * @param isInverse
	 *            if <code>false</code> the reference is added from source to
	 *            target, or <code>true</code> for vice versa
	 */
	public void addReference(UaNode source, UaNode target, NodeId referenceType, boolean isInverse) {
		source.addReference(target, referenceType, isInverse);
	}

	/**
	 * @param typeNodeId
	 *            The id
	 * @param name
	 *            The name
	 * @param supertype
	 *            the supertype
	 * @return The add type.
	 * @throws UaNodeFactoryException
	 * @throws StatusException
	 */
	public <T extends UaType> T addType(ExpandedNodeId typeNodeId, String name, T supertype)
			throws UaNodeFactoryException, StatusException {
		try {
			return addType(getNamespaceTable().toNodeId(typeNodeId), name, supertype);
		} catch (ServiceResultException e) {
			throw new StatusException(e);
		}
	}

	/**
	 * @param typeNodeId
	 *            The id
	 * @param name
	 *            The name
	 * @param supertype
	 *            the supertype
	 * @return The add type.
	 * @throws StatusException
	 * @throws UaNodeFactoryException
	 */
	public <T extends UaType> T addType(NodeId typeNodeId, String name, T supertype)
			throws StatusException, UaNodeFactoryException {
		@SuppressWarnings("unchecked")
		T newType = (T) nodeFactory.createNode(supertype.getNodeClass(), typeNodeId, name, getDefaultLocale());
		addNodeAndReference(supertype, newType, Identifiers.HasSubtype);
		return newType;
	}

	/**
	 * Create the instance of a specific event. For example: Creates an instance
	 * of {@link AuditHistoryUpdateEventType} This should be used only in your
	 * implementations, when you create event instances.
	 *
	 * @param type
	 *            The event type to be created.
	 * @return The event instance.
	 */
	public <T extends BaseEventType> T createEvent(Class<T> type) {
		// Event instances get null browse name, display name and NodeId; they are built as
		// detached objects and are not placed in the address space here.
		NodeBuilder<T> builder = createNodeBuilder(type);
		builder.setBrowseName(QualifiedName.NULL);
		builder.setDisplayName(LocalizedText.NULL);
		builder.setNodeId(NodeId.NULL);
		try {
			return builder.build();
		} catch (NodeBuilderException e) {
			throw new UaInstantiationException("Creating the node failed", e);
		}
	}

	/**
	 * Create the instance of a specific event. For example: Creates an instance
	 * of AuditHistoryUpdateEventType This should be used only in your
	 * implementations, when you create event instances.
	 *
	 * @param type
	 *            The event type to be created.
	 * @return The event instance.
	 */
	public <T extends BaseEventType> T createEvent(ExpandedNodeId type) {
		try {
			return createEvent(getNamespaceTable().toNodeId(type));
		} catch (ServiceResultException e) {
			throw new UaInstantiationException("Creating the node failed", e);
		}
	}

	/**
	 * Create the instance of a specific event. For example: Creates an instance
	 * of {@link AuditHistoryUpdateEventType} This should be used only in your
	 * implementations, when you create event instances.
	 *
	 * @param type
	 *            The event type to be created.
	 * @return The event instance.
	 */
	public <T extends BaseEventType> T createEvent(NodeId type) {
		@SuppressWarnings("unchecked")
		NodeBuilder<T> builder = createNodeBuilder(type);
		builder.setBrowseName(QualifiedName.NULL);
		builder.setDisplayName(LocalizedText.NULL);
		builder.setNodeId(NodeId.NULL);
		try {
			return builder.build();
		} catch (NodeBuilderException e) {
			throw new UaInstantiationException("Creating the node failed", e);
		}
	}

	/**
	 * Creates a Folder instance with the specified name and nodeId (which can
	 * be null). The name is also used as the browseName and displayName. The
	 * folder object is created but not added to the server, or to any parent
	 * folders. Use {@link #addNode(UaNode)} and {@link #addReference(UaNode, UaNode, NodeId, boolean)} to make the folder visible.
	 *
	 * @param name
	 *            the name of the folder
	 * @param nodeId
	 *            optional id of the node
	 * @return the instance of the {@link FolderType} created
	 */
	public FolderType createFolder(String name, NodeId nodeId) {
		return createInstance(FolderTypeNode.class, name, nodeId);
	}

	/**
	 * Creates an instance of the given class with the specified nodeId,
	 * browseName and displayName.
	 *
	 * @param specifiedNodeId
	 *            Id of the node
	 * @param browseName
	 *            Name of the node
	 * @param instanceClass
	 *            The class to create (its type definition is read from the
	 *            class annotation)
	 * @param displayName
	 *            display name of the node
	 * @return the node
	 */
	public <T extends UaInstance> T createInstance(Class<T> instanceClass, NodeId specifiedNodeId,
			QualifiedName browseName, LocalizedText displayName) {
		final NodeBuilder<T> builder = createNodeBuilder(instanceClass);
		builder.setBrowseName(browseName);
		builder.setDisplayName(displayName);
		builder.setNodeId(specifiedNodeId);
		try {
			return builder.build();
		} catch (NodeBuilderException e) {
			throw new UaInstantiationException("Creating the node failed", e);
		}
	}

	/**
	 * Create instance. Note, that a new nodeId will be generated for this
	 * instance.
	 *
	 * @param instanceClass
	 * @param browseName
	 * @return the generated instance
	 */
	public <T extends UaInstance> T createInstance(Class<T> instanceClass, String browseName) {
		UaInstance instance = createInstance(readTypeDefinitionNodeId(instanceClass), browseName);
		@SuppressWarnings("unchecked")
		T t = (T) instance;
		return t;
	}

	/**
	 * Create instance with the specified nodeId.
	 *
	 * @param instanceClass
	 * @param browseName
	 * @param nodeId
	 *            Specified nodeId.
	 * @return the generated instance
	 */
	public <T extends UaInstance> T createInstance(Class<T> instanceClass, String browseName, NodeId nodeId) {
		UaInstance instance = createInstance(readTypeDefinitionNodeId(instanceClass), browseName, nodeId);
		@SuppressWarnings("unchecked")
		T t = (T) instance;
		return t;
	}

	/**
	 * Create instance from the given type, with specified nodeId, browseName
	 * and displayName.
	 *
	 * @param typeNodeId
	 * @param specifiedNodeId
	 * @param browseName
	 * @param displayName
	 * @return the generated instance
	 */
	public UaInstance createInstance(ExpandedNodeId typeNodeId, NodeId specifiedNodeId, QualifiedName browseName,
			LocalizedText displayName) {
		try {
			return createInstance(getNamespaceTable().toNodeId(typeNodeId), specifiedNodeId, browseName, displayName);
		} catch (ServiceResultException e) {
			throw new UaInstantiationException("Cannot instantiate from typeId that points to another server", e);
		}
	}

	/**
	 * Create instance from the given type, given the browseName.
	 *
	 * @param typeNodeId
	 * @param browseName
	 * @return the resulting instance
	 */
	public UaInstance createInstance(ExpandedNodeId typeNodeId, String browseName) {
		try {
			return createInstance(getNamespaceTable().toNodeId(typeNodeId), browseName);
		} catch (ServiceResultException e) {
			throw new UaInstantiationException("Cannot instantiate from typeId that points to another server", e);
		}
	}

	/**
	 * Extended instantiate function that specifies also nodeId for the instance
	 *
	 * @param typeNodeId
	 * @param browseName
	 * @param nodeId
	 *            Specified id for the created node
	 * @return the resulting instance
	 */
	public UaInstance createInstance(ExpandedNodeId typeNodeId, String browseName, NodeId nodeId) {
		try {
			return createInstance(getNamespaceTable().toNodeId(typeNodeId), browseName, nodeId);
		} catch (ServiceResultException e) {
			throw new UaInstantiationException("Cannot instantiate from typeId that points to another server", e);
		}
	}

	/**
	 * Create instance from the given typeNodeId, with specified nodeId, name &
	 * description
	 * <p>
	 * Note, that this method does not set any references from the new instance
	 * to any parent folders. You may instead use one of the objects folders
	 * directly, or other nodes that are accessible via references. In order to
	 * remove it, you will then delete the respective references (see
	 * {@link #deleteNode(NodeId, boolean, boolean)} and
	 * {@link #deleteReference(NodeId, ExpandedNodeId, NodeId)})
	 *
	 * @param typeNodeId
	 * @param specifiedNodeId
	 * @param browseName
	 * @param displayName
	 * @return the generated instance
	 */
	public UaInstance createInstance(NodeId typeNodeId, NodeId specifiedNodeId, QualifiedName browseName,
			LocalizedText displayName) {
		final NodeBuilder<?> builder = createNodeBuilder(typeNodeId);
		builder.setBrowseName(browseName);
		builder.setDisplayName(displayName);
		builder.setNodeId(specifiedNodeId);
		try {
			return builder.build();
		} catch (NodeBuilderException e) {
			throw new UaInstantiationException("Creating the node failed", e);
		}
	}

	/**
	 * Create instance from the given typeNodeId, given the browseName.
	 * <p>
	 * Note, that this method does not set any references from the new instance
	 * to any parent folders. You may instead use one of the objects folders
	 * directly, or other nodes that are accessible via references. In order to
	 * remove it, you will then delete the respective references (see
	 * {@link #deleteNode(NodeId, boolean, boolean)} and
	 * {@link #deleteReference(NodeId, ExpandedNodeId, NodeId)})
	 *
	 * @param typeNodeId
	 * @param browseName
	 *            The name used
	 * @return the generated instance
	 */
	public UaInstance createInstance(NodeId typeNodeId, String browseName) {
		try {
			return createNodeBuilder(typeNodeId).setName(browseName).build();
		} catch (NodeBuilderException e) {
			throw new UaInstantiationException("Creating the node with builder failed", e);
		}
	}

	/**
	 * Create instance from the given typeNodeId, given the browseName.
	 * <p>
	 * Note, that this method does not set any references from the new instance
	 * to any parent folders. You may instead use one of the objects folders
	 * directly, or other nodes that are accessible via references. In order to
	 * remove it, you will then delete the respective references (see
	 * {@link #deleteNode(NodeId, boolean, boolean)} and
	 * {@link #deleteReference(NodeId, ExpandedNodeId, NodeId)})
	 *
	 * @param typeNodeId
	 * @param browseName
	 *            The name used
	 * @param nodeId
	 *            Requested node id.
	 * @return the generated instance
	 */
	public UaInstance createInstance(NodeId typeNodeId, String browseName, NodeId nodeId) {
		try {
			final NodeBuilder<?> builder = createNodeBuilder(typeNodeId);
			return builder.setNodeId(nodeId).setName(browseName).build();
		} catch (NodeBuilderException e) {
			throw new UaInstantiationException("Creating the node with builder failed", e);
		}
	}

	/**
	 * Sets up the builder based on the data given as class.
	 */
	@SuppressWarnings("unchecked")
	public <T extends UaInstance> NodeBuilder<T> createNodeBuilder(Class<T> typeNodeClass) {
		return (NodeBuilder<T>) createNodeBuilder(readTypeDefinitionNodeId(typeNodeClass), nodeBuilderConfiguration);
	}

	/**
	 * Sets up the builder based on the data given as class and node builder configuration
	 */
	@SuppressWarnings("unchecked")
	public <T extends UaInstance> NodeBuilder<T> createNodeBuilder(Class<T> typeNodeClass,
                                                                   UaNodeBuilderConfiguration uaNodeBuilderConfiguration) {
		return (NodeBuilder<T>) createNodeBuilder(readTypeDefinitionNodeId(typeNodeClass), uaNodeBuilderConfiguration);
	}

	/**
	 * Sets up the builder based on the data given as NodeId.
	 */
	@SuppressWarnings("unchecked")
	public <T extends UaInstance> NodeBuilder<T> createNodeBuilder(NodeId typeNodeId) {
		return (NodeBuilder<T>) createNodeBuilder(typeNodeId, nodeBuilderConfiguration);
	}

	/**
	 * Sets up the builder based on the data given as NodeId and node builder configuration.
	 */
	@SuppressWarnings("unchecked")
	public <T extends UaInstance> NodeBuilder<T> createNodeBuilder(NodeId typeNodeId,
                                                                   UaNodeBuilderConfiguration uaNodeBuilderConfiguration) {
		try {
			// Resolve the type node via the class registered for the type, if any
			try {
				typeNodeId = readTypeDefinitionNodeId((Class<? extends UaInstance>) getNodeFactory().getClassType(null,
						getNamespaceTable().toExpandedNodeId(typeNodeId)));
			} catch (Exception e) {
			}
			final NodeBuilder<T> builder = new NodeBuilder<T>(this, uaNodeBuilderConfiguration,
					getType(typeNodeId));
			// Child nodes created by the builder get NodeIds in this manager's namespace by
			// default.
			builder.setDefaultNameSpaceIndex(getNamespaceIndex());
			return builder;
		} catch (InvalidTypeNodeException e) {
			// Both failures are rethrown as unchecked UaInstantiationException without the cause.
			throw new UaInstantiationException("Invalid type node for instantiation.");
		} catch (StatusException e) {
			throw new UaInstantiationException("Could not get type node.");
		}
	}

	/**
	 * Create a node id for new node to be instantiated in this namespace. Uses
	 * nodeManager.nodeIdFormat by default. Override it if you need some other
	 * method for processing the nodeId.
	 *
	 * @param instance
	 *            The instance node being created.
	 * @param typeDefinitionQname
	 *            The type definition name.
	 * @return The node id.
	 */
	public NodeId createNodeId(UaNode instance, QualifiedName typeDefinitionQname) {
		return createNodeId(instance, typeDefinitionQname, getNamespaceIndex());
	}

	/**
	 * Create a node id in the given namespace. Uses nodeManager.nodeIdFormat by
	 * default. Override it if you need some other method for processing the
	 * nodeId.
	 *
	 * @param instance
	 *            The instance node being created.
	 * @param typeDefinitionQname
	 *            The type definition name.
	 * @param nsIndex
	 *            The namespace index to form the nodeId.
	 * @return The node id.
	 */
	public NodeId createNodeId(UaNode instance, QualifiedName typeDefinitionQname, int nsIndex) {
		String nodeIdFormat = getNodeIdFormat();
		// With no format, or an instance that has no NodeId yet, a random GUID id is used, which
		// is unique but differs on every run.
		if (nodeIdFormat == null || NodeId.isNull(instance.getNodeId()))
			return new NodeId(nsIndex, UUID.randomUUID());
		// With the default format and delimiter, an instance id "Boiler1" and type name 2:Pump
		// give the String id "Boiler1/2:Pump".
		String typeDefinition = typeDefinitionQname.getNamespaceIndex() + ":" + typeDefinitionQname.getName();
		return new NodeId(nsIndex,
				String.format(nodeIdFormat, instance.getNodeId().getValue().toString(), typeDefinition));
	}

	/**
	 * Create a node id for new node to be instantiated in this namespace Uses
	 * nodeManager.nodeIdFormat by default. Override it if you need some other
	 * method for processing the nodeId.
	 *
	 * @param instance
	 *            The instance node being created.
	 * @param typeDefinitioQname
	 *            The type definition name.
	 * @return The node id.
	 */
	public NodeId createNodeId(UaNode instance, String typeDefinitioQname) {
		return createNodeId(instance, typeDefinitioQname, getNamespaceIndex());
	}

	public NodeId createNodeId(UaNode instance, String typeDefinitioQname, int namespaceIndex) {
		return createNodeId(instance, QualifiedName.parseQualifiedName(typeDefinitioQname), namespaceIndex);
	}

	/**
	 * Deletes the node with given NodeId, from NodeManager. If the node belongs
	 * to other namespaces, i.e. this nodeManager knows it via an external
	 * reference, delegate the deletion to the other namespaces
	 *
	 * @param nodeId
	 * @param deleteReferences
	 *            passed on when the deletion is delegated to another node
	 *            manager
	 * @param isInverse
	 *            if true, the child nodes (targets of HasChild references)
	 *            are deleted as well
	 * @return the deleted node, or null, if the node does not exist in this
	 *         namespace
	 * @throws StatusException
	 */
	public UaNode deleteNode(NodeId nodeId, boolean deleteReferences, boolean isInverse) throws StatusException {
		return deleteNode(getNode(nodeId), deleteReferences, isInverse);
	}

	public UaNode deleteNode(UaNode node, boolean deleteReferences, boolean isInverse) throws StatusException {
		return deleteNode(node, deleteReferences, isInverse, false);
	}

	/**
	 * Deletes a reference from the node with the given id to the target.
	 *
	 * @throws StatusException
	 */
	public void deleteReference(NodeId sourceId, ExpandedNodeId targetId, NodeId referenceTypeId)
			throws StatusException {
		UaNode node = getNode(sourceId);
		deleteReference(node, targetId, referenceTypeId);
	}

	/**
	 * Deletes a reference, and the respective inverse reference, between the
	 * source node and the target.
	 *
	 * @throws StatusException
	 */
	public void deleteReference(UaNode sourceNode, ExpandedNodeId targetId, NodeId referenceTypeId)
			throws StatusException {
		deleteReferenceWithContext(ServiceContext.INTERNAL_OPERATION_CONTEXT, sourceNode, targetId, null,
				referenceTypeId, false, true, null);
	}

	public void deleteReference(UaNode sourceNode, UaNode targetNode, NodeId referenceType) throws StatusException {
		deleteReferenceWithContext(ServiceContext.INTERNAL_OPERATION_CONTEXT, sourceNode, null, targetNode, referenceType,
				false, true, null);
	}

	/**
	 * Finds a node of this node manager. A String NodeId of the form
	 * parentId + nodeIdDelimiter + name, which is not found directly, is
	 * resolved as the named property of the parent node.
	 *
	 * @param nodeId
	 * @return the node, or null if not found
	 */
	@Override
	public UaNode findNode(NodeId nodeId) {

		UaNode found = nodeMap.getNode(nodeId);
		// When a String id is missing, the text after the last delimiter is read as a property
		// name of the node named by the text before it; "Boiler1/Temp" resolves to property Temp
		// of node "Boiler1".
		if (found == null && nodeId.getIdType().equals(IdType.String)) {
			String t = (String) nodeId.getValue();
			int i = t.lastIndexOf(nodeIdDelimiter);
			// The check i > 0 ignores ids with no delimiter or with the delimiter only at the
			// start.
			if (i > 0) {
				String startNodeIDString = t.substring(0, i);
				if (!startNodeIDString.isEmpty()) {
					// The lookup is recursive, so "A/B/C" resolves C as a property of property B
					// of node A.
					UaNode startNode = findNode((new NodeId(getNamespaceIndex(), startNodeIDString)));

					// Even if run above returns same value
					if (startNode == null)
						startNode = findNode((new NodeId(getNamespaceIndex(), startNodeIDString)));

					// try numeric
					if (startNode == null) {
						try {
							// A numeric prefix is tried next, so "5/Temp" finds property Temp of
							// node ns;i=5.
							startNode = findNode((new NodeId(getNamespaceIndex(), Integer.parseInt(startNodeIDString))));
						} catch (NumberFormatException e) {
							// not numeric
							return null;
						}
					}

					if (startNode != null) {
						String propName = t.substring(i + 1);
						return startNode.getProperty(QualifiedName.parseQualifiedName(propName));
					}
				}
			}
		}
		return found;
	}

	@Override
	public IoManagerUaNode getIoManager() {
		return (IoManagerUaNode) super.getIoManager();
	}

	public UaNodeBuilderConfiguration getNodeBuilderConfiguration() {
		return nodeBuilderConfiguration;
	}

	public UaNodeFactory getNodeFactory() {
		return nodeFactory;
	}

	public char getNodeIdDelimiter() {
		return nodeIdDelimiter;
	}

	/**
	 * 'Format to use in making the String NodeIds' created in createNodeId.
	 * Created nodeIds look like: %s/%s (nodeIdDelimiter is by default '/')
	 */
	public String getNodeIdFormat() {
		return nodeIdFormat;
	}

	/**
	 * Finds the node identified by the NodeId. If the node is not found in this
	 * node manager, looks for an external node in the node manager table.
	 *
	 * @param nodeId
	 * @return the node identified by the NodeId, or null, if the node does not
	 *         exist
	 *
	 * @see #findNode(NodeId)
	 */
	public UaNode getNodeOrExternal(NodeId nodeId) {
		try {
			UaNode existing = null;
			// Within this namespace the local map is searched first, then the external-node
			// placeholders; other namespaces go straight to the node manager table.
			if (nodeId.getNamespaceIndex() == getNamespaceIndex()) {
				existing = nodeMap.getNode(nodeId);
				if (existing == null) {
					// Fall back to an external node
					existing = getNodeManagerTable().getExternalNode(nodeId);
				}
			}
			if (existing == null)
				existing = getNodeManagerTable().getNodeOrExternal(nodeId);

			return existing;
		} catch (StatusException e) {
			return null;
		}
	}

	/**
	 * For internal use by subclasses
	 *
	 * @return the nodes of this node manager
	 */
	public NodeMap getNodes() {
		return nodeMap;
	}

	/**
	 * Returns the type node with the given id.
	 *
	 * @throws StatusException
	 */
	public UaType getType(NodeId typeDefinitionId) throws StatusException {
		return (UaType) getNode(typeDefinitionId);
	}

	/**
	 * Returns the data type of the variable, or NodeId.NULL if there is no
	 * variable.
	 *
	 * @throws StatusException
	 */
	@Override
	public NodeId getVariableDataType(NodeId variableId, UaValueNode variable) throws StatusException {
		if (variable == null)
			return NodeId.NULL;
		return variable.getDataTypeId();
	}

	/**
	 * @return true if the node is found with {@link #findNode(NodeId)}
	 */
	@Override
	public boolean hasNode(NodeId nodeId) {
		if (findNode(nodeId) != null)
			return true;
		return false;
	}

	public void setNodeBuilderConfiguration(UaNodeBuilderConfiguration nodeBuilderConfiguration) {
		this.nodeBuilderConfiguration = nodeBuilderConfiguration;
	}

	public void setNodeFactory(UaNodeFactory nodeFactory) {
		this.nodeFactory = nodeFactory;
	}

	public void setNodeIdDelimiter(char nodeIdDelimiter) {
		this.nodeIdDelimiter = nodeIdDelimiter;
		// The format is rebuilt on every delimiter change; a ';' delimiter gives "%s;%s". A
		// delimiter containing '%' would break String.format in createNodeId.
		nodeIdFormat = "%s" + nodeIdDelimiter + "%s";

	}

	@Override
	public boolean supportsUaNode() {
		return true;
	}

	/**
	 * @param context
	 * @param sourceNode
	 * @param targetId
	 *            the target node id
	 * @param targetNode
	 * @param referenceTypeId
	 *            the node id specifying the reference type
	 * @param isInverse
	 *            whether the deleted reference is inverse
	 * @param deleteBidirectional
	 *            whether the respective opposite reference from
	 *            <code>targetNode</code> to <code>sourceNode</code> should
	 *            also be removed
	 * @param referenceType
	 * @throws StatusException
	 */
	private void deleteReferenceWithContext(ServiceContext context, UaNode sourceNode, ExpandedNodeId targetId,
			UaNode targetNode, NodeId referenceTypeId, boolean isInverse, Boolean deleteBidirectional,
			UaReferenceType referenceType) throws StatusException {
		// A local targetId is resolved to a node so that both directions can be removed; a remote
		// or null targetId leaves targetNode null and only the source side is deleted, by id.
		if (targetNode == null && !ExpandedNodeId.isNull(targetId) && targetId.isLocal()) {
			targetNode = getNode(targetId, StatusCodes.Bad_TargetNodeIdInvalid);
		}

		// Listeners are notified only for client-initiated calls; internal deletes skip
		// fireDeleteReference but still remove the references.
		if (!context.isInternal()) {
			fireDeleteReference(context, sourceNode.getNodeId(), sourceNode, targetId, targetNode, referenceTypeId,
					referenceType, isInverse, deleteBidirectional);
		}

		if (targetNode == null) {
			sourceNode.deleteReference(targetId, referenceTypeId, isInverse);
		} else {
			sourceNode.deleteReference(targetNode, referenceTypeId, isInverse);
			// Only when the target node is known can the opposite reference be removed; it is
			// removed with the inverse direction of the one deleted from the source.
			if (deleteBidirectional) {
				targetNode.deleteReference(sourceNode, referenceTypeId, !isInverse);
			}
		}
	}

	/**
	 * Read the type definition node identifier from the
	 * {@code TypeDefinitionId} annotation of the given class.
	 *
	 * @throws UaInstantiationException
	 *             if the type definition node identifier cannot be read.
	 */
	private NodeId readTypeDefinitionNodeId(Class<? extends UaInstance> clazz) {
		try {
			return getNamespaceTable().toNodeId(AnnotationUtils.readTypeDefinitionId(clazz));
		} catch (ServiceResultException e) {
			throw new UaInstantiationException(
					"Could not read type definition node identifier " + "(expecting Annotation TypeDefinitionId) from the class " + clazz, e);
		} catch (AnnotationException e) {
			throw new UaInstantiationException(
					"Could not read type definition node identifier " + "(expecting Annotation TypeDefinitionId) from the class " + clazz, e);
		}
	}

	@Override
	protected NodeId addNode(ServiceContext context, NodeId requestedNodeId, NodeId parentId, QualifiedName browseName,
			NodeClass nodeClass, ExpandedNodeId typeDefinitionId, NodeAttributes attributes, NodeId referenceTypeId)
			throws StatusException {
		if (logger.isDebugEnabled()) {
			logger.debug("addNode: (this={}) nodeId={}; parentNodeId={}; browseName={}; referenceTypeId={}", this,
					requestedNodeId, parentId, browseName, referenceTypeId);
		}
		final UaNode parentNode;
		// A null parent id creates a node with no parent reference.
		if (parentId.isNullNodeId()) {
			parentNode = null;
		} else if (!context.isInternal()) {
			parentNode = getNode(parentId, StatusCodes.Bad_ParentNodeIdInvalid);
		} else {
			parentNode = getNodeOrExternal(parentId);
		}

		// Note that we only do this check really if the client has added the
		// node.
		if (!context.isInternal() && hasNode(requestedNodeId))
			throw new StatusException(StatusCodes.Bad_NodeIdExists);
		LocalizedText displayName = attributes.getDisplayName();
		// An empty or missing display name falls back to the browse name in English, so every node
		// added here has a display name.
		if (displayName == null || "".equals(displayName.getText()) || displayName.getText() == null)
			displayName = new LocalizedText(browseName.toString(), Locale.ENGLISH);

		// Ensure the type definition is given only when needed
		if (!ExpandedNodeId.isNull(typeDefinitionId) && !nodeClass.equals(NodeClass.Object)
				&& !nodeClass.equals(NodeClass.Variable) && !nodeClass.equals(NodeClass.Method))
			throw new StatusException(StatusCodes.Bad_TypeDefinitionInvalid);

		// Find the type node (possibly external)
		UaNode typeNode = null;
		if (!ExpandedNodeId.isNull(typeDefinitionId) && typeDefinitionId.isLocal())
			if (!context.isInternal()) {
				try {
					typeNode = findNode(typeDefinitionId);
					// For a client request a missing type is tolerated when its id equals the
					// requested node id, which is the case of a type node adding itself.
					if (typeNode == null && getNamespaceTable().toNodeId(typeDefinitionId).equals(requestedNodeId)) {
						// This is a type being added
						typeNode = null;
					}
				} catch (ServiceResultException e) {
					throw new StatusException(StatusCodes.Bad_TypeDefinitionInvalid, e);
				}
			} else {
				try {
					typeNode = getNodeOrExternal(getNamespaceTable().toNodeId(typeDefinitionId));
				} catch (ServiceResultException e) {
					throw new StatusException(StatusCodes.Bad_TypeDefinitionInvalid, e);
				}
			}

		// Find reference type in this namespace
		final UaReferenceType referenceType;
		// The reference type is looked up only for namespace index 2 and above; for 0 and 1 it
		// stays null and is passed on to listeners as null.
		if ((getNamespaceIndex() >= 2) && !NodeId.isNull(referenceTypeId)) {
			referenceType = getReferenceType(referenceTypeId);
		} else {
			referenceType = null;
		}

		// Find if the node has already been created
		UaNode existingNode = findNode(requestedNodeId);

		// Internal calls may re-create an existing node; addNode then either accepts the same
		// object or rejects a different one under strict checking.
		if ((existingNode != null) && !context.isInternal())
			throw new StatusException(StatusCodes.Bad_NodeIdExists);
		try {
			// Create the new node
			final UaNode newNode = createNodeForAddNode(requestedNodeId, browseName, nodeClass, typeDefinitionId,
					displayName);

			// Attributes are applied before listeners run so that they see the final node.
			newNode.setAttributes(attributes);
			// Notify the listeners
			if (!context.isInternal()) {
				fireAddNode(context, parentId, parentNode, requestedNodeId, newNode, nodeClass, browseName, attributes,
						referenceType, typeDefinitionId, typeNode);
			}

			// Add reference to parent node (if there is one)
			if (parentNode != null) {
				// The parent reference is added before addNode; if addNode then throws, the parent
				// keeps a reference to a node that is not in the map.
				parentNode.addReference(newNode, referenceTypeId, false);
			}

			addNode(newNode);
			return newNode.getNodeId();
		} catch (UaNodeFactoryException e) {
			logger.error("UaNodeFactoryException: ", e);
			throw new StatusException(StatusCodes.Bad_InternalError, e);
		}
	}

	@Override
	protected void addReference(ServiceContext context, NodeId sourceId, ExpandedNodeId targetId, NodeId referenceTypeId,
			boolean isInverse, NodeClass targetNodeClass, String targetServerUri) throws StatusException {

		UaNode sourceNode = this.getNode(sourceId, StatusCodes.Bad_SourceNodeIdInvalid);

		UaNode targetNode = null;
		// Only a local target is resolved; a remote ExpandedNodeId leaves targetNode null, and
		// that null is what reaches addReference below.
		if (!ExpandedNodeId.isNull(targetId) && targetId.isLocal())
			targetNode = this.getNode(targetId, StatusCodes.Bad_TargetNodeIdInvalid);

		// Fire events
		this.fireAddReference(context, sourceId, sourceNode, targetId, targetNode, referenceTypeId,
				this.getReferenceType(referenceTypeId), isInverse, targetNode, targetServerUri);
		// The isInverse flag is negated here, so a service request with isInverse false adds an
		// inverse reference on the source node; the service-level deleteReference negates the same
		// way and must stay consistent with this.
		addReference(sourceNode, targetNode, referenceTypeId, !isInverse);
	}

	@Override
	protected void close() {
		super.close();
		// The map is cleared after the managers close, so they can still reach nodes while
		// shutting down.
		nodeMap.clear();
	}

	@Override
	protected void createMonitoredDataItem(ServiceContext serviceContext, Subscription subscription, NodeId nodeId,
			UnsignedInteger attributeId, NumericRange indexRange, MonitoringParameters parameters,
			MonitoringFilter parsedFilter, AggregateFilterResult filterResult) throws StatusException {
		UaNode target = getNode(nodeId);
		// Monitoring is refused for external placeholders, which have no local value, before
		// attribute support is checked.
		if (target instanceof UaExternalNode)
			throw new StatusException(StatusCodes.Bad_NodeIdUnknown);
		else if (!target.supportsAttribute(attributeId))
			throw new StatusException(StatusCodes.Bad_AttributeIdInvalid);
		logger.debug("createMonitoredDataItem: node{}", target);
		fireCreateMonitoredDataItem(serviceContext, subscription, nodeId, target, attributeId, indexRange, parameters,
				parsedFilter, filterResult);
	}

	protected UaNode createNodeForAddNode(NodeId requestedNodeId, QualifiedName browseName, NodeClass nodeClass,
			ExpandedNodeId typeDefinitionId, LocalizedText displayName) {
		return nodeFactory.createNode(nodeClass, requestedNodeId, browseName, displayName, typeDefinitionId);
	}

	protected NodeMap createNodeMap() {
		// Uses nodeFactory, so this must run after nodeFactory is set; the constructor sets it
		// just before.
		return new NodeMapUaNode(nodeFactory);
	}

	@Override
	protected void deleteNode(ServiceContext context, NodeId nodeId, Boolean deleteTargetReferences)
			throws StatusException {
		UaNode node = getNode(nodeId);
		fireDeleteNode(context, nodeId, node, deleteTargetReferences);
		// Listeners see the node before deletion; children are not deleted in this call because
		// isInverse is false.
		deleteNode(node, deleteTargetReferences, false);
	}

	/**
	 * Deletes the node from NodeManager. If the node belongs to other
	 * namespaces, i.e. this nodeManager knows it via an external reference,
	 * delegate the deletion to the other namespaces
	 *
	 * @param node
	 * @param deleteReferences
	 *            passed on when the deletion is delegated to another node
	 *            manager
	 * @param isInverse
	 *            if true, the child nodes (targets of HasChild references)
	 *            are deleted as well
	 * @param checkParent
	 *            whether a node is deleted only if it has no other parents
	 * @return the deleted node, or null, if the node does not exist in this
	 *         namespace
	 * @throws StatusException
	 */
	protected UaNode deleteNode(UaNode node, boolean deleteReferences, boolean isInverse, boolean checkParent)
			throws StatusException {
		// A null node, as given by a failed lookup in the NodeId overload, is a no-op that returns
		// null.
		if (node == null) {
			return null;
		}
		// With checkParent, a node reached through more than one inverse HasChild reference is
		// kept and null is returned, so shared children survive the deletion of one parent.
		if (checkParent) {
			// Check for other parents
			UaReference[] parents = node.getReferences(Identifiers.HasChild, true);
			if ((parents != null) && (parents.length > 1)) {
				// More than one parent, do not delete
				return null;
			}
		}

		// Record the model change for nodes of this node manager
		if (nodeMap.hasNode(node.getNodeId()))

			getNodeManagerTable().getNodeManagerRoot().addModelChange(node, ModelChangeType.NodeDeleted);

		// Delete the child nodes (targets of 'HasChild' references)
		if (isInverse) {
			final NodeManagerUaNode manager = this;
			UaReference[] references = node.getReferences(Identifiers.HasChild, false);
			// A null result is treated as an empty list so the loop below does not fail.
			if (references == null) {
				// getReferences may return null when there are no matching
				// references
				logger.error("deleteChildNodes: references={}", Arrays.toString(references));
				references = new UaReference[] {};
			}
			for (UaReference ref : references) {
				manager.deleteNode(ref.getTargetNode(), false, true, true);
			}
		}
		// A null result together with a foreign namespace index means the node belongs to another
		// NodeManagerUaNode, which then performs the removal; a node of another kind of manager is
		// left in place.
		UaNode deleted = nodeMap.remove(node);
		if ((deleted == null) && (node.getNodeId().getNamespaceIndex() != getNamespaceIndex())) {
			// If the node does not belong to us, try to find and apply in
			// relevant NodeManager
			NodeManager nm = getNodeManagerTable().getNodeManager(node.getNodeId());
			if (nm instanceof NodeManagerUaNode) {
				((NodeManagerUaNode) nm).deleteNode(node, deleteReferences, isInverse);
			}
		}

		// Remove all references of the node
		for (final UaReference ref : node.getReferences()) {
			ref.delete();
		}
		return deleted;
	}

	@Override
	protected void deleteReference(ServiceContext context, NodeId sourceId, ExpandedNodeId targetId,
			NodeId referenceTypeId, Boolean isInverse, Boolean deleteTargetReferences) throws StatusException {
		UaNode sourceNode = this.getNode(sourceId, StatusCodes.Bad_SourceNodeIdInvalid);
		UaReferenceType referenceType = this.getReferenceType(referenceTypeId);
		// The incoming isInverse is negated before being handed on, so the direction seen by
		// sourceNode.deleteReference is the opposite of the service argument; keep this in step
		// with the negation in the service-level addReference.
		deleteReferenceWithContext(context, sourceNode, targetId, null, referenceTypeId, !isInverse,
				deleteTargetReferences, referenceType);
	}

	@Override
	protected QualifiedName getBrowseName(ExpandedNodeId nodeId, UaNode targetNode) {
		if (targetNode == null || targetNode instanceof UaExternalNode) {
			// An external or missing node is looked up again; if the lookup fails or still finds
			// nothing, the browse name is QualifiedName.NULL.
			try {
				targetNode = findNode(nodeId);
			} catch (ServiceResultException e) {
			}
			if (targetNode == null)
				return QualifiedName.NULL;
		}
		return targetNode.getBrowseName();
	}

	@Override
	protected LocalizedText getDisplayName(ExpandedNodeId nodeId, UaNode targetNode, Locale locale) {
		// No display name is given for external placeholders, unlike getBrowseName, which retries
		// the lookup.
		if (targetNode == null || targetNode instanceof UaExternalNode)
			return null;
		return targetNode.getDisplayName();
	}

	protected UaNode getNode(ExpandedNodeId nodeId, UnsignedInteger invalidTargetNodeStatus) throws StatusException {

		try {
			return getNode(nodeId);
		} catch (StatusException e) {
			StatusException sre = e;
			// Bad_NodeIdInvalid is passed on as is
			if (sre.getStatusCode().getValue().equals(StatusCodes.Bad_NodeIdInvalid)) {
				throw sre;
			}

			throw new StatusException(sre.getMessage(), invalidTargetNodeStatus);
		}
	}

	protected UaNode getNode(NodeId nodeId, UnsignedInteger invalidTargetNodeStatus) throws StatusException {

		try {
			return getNode(nodeId);
		} catch (StatusException e) {
			StatusException sre = e;
			// Bad_NodeIdInvalid is passed on as is
			if (sre.getStatusCode().getValue().equals(StatusCodes.Bad_NodeIdInvalid)) {
				throw sre;
			}

			throw new StatusException(sre.getMessage(), invalidTargetNodeStatus);
		}
	}

	@Override
	protected NodeClass getNodeClass(NodeId nodeId, UaNode targetNode) {
		if (targetNode == null)
			try {

				// A failed lookup gives Unspecified instead of an exception.
				targetNode = getNode(nodeId);
			} catch (StatusException e) {
			}
		if (targetNode == null)
			return NodeClass.Unspecified;
		return targetNode.getNodeClass();
	}

	@Override
	protected UaReference[] getReferences(NodeId nodeId, UaNode targetNode) {
		if (targetNode == null)
			return null;
		return targetNode.getReferences();
	}

	@Override
	protected ExpandedNodeId getTypeDefinition(ExpandedNodeId nodeId, UaNode node) {
		if (node instanceof UaInstance)
			return ((UaInstance) node).getTypeDefinitionId();
		return null;
	}

	/**
	 * Delete the previous external node and move its references to the new
	 * node.
	 *
	 * @param external
	 *            the external node
	 * @param node
	 *            the new node
	 * @throws StatusException
	 */
	protected void replaceExternalNode(UaExternalNode external, UaNode node) throws StatusException {

		// Move the references of the external node to the new node
		for (final UaReference ref : external.getReferences()) {
			UaNode from = ref.getSourceNode();
			UaNode to = ref.getTargetNode();
			NodeId refId = ref.getReferenceTypeId();
			if (from == external) {
				from = node;
				to.deleteReference(ref);
			} else if (to == external) {
				to = node;
				from.deleteReference(ref);
			} else {
				// not valid
				logger.error("Unexpected error copying reference from ExternalNode, reference skipped");
				continue;
			}
			from.addReference(to, refId, false);
		}
		// The placeholder is removed only after all its references are moved, so later lookups no
		// longer return it.
		getNodeManagerTable().getExternalNodeManager().removeNode(external);
	}

	@Override
	protected boolean requireUaNode() {
		return true;
	}

}
