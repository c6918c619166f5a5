package com.galbevo.ua.server;

import com.galbevo.ua.DataTypeConverter;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaDataType;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactoryException;
import com.galbevo.ua.nodes.UaObjectType;
import com.galbevo.ua.nodes.UaReferenceType;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.nodes.UaVariableType;
import com.galbevo.ua.types.opcua.FolderType;
import com.galbevo.ua.types.opcua.GeneralModelChangeEventType;
import com.galbevo.ua.types.opcua.SemanticChangeEventType;
import com.galbevo.ua.types.opcua.server.GeneralModelChangeEventTypeNode;
import com.galbevo.ua.types.opcua.server.SemanticChangeEventTypeNode;
import com.galbevo.ua.types.opcua.server.ServerTypeNode;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NodeManager for the mandatory nodes specified in the standard and datatypes required.
 * <p>
 * The namespace of the manager is the OPC UA namespace.
 */
public final class NodeManagerRoot extends NodeManagerUaNode {
    /**
     * Shared by all instances, since it is static.
     */
    private static Logger logger = LoggerFactory.getLogger(NodeManagerRoot.class);
    /**
     * Nesting count of begin/end model change calls; the event fires only when it drops back to 0.
     */
    private final AtomicInteger modelChangeDepth = new AtomicInteger(0);
    /**
     * Event collecting the model changes of the open transaction; null when none is open.
     */
    private final AtomicReference<GeneralModelChangeEventTypeNode> modelChangeEvent =
            new AtomicReference<GeneralModelChangeEventTypeNode>(null);
    /**
     * Nesting count for semantic change transactions, kept like modelChangeDepth.
     */
    private final AtomicInteger semanticChangeDepth = new AtomicInteger(0);
    private final AtomicReference<SemanticChangeEventTypeNode> semanticChangeEvent =
            new AtomicReference<SemanticChangeEventTypeNode>(null);

    public NodeManagerRoot(UaServer server) {
        // Bound to the OPC UA namespace, which getNamespaceIndex reports as index 0.
        super(server, NamespaceTable.OPCUA_NAMESPACE);
    }

    /**
     * Checks if you have {@link #beginModelChange()} called, before calling addChange.
     *
     * @param node
     *            node id
     * @param type
     *            the type of the node
     * @param verbs
     *            the verbs to set for the change
     * @see #beginModelChange()
     */
    public final void addModelChange(NodeId node, NodeId type,
                                     ModelChangeType... verbs) {
        GeneralModelChangeEventTypeNode eventNode;
        // Without an open transaction the change is dropped silently.
        if ((eventNode = modelChangeEvent.get()) != null) {
            eventNode.addChange(node, type, verbs);
        }
    }

    /**
     * Checks if you have {@link #beginModelChange()} called, before calling addChange.
     * Nodes without a node version are ignored.
     *
     * @param node
     *            node
     * @param verbs
     *            the verbs to set for the change
     * @see #beginModelChange()
     */
    public final void addModelChange(UaNode node, ModelChangeType... verbs) {
        GeneralModelChangeEventTypeNode eventNode;
        // Nodes without a node version are skipped, as the Javadoc states.
        if ((eventNode = modelChangeEvent.get()) != null
                && node.getNodeVersion() != null) {
            eventNode.addChange(node, verbs);
        }
    }

    /**
     * Checks if you have {@link #beginSemanticChange()} called
     * before calling the method.
     *
     * @param node
     *            node
     * @see #beginSemanticChange()
     */
    public final void addSemanticChange(UaNode node) {
        SemanticChangeEventTypeNode eventNode;
        // Dropped silently when no semantic transaction is open.
        if ((eventNode = semanticChangeEvent.get()) != null) {
            eventNode.addChange(node);
        }
    }

    /**
     * <p>
     * Start a transaction grouping the following model changes into a single
     * event. Use {@link #addModelChange(NodeId, NodeId, ModelChangeType...)} or
     * {@link #addModelChange(UaNode, ModelChangeType...)} to add change
     * descriptors to the transaction.
     * </p>
     * <p>
     * Nested calls must be balanced with calls to endModelChange().
     * </p>
     *
     * @see #endModelChange()
     * @see #addModelChange(NodeId, NodeId, ModelChangeType...)
     * @see #addModelChange(UaNode, ModelChangeType...)
     */
    public final synchronized void beginModelChange() {
        // Counts up first, so the matching end call can only fire the event at the outermost
        // level.
        modelChangeDepth.incrementAndGet();
        GeneralModelChangeEventType m;
        if ((m = modelChangeEvent.get()) == null) {
            GeneralModelChangeEventTypeNode _new = createEvent(GeneralModelChangeEventTypeNode.class);
            // compareAndSet keeps an event installed by a concurrent caller; the node created here
            // is then discarded.
            modelChangeEvent.compareAndSet(null, _new);
        }
    }

