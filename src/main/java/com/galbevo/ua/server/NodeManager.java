package com.galbevo.ua.server;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactoryException;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaReferenceType;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaValueNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AggregateFilterResult;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.BrowsePathTarget;
import org.opcfoundation.ua.core.BrowseResultMask;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.EventFilterResult;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.MonitoringFilter;
import org.opcfoundation.ua.core.MonitoringParameters;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.QueryFirstRequest;
import org.opcfoundation.ua.core.QueryFirstResponse;
import org.opcfoundation.ua.core.QueryNextRequest;
import org.opcfoundation.ua.core.QueryNextResponse;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.opcfoundation.ua.core.RelativePath;
import org.opcfoundation.ua.core.RelativePathElement;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.ViewDescription;
import org.opcfoundation.ua.utils.NumericRange;
import org.opcfoundation.ua.utils.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class for NodeManagers that expose server nodes of one namespace.
 * <p>
 * The NodeManager registers itself to the NodeManagerTable of the
 * {@link UaServer} using its NamespaceUri, and handles the Server services for
 * the nodes of that namespace.
 * <p>
 * The service methods in {@link NodeManager} invoke {@link #fireAddNode},
 * {@link #fireAddReference}, {@link #fireCreateMonitoredDataItem},
 * {@link #fireDeleteMonitoredItem}, {@link #fireDeleteNode},
 * {@link #fireDeleteReference}, {@link #fireModifyMonitoredDataItem}. These in
 * turn, invoke the methods of all the registered listeners.
 */
public abstract class NodeManager extends ServiceManagerBase {
	/**
	 * A helper exception to pass the remaining path index
	 * 
	 */
	final class RemainingPathException extends Exception {
		private final UnsignedInteger remainingPathIndex;

		public RemainingPathException(final int remainingPathIndex) {
			this.remainingPathIndex = UnsignedInteger.valueOf(remainingPathIndex);
		}

		/**
		 * @return the remainingPathIndex
		 */
		public final UnsignedInteger getRemainingPathIndex() {
			return this.remainingPathIndex;
		}

	}

	private static Logger logger = LoggerFactory.getLogger(NodeManager.class);
	private Locale defaultLocale = LocalizedText.NO_LOCALE;
	private EventManager eventManager;
	private HistoryManager historyManager;
	private IoManager ioManager;
	/**
	 * A copy-on-write list: each callback loop iterates over a snapshot. Listeners added or
	 * removed during a callback do not change the loop already running.
	 */
	private final List<NodeManagerListener> listeners = new CopyOnWriteArrayList<NodeManagerListener>();
	private MethodManager methodManager;
	private final int namespaceIndex;

	private final String namespaceUri;

	protected boolean initialized = false;

	protected boolean started = false;

	/**
	 * Initializes a NodeManager that implements the given namespace.
	 * 
	 * @param server
	 * @param namespaceUri
	 *            the namespace implemented by the NodeManager.
	 */
	public NodeManager(UaServer server, String namespaceUri) {
		super(server);
		this.namespaceUri = namespaceUri;
		// The manager is registered in the NodeManagerTable from within the constructor, before
		// any subclass constructor has run. Its namespaceIndex is the value the table assigns.
		this.namespaceIndex = getNodeManagerTable().addNodeManager(-1, this);
	}

	/**
	 * Add a NodeManager listener
	 * <p>
	 * If the given listener is already added, no action is taken.
	 * 
	 * @param nodeManagerListener
	 *            the listener to add
	 * @see NodeManagerListener
	 * @see #fireAddNode
	 * @see #fireAddReference
	 * @see #fireCreateMonitoredDataItem
	 * @see #fireDeleteMonitoredItem
	 * @see #fireDeleteNode
	 * @see #fireDeleteReference
	 * @see #fireModifyMonitoredDataItem
	 */
	public void addListener(NodeManagerListener nodeManagerListener) {
		// hasListener rejects null, so a null listener is never added. Duplicates are detected
		// with equals.
		if (!hasListener(nodeManagerListener))
			this.listeners.add(nodeManagerListener);
	}

	/**
	 * Adds the given node to the NodeManager.
	 * <p>
	 * The default implementation does not support adding nodes.
	 * 
	 * @param node
	 *            the Node to add
	 * @return the instance of the actual node added to the address space
	 * @throws StatusException
	 *             with {@link StatusCodes#Bad_NotSupported} in the default
	 *             implementation
	 */
	public UaNode addNode(UaNode node) throws StatusException {
		throw new StatusException(StatusCodes.Bad_NotSupported);
	}

	/**
	 * Find a UaNode of given id.
	 * <p>
	 * The default implementation returns null, or throws an Error, if
	 * {@link #supportsUaNode()} returns true. You should override this method,
	 * if you override {@link #supportsUaNode()}.
	 * 
	 * @see #supportsUaNode()
	 */
	public UaNode findNode(final NodeId id) {
		// An Error, not a StatusException, is thrown when a subclass reports UaNode support but
		// does not override this method.
		if (supportsUaNode())
			throw new Error("NodeManager findNode(NodeId) not implemented, even though the manager supportsUaNode: "
					+ getClass());
		return null;
	}

	/**
	 * @return the defaultLocale
	 */
	public Locale getDefaultLocale() {
		return this.defaultLocale;
	}

	/**
	 * @return the eventManager
	 */
	public EventManager getEventManager() {
		return this.eventManager;
	}

	/**
	 * @return the historyManager
	 */
	public HistoryManager getHistoryManager() {
		return this.historyManager;
	}

	/**
	 * @return the ioManager
	 */
	public IoManager getIoManager() {
		return this.ioManager;
	}

	/**
	 * @return the methodManager
	 * @throws StatusException
	 *             with {@link StatusCodes#Bad_NotSupported}, if no
	 *             methodManager is set
	 */
	public MethodManager getMethodManager() throws StatusException {
		// Callers get Bad_NotSupported instead of null when no MethodManager has been set.
		if (this.methodManager == null) {
			throw new StatusException(StatusCodes.Bad_NotSupported);
		}
		return this.methodManager;
	}

	/**
	 * @return the namespaceIndex
	 */
	public int getNamespaceIndex() {
		return this.namespaceIndex;
	}

	/**
	 * @return the namespace table
	 */
	public NamespaceTable getNamespaceTable() {
		return getNodeManagerTable().getNamespaceTable();
	}

	/**
	 * @return the namespaceUri
	 */
	public String getNamespaceUri() {
		return this.namespaceUri;
	}

	/**
	 * Finds a node by its ExpandedNodeId, and returns it
	 * 
	 * @param nodeId
	 * @return
	 * @throws StatusException
	 *             with {@link StatusCodes#Bad_ServerIndexInvalid}, if the
	 *             ExpandedNodeId cannot be converted with the namespaceTable
	 */
	public UaNode getNode(ExpandedNodeId nodeId) throws StatusException {
		try {
			return getNode(getNamespaceTable().toNodeId(nodeId));
		} catch (final ServiceResultException e) {
			// A failed conversion of the ExpandedNodeId is reported as Bad_ServerIndexInvalid,
			// with the original as the cause.
			throw new StatusException(StatusCodes.Bad_ServerIndexInvalid, e);
		}
	}

	/**
	 * Returns the NodeId for the given namespace and identifier pair.
	 * 
	 * @param namespaceUri
	 * @param identifier
	 * @return
	 */
	public NodeId getNodeId(String namespaceUri, String identifier) {
		final int ns = getNamespaceTable().getIndex(namespaceUri);
		// The identifier must carry its own type prefix. Example: namespace index 2 and identifier
		// "i=1001" are parsed as "ns=2;i=1001".
		return NodeId.parseNodeId(String.format("ns=%d;%s", ns, identifier));
	}

	/**
	 * Returns the QualifiedName for the given namespace and name pair.
	 * 
	 * @param namespaceUri
	 * @param name
	 * @return
	 */
	public QualifiedName getQualifiedName(String namespaceUri, String name) {
		final int ns = getNamespaceTable().getIndex(namespaceUri);
		return new QualifiedName(ns, name);
	}

	/**
	 * Returns all the references of the node, identified by nodeId.
	 * 
	 * @param nodeId
	 * @return
	 */
	public UaReference[] getReferences(NodeId nodeId) {
		// Goes through findNode, so managers without UaNode support pass a null node.
		return getReferences(nodeId, findNode(nodeId));
	}

	/**
	 * Provides the NodeId of the data type for a variable node.
	 * 
	 * @param variableNodeId
	 *            the NodeId of the Variable node
	 * @param node
	 *            the actual Node object for this node (may be null)
	 * @return
	 * @throws StatusException
	 */
	public abstract NodeId getVariableDataType(NodeId variableNodeId, UaValueNode node)
			throws StatusException;

	/**
	 * Check whether the NodeManager has the given listener registered.
	 * 
	 * @param listener
	 * @return true, if the listener is registered
	 */
	public boolean hasListener(NodeManagerListener listener) {
		if (listener == null)
			throw new NullPointerException("null listener not allowed");
		return this.listeners.contains(listener);
	}

	/**
	 * Does the Address Space of this NodeManager contain the given NodeId?
	 * 
	 * @param nodeId
	 * @return
	 */
	public abstract boolean hasNode(NodeId nodeId);

	/**
	 * @return the initialized
	 */
	public boolean isInitialized() {
		return this.initialized;
	}

	/**
	 * Checks whether the given typeDefinitionNode is of the expectedType.
	 * <p>
	 * If the type definition is not in this NodeManager, uses the
	 * NodeManagerTable for checking the inheritance.
	 * 
	 * @return
	 * @throws StatusException
	 */
	public final boolean isOfType(NodeId typeDefinitionId, UaType typeDefinition, NodeId expectedTypeId,
			UaType expectedType) throws StatusException {
		// The local check is used only when this manager holds the type definition node. Otherwise
		// the NodeManagerTable resolves the inheritance.
		if (hasNode(typeDefinitionId))
			return getIsOfType(typeDefinitionId, typeDefinition, expectedTypeId, expectedType);
		else
			return getNodeManagerTable().isTypeOf(typeDefinitionId, typeDefinition, expectedTypeId, expectedType);
	}

	/**
	 * Has the NodeManager been started yet
	 * 
	 * @return true, if the NodeManager has been started
	 */
	public boolean isStarted() {
		return this.started;
	}

	/**
	 * Remove a NodeManager listener
	 * 
	 * @param nodeManagerListener
	 *            the listener to remove
	 * @see #addListener
	 */
	public void removeListener(NodeManagerListener nodeManagerListener) {
		this.listeners.remove(nodeManagerListener);
	}

	/**
	 * @param defaultLocale
	 *            the defaultLocale to set
	 */
	public void setDefaultLocale(Locale defaultLocale) {
		this.defaultLocale = defaultLocale;
	}

	/**
	 * @param eventManager
	 *            the eventManager to set
	 */
	public void setEventManager(EventManager eventManager) {
		// When the method manager is a MethodManagerUaNode, call notifications move from the old
		// EventManager to the new one. The new one is added before the old one is removed.
		final MethodManager m = this.methodManager;
		if (m instanceof MethodManagerUaNode && m != null) {
			((MethodManagerUaNode) m).addCallListener(eventManager);
			((MethodManagerUaNode) m).removeCallListener(this.eventManager);
		}
		this.eventManager = eventManager;
	}

	/**
	 * @param historyManager
	 *            the historyManager to set
	 */
	public void setHistoryManager(HistoryManager historyManager) {
		this.historyManager = historyManager;
	}

	/**
	 * @param ioManager
	 *            the ioManager to set
	 */
	public void setIoManager(IoManager ioManager) {
		this.ioManager = ioManager;
	}

	/**
	 * @param methodManager
	 *            the methodManager to set
	 */
	public void setMethodManager(MethodManager methodManager) {
		// Keeps the current EventManager registered as call listener of whichever
		// MethodManagerUaNode is in use. It is removed from the old method manager and added to
		// the new one.
		final MethodManager m = this.methodManager;
		if (m instanceof MethodManagerUaNode) {
			((MethodManagerUaNode) m).removeCallListener(this.eventManager);
		}
		if (methodManager instanceof MethodManagerUaNode) {
			((MethodManagerUaNode) methodManager).addCallListener(this.eventManager);
		}
		this.methodManager = methodManager;
	}

	/**
	 * Does this NodeManager support UaNode interface?
	 * 
	 * @return true, if UaNode interface is supported
	 * @see #findNode(NodeId)
	 * @see UaNode
	 */
	public boolean supportsUaNode() {
		return false;
	}

	@Override
	public String toString() {
		return getClass() + " namespaceUri=" + this.namespaceUri + " namespaceIndex=" + this.namespaceIndex;
	}

	/**
	 * Adds a node as requested by the AddNodes service.
	 * <p>
	 * The default implementation sends the callbacks to the listeners with
	 * {@link #fireAddNode} and then throws
	 * {@link StatusCodes#Bad_NotImplemented}. If this is overridden, you need to
	 * call fireAddNode from your own implementation in order to send the
	 * callbacks to the listeners.
	 */
	protected NodeId addNode(ServiceContext context, NodeId requestedNewNodeId, NodeId parentNodeId,
			QualifiedName browseName,
			NodeClass nodeClass, ExpandedNodeId typeDefinition, NodeAttributes attributes, NodeId referenceTypeId)
			throws StatusException {
		// The listeners are notified even though the default implementation then fails with
		// Bad_NotImplemented. Overrides must call fireAddNode themselves.
		fireAddNode(context, parentNodeId, null, requestedNewNodeId, null,
				nodeClass, browseName, attributes, getReferenceType(referenceTypeId),
				typeDefinition, null);
		throw new StatusException(StatusCodes.Bad_NotImplemented);
	}

	protected void addReference(ServiceContext context, NodeId sourceNodeId, ExpandedNodeId targetNodeId,
			NodeId referenceTypeId, boolean isForward, NodeClass nodeClass, String browseName) throws StatusException {
		// The listeners are notified even though the default implementation then fails with
		// Bad_NotImplemented.
		fireAddReference(context, sourceNodeId, null, targetNodeId, null,
				referenceTypeId, null, isForward, null, browseName);
		throw new StatusException(StatusCodes.Bad_NotImplemented);
	}

	protected void afterCreateMonitoredDataItem(ServiceContext context, Subscription subscription,
			MonitoredDataItem monitoredItem) {
		fireAfterCreateMonitoredDataItem(context, subscription, monitoredItem);
	}

	protected void afterCreateMonitoredEventItem(ServiceContext context, Subscription subscription,
			MonitoredEventItem monitoredItem) {
		// A null EventManager means the node is not an EventNotifier, and the call does nothing.
		final EventManager em = getEventManager(monitoredItem.getNodeId());
		if (em != null)
			em.afterCreateMonitoredEventItem(context, subscription, monitoredItem);
	}

	protected void afterDeleteMonitoredItem(ServiceContext context, Subscription subscription,
			MonitoredItem monitoredItem) {
		fireAfterDeleteMonitoredItem(context, subscription, monitoredItem);
	}

	protected void afterModifyMonitoredDataItem(ServiceContext context, Subscription subscription,
			MonitoredDataItem monitoredItem) {
		fireAfterModifyMonitoredDataItem(context, subscription, monitoredItem);
	}

	protected void afterModifyMonitoredEventItem(ServiceContext context, Subscription subscription,
			MonitoredEventItem monitoredItem) {
		final EventManager em = getEventManager(monitoredItem.getNodeId());
		if (em != null)
			em.afterModifyMonitoredEventItem(context, subscription, monitoredItem);
	}

	/**
	 * Implements the Browse service, including checking of nodeClassSet,
	 * referenceType, includeSubTypes and browseDirection, and calling
	 * {@link #fireBrowseNode} for the matching references.
	 * <p>
	 * If the NodeClass of a target is {@link NodeClass#Unspecified}, the
	 * reference is returned without further filtering.
	 * 
	 * @param context
	 * @param referenceDescriptions
	 *            the result list, to which the found references are added
	 * @param nodeId
	 * @param maxResults
	 * @param browseDirection
	 * @param referenceTypeId
	 * @param includeSubTypes
	 * @param targetName
	 * @param nodeClassSet
	 * @param resultSet
	 * @param view
	 *            The view provided in the browse request.
	 * @param continuationIndex
	 *            the index in the list of matching references, where to start
	 * @return the continuationPoint, if maxResults was reached, otherwise null
	 * @throws ServiceException
	 * @throws StatusException
	 */
	protected BrowseContinuationPoint browseNode(ServiceContext context,
			List<ReferenceDescription> referenceDescriptions, NodeId nodeId,
			int maxResults, BrowseDirection browseDirection,
			NodeId referenceTypeId, Boolean includeSubTypes, QualifiedName targetName,
			EnumSet<NodeClass> nodeClassSet, EnumSet<BrowseResultMask> resultSet, ViewDescription view, int continuationIndex)
			throws ServiceException, StatusException {

		if (logger.isDebugEnabled()) {
			logger.debug("browseNode: ReferenceTypeId={}", referenceTypeId);
			logger.debug("browseNode: NodeId={}", nodeId);
			logger.debug("browseNode: nodeClassSet={}", nodeClassSet);
			logger.debug("browseNode: includeSubTypes={}", includeSubTypes);
			logger.debug("browseNode: browseDirection={}", browseDirection);
		}
		// A null referenceTypeId leaves referenceType null, which makes referenceMatchesRequest
		// skip the type check. getReferenceType can also return null for a valid ReferenceType
		// that has no UaNode, and that skips the check in the same way.
		final UaReferenceType referenceType = NodeId.isNull(referenceTypeId) ? null :
				getReferenceType(referenceTypeId);

		logger.debug("browseNode: referenceType={}", referenceType);

		final UaNode node = getNode(nodeId);
		logger.debug("browseNode: node={}", node);
		// When getReferences returns null, nothing is added and no continuation point is returned.
		final UaReference[] references0 = getReferences(nodeId, node);
		if (references0 != null) {
			// The array is copied into a modifiable list before the listeners see it. Whatever
			// onGetReferences adds or removes is what the matching loop below works on.
			final List<UaReference> references = new ArrayList<UaReference>(references0.length);
			for (final UaReference reference : references0) {
				references.add(reference);
			}

			// Call the listeners now with the full list of references
			for (final NodeManagerListener l : this.listeners)
				l.onGetReferences(context, view, nodeId, node, references);

			if (logger.isDebugEnabled())
				logger.debug("browseNode: references of node={}", Arrays.toString(references.toArray()));
			// Find the references that match the request (ignoring the field
			// filtering as yet).
			final List<UaReference> matchingReferences = new ArrayList<UaReference>();

			// All references are filtered before any paging, so continuationIndex counts positions
			// in matchingReferences. Resuming from a continuation point only lands on the right
			// entry if getReferences and the listeners give the same list in the same order on the
			// next call.
			for (final UaReference n : references) {
				// The far end of the reference: when the reference is inverse as seen from nodeId,
				// the other node is its source, otherwise its target.
				final ExpandedNodeId targetId = n.getIsInverse(nodeId) ? n.getSourceId() : n
						.getTargetId();
				final NodeManagerTable nodeManagerTable = getNodeManagerTable();
				// Matching and the NodeClass are decided by the NodeManager that owns the other
				// end, which may serve a different namespace from this one.
				final NodeManager targetNodeManager = nodeManagerTable.getNodeManager(targetId);
				if (targetNodeManager.referenceMatchesRequest(n, browseDirection, referenceTypeId,
						referenceType, includeSubTypes, targetName, nodeId)) {
					final UaNode target = targetNodeManager.getNode(targetId);
					final NodeClass nodeClass = targetNodeManager.getNodeClass(targetId, target);
					logger.debug("browseNode: match found targetId={}; target={}; nodeClassSet={}; resultSet={}",
							targetId, target, nodeClassSet, resultSet);
					// A target of NodeClass Unspecified is kept without checking nodeClassSet and
					// without asking the listeners through fireBrowseNode. Every other target must
					// pass both checks.
					if (nodeClass.equals(NodeClass.Unspecified) ||
							(nodeClassSet.contains(nodeClass) && fireBrowseNode(context, view, nodeId, node, n))) {
						matchingReferences.add(n);
					}
				}
			}
			for (int ri = continuationIndex; ri < matchingReferences.size(); ri++) {
				final UaReference n = matchingReferences.get(ri);
				final ExpandedNodeId targetId = n.getIsInverse(nodeId) ? n.getSourceId() : n
						.getTargetId();
				final NodeManagerTable nodeManagerTable = getNodeManagerTable();
				final NodeManager targetNodeManager = nodeManagerTable.getNodeManager(targetId);
				final UaNode target = targetNodeManager.getNode(targetId);
				final NodeClass nodeClass = targetNodeManager.getNodeClass(targetId, target);
				final ReferenceDescription rd = targetNodeManager
						.createReferenceDescription(n.getReferenceTypeId(), targetId,
								target, n.getIsInverse(nodeId),
								nodeClass, resultSet);
				logger.debug("browseNode: reference accepted");
				referenceDescriptions.add(rd);
				// Paging example: with maxResults 2, five matches and continuationIndex 0, the
				// loop stops after ri 1 and the continuation point stores index 2. The next call
				// resumes at the third match. No continuation point is made when the last match
				// fills the page. With maxResults 0 or less the size never equals it, so every
				// match is returned.
				if ((referenceDescriptions.size() == maxResults) &&
						(ri + 1 < matchingReferences.size()))
				{
					final BrowseContinuationPoint cp = new BrowseContinuationPoint(context);
					cp.setBrowseDirection(browseDirection);
					cp.setIncludeSubtypes(includeSubTypes);
					// The stored index is the first match not yet returned.
					cp.setIndex(ri + 1);
					cp.setMaxResultsToReturn(maxResults);
					cp.setNodeClassMask(nodeClassSet);
					cp.setNode(nodeId);
					cp.setResultMask(resultSet);
					cp.setReferenceTypeId(referenceTypeId);
					cp.setView(view);

					return cp;
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("browseNode: returning referenceDescriptions={}",
					referenceDescriptions.size());
		}
		return null; // No continuation point
	}

	protected Variant[] callMethod(ServiceContext context, NodeId objectId, NodeId methodId,
			Variant[] inputArguments, StatusCode[] inputArgumentResults,
			DiagnosticInfo[] inputArgumentDiagnosticInfos) throws StatusException {

		if (getMethodManager() != null)
			return getMethodManager().callMethod(context, objectId, methodId, inputArguments,
					inputArgumentResults, inputArgumentDiagnosticInfos);

		return null;
	}

	/**
	 * Closing a NodeManager, cleaning-up and preparing for shutdown.
	 * <p>
	 * You may override this method, to do any cleaning-up on your own
	 * NodeManager. The default implementation marks the NodeManager as not
	 * initialized, so that {@link #start()} initializes it again.
	 */
	protected void close() {
		// Only initialized is cleared here. started keeps its value.
		this.initialized = false;
	}

	/**
	 * Called, when a MonitoredItem is created for a Variable of the node.
	 * <p>
	 * Default implementation calls all listeners with these parameters.
	 * 
	 * @param context
	 * @param subscription
	 * @param nodeId
	 * @param attributeId
	 * @param indexRange
	 * @param params
	 * @param filter
	 * @param filterResult
	 * @throws StatusException
	 */
	protected void createMonitoredDataItem(ServiceContext context, Subscription subscription,
			NodeId nodeId, UnsignedInteger attributeId,
			NumericRange indexRange, MonitoringParameters params, MonitoringFilter filter,
			AggregateFilterResult filterResult)
			throws StatusException {
		fireCreateMonitoredDataItem(context, subscription, nodeId, null, attributeId,
				indexRange, params, filter, filterResult);
	}

	protected void createMonitoredEventItem(ServiceContext context, Subscription subscription,
			NodeId nodeId, EventFilter eventFilter, EventFilterResult filterResult)
			throws StatusException {
		final EventManager em = getEventManager(nodeId);
		if (em != null)
			em.createMonitoredEventItem(context, subscription, nodeId, eventFilter, filterResult);
	}

	protected ReferenceDescription createReferenceDescription(NodeId referenceTypeId,
			ExpandedNodeId targetId, UaNode target, boolean isInverse,
			NodeClass nodeClass, EnumSet<BrowseResultMask> resultSet) {
		// The NodeId is always set. A ReferenceTypeId left out by the mask is set to NodeId.NULL,
		// and IsForward to false. NodeClass, names and type definition stay unset unless
		// requested.
		final ReferenceDescription rd = new ReferenceDescription();
		rd.setNodeId(targetId);
		if (resultSet.contains(BrowseResultMask.ReferenceTypeId))
			rd.setReferenceTypeId(referenceTypeId);
		else
			rd.setReferenceTypeId(NodeId.NULL);
		if (resultSet.contains(BrowseResultMask.IsForward))
			rd.setIsForward(!isInverse);
		else
			rd.setIsForward(false);
		if (resultSet.contains(BrowseResultMask.NodeClass))
			rd.setNodeClass(nodeClass);
		if (resultSet.contains(BrowseResultMask.BrowseName))
			rd.setBrowseName(getBrowseName(targetId, target));
		if (resultSet.contains(BrowseResultMask.DisplayName))
			rd.setDisplayName(getDisplayName(targetId, target, null));
		if (resultSet.contains(BrowseResultMask.TypeDefinition)) {
			rd.setTypeDefinition(getTypeDefinition(targetId, target));
		}
		return rd;
	}

	protected void deleteMonitoredItem(ServiceContext context, Subscription subscription,
			MonitoredItem monitoredItem) throws StatusException {
		fireDeleteMonitoredItem(context, subscription, monitoredItem);
	}

	/**
	 * Deletes the node from the NodeManager.
	 * <p>
	 * This is called by the Service call DeleteNodes. The default
	 * implementation calls {@link #fireDeleteNode} to notify the listeners.
	 * 
	 * @param context
	 *            the Service Context, which is used to identify the current
	 *            call or session that the service call is running in. It is
	 *            needed e.g. for sending callbacks to listeners.
	 * @param nodeId
	 *            the NodeId of the node to delete
	 * @param deleteTargetReferences
	 *            true, if all references pointing to the node must be deleted
	 *            also.
	 * @throws StatusException
	 */
	protected void deleteNode(ServiceContext context, NodeId nodeId,
			Boolean deleteTargetReferences) throws StatusException {
		// findNode returns null in managers without UaNode support, so the listeners may receive a
		// null node.
		final UaNode node = findNode(nodeId);
		fireDeleteNode(context, nodeId, node, deleteTargetReferences);
	}

	/**
	 * Deletes the reference from the NodeManager.
	 * <p>
	 * This is called by the service call DeleteReferences. The default
	 * implementation fires the delete reference callbacks to all listeners.
	 * 
	 * @param context
	 *            the Service Context, which is used to identify the current
	 *            call or session that the service call is running in. It is
	 *            needed e.g. for sending callbacks to listeners.
	 * @param sourceNodeId
	 *            the source NodeId
	 * @param targetNodeId
	 *            the target NodeId
	 * @param referenceTypeId
	 *            the reference type NodeId
	 * @param isForward
	 *            true if this is called for deleting the forward reference
	 * @param deleteBidirectional
	 *            true if the inverse reference should be deleted as well
	 * @throws StatusException
	 *             with {@link StatusCodes#Bad_ReferenceTypeIdInvalid}, if
	 *             referenceTypeId is not a ReferenceType
	 */
	protected void deleteReference(ServiceContext context, NodeId sourceNodeId,
			ExpandedNodeId targetNodeId, NodeId referenceTypeId, Boolean isForward, Boolean deleteBidirectional)
			throws StatusException {
		final UaNode source = findNode(sourceNodeId);

		UaReferenceType referenceType = null;
		try {
			// When the lookup fails with a StatusException, referenceType stays null and the
			// listeners are still called. A node that is not a UaReferenceType gives
			// Bad_ReferenceTypeIdInvalid.
			referenceType = (UaReferenceType) getNode(referenceTypeId);
		} catch (final StatusException e) {
		} catch (final ClassCastException e) {
			throw new StatusException(StatusCodes.Bad_ReferenceTypeIdInvalid);
		}
		fireDeleteReference(context, sourceNodeId, source, targetNodeId, null, referenceTypeId, referenceType,
				isForward, deleteBidirectional);

	}

	/**
	 * Converts the ExpandedNodeId to a NodeId using the namespace table and
	 * finds the node with {@link #findNode(NodeId)}.
	 * 
	 * @param nodeId
	 *            the node to find
	 * @return the node found, or null, if no node found
	 * @throws ServiceResultException
	 *             if the ExpandedNodeId cannot be converted to a NodeId
	 */
	protected UaNode findNode(ExpandedNodeId nodeId) throws ServiceResultException {
		return findNode(getNamespaceTable().toNodeId(nodeId));
	}

	/**
	 * Returns the node class for the given nodeId, using the NodeManagerTable.
	 * 
	 * @param nodeId
	 * @param node
	 * @return
	 */
	protected NodeClass findNodeClass(ExpandedNodeId nodeId, UaNode node) {
		final NodeManagerTable nodeManagerTable = getNodeManagerTable();
		return nodeManagerTable.getNodeClass(nodeId, node);
	}

	/**
	 * Implements the sending of callbacks for adding the node.
	 * <p>
	 * This is called by
	 * {@link #addNode(ServiceContext, NodeId, NodeId, QualifiedName, NodeClass, ExpandedNodeId, NodeAttributes, NodeId)}
	 * before it attempts to add the node.
	 * 
	 * @param context
	 *            the Service Context, which is used to identify the current
	 *            call or session that the service call is running in. It is
	 *            needed e.g. for sending callbacks to listeners.
	 * @param parentNodeId
	 * @param parentNode
	 * @param requestedNewNodeId
	 * @param requestedNode
	 * @param nodeClass
	 * @param browseName
	 * @param attributes
	 * @param referenceType
	 * @param typeDefinition
	 * @param typeDefinitionNode
	 * @throws StatusException
	 */
	protected void fireAddNode(ServiceContext context, NodeId parentNodeId, UaNode parentNode,
			NodeId requestedNewNodeId,
			UaNode requestedNode, NodeClass nodeClass, QualifiedName browseName,
			NodeAttributes attributes, UaReferenceType referenceType, ExpandedNodeId typeDefinition,
			UaNode typeDefinitionNode) throws StatusException {
		// A RuntimeException from one listener is logged through listenerError, and the remaining
		// listeners are still called. The same pattern is used in all the fire methods below.
		for (final NodeManagerListener l : this.listeners)
			try {
				l.onAddNode(context, parentNodeId, parentNode, requestedNewNodeId, requestedNode,
						nodeClass, browseName, attributes, referenceType, typeDefinition,
						typeDefinitionNode);
			} catch (final RuntimeException e) {
				listenerError("onAddNode", l, e);
			}
	}

	/**
	 * Implements the sending of callbacks for adding the reference.
	 * <p>
	 * This is called by {@link #addReference} before it attempts to add the
	 * reference.
	 * 
	 * @param context
	 *            the Service Context, which is used to identify the current
	 *            call or session that the service call is running in. It is
	 *            needed e.g. for sending callbacks to listeners.
	 * @param sourceNodeId
	 * @param sourceNode
	 * @param targetNodeId
	 * @param targetNode
	 * @param referenceTypeId
	 * @param referenceType
	 * @param isForward
	 * @param extraNode
	 * @param extraNodeBrowseName
	 * @throws StatusException
	 */
	protected void fireAddReference(ServiceContext context, NodeId sourceNodeId, UaNode sourceNode,
			ExpandedNodeId targetNodeId, UaNode targetNode, NodeId referenceTypeId,
			UaReferenceType referenceType, boolean isForward, UaNode extraNode,
			String extraNodeBrowseName)
			throws StatusException {
		for (final NodeManagerListener l : this.listeners)
			if (l != null)
				try {
					l.onAddReference(context, sourceNodeId, sourceNode, targetNodeId, targetNode,
							referenceTypeId, referenceType, isForward);
				} catch (final RuntimeException e) {
					listenerError("onAddReference", l, e);
				}
	}

	protected void fireAfterCreateMonitoredDataItem(ServiceContext context,
			Subscription subscription, MonitoredDataItem monitoredItem) {
		for (final NodeManagerListener l : this.listeners)
			if (l != null)
				try {
					l.onAfterCreateMonitoredDataItem(context, subscription, monitoredItem);
				} catch (final RuntimeException e) {
					listenerError("onAfterCreateMonitoredDataItem", l, e);
				}
	}

	protected void fireAfterDeleteMonitoredItem(ServiceContext context, Subscription subscription,
			MonitoredItem monitoredItem) {
		// Event items are passed only to the EventManager of their node, and the listeners are not
		// called for them. Any other item is treated as a MonitoredDataItem.
		if (monitoredItem instanceof MonitoredEventItem) {
			final EventManager em = getEventManager(monitoredItem.getNodeId());
			if (em != null)
				em.afterDeleteMonitoredEventItem(context, subscription,
						(MonitoredEventItem) monitoredItem);
			return;
		}

		for (final NodeManagerListener l : this.listeners)
			if (l != null)
				try {
					l.onAfterDeleteMonitoredDataItem(context, subscription,
							(MonitoredDataItem) monitoredItem);
				} catch (final RuntimeException e) {
					listenerError("onAfterDeleteMonitoredDataItem", l, e);
				}
	}

	protected void fireAfterModifyMonitoredDataItem(ServiceContext context,
			Subscription subscription, MonitoredDataItem monitoredItem) {
		for (final NodeManagerListener l : this.listeners)
			if (l != null)
				try {
					l.onAfterModifyMonitoredDataItem(context, subscription, monitoredItem);
				} catch (final RuntimeException e) {
					listenerError("onAfterModifyMonitoredDataItem", l, e);
				}
	}

	/**
	 * The first listener that returns false vetoes the reference, and later listeners are not
	 * asked. A listener that throws is logged and treated as not vetoing.
	 */
	protected boolean fireBrowseNode(ServiceContext context, ViewDescription view, NodeId nodeId, UaNode node,
			UaReference reference) {
		logger.debug("fireBrowseNode");
		for (final NodeManagerListener l : this.listeners)
			if (l != null)
				try {
					if (!l.onBrowseNode(context, view, nodeId, node, reference))
						return false;
				} catch (final RuntimeException e) {
					listenerError("onBrowseNode", l, e);
				}
		return true;
	}

	/**
	 * Implements the sending of callbacks for creating a new MonitoredDataItem.
	 * <p>
	 * This is called by the {@link #createMonitoredDataItem} method.
	 * 
	 * @param context
	 *            the Service Context, which is used to identify the current
	 *            call or session that the service call is running in. It is
	 *            needed e.g. for sending callbacks to listeners.
	 * @param subscription
	 * @param nodeId
	 *            the NodeId of the monitored node
	 * @param node
	 *            the node of the managed item
	 * @param attributeId
	 *            the attributeId of the managed item
	 * @param indexRange
	 * @param params
	 * @param filter
	 * @param filterResult
	 * @throws StatusException
	 */
	protected void fireCreateMonitoredDataItem(ServiceContext context, Subscription subscription,
			NodeId nodeId, UaNode node, UnsignedInteger attributeId,
			NumericRange indexRange, MonitoringParameters params, MonitoringFilter filter,
			AggregateFilterResult filterResult)
			throws StatusException {
		for (final NodeManagerListener l : this.listeners)
			if (l != null)
				try {
					l.onCreateMonitoredDataItem(context, subscription, nodeId, node, attributeId,
							indexRange, params, filter, filterResult);
				} catch (final RuntimeException e) {
					listenerError("onCreateMonitoredDataItem", l, e);
				}
	}

	protected void fireDeleteMonitoredItem(ServiceContext context, Subscription subscription,
			MonitoredItem monitoredItem) {
		// Event items are passed only to the EventManager of their node, and the listeners are not
		// called for them. Any other item is treated as a MonitoredDataItem.
		if (monitoredItem instanceof MonitoredEventItem) {
			final EventManager em = getEventManager(monitoredItem.getNodeId());
			if (em != null)
				em.deleteMonitoredEventItem(context, subscription,
						(MonitoredEventItem) monitoredItem);
			return;
		}

		for (final NodeManagerListener l : this.listeners)
			if (l != null)
				try {
					l.onDeleteMonitoredDataItem(context, subscription,
							(MonitoredDataItem) monitoredItem);
				} catch (final RuntimeException e) {
					listenerError("onDeleteMonitoredDataItem", l, e);
				}
	}

	/**
	 * Implements the sending of callbacks for deleting the node.
	 * <p>
	 * This is called by {@link #deleteNode(ServiceContext, NodeId, Boolean)}.
	 * 
	 * @param context
	 * @param nodeId
	 * @param node
	 * @param deleteTargetReferences
	 * @throws StatusException
	 */
	protected void fireDeleteNode(ServiceContext context, NodeId nodeId, UaNode node,
			boolean deleteTargetReferences)
			throws StatusException {
		for (final NodeManagerListener l : this.listeners)
			if (l != null)
				try {
					l.onDeleteNode(context, nodeId, node, deleteTargetReferences);
				} catch (final RuntimeException e) {
					listenerError("onDeleteNode", l, e);
				}
	}

	/**
	 * Implements the callbacks for deleting one reference.
	 * 
	 * @param context
	 * @param sourceNodeId
	 * @param sourceNode
	 * @param targetNodeId
	 * @param targetNode
	 * @param referenceTypeId
	 * @param referenceType
	 * @param isForward
	 * @param deleteBidirectional
	 *            true if the listeners may need to delete the matching inverse
	 *            reference from the target as well
	 * @throws StatusException
	 */
	protected void fireDeleteReference(ServiceContext context, NodeId sourceNodeId,
			UaNode sourceNode, ExpandedNodeId targetNodeId, UaNode targetNode,
			NodeId referenceTypeId, UaReferenceType referenceType, boolean isForward,
			boolean deleteBidirectional) throws StatusException {
		for (final NodeManagerListener l : this.listeners) {
			if (l != null)
				try {
					l.onDeleteReference(context, sourceNodeId, sourceNode, targetNodeId,
							targetNode, referenceTypeId, referenceType, isForward, deleteBidirectional);
				} catch (final RuntimeException e) {
					listenerError("onDeleteReference", l, e);
				}
		}
	}

	protected void fireModifyMonitoredDataItem(ServiceContext context, Subscription subscription,
			MonitoredDataItem monitoredItem, UaNode node, MonitoringParameters params,
			MonitoringFilter filter, AggregateFilterResult filterResult) throws StatusException {
		for (final NodeManagerListener l : this.listeners)
			if (l != null)
				try {
					l.onModifyMonitoredDataItem(context, subscription, monitoredItem, node,
							params, filter, filterResult);
				} catch (final RuntimeException e) {
					listenerError("onModifyMonitoredDataItem", l, e);
				}
	}

	/**
	 * Delegate method that must be implemented by sub-classes.
	 * <p>
	 * Returns the BrowseName for the node with given nodeId.
	 * <p>
	 * 
	 * @param nodeId
	 * @param node
	 * @return
	 * @see #browseNode(ServiceContext, List, NodeId, int, BrowseDirection, NodeId, Boolean,
	 *      QualifiedName, EnumSet, EnumSet, ViewDescription, int)
	 */
	protected abstract QualifiedName getBrowseName(ExpandedNodeId nodeId, UaNode node);

	/**
	 * Delegate method that must be implemented by sub-classes.
	 * <p>
	 * Returns the DisplayName for the node with given nodeId.
	 * <p>
	 * This method is called from {@link #createReferenceDescription}.
	 * 
	 * @param nodeId
	 * @param node
	 * @param locale
	 *            the Locale to use for the DisplayName; may be null
	 * 
	 * @return
	 */
	protected abstract LocalizedText getDisplayName(ExpandedNodeId nodeId, UaNode node,
			Locale locale);

	/**
	 * Returns the EventManager that should manage the given node. If this
	 * method returns null, it is considered that the node is not an EventNotifier.
	 * <p>
	 * The default implementation returns the
	 * {@link #getEventManager()}.
	 * 
	 * @param id
	 * @return the EventManager or null if the node is not an EventNotifier
	 */
	protected EventManager getEventManager(NodeId id) {
		// The default gives every node the same EventManager. Override this method to route nodes
		// differently, or to return null for nodes that are not EventNotifiers.
		return this.eventManager;
	}

	/**
	 * The checks run in order: a null id gives false, equal ids give true, then inheritance is
	 * checked.
	 */
	protected boolean getIsOfType(NodeId typeDefinitionId,
			UaType typeDefinition,
			NodeId expectedTypeId, UaType expectedType) throws StatusException {
		if (typeDefinitionId == null) {
			logger.debug("isOfType: typeDefinitionId == null: return=false");
			return false;
		}
		if (expectedTypeId == null) {
			logger.debug("isOfType: expectedTypeId == null: return=false");
			return false;
		}
		if (typeDefinitionId.equals(expectedTypeId)) {
			logger.debug("isOfType: typeDefinitionId equals expectedTypeId: return=true");
			return true;
		}
		// When both UaType objects are given, inheritsFrom alone decides. The reference walk below
		// runs only when one of them is missing.
		if ((expectedType != null) && (typeDefinition != null)) {
			if (typeDefinition.inheritsFrom(expectedType)) {
				logger.debug("isOfType: typeDefinition inherits expectedType: return=true");
				return true;
			}
		} else {
			// Browse the references
			final UaReference[] references = getReferences(typeDefinitionId, typeDefinition);
			if (references != null)
				for (final UaReference r : references) {
					// The first inverse HasSubtype reference leads to the supertype, and its
					// result decides the whole check. Example: C is a subtype of B, B is a subtype
					// of A, and A is expected. C leads to B, B leads to A, and A equals the
					// expected id, so the answer is true. The recursion goes through isOfType, so
					// a supertype held by another NodeManager is checked through the
					// NodeManagerTable.
					if (r.getIsInverse(typeDefinitionId) && r.getReferenceTypeId().equals(Identifiers.HasSubtype))
						try {
							return isOfType(getNamespaceTable().toNodeId(r.getSourceId()),
									r.getSourceNode() instanceof UaType ? (UaType) r.getSourceNode() : null,
									expectedTypeId, expectedType);
						} catch (final ServiceResultException e) {
							if (logger.isDebugEnabled())
								logger.debug("isOfType: cannot convert SourceId of reference inverse HasSubtype reference ({}) to NodeId: return=false", r.getSourceId());
							return false;
						}
				}
		}
		logger.debug("isOfType: return=false");
		return false;
	}

	/**
	 * Return the NodeClass of the node given in the parameter
	 * 
	 * @param nodeId
	 *            the ExpandedNodeId of the node
	 * @param node
	 *            the node that corresponds to the nodeId; can be used to
	 *            optimize implementations
	 * @return the NodeClass; {@link NodeClass#Unspecified}, if the nodeId
	 *         cannot be converted to a NodeId
	 */
	protected NodeClass getNodeClass(ExpandedNodeId nodeId, UaNode node) {
		// With a node at hand, its own NodeId is used and no conversion is done. When conversion
		// fails, the result is Unspecified, which browseNode treats as matching any nodeClassSet.
		if (node != null)
			return getNodeClass(node.getNodeId(), node);

		try {
			return getNodeClass(getNamespaceTable().toNodeId(nodeId), node);
		} catch (final ServiceResultException e) {
			return NodeClass.Unspecified;
		}
	}

	/**
	 * Return the NodeClass of the node given in the parameter
	 * 
	 * @param nodeId
	 *            the NodeId of the node
	 * @param node
	 *            the node that corresponds to the nodeId; can be used to
	 *            optimize implementations
	 * @return the NodeClass
	 */
	protected abstract NodeClass getNodeClass(NodeId nodeId, UaNode node);

	/**
	 * Returns the references of the source node, for read-only purposes.
	 * <p>
	 * The caller does not attempt to modify the returned references directly.
	 * 
	 * @see #browseNode(ServiceContext, List, NodeId, int, BrowseDirection, NodeId, Boolean,
	 *      QualifiedName, EnumSet, EnumSet, ViewDescription, int)
	 * @param sourceNodeId
	 * @param source
	 * @return an array of references (non-filtered as yet), or null
	 */
	protected abstract UaReference[] getReferences(NodeId sourceNodeId, UaNode source);

	/**
	 * Returns the ReferenceType corresponding to the given Id.
	 * <p>
	 * If the node is not found, the NodeClass of referenceTypeId is checked
	 * instead and null is returned, if it is a ReferenceType.
	 * <p>
	 * Throws
	 * {@link StatusException} with {@link StatusCodes#Bad_ReferenceTypeIdInvalid}
	 * if the {@link NodeClass} of the referenceTypeId is something else than
	 * {@link NodeClass#ReferenceType}
	 * 
	 * @param referenceTypeId
	 * @return
	 * @throws StatusException
	 */
	protected UaReferenceType getReferenceType(NodeId referenceTypeId) throws StatusException {
		try {
			// A missing node is accepted only when getNodeClass reports ReferenceType, and null is
			// then returned. The StatusException thrown inside this try is caught by the catch
			// below and rethrown. Callers therefore always get Bad_ReferenceTypeIdInvalid, with
			// the original as the cause.
			final UaReferenceType ref = (UaReferenceType) getNode(referenceTypeId);
			if (ref == null) {
				final NodeClass nodeClassOfType = getNodeClass(referenceTypeId, null);
				if (!NodeClass.ReferenceType.equals(nodeClassOfType))
					throw new StatusException(StatusCodes.Bad_ReferenceTypeIdInvalid);
			}
			return ref;
		} catch (final StatusException e) {
			logger.debug("Failed to get the ReferenceType", e);
			throw new StatusException(StatusCodes.Bad_ReferenceTypeIdInvalid, e);
		} catch (final ClassCastException e) {
			logger.debug("Failed to get the ReferenceType", e);
			throw new StatusException(StatusCodes.Bad_ReferenceTypeIdInvalid, e);
		}
	}

	/**
	 * Delegate method that must be implemented by sub-classes.
	 * <p>
	 * Returns the TypeDefinition for the node with given nodeId.
	 * <p>
	 * 
	 * @param nodeId
	 * @param node
	 * @return
	 * @see #createReferenceDescription(NodeId, ExpandedNodeId, UaNode, boolean,
	 *      NodeClass, EnumSet)
	 */
	protected abstract ExpandedNodeId getTypeDefinition(ExpandedNodeId nodeId, UaNode node);

	/**
	 * Initializing a NodeManager for use in the {@link UaServer}.
	 * <p>
	 * You may override this method, to do any initialization you need on your
	 * own NodeManager. The default implementation marks the NodeManager as
	 * initialized. {@link #start()} calls this method, if the NodeManager is
	 * not initialized yet.
	 * 
	 * @throws UaNodeFactoryException
	 * @throws StatusException
	 * @see #start
	 * @see #close
	 */
	protected void init() throws StatusException, UaNodeFactoryException {
		this.initialized = true;
	}

	protected void modifyMonitoredDataItem(ServiceContext context, Subscription subscription,
			MonitoredDataItem monitoredItem, MonitoringParameters params, MonitoringFilter filter,
			AggregateFilterResult filterResult) throws StatusException {
		// getNode runs before any listener is called, so an unknown node ends the call with its
		// StatusException.
		fireModifyMonitoredDataItem(context, subscription, monitoredItem,
				getNode(monitoredItem.getNodeId()), params, filter, filterResult);
	}

	protected void modifyMonitoredEventItem(ServiceContext context, Subscription subscription,
			MonitoredEventItem monitoredItem, EventFilter filter, EventFilterResult filterResult)
			throws StatusException {
		final EventManager em = getEventManager(monitoredItem.getNodeId());
		if (em != null)
			em.modifyMonitoredEventItem(context, subscription, monitoredItem, filter, filterResult);
	}

	protected void queryFirst(ServiceContext context, QueryFirstRequest request,
			QueryFirstResponse response) throws ServiceException {
		throw new ServiceException(StatusCodes.Bad_NotImplemented);
	}

	protected void queryNext(ServiceContext context, QueryNextRequest request,
			QueryNextResponse response) throws ServiceException {
		throw new ServiceException(StatusCodes.Bad_NotImplemented);
	}

	protected boolean referenceMatchesRequest(UaReference n, BrowseDirection browseDirection,
			NodeId referenceTypeId, UaReferenceType referenceType, Boolean includeSubTypes,
			QualifiedName targetName, NodeId nodeId) {
		logger.debug("referenceMatchesRequest: n={}", n);
		logger.debug("referenceMatchesRequest: referenceType={}", referenceType);
		if (referenceType != null) {
			// An exact id match passes at once. Otherwise includeSubTypes chooses between an
			// inheritance check and an equality check.
			if (!referenceType.getNodeId().equals(n.getReferenceTypeId()))
				try {
					final UaReferenceType r = getReferenceType(n.getReferenceTypeId());
					logger.debug("referenceMatchesRequest: r={}", r);
					if (includeSubTypes) {
						if (!r.inheritsFrom(referenceType))
							return false;
					} else if (!r.equals(referenceType))
						return false;
				} catch (final StatusException e) {
					return false;
				}
		}
		// Forward rejects references that are inverse as seen from nodeId, and Inverse rejects
		// forward ones. Any other direction keeps both.
		if ((browseDirection == BrowseDirection.Forward) &&
				n.getIsInverse(nodeId))
			return false;
		if ((browseDirection == BrowseDirection.Inverse) &&
				!n.getIsInverse(nodeId))
			return false;
		if (!QualifiedName.isNull(targetName)) {
			// Forward compares the BrowseName of the reference's target. Every other direction
			// compares its source.
			final ExpandedNodeId otherId = (browseDirection == BrowseDirection.Forward) ?
					n.getTargetId() : n.getSourceId();
			NodeManager targetNodeManager;
			try {
				targetNodeManager = getNodeManagerTable().getNodeManager(otherId);
			} catch (final StatusException e) {
				logger.debug("referenceMatchesRequest: targetNodeManager not found for targetId={}", otherId);
				return false;
			}
			if (!targetName.equals(targetNodeManager.getBrowseName(otherId,
					(browseDirection == BrowseDirection.Forward) ? n.getTargetNode() : n.getSourceNode())))
				return false;
		}
		logger.debug("referenceMatchesRequest: true");
		return true;
	}

	/**
	 * Implementing custom node registration. Default implementation simply
	 * requests the node, which is same as not registering it.
	 * <p>
	 * Node registration allows Server to make optimization. Resulting NodeId
	 * may be a aliased id for the node specified by nodeId.
	 * 
	 * @param context
	 * @param nodeId
	 * @return NodeId of the registered node
	 * @throws StatusException
	 */
	protected NodeId registerNode(ServiceContext context, NodeId nodeId) throws StatusException {
		// getNode is called only so that an unknown node fails here. The same id is returned
		// unchanged.
		getNode(nodeId);
		return nodeId;
	}

	/**
	 * Start a NodeManager.
	 * <p>
	 * This default implementation ensures that the NodeManager has been
	 * initialized, and then marks it as started.
	 * <p>
	 * You may override this method, to do anything you need to do before the
	 * NodeManager gets called for its services.
	 * 
	 * @throws StatusException
	 * @throws UaNodeFactoryException
	 */
	protected void start() throws StatusException, UaNodeFactoryException {
		// init runs only while initialized is false. close clears that flag, so a later start
		// initializes again.
		if (!this.initialized) {
			init();
		}
		this.started = true;
	}

	protected BrowsePathTarget[] translateBrowsePath(ServiceContext context, NodeId startingNodeId,
			RelativePath relativePath) throws StatusException, ServiceException {

		if (logger.isDebugEnabled()) {
			logger.debug("translateBrowsePath: startingNodeId={}", startingNodeId);
			logger.debug("translateBrowsePath: relativePath={}", ObjectUtils.toString(relativePath));
		}
		NodeId currentNodeId = startingNodeId;

		// Exactly one target is ever returned. With an empty relativePath the loop does not run,
		// and the target returned has no TargetId set.
		final BrowsePathTarget[] targets = new BrowsePathTarget[1];

		targets[0] = new BrowsePathTarget(); // Start with a Bad path
		try {

			for (int i = 0; i < relativePath.getElements().length; i++) {
				final RelativePathElement element = relativePath.getElements()[i];
				final BrowseDirection d = element.getIsInverse() ? BrowseDirection.Inverse
						: BrowseDirection.Forward;

				final List<ReferenceDescription> referenceDescriptions = new ArrayList<ReferenceDescription>();
				NodeManagerTable nodeManagerTable = getNodeManagerTable();
				// Each hop is browsed by the NodeManager that owns the current node, so a path can
				// cross namespaces.
				NodeManager cm = nodeManagerTable.getNodeManager(currentNodeId);
				try {
					// Only the target name is requested
					cm.browseNode(context, referenceDescriptions, currentNodeId,
							1000, d, element.getReferenceTypeId(),
							element.getIncludeSubtypes(), element.getTargetName(),
							NodeClass.ALL, EnumSet.of(BrowseResultMask.BrowseName),
							null, 0);
				} catch (StatusException e) {
					// An invalid reference type in the path is reported as Bad_NoMatch. Any other
					// status is passed on unchanged.
					if (e.getStatusCode().getValue().equals(StatusCodes.Bad_ReferenceTypeIdInvalid))
						throw new StatusException("Reference Type Invalid", StatusCodes.Bad_NoMatch);
					else
						throw e;
				}

				// A hop with no matching reference fails the whole call with Bad_NoMatch, rather
				// than setting a remaining path index.
				if (referenceDescriptions.size() == 0)
					throw new StatusException("Target not found: " + element.getTargetName(), StatusCodes.Bad_NoMatch);

				// When several references match, each overwrites currentNodeId in turn, so the
				// last match becomes the next node of the path.
				for (final ReferenceDescription rd : referenceDescriptions) {
					if ((element.getTargetName() == null)
							|| element.getTargetName().equals(
									rd.getBrowseName())) {
						try {
							// currentNodeId is assigned before setTargetId. If the conversion
							// fails, the target keeps the node reached by the previous element.
							currentNodeId = getNamespaceTable().toNodeId(rd.getNodeId());
							targets[0].setTargetId(rd.getNodeId());
						} catch (final ServiceResultException e) {
							// An id that the namespace table cannot convert ends the walk. The
							// index of the element that could not be followed becomes the
							// remainingPathIndex.
							throw new RemainingPathException(i);
						}
					}
				}
				// UnsignedInteger.MAX_VALUE marks that no part of the path is left unresolved
				// after this element.
				targets[0].setRemainingPathIndex(UnsignedInteger.MAX_VALUE);
			}
		} catch (final RemainingPathException e) {
			targets[0].setRemainingPathIndex(e.getRemainingPathIndex());
		}

		return targets;
	}

	/**
	 * Unregistering custom node from {@link #registerNode(ServiceContext, NodeId)} .
	 * Default implementation does nothing.
	 * 
	 * @param context
	 * @param nodeId
	 */
	protected void unregisterNode(ServiceContext context, NodeId nodeId) {
	}

}