    /**
     * <p>
     * Start a transaction grouping the following semantic changes into a single
     * event. Use {@link #addSemanticChange(UaNode)} to add semantic changed node to the event.
     * </p>
     * <p>
     * Nested calls must be balanced with calls to endSemanticChange().
     * </p>
     *
     * @see #endSemanticChange
     * @see #addSemanticChange(UaNode)
     */
    public final synchronized void beginSemanticChange() {
        semanticChangeDepth.incrementAndGet();
        SemanticChangeEventType m;
        if ((m = semanticChangeEvent.get()) == null) {
            SemanticChangeEventTypeNode _new = createEvent(SemanticChangeEventTypeNode.class);
            semanticChangeEvent.compareAndSet(null, _new);
        }
    }

    /**
     * End the ongoing model transaction. Notify listeners of
     * model change.
     *
     * @see #beginModelChange()
     */
    public final synchronized void endModelChange() {
        int depth;
        // Only the outermost end call, where depth reaches 0, fires the event.
        if ((depth = modelChangeDepth.decrementAndGet()) == 0) {
            GeneralModelChangeEventTypeNode v = modelChangeEvent.get();
            // Fires only when changes were added; otherwise the event stays installed and the next
            // begin call reuses it.
            if (v.hasChanges()) {
                // getAndSet clears the slot as it fires, so the next transaction gets a fresh
                // event.
                modelChangeEvent.getAndSet(null)
                        .triggerEvent(DateTime.currentTime(), null, null);
            }
        } else if (depth < 0) {
            throw new RuntimeException("endModelChange() called more times than beginModelChange()");
        }
    }

    /**
     * End the ongoing semantic transaction. Notify listeners of
     * semantic change.
     *
     * @see #beginSemanticChange()
     */
    public final synchronized byte[] endSemanticChange() {
        int depth;
        if ((depth = semanticChangeDepth.decrementAndGet()) == 0) {
            // Unlike endModelChange, the slot is always cleared at depth 0, even when nothing
            // changed.
            SemanticChangeEventTypeNode u = semanticChangeEvent.getAndSet(null);
            // Returns null when no node was added, and no event is fired.
            if (u.getChanges().length == 0)
                return null;
            return u.triggerEvent(DateTime.currentTime(), null, null);
        } else if (depth < 0) {
            throw new RuntimeException("endSemanticChange() called more times than beginModelChange()");
        }
        // Still nested, so nothing fires yet.
        return null;
    }

    /**
     * Returns the {@link DataTypeConverter} of the node manager table.
     *
     * @return the {@link DataTypeConverter} of the node manager table
     */
    public final DataTypeConverter getDataTypeConverter() {
        return this.getNodeManagerTable().getDataTypeConverter();
    }

    /**
     * Get the DataTypes root folder.
     *
     * @return the DataTypes root folder
     */
    public final FolderType getDataTypesFolder() {
        return getFolder(Identifiers.DataTypesFolder);
    }

    /**
     * Get the EventTypes root folder.
     *
     * @return the EventTypes root folder
     */
    public final FolderType getEventTypesFolder() {
        return getFolder(Identifiers.EventTypesFolder);
    }

    /**
     * Get the model change event, if such a transaction has been started
     *
     * @return the ongoing transaction
     * @see #beginModelChange()
     * @see #endModelChange()
     */
    public final GeneralModelChangeEventTypeNode getModelChangeEvent() {
        return modelChangeEvent.get();
    }

    @Override
    public final int getNamespaceIndex() {
        // The OPC UA namespace is always index 0 in the namespace table.
        return 0;
    }

    /**
     * Get the Objects folder.
     *
     * @return the Objects folder
     */
    public final FolderType getObjectsFolder() {
        return getFolder(Identifiers.ObjectsFolder);
    }

    /**
     * Get the ObjectTypes root folder.
     *
     * @return the ObjectTypes root folder
     */
    public final FolderType getObjectTypesFolder() {
        return getFolder(Identifiers.ObjectTypesFolder);
    }

    /**
     * Get the ReferenceTypes root folder.
     *
     * @return the ReferenceTypes folder
     */
    public final FolderType getReferenceTypesFolder() {
        return getFolder(Identifiers.ReferenceTypesFolder);
    }

    /**
     * Get the root folder.
     *
     * @return the root folder
     */
    public final FolderType getRoot() {
        return getFolder(Identifiers.RootFolder);
    }

    /**
     * Get the semantic change event, if such a transaction has been started
     *
     * @return the ongoing transaction
     * @see #beginSemanticChange()
     */
    public final SemanticChangeEventType getSemanticChangeEvent() {
        return semanticChangeEvent.get();
    }

    /**
     * Get the server object.
     *
     * @return the server object
     */
    public final ServerTypeNode getServerData() {
        // Turns the checked StatusException into a RuntimeException so callers need not handle it.
        try {
            return (ServerTypeNode) getNode(Identifiers.Server);
        } catch (StatusException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get the Types root folder.
     *
     * @return the Types folder
     */
    public final FolderType getTypesFolder() {
        return getFolder(Identifiers.TypesFolder);
    }

    /**
     * Get the VariableTypes root folder.
     *
     * @return the VariableTypes folder
     */
    public final FolderType getVariableTypesFolder() {
        return getFolder(Identifiers.VariableTypesFolder);
    }

    /**
     * Get the Views folder.
     *
     * @return the Views folder
     */
    public final FolderType getViewsFolder() {
        return getFolder(Identifiers.ViewsFolder);
    }

    /**
     * Casts without checking, so a node of another type under nodeId throws ClassCastException.
     */
    private FolderType getFolder(NodeId nodeId) {
        try {
            return (FolderType) getNode(nodeId);
        } catch (StatusException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks the node and, recursively, all its components, setting ValueRank to valueRankTo where
     * it is null or equal to valueRankToChange. For example, (-2 → -1) rewrites -2 and unset ranks
     * and keeps 1.
     */
    private void replaceValueRank(NodeId nodeId, int valueRankToChange, int valueRankTo) {
        UaNode node;
        try {
            if ((node = getNode(nodeId)) instanceof UaVariable) {
                Integer valueRank;
                // A null rank is treated like a match, so unset ranks are also set to valueRankTo.
                if ((valueRank = ((UaVariable) node).getValueRank()) == null || valueRankToChange == valueRank) {
                    ((UaVariable) node).setValueRank(valueRankTo);
                }
            } else if (node instanceof UaVariableType) {
                Integer valueRank;
                if ((valueRank = ((UaVariableType) node).getValueRank()) == null || valueRankToChange == valueRank) {
                    ((UaVariableType) node).setValueRank(valueRankTo);
                }
            }
            UaNode[] uaNodes;
            // Recurses into each component, so whole type and instance subtrees are updated.
            for (UaNode n : uaNodes = node.getComponents()) {
                replaceValueRank(n.getNodeId(), valueRankToChange, valueRankTo);
            }
        } catch (StatusException e) {
            throw new RuntimeException(e);
        }

    }

    private void setDiagnosticsValueRanks() {
        // Replaces ValueRank -2 with -1 (Scalar) on the status and diagnostics nodes and their components
        replaceValueRank(Identifiers.ServerStatusType, -2, -1);
        replaceValueRank(Identifiers.Server_ServerStatus, -2, -1);
        replaceValueRank(Identifiers.SessionSecurityDiagnosticsType, -2, -1);
        replaceValueRank(Identifiers.SessionDiagnosticsVariableType, -2, -1);
        replaceValueRank(Identifiers.SubscriptionDiagnosticsType, -2, -1);
        replaceValueRank(Identifiers.SessionDiagnosticsObjectType, -2, -1);
        replaceValueRank(Identifiers.Server_ServerDiagnostics_ServerDiagnosticsSummary, -2, -1);
        replaceValueRank(Identifiers.ServerDiagnosticsSummaryType, -2, -1);
        // Called after the ranks are rewritten, on the already updated server object.
        getServerData().afterCreate();
    }

    @Override
    protected final NodeId addNode(ServiceContext context, NodeId nodeId, NodeId parentNodeId, QualifiedName browseName,
                                   NodeClass nodeClass, ExpandedNodeId typeNodeId, NodeAttributes attributes,
                                   NodeId suggestedNodeId) throws StatusException {
        // Only internal contexts may add nodes to the standard namespace; client requests are
        // refused.
        if (!context.isInternal()) {
            throw new StatusException(StatusCodes.Bad_UserAccessDenied);
        }
        return super.addNode(context, nodeId, parentNodeId, browseName,
                nodeClass, typeNodeId, attributes, suggestedNodeId);
    }

    @Override
    protected final void addReference(ServiceContext context, NodeId sourceId, ExpandedNodeId targetId,
                                      NodeId referenceTypeId, boolean isInverse, NodeClass targetNodeClass, String targetBrowseName)
            throws StatusException {
        // Like addNode, client requests may not add references between standard nodes; only
        // internal contexts may.
        if (!context.isInternal() && hasNode(sourceId) && isStandardNode(targetId)) {
            throw new StatusException(StatusCodes.Bad_UserAccessDenied);
        }
        super.addReference(context, sourceId, targetId, referenceTypeId,
                isInverse, targetNodeClass, targetBrowseName);
    }

    @Override
    protected final void deleteNode(ServiceContext context, NodeId nodeId,
                                    Boolean deleteTargetReferences) throws StatusException {
        // Client contexts may not delete standard nodes.
        if (!context.isInternal()) {
            throw new StatusException(StatusCodes.Bad_UserAccessDenied);
        }
        super.deleteNode(context, nodeId, deleteTargetReferences);
    }

    @Override
    protected final void deleteReference(ServiceContext context, NodeId sourceId, ExpandedNodeId targetId,
                                         NodeId referenceTypeId, Boolean isInverse, Boolean deleteInverse) throws StatusException {
        // Internal-context check for references between standard nodes, same as addReference.
        if (!context.isInternal() && hasNode(sourceId) && isStandardNode(targetId)) {
            throw new StatusException(StatusCodes.Bad_UserAccessDenied);
        }
        super.deleteReference(context, sourceId, targetId, referenceTypeId,
                isInverse, deleteInverse);
    }

    private boolean isStandardNode(ExpandedNodeId nodeId) {
        try {
            return hasNode(getNamespaceTable().toNodeId(nodeId));
        } catch (ServiceResultException e) {
            return false;
        }
    }

    protected final UaDataType getBaseDataType() {
        try {
            return (UaDataType) getType(Identifiers.BaseDataType);
        } catch (StatusException e) {
            throw new RuntimeException(e);
        }
    }

    protected final UaVariableType getBaseDataVariableType() {
        try {
            return (UaVariableType) getType(Identifiers.BaseDataVariableType);
        } catch (StatusException e) {
            throw new RuntimeException(e);
        }
    }

    protected final UaObjectType getBaseObjectType() {
        try {
            return (UaObjectType) getType(Identifiers.BaseObjectType);
        } catch (StatusException e) {
            throw new RuntimeException(e);
        }
    }

    protected final UaReferenceType getBaseReferenceType() {
        try {
            // The base reference type is the References node.
            return (UaReferenceType) getType(Identifiers.References);
        } catch (StatusException e) {
            throw new RuntimeException(e);
        }
    }

    protected final UaVariableType getBaseVariableType() {
        try {
            return (UaVariableType) getType(Identifiers.BaseVariableType);
        } catch (StatusException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected final void init() throws RuntimeException {
        logger.debug("init");
        // Calling init again after it has run does nothing.
        if (isInitialized()) {
            return;
        }
        try {
            try {
                // Loaded as a class-path resource next to this class; without it the server cannot
                // build the standard address space.
                final URL resource = NodeManagerRoot.class.getResource("Opc.Ua.NodeSet2.xml");
                if (resource == null) {
                    throw new RuntimeException("Cannot find Opc.Ua.NodeSet2.xml, cannot continue");
                }
                getNodeManagerTable().loadModel(resource.toURI(), null, true);
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
            // Must run after the model is loaded, because it looks up nodes that the load creates.
            setDiagnosticsValueRanks();
            super.init();
        } catch (Exception e) {
            logger.error("init: exception", e);
            // Every failure, including the missing resource, is logged and rethrown wrapped, so
            // the caller sees one exception type.
            throw new RuntimeException("NodeManagerRoot", e);
        }
    }

    protected final void shutdown(int secondsTillShutdown, LocalizedText shutdownReason) {
        logger.debug("shutdown");
        getServerData().shutdown(secondsTillShutdown, shutdownReason);
    }

    @Override
    protected final void start() throws StatusException, UaNodeFactoryException {
        logger.debug("start");
        // The base manager is started before the server object.
        super.start();
        getServerData().start();
    }
}
