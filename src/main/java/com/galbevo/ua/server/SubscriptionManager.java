/*
 * Runs the server side of subscription services: it creates, modifies, transfers and removes
 * subscriptions, creates and changes their monitored items, and answers Publish, Republish and
 * acknowledgement requests. Subscriptions live in a map keyed by id, and each session gets one
 * priority publish queue keyed by its authentication token, from which publish requests take the
 * next subscription, waiting while it is empty. Each item and subscription change goes first to
 * the node manager table and then to registered listeners, whose runtime exceptions are logged and
 * rethrown so the operation stops. start must run before requests, since it binds the diagnostics
 * nodes that the add and create paths update.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.MonitoredItemBase;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.SubscriptionBase;
import com.galbevo.ua.nodes.DataChangeListener;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.types.opcua.server.ServerDiagnosticsTypeNode;
import com.galbevo.ua.types.opcua.server.SessionDiagnosticsVariableTypeNode;
import com.galbevo.ua.types.opcua.server.SubscriptionDiagnosticsArrayTypeNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AggregateFilter;
import org.opcfoundation.ua.core.AggregateFilterResult;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.BrowseResultMask;
import org.opcfoundation.ua.core.ContentFilterResult;
import org.opcfoundation.ua.core.CreateSubscriptionRequest;
import org.opcfoundation.ua.core.DataChangeFilter;
import org.opcfoundation.ua.core.DataChangeNotification;
import org.opcfoundation.ua.core.DeadbandType;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.EventFilterResult;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.ModifySubscriptionRequest;
import org.opcfoundation.ua.core.MonitoredItemCreateRequest;
import org.opcfoundation.ua.core.MonitoredItemModifyRequest;
import org.opcfoundation.ua.core.MonitoredItemNotification;
import org.opcfoundation.ua.core.MonitoringFilter;
import org.opcfoundation.ua.core.MonitoringMode;
import org.opcfoundation.ua.core.MonitoringParameters;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.NotificationMessage;
import org.opcfoundation.ua.core.PublishRequest;
import org.opcfoundation.ua.core.PublishResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.RepublishRequest;
import org.opcfoundation.ua.core.RepublishResponse;
import org.opcfoundation.ua.core.SetTriggeringRequest;
import org.opcfoundation.ua.core.SetTriggeringResponse;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.SubscriptionAcknowledgement;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.utils.AttributesUtil;
import org.opcfoundation.ua.utils.MultiDimensionArrayUtils;
import org.opcfoundation.ua.utils.NumericRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SubscriptionManager handles all subscription services request and takes care
 * of publishing items to requestors
 */
public class SubscriptionManager {

	/**
	 * Default upper bound for publishing intervals in milliseconds; 3,600,000 ms is one hour, and
	 * it seeds maxPublishingInterval.
	 */
	private static int defaultMaxPublishingInterval = 3600000;

	/**
	 * Default lower bound of 100 ms; it seeds minPublishingInterval, which clampPublishingInterval
	 * hands out for zero, NaN and too-small requests.
	 */
	private static int defaultMinPublishingInterval = 100;

	private static Logger logger = LoggerFactory
			.getLogger(SubscriptionManager.class);

	/**
	 * Only a null mode is rejected, with Bad_MonitoringModeInvalid; any non-null enum value
	 * passes.
	 */
	static void checkMonitoringMode(MonitoringMode mode) throws ServiceException {
		if (mode == null) {
			throw new ServiceException(StatusCodes.Bad_MonitoringModeInvalid);
		}
	}

	/**
	 * Builds one timestamp fragment for the debug text of describeNotification. A null time or
	 * DateTime.MIN_VALUE yields an empty string, so absent timestamps add nothing. Otherwise the
	 * prefix is followed by the date in the default time zone and, for a nonzero picosecond part
	 * such as 250, the suffix "/250 picos".
	 */
	private static String formatTimestamp(String prefix, DateTime time, UnsignedShort pico) {
		if (time == null || time.equals(DateTime.MIN_VALUE)) {
			return "";
		}
		// A fresh formatter per call, so no SimpleDateFormat state is shared between threads that
		// log at the same time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd (zzz) HH:mm:ss.SSS");

		StringBuilder sb = new StringBuilder(prefix);

		sb.append(sdf.format(time.getCalendar(TimeZone.getDefault()).getTime()));

		if (pico != null && !pico.equals(UnsignedShort.valueOf(0))) {
			sb.append(String.format("/%d picos", pico.getValue() ));
		}

		return sb.toString();
	}

	/**
	 * Logs a listener failure and rethrows the same exception, so a listener that throws aborts
	 * the surrounding service operation instead of being skipped.
	 */
	private static void listenerError(String method, Object listener, RuntimeException e) {
		logger.error("Exception while calling " + method + " on object " + listener, e);
		throw e;
	}

	/**
	 * Last id handed out by nextSubscriptionId; ids are pre-incremented, so the first subscription
	 * gets 1 and 0 is never issued.
	 */
	private int lastSubscriptionId = 0;

	/**
	 * The maximum number of notifications per publish
	 */
	private int maxNotificationsPerPublish = 50000;

	/**
	 * Maximum publishing interval supported by this server instance
	 */
	private double maxPublishingInterval = defaultMaxPublishingInterval;

	/**
	 * The maximum number of messages the server will QUEUE for retransmission.
	 */
	private int maxRetransmissionQueueSize = 10;

	/**
	 * Maximum sampling interval supported by this server instance
	 */
	private double maxSamplingInterval = 60 * 60 * 1000;

	/**
	 * The maximum number of Subscription Objects which can be supported by the
	 * Server Application
	 */
	private int maxSubscriptionCount = Integer.MAX_VALUE;

	/**
	 * Minimum publishing interval supported by this server instance
	 */
	private double minPublishingInterval = defaultMinPublishingInterval;

	/**
	 * Minimum sampling interval supported by this server instance
	 */
	private double minSamplingInterval = 1;

	/**
	 * Map of PublishQueues for Sessions that have Subscriptions
	 */
	private final ConcurrentHashMap<NodeId, SessionPublishQueue<SubscriptionBase>> publishQueues = new ConcurrentHashMap<NodeId, SessionPublishQueue<SubscriptionBase>>();

	/**
	 * Flag telling if SubscriptionManager is open and accepting service
	 * requests.
	 */
	private volatile boolean running = false;

	/**
	 * Reference to the server diagnostics object
	 */
	private ServerDiagnosticsTypeNode serverDiagnostics;

	/**
	 * Reacts to a session closing: it drops the session's publish queue, wakes a publish thread
	 * that may still wait on it, detaches every subscription of the session from that queue and,
	 * when deleteSubscriptions is true, removes those subscriptions as an internal operation.
	 */
	private final SessionManagerListener sessionManagerListener = new SessionManagerAdapter() {
		@Override
		public final void onCloseSession(Session session, boolean deleteSubscriptions) {
			if (logger.isDebugEnabled() && logger.isDebugEnabled()) {
				logger.debug("sessionClose: " + session);
			}

			// Remove the publish queue for the Session
			logger.debug("removePublishQueue: session={} subscription={}", session, null);
			// The first subscription found for the closing session is kept only as a wake-up
			// element for the removed queue below.
			Object subscription = null;
			for (Subscription s : subscriptions.values()) {
				if (session.equals(s.getSession())) {
					subscription = s;
					break;
				}
			}
			// Removal keys on the authentication token, matching how getPublishQueue stores the
			// queues.
			BlockingQueue<SubscriptionBase> queue = publishQueues
					.remove(session.getAuthenticationToken());

			if (queue != null && logger.isDebugEnabled()) {
				logger.debug("removePublishQueue: queue={}", Arrays.toString(queue.toArray()));
			}

			// Release queue threads waiting in take() or poll()
			if (queue != null && queue.isEmpty() && subscription != null) {
				// A thread blocked in take() or a timed poll() on this queue receives this element
				// and returns. Nothing is offered when the queue already holds elements, since a
				// waiter would get one of those, or when the session has no subscription to offer.
				queue.offer((SubscriptionBase) subscription);
			}

			// Remove Subscriptions of the Session
			for (Subscription s : subscriptions.values()) {
				if (session.equals(s.getSession())) {
					// Clearing the queue reference detaches the subscription from the removed
					// queue, which no session reads any more.
					s.setPublishQueue(null);

					if (deleteSubscriptions) {
						try {
							// The internal context skips removeSubscription's session check, and
							// notifyClient is passed as false to internalClose. A failure is only
							// logged and printed, and the loop goes on with the session's other
							// subscriptions.
							removeSubscription(
									ServiceContext.INTERNAL_OPERATION_CONTEXT, s, false);
						} catch (ServiceException e) {
							if (logger.isDebugEnabled()) {
								logger.debug("sessionClose(" + session + ")" + e);
							}
							e.printStackTrace();
						}
					}
				}
			}

		}
	};

	/**
	 * Diagnostics array node bound in initDiagnostics; subscriptions are added to it and removed
	 * from it only while diagnostics are enabled.
	 */
	private SubscriptionDiagnosticsArrayTypeNode subscriptionDiagnosticsArray;

	/**
	 * Map of Subscriptions
	 */
	private final Map<UnsignedInteger, Subscription> subscriptions = new ConcurrentHashMap<UnsignedInteger, Subscription>();
	/**
	 * Copy-on-write list: every fire loop iterates a snapshot, so listeners added or removed
	 * during a callback do not disturb the loop in progress.
	 */
	protected final List<SubscriptionManagerListener> listeners = new CopyOnWriteArrayList<SubscriptionManagerListener>();
	protected final NodeManagerTable nodeManagerTable;
	protected final SessionManager sessionManager;

	/**
	 * Create SubscriptionManager instance. SubscriptionManager is activated
	 * when its start method is called.
	 *
	 * @param sessionManager
	 * @param nodeManagerTable
	 */
	public SubscriptionManager(SessionManager sessionManager,
			NodeManagerTable nodeManagerTable) {
		this.sessionManager = sessionManager;
		this.nodeManagerTable = nodeManagerTable;
		// The close-session listener is registered at construction, before start, so session
		// closes are handled even while the manager is not running.
		sessionManager.addListener(sessionManagerListener);
	}

	/**
	 * Add a listener for this object.
	 *
	 * @see #hasListener(SubscriptionManagerListener)
	 * @see #removeListener(SubscriptionManagerListener)
	 * @see SubscriptionManagerListener
	 * @see SubscriptionManagerAdapter
	 * @param listener
	 */
	public void addListener(SubscriptionManagerListener listener) {
		// Duplicates are ignored; a null listener throws NullPointerException from hasListener.
		if (!hasListener(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Get server maximum number of notifications per publish
	 *
	 * @return maxNotificationsPerPublish
	 */
	public int getMaxNotificationsPerPublish() {
		return maxNotificationsPerPublish;
	}

	/**
	 * Get server maximum publishing interval
	 *
	 * @return maximum interval in milliseconds
	 */
	public double getMaxPublishingInterval() {
		return maxPublishingInterval;
	}

	public int getMaxRetransmissionQueueSize() {
		return maxRetransmissionQueueSize;
	}

	/**
	 * Get server maximum sampling interval
	 *
	 * @return maximum interval in milliseconds
	 */
	public double getMaxSamplingInterval() {
		return maxSamplingInterval;
	}

	public int getMaxSubscriptionCount() {
		return maxSubscriptionCount;
	}

	/**
	 * Get server minimum publishing interval
	 *
	 * @return minimum interval in milliseconds
	 */
	public double getMinPublishingInterval() {
		return minPublishingInterval;
	}

	public double getMinSamplingInterval() {
		return minSamplingInterval;
	}

	public NodeManagerTable getNodeManagerTable() {
		return nodeManagerTable;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * Null and zero ids get the same Bad_SubscriptionIdInvalid as unknown ids; zero is never
	 * issued by nextSubscriptionId.
	 */
	public Subscription getSubscription(UnsignedInteger subscriptionId)
			throws ServiceException {
		if (subscriptionId == null
				|| subscriptionId.equals(UnsignedInteger.ZERO)) {
			logger.debug("SubscriptionId {} not found:", subscriptionId);
			throw new ServiceException(StatusCodes.Bad_SubscriptionIdInvalid);
		}
		Subscription s = subscriptions.get(subscriptionId);
		if (s == null) {
			logger.debug("SubscriptionId {} not found:", subscriptionId);
			throw new ServiceException(StatusCodes.Bad_SubscriptionIdInvalid);
		}
		return s;
	}

	public int getSubscriptionCount() {
		return subscriptions.size();
	}

	/**
	 * Checks if the SubscriptionManager has the listener
	 *
	 * @param listener
	 * @return true, if the listener is already listening to this manager
	 * @see #addListener(SubscriptionManagerListener)
	 */
	public boolean hasListener(SubscriptionManagerListener listener) {
		if (listener == null) {
			throw new NullPointerException("null listener not allowed");
		}
		return listeners.contains(listener);
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Removes the listener.
	 *
	 * @param listener
	 * @see #addListener(SubscriptionManagerListener)
	 */
	public void removeListener(SubscriptionManagerListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Set server maximum number of notifications per publish
	 *
	 * @param maxNotificationsPerPublish
	 */
	public void setMaxNotificationsPerPublish(int maxNotificationsPerPublish) {
		this.maxNotificationsPerPublish = maxNotificationsPerPublish;
	}

	/**
	 * Set maximum publishing interval that server can handle
	 *
	 * @param maxPublishingInterval
	 *            time in milliseconds
	 */
	public void setMaxPublishingInterval(double maxPublishingInterval) {
		// clampPublishingInterval lowers any larger requested publishing interval to this value.
		this.maxPublishingInterval = maxPublishingInterval;
	}

	public void setMaxRetransmissionQueueSize(int maxRetransmissionQueueSize) {
		this.maxRetransmissionQueueSize = maxRetransmissionQueueSize;
	}

	/**
	 * Set maximum sampling interval that server can handle
	 *
	 * @param maxSamplingInterval
	 *            time in milliseconds
	 */
	public void setMaxSamplingInterval(double maxSamplingInterval) {
		// applyMonitoringParameters lowers any larger requested sampling interval to this value.
		this.maxSamplingInterval = maxSamplingInterval;
	}

	public void setMaxSubscriptionCount(int maxSubscriptionCount) {
		this.maxSubscriptionCount = maxSubscriptionCount;
	}

	/**
	 * Set minimum publishing interval that server can handle
	 *
	 * @param minPublishingInterval
	 *            time in milliseconds used by this SubscriptionManager
	 */
	public void setMinPublishingInterval(double minPublishingInterval) {
		// Only strictly positive values are accepted; clampPublishingInterval returns this value
		// for zero, NaN and too-small requests.
		if (minPublishingInterval <= 0) {
			throw new IllegalArgumentException(
					"minPublishingInterval must be greater than 0");
		}
		this.minPublishingInterval = minPublishingInterval;
	}

	/**
	 * Set minimum sampling interval that server can handle
	 *
	 * @param minSamplingInterval
	 *            time in milliseconds used by this SubscriptionManager
	 */
	public void setMinSamplingInterval(double minSamplingInterval) {
		// applyMonitoringParameters raises any smaller non-negative sampling interval, including
		// 0, to this value.
		this.minSamplingInterval = minSamplingInterval;
	}

	/**
	 * Runs only while diagnostics are enabled: it increments the cumulated and current
	 * subscription counts in the server summary and the owning session's current count, and adds
	 * the subscription to the diagnostics array. It reads serverDiagnostics, which initDiagnostics
	 * assigns during start, and uses the subscription's session to reach the per-session counters.
	 */
	private synchronized void updateDiagnosticsOnAdd(Subscription sub) {
		if (serverDiagnostics.isEnabledFlag()) {
			serverDiagnostics.getServerDiagnosticsSummaryNode()
					.incCumulatedSubscriptionCount();
			serverDiagnostics.getServerDiagnosticsSummaryNode()
					.incCurrentSubscriptionCount();
			getSubscriptionSessionDiagnostics(sub).incCurrentSubscriptionsCount();
			subscriptionDiagnosticsArray.addSubscription(sub);
		}
	}

	/**
	 * Handles the acknowledgements carried by a Publish request and stores per-acknowledgement
	 * results in the response; with no acknowledgements the result and diagnostic arrays are set
	 * to null rather than to empty arrays.
	 */
	protected void acknowledge(ServiceContext serviceContext,
			PublishRequest pubreq, PublishResponse pubres) {
		SubscriptionAcknowledgement[] acks = pubreq
				.getSubscriptionAcknowledgements();
		if (acks != null) {
			StatusCode[] results = new StatusCode[acks.length];
			DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[acks.length];
			// The arrays are filled in place, index for index with acks.
			acknowledgeSubscriptions(serviceContext, acks, results, diagnosticInfos);
			pubres.setResults(results);
			pubres.setDiagnosticInfos(diagnosticInfos);
		} else {
			pubres.setResults(null);
			pubres.setDiagnosticInfos(null);
		}
	}

	/**
	 * Each acknowledgement is handled on its own: any ServiceException from the id lookup or from
	 * acknowledging fills only that index in results and diagnosticInfos, and successful entries
	 * stay null. With acks for ids 5 and 99 where only 5 exists, results becomes [null,
	 * Bad_SubscriptionIdInvalid].
	 */
	protected void acknowledgeSubscriptions(ServiceContext serviceContext,
			SubscriptionAcknowledgement[] acks, StatusCode[] results,
			DiagnosticInfo[] diagnosticInfos) {
		logger.debug("acknowledgeSubscriptions length: {}", acks.length);
		for (int i = 0; i < acks.length; i++) {
			try {
				final Subscription subscription = getSubscription(acks[i]
						.getSubscriptionId());
				subscription.acknowledge(acks[i].getSequenceNumber());
			} catch (ServiceException e) {
				logger.debug("ack error: ", e);
				results[i] = e.getServiceResult();
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
	}

	/**
	 * Add a subscription, that is created in a session. This also associates a
	 * publish queue to this session, if not yet done.
	 *
	 * @param context
	 * @param createsub
	 * @return the new subscription
	 * @throws ServiceException
	 */
	protected SubscriptionBase addSubscription(
			ServiceContext context,
			CreateSubscriptionRequest createsub) throws ServiceException {

		if (logger.isDebugEnabled()) {
			logger.debug("addSubscription");
		}

		Session session = context.getSession();
		// The limit is checked against the session's own subscription count, so
		// maxSubscriptionCount caps each session separately rather than the server total.
		if (session.getSubscriptionCount() >= getMaxSubscriptionCount()) {
			throw new ServiceException("Max allowed subscriptions = "
					+ getMaxSubscriptionCount(),
					StatusCodes.Bad_TooManySubscriptions);
		}

		// Check publishing interval. If too small, then
		// set interval to minimum
		double publishingInterval = clampPublishingInterval(createsub
				.getRequestedPublishingInterval());

		// Keep-alive is clamped before the lifetime, because the lifetime minimum is three times
		// the clamped keep-alive; a requested keep-alive of 0 becomes 1, and a requested lifetime
		// of 2 then becomes 3.
		UnsignedInteger maxKeepAlive = clampKeepAliveCount(createsub
				.getRequestedMaxKeepAliveCount());

		UnsignedInteger lifetime = clampLifetimeCount(
				createsub.getRequestedLifetimeCount(), maxKeepAlive);

		// The id is drawn only after all limits have passed, so a request rejected for too many
		// subscriptions consumes no id.
		UnsignedInteger id = nextSubscriptionId();
		Subscription s = new Subscription(this, id,
				createsub.getPublishingEnabled(), publishingInterval,
				lifetime, maxKeepAlive,
				createsub.getMaxNotificationsPerPublish(),
				createsub.getPriority());

		// Notify subscription listeners
		fireAddSubscription(context, s);

		// Listeners ran before the subscription got its session and entered the map, so a listener
		// exception leaves nothing registered. From here on getSubscription can find it.
		s.setSession(session);
		subscriptions.put(id, s);

		if (logger.isDebugEnabled()) {
			logger.debug("addSubscription: subscription=" + s);
		}

		// Assign publish queue for Session, if not already set. The queue is
		// shared among session.
		assignPublishQueue(s, session);
		// Diagnostics use the session set above to find the per-session counters.
		updateDiagnosticsOnAdd(s);

		return s;
	}

	/**
	 * Add a link from the triggering item to the monitored item linkItemId
	 *
	 * @param subscription
	 * @param dataItem
	 * @param linkItemId
	 * @throws StatusException
	 */
	protected void addTriggeringLink(Subscription subscription,
			MonitoredItemBase dataItem, UnsignedInteger linkItemId)
			throws StatusException {
		// Looks up the linked item in the same subscription; a StatusException raised here is
		// recorded for this link only by setTriggering.
		MonitoredItem linkItem = (MonitoredItem) subscription.getItem(linkItemId);

		((MonitoredItem) dataItem).addLink(linkItem);
	}

	/**
	 * Parses the client's index range text into a NumericRange; a parse failure becomes a
	 * ServiceException built from the original ServiceResultException.
	 */
	protected NumericRange checkIndexRangeForMonitoredItem(
			String indexRangeParameter, UnsignedInteger attributeId)
			throws ServiceException {
		try {
			return NumericRange.parse(indexRangeParameter);
		} catch (ServiceResultException e) {
			throw new ServiceException(e);
		}
	}

	protected void checkSession(ServiceContext context, Subscription subscription)
			throws ServiceException {
		// A subscription owned by another session is refused with Bad_SubscriptionIdInvalid, the
		// same code an unknown id gets.
		if (!subscription.getSession().equals(context.getSession())) {
			throw new ServiceException(StatusCodes.Bad_SubscriptionIdInvalid);
		}
	}

	protected void close() {
		// Closes each subscription with notifyClient false, then marks the manager stopped, after
		// which getNextSubscriptionToPublish fails with Bad_NoSubscription; the subscriptions stay
		// in the map.
		logger.debug("close");
		for (Subscription s : subscriptions.values()) {
			s.internalClose(false);
		}
		running = false;
	}

	/**
	 * Create a new monitored item to subscription.
	 *
	 * @param context
	 * @param subscription
	 * @param itemCreate
	 * @param timestampsToReturn
	 * @param filter
	 * @return the new data item
	 * @throws ServiceException
	 * @throws StatusException
	 */
	protected MonitoredDataItem createMonitoredDataItem(ServiceContext context, Subscription subscription,
			MonitoredItemCreateRequest itemCreate,
			TimestampsToReturn timestampsToReturn, MonitoringFilter filter)
			throws ServiceException, StatusException {

		// Validation runs in a fixed order before anything is created: attribute id, filter only
		// on Value, deadband, monitoring mode, index range. Node managers and listeners are told
		// before subscription.addDataItem, so a failed check or a throwing listener leaves the
		// subscription unchanged.
		ReadValueId valueId = itemCreate.getItemToMonitor();
		NodeId nodeId = valueId.getNodeId();
		if (logger.isDebugEnabled()) {
			logger.debug("createMonitoredDataItem: " + nodeId);
		}

		UnsignedInteger attributeId = valueId.getAttributeId();
		if (!AttributesUtil.isValid(attributeId)) {
			throw new StatusException(StatusCodes.Bad_AttributeIdInvalid);
		}
		
		// Filters are only allowed for the Value attribute
		if( filter != null ) {
			// Any non-null filter, of whatever kind, is refused on attributes other than Value.
			if( !attributeId.equals(Attributes.Value)) {
				throw new StatusException(StatusCodes.Bad_FilterNotAllowed);
			}
		}

		// Deadband checks need the node's data type and, for percent deadbands, its EURange; see
		// checkDeadband.
		if (filter instanceof DataChangeFilter) {
			checkDeadband(nodeId, (DataChangeFilter) filter);
		}
		QualifiedName dataEncoding = valueId.getDataEncoding();
		checkMonitoringMode(itemCreate.getMonitoringMode());

		NumericRange indexRange = checkIndexRangeForMonitoredItem(
				valueId.getIndexRange(), attributeId);
		// Fire onCreateMonitoredItem of SubscriptionManagerListener interface.
		final MonitoringParameters requestedParameters = itemCreate
				.getRequestedParameters();

		// An aggregate filter gets an empty result object that node managers and listeners can
		// fill in; other filters leave the result null.
		AggregateFilterResult filterResult = null;
		if (filter instanceof AggregateFilter) {
			filterResult = new AggregateFilterResult();
		}
		fireCreateMonitoredDataItem(context, subscription, nodeId,
				attributeId, indexRange, requestedParameters, filter,
				filterResult);

		MonitoredDataItem item = subscription.addDataItem(context, nodeId,
				attributeId, indexRange, dataEncoding, itemCreate.getMonitoringMode());
		// The filter and its result are attached only after the item exists in the subscription.
		item.setFilter(filter);
		item.setFilterResult(filterResult);

		if (logger.isDebugEnabled()) {
			logger.debug("createMonitoredDataItem: " + item);
		}
		return item;

	}

	protected MonitoredItem createMonitoredEventItem(
			ServiceContext context, Subscription subscription,
			MonitoredItemCreateRequest itemCreate,
			EventFilter filter) throws StatusException {

		// Event items carry an EventFilter. The result arrays are sized to the number of select
		// clauses, so three clauses give three result slots and three diagnostic slots, one per
		// clause for node managers and listeners to fill; the where clause gets an empty
		// ContentFilterResult.
		NodeId nodeId = itemCreate.getItemToMonitor().getNodeId();
		if (logger.isDebugEnabled()) {
			logger.debug("createMonitoredEventItem: " + nodeId);
		}

		EventFilterResult filterResult = new EventFilterResult();
		filterResult.setSelectClauseResults(new StatusCode[filter.getSelectClauses().length]);
		filterResult.setSelectClauseDiagnosticInfos(new DiagnosticInfo[filter.getSelectClauses().length]);
		filterResult.setWhereClauseResult(new ContentFilterResult());

		// Fire onCreateMonitoredItem of SubscriptionManagerListener interface
		fireCreateMonitoredEventItem(context, subscription, filter, nodeId,
				filterResult);

		// The item is added only after the node managers and listeners have accepted the filter.
		return subscription.addEventItem(context, nodeId, filter, filterResult);
	}

	/**
	 * Create monitored item to subscription.
	 *
	 * @param context
	 * @param subscription
	 * @param timestampsToReturn
	 * @param itemCreate
	 * @return the new item
	 * @throws StatusException
	 * @throws ServiceException
	 */
	protected MonitoredItem createMonitoredItem(ServiceContext context,
			Subscription subscription, TimestampsToReturn timestampsToReturn,
			MonitoredItemCreateRequest itemCreate) throws StatusException,
			ServiceException {

		// The filter is decoded once and decides the item kind. An event item is made only when
		// the attribute is EventNotifier and a filter is present; EventNotifier without a filter,
		// and every other attribute, take the data item path, where event and aggregate filters
		// are refused with Bad_FilterNotAllowed.
		final MonitoringParameters requestedParameters = itemCreate
				.getRequestedParameters();
		MonitoringFilter filter = decodeFilter(requestedParameters);

		MonitoredItem item;
		if (itemCreate.getItemToMonitor().getAttributeId()
				.equals(Attributes.EventNotifier) && filter != null) {
			if (!(filter instanceof EventFilter)) {
				throw new StatusException(StatusCodes.Bad_FilterNotAllowed);
			}
			item = createMonitoredEventItem(context, subscription, itemCreate,
					(EventFilter) filter);
		} else {
			if (filter instanceof EventFilter) {
				throw new StatusException(StatusCodes.Bad_FilterNotAllowed);

			}
			if (filter instanceof AggregateFilter) {
				throw new StatusException(StatusCodes.Bad_FilterNotAllowed);

			}
			item = createMonitoredDataItem(context, subscription, itemCreate, timestampsToReturn, filter);
		}

		NodeId itemId = itemCreate.getItemToMonitor().getNodeId();
		// The node is looked up only to attach it to the item; when none is found the item is
		// still created, without a node.
		UaNode node = nodeManagerTable.findNode(itemId);

		if (node != null) {
			item.setNode(node);
		}

		// Set local parameters
		applyMonitoringParameters(item, requestedParameters, timestampsToReturn);

		// Notify subscription listener
		if (item instanceof MonitoredEventItem) {
			// Post-creation notifications go to the node managers first, chosen by item kind, and
			// then to each listener.
			nodeManagerTable.afterCreateMonitoredEventItem(
					context,
					subscription, (MonitoredEventItem) item);
		} else {
			nodeManagerTable.afterCreateMonitoredDataItem(
					context,
					subscription, (MonitoredDataItem) item);
		}

		for (SubscriptionManagerListener l : listeners) {
			if (l != null) {
				try {
					l.onAfterCreateMonitoredItem(context,
							subscription, item);
				} catch (RuntimeException e) {
					listenerError("onAfterCreateMonitoredItem", l, e);
				}
			}
		}

		// Session counts skip subscriptions without a session, since
		// getSubscriptionSessionDiagnostics reads the session's diagnostics.
		if (serverDiagnostics.isEnabledFlag()) {
			// Don't update count for internal Subscription without Session
			if (subscription.getSession() != null) {
				getSubscriptionSessionDiagnostics(subscription)
						.incCurrentMonitoredItemsCount();
			}
		}

		return item;
	}

	/**
	 * Delete monitored item from subscription.
	 *
	 * @param serviceContext
	 * @param subscription
	 * @param itemId
	 * @return the deleted item
	 * @throws StatusException
	 */
	protected MonitoredItemBase deleteMonitoredItem(ServiceContext serviceContext,
			Subscription subscription, UnsignedInteger itemId)
			throws StatusException {
		if (logger.isDebugEnabled()) {
			logger.debug("deleteMonitoredItem: " + subscription + " ItemId="
					+ itemId);
		}

		// Listeners are told before and after removal, and the before call happens while the item
		// is still in the subscription. A ServiceException from removal is rethrown as a
		// StatusException with the same result.
		MonitoredItem item = (MonitoredItem) subscription.getItem(itemId);

		// Notify the SubscriptionManagerListener to do actions before
		// actual delete operation.
		fireDeleteMonitoredItem(serviceContext, subscription, item);

		// Delete from subscription
		try {
			subscription.internalRemoveItem(item);
		} catch (ServiceException e) {
			throw new StatusException(e.getServiceResult());
		}

		// Decrements the owning session's monitored item count while diagnostics are enabled.
		if (serverDiagnostics.isEnabledFlag()) {
			getSubscriptionSessionDiagnostics(subscription)
					.decCurrentMonitoredItemsCount();
		}

		// Notify the SubscriptionManagerListener after delete to inform about
		// SubscriptionManager state.
		fireAfterDeleteMonitoredItem(serviceContext, subscription, item);

		return item;

	}

	@Override
	protected void finalize() throws Throwable {
		// Closes all subscriptions when the manager is finalized.
		close();
		super.finalize();
	}

	/**
	 * Chooses which subscription answers a Publish. Checks run in order: manager running, session
	 * active, then a subscription transferred away from this session, returned at once so the old
	 * session is told of the transfer, and only then the session's publish queue. How long it
	 * waits depends on maxWaitMsecs, the request's timeout hint.
	 */
	protected Subscription getNextSubscriptionToPublish(ServiceContext context, long maxWaitMsecs)
			throws ServiceException {

		if (logger.isDebugEnabled()) {
			logger.debug("getNextSubscriptionToPublish: session=" + context.getSession());
		}

		if (!isRunning()) {
			throw new ServiceException(StatusCodes.Bad_NoSubscription);
		}

		Session session = context.getSession();
		if (!session.isActive()) {
			throw new ServiceException(StatusCodes.Bad_SessionClosed);
		}

		Subscription subscription = null;

		// See if some Subscription has been transferred to Session
		subscription = session.getTransferredSubscriptions().poll();

		if (subscription != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("getNextSubscriptionToPublish: transferred="
						+ subscription);
			}
			return subscription;
		}

		BlockingQueue<SubscriptionBase> queue = getPublishQueue(session);
		if (logger.isDebugEnabled()) {
			logger.debug("getNextSubscriptionToPublish: queue=" + queue);
		}

		if (queue != null) {
			try {
				long t = System.currentTimeMillis();
				if (logger.isDebugEnabled()) {
					logger.debug("getNextSubscriptionToPublish: subscriptionCount="
							+ session.getSubscriptionCount());
				}
				// With no subscriptions only a non-blocking poll is made.
				if (session.getSubscriptionCount() == 0) {
					// If session has no subscriptions then return
					// immediately because otherwise queue.take() would
					// block.
					subscription = (Subscription) queue.poll();
				} else if (maxWaitMsecs > 0) {
					// If timeout is positive, bound the waiting time
					subscription = (Subscription) queue.poll(
							maxWaitMsecs, TimeUnit.MILLISECONDS);
					// A positive timeout bounds the wait: a hint of 5000 waits up to 5 seconds and
					// then fails with Bad_Timeout. Zero or a negative hint waits without limit in
					// take().
					if (subscription == null) {
						throw new ServiceException(StatusCodes.Bad_Timeout);
					}
				} else {
					// Otherwise wait until subscription is
					// available to be published
					subscription = (Subscription) queue.take();
				}

				if (logger.isDebugEnabled()) {
					logger.debug("getNextSubscriptionToPublish: subscription="
							+ subscription + "; dt="
							+ (System.currentTimeMillis() - t));
				}
			} catch (InterruptedException e) {
				// An interrupt is logged and leaves subscription null, which ends in
				// Bad_NoSubscription below.
				logger.debug("getNextSubscriptionToPublish interrupted", e);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getNextSubscriptionToPublish: " + subscription);
		}

		// Also reached when the non-blocking poll for a session without subscriptions finds
		// nothing.
		if (subscription == null) {
			throw new ServiceException(StatusCodes.Bad_NoSubscription);
		}

		return subscription;
	}

	/**
	 * Returns the session's queue, creating it on first use. Two threads racing here may both
	 * build a queue, but putIfAbsent keeps the first stored one and the other thread returns that
	 * one, so each authentication token maps to a single queue.
	 */
	protected BlockingQueue<SubscriptionBase> getPublishQueue(Session session) {

		if (session == null) {
			return null;
		}

		SessionPublishQueue<SubscriptionBase> queue = publishQueues.get(session
				.getAuthenticationToken());

		if (queue == null) {
			queue = new SessionPublishQueue<SubscriptionBase>(session);

			SessionPublishQueue<SubscriptionBase> old = publishQueues
					.putIfAbsent(session.getAuthenticationToken(), queue);

			if (old != null) {
				return old;
			}
		}

		return queue;
	}

	protected MonitoredItem modifyMonitoredItem(ServiceContext context,
			Subscription subscription, MonitoredItemModifyRequest request,
			TimestampsToReturn timestampsToReturn, MonitoringParameters parameters)
			throws StatusException {
		// Event items must receive an EventFilter; a null or other filter is refused with
		// Bad_EventFilterInvalid. For data items a null filter keeps the current filter and
		// result, while the monitoring parameters are still applied.
		MonitoredItem item = (MonitoredItem) subscription.getItem(request.getMonitoredItemId());
		MonitoringFilter filter = decodeFilter(parameters);

		if (item instanceof MonitoredEventItem) {
			MonitoredEventItem eventItem = (MonitoredEventItem) item;
			if (!(filter instanceof EventFilter)) {
				throw new StatusException(StatusCodes.Bad_EventFilterInvalid);
			}
			EventFilter eventFilter = (EventFilter) filter;
			try {
				EventFilterResult filterResult = new EventFilterResult();
				// Fresh per-clause result arrays are built, and the item's filter and result are
				// replaced only after node managers and listeners have accepted the change.
				filterResult.setSelectClauseResults(new StatusCode[eventFilter.getSelectClauses().length]);
				filterResult.setSelectClauseDiagnosticInfos(new DiagnosticInfo[eventFilter.getSelectClauses().length]);
				filterResult.setWhereClauseResult(new ContentFilterResult());

				fireModifyMonitoredEventItem(context, subscription, eventItem,
						eventFilter, filterResult);

				eventItem.setFilterResult(filterResult);
				eventItem.setFilter(eventFilter);

				fireAfterModifyMonitoredEventItem(context, subscription, eventItem);
			} catch (ClassCastException e) {
				throw new StatusException(e.getMessage(),
						StatusCodes.Bad_EventFilterInvalid);
			} catch (ServiceException e) {
				throw new StatusException(e.getServiceResult());
			}
		} else {
			MonitoredDataItem dataItem = (MonitoredDataItem) item;

			AggregateFilterResult filterResult = null;
			if (filter instanceof AggregateFilter) {
				filterResult = new AggregateFilterResult();
			}
			// The deadband is checked against the item's own node before anything is changed.
			if (filter instanceof DataChangeFilter) {
				checkDeadband(dataItem.getNodeId(), (DataChangeFilter) filter);
			}

			fireModifyMonitoredDataItem(context, subscription, dataItem,
					parameters, filter, filterResult);

			// Parameters are applied only after node managers and listeners have accepted the
			// change.
			applyMonitoringParameters(dataItem, parameters, timestampsToReturn);

			if (filter != null) {
				try {
					dataItem.setFilter(filter);
				} catch (ServiceException e) {
					throw new StatusException(e.getServiceResult());
				}
				dataItem.setFilterResult(filterResult);
			}

			fireAfterModifyMonitoredDataItem(context, subscription, dataItem);
		}

		// The item's service context is replaced by that of the modifying request, for both item
		// kinds.
		item.setServiceContext(context);
		return item;
	}

	protected SubscriptionBase modifySubscription(ServiceContext context,
			ModifySubscriptionRequest request) throws ServiceException {
		// Applies the same clamping as addSubscription, so a requested interval of 20 ms with a
		// minimum of 100 becomes 100, then overwrites the subscription's settings and calls
		// resetLastAliveTime before listeners are told. The publishing-enabled state is not
		// changed here.
		if (logger.isDebugEnabled()) {
			logger.debug("modifySubscription");
		}

		Subscription subscription = getSubscription(request
				.getSubscriptionId());

		checkSession(context, subscription);

		double publishingInterval = clampPublishingInterval(request
				.getRequestedPublishingInterval());

		UnsignedInteger maxKeepAlive = clampKeepAliveCount(request
				.getRequestedMaxKeepAliveCount());

		UnsignedInteger lifetime = clampLifetimeCount(
				request.getRequestedLifetimeCount(), maxKeepAlive);

		subscription.setMaxNotificationsPerPublish(request
				.getMaxNotificationsPerPublish());
		subscription.setLifetimeCount(lifetime);
		subscription.setMaxKeepAliveCount(maxKeepAlive);
		subscription.setPublishingInterval(publishingInterval);
		subscription.setPriority(request.getPriority());
		subscription.resetLastAliveTime();

		for (SubscriptionManagerListener l : listeners) {
			if (l != null) {
				try {
					l.onModifySubscription(context, subscription);
				} catch (RuntimeException e) {
					listenerError("onAfterModifySubscription", l, e);
				}
			}
		}

		return subscription;
	}

	/**
	 * Set local monitoring parameters, if set.
	 *
	 * @param item
	 * @param parameters
	 * @param timestampsToReturn
	 * @throws StatusException
	 */
	private void applyMonitoringParameters(MonitoredItem item,
			MonitoringParameters parameters,
			TimestampsToReturn timestampsToReturn) throws StatusException {
		// Timestamps are always set, even when parameters is null. The other settings change only
		// for non-null values, so a null discardOldest or queueSize keeps the item's current
		// value.
		logger.trace("setMonitoringParameters");

		item.setTimestampsToReturn(timestampsToReturn);

		if (parameters != null) {
			// Update local parameters

			item.setClientHandle(parameters.getClientHandle());

			Boolean discardOldest = parameters.getDiscardOldest();

			if (discardOldest != null) {
				item.setDiscardOldest(discardOldest);
			}

			if (item instanceof MonitoredDataItem) {
				Double samplingInterval = parameters.getSamplingInterval();
				// Null, negative and NaN sampling intervals all fail the >= 0 test and take the
				// subscription's publishing interval instead. Others are clamped: with the
				// defaults, 0 becomes 1 and 5,000,000 becomes 3,600,000.
				if (samplingInterval == null || !(samplingInterval >= 0)) {
					// Fetch the publishing interval from the Subscription
					((MonitoredDataItem) item)
							.setSamplingInterval(item.getSubscription()
									.getPublishingInterval());
				} else {

					// Ensure that the sampling interval is within allowed
					// limits
					if (samplingInterval < getMinSamplingInterval()) {
						samplingInterval = getMinSamplingInterval();
					}
					if (samplingInterval > getMaxSamplingInterval()) {
						samplingInterval = getMaxSamplingInterval();
					}

					((MonitoredDataItem) item)
							.setSamplingInterval(samplingInterval);
				}
			}

			// A queue size the item refuses is reported as a StatusException carrying the same
			// result.
			UnsignedInteger queueSize = parameters.getQueueSize();
			if (queueSize != null) {
				try {
					item.setQueueSize(queueSize);
				} catch (ServiceException e) {
					throw new StatusException(e.getServiceResult());
				}
			}
		}
	}

	/**
	 * Assign publish queue for the subscription
	 *
	 * @param s
	 * @param session
	 */
	private void assignPublishQueue(Subscription s, Session session) {
		// Every subscription of one session shares the queue returned here.
		s.setPublishQueue(getPublishQueue(session));
	}

	private void checkDeadband(NodeId nodeId,
			DataChangeFilter dataChangeFilter) throws StatusException {
		// Validates a DataChangeFilter's deadband against the monitored node. No deadband, or a
		// type DeadbandType.valueOf cannot map to a constant, passes unchecked. Otherwise the
		// node's DataType must resolve to a type node inheriting from Number; a failed read, a
		// failed cast, a missing type or a non-numeric type all end as Bad_FilterNotAllowed.
		DeadbandType deadbandType = DeadbandType.valueOf(dataChangeFilter
				.getDeadbandType());

		if (deadbandType != null && deadbandType != DeadbandType.None) {
			// The data type of the node must inherit from Number
			try {
				DataValue value = new DataValue();

				nodeManagerTable.readAttribute(
						ServiceContext.INTERNAL_OPERATION_CONTEXT,
						null, nodeId, Attributes.DataType, null,
						TimestampsToReturn.Neither, DateTime.MIN_VALUE, value);

				final NodeId typeId = (NodeId) value.getValue().getValue();
				UaType type = (UaType) nodeManagerTable.getNode(typeId);
				if (type == null || !type.inheritsFrom(Identifiers.Number)) {
					throw new Exception("DataType does not inherit from Number");
				}
			} catch (Exception e) {
				logger.debug("DataType not Number", e);
				throw new StatusException(new StatusCode(
						StatusCodes.Bad_FilterNotAllowed));
			}

			// Percent deadbands also need a value from 0 to 100 inclusive, so 100 passes and 100.5
			// gives Bad_DeadbandFilterInvalid, and they need an EURange property reached by a
			// forward HasProperty reference; a failed browse gives
			// Bad_MonitoredItemFilterUnsupported.
			if (deadbandType == DeadbandType.Percent) {
				// The deadband percentage must be between 0 and 100
				if (dataChangeFilter.getDeadbandValue() < 0 ||
					dataChangeFilter.getDeadbandValue() > 100 ) {
					throw new StatusException(new StatusCode(
							StatusCodes.Bad_DeadbandFilterInvalid));
				}
				// EURange property must be defined
				List out = new ArrayList();
				try {
					getNodeManagerTable().browseNode(
							ServiceContext.INTERNAL_OPERATION_CONTEXT,
							out, nodeId,
							0, BrowseDirection.Forward,
							Identifiers.HasProperty, true,
							new QualifiedName("EURange"), NodeClass.ALL,
							BrowseResultMask.ALL, null, 0);
					if (out.isEmpty()) {
						throw new StatusException(new StatusCode(
								StatusCodes.Bad_MonitoredItemFilterUnsupported));
					}
				} catch (ServiceException e) {
					throw new StatusException(new StatusCode(
							StatusCodes.Bad_MonitoredItemFilterUnsupported));
				}
			}
		}
	}

	/**
	 * Upper bound for keep-alive counts: floor(4294967295 / 3) = 1431655765, so three times it,
	 * the minimum lifetime, is 4294967295 and still fits in UInt32.
	 */
	private static final long maxKeepAliveLimit = (long) Math.floor(UnsignedInteger.MAX_VALUE
			.doubleValue() / 3.0);

	/**
	 * Clamp the keep-alive count to the range [1; Maximum(UInt32) / 3].
	 *
	 * @param keepAliveCount
	 * @return clamped KeepAliveCount
	 */
	private static UnsignedInteger clampKeepAliveCount(
			UnsignedInteger keepAliveCount) {
		// For an unsigned value only zero meets this test; it becomes 1.
		if (keepAliveCount.longValue() <= 0) {
			return UnsignedInteger.valueOf(1);
		}
		if( keepAliveCount.longValue() > maxKeepAliveLimit ) {
			return UnsignedInteger.valueOf(maxKeepAliveLimit);
		}
		return keepAliveCount;
	}

	/**
	 * The lifetime count must be at least 3 * keep-alive count.
	 *
	 * @param lifetime
	 * @param keepAliveCount
	 * @return the revised lifetime count
	 */
	private static UnsignedInteger clampLifetimeCount(
			UnsignedInteger lifetime,
			UnsignedInteger keepAliveCount) {
		// Computed in long, so the largest case, 3 * 1431655765 = 4294967295, does not overflow.
		// Keep-alive 10 with lifetime 20 gives 30, while lifetime 50 stays 50.
		if (lifetime.longValue() < 3 * keepAliveCount.longValue()) {
			return UnsignedInteger.valueOf(3 * keepAliveCount.longValue());
		}
		return lifetime;
	}

	/**
	 * Check that publish interval is not too small or not too big.
	 *
	 * @param requestedPublishingInterval
	 * @return original publishingInterval, if in allowed range, clamped
	 *         otherwise.
	 */
	private double clampPublishingInterval(Double requestedPublishingInterval) {
		// Double.equals treats NaN as equal to NaN, so a NaN request is caught here; NaN would
		// fail both comparisons below. With the defaults, 0, 50 and negative values give 100,
		// 7,200,000 gives 3,600,000, and 500 stays 500.
		if (requestedPublishingInterval.equals(Double.NaN)) {
			return getMinPublishingInterval();
		} else if (requestedPublishingInterval.equals(0.0)) {
			return getMinPublishingInterval();
		} else if (requestedPublishingInterval < getMinPublishingInterval()) {
			return getMinPublishingInterval();
		} else if (requestedPublishingInterval > getMaxPublishingInterval()) {
			return getMaxPublishingInterval();
		} else {
			return requestedPublishingInterval;
		}
	}

	private MonitoringFilter decodeFilter(MonitoringParameters parameters)
			throws StatusException {
		try {
			// Decodes the extension object with the node manager table's encoder context; a null
			// filter means no filter, and a decoding failure is reported as
			// Bad_MonitoredItemFilterInvalid.
			return parameters.getFilter() == null ? null
					: (MonitoringFilter) parameters.getFilter().decode(
							nodeManagerTable.getEncoderContext());
		} catch (DecodingException e) {
			throw new StatusException(
					StatusCodes.Bad_MonitoredItemFilterInvalid, e);
		}
	}

	private void fireAddSubscription(ServiceContext context, Subscription subscription)
			throws ServiceException {
		// Only listeners are told of a new subscription; the node manager table is not involved.
		for (SubscriptionManagerListener l : listeners) {
			if (l != null) {
				try {
					l.onAddSubscription(context, subscription);
				} catch (RuntimeException e) {
					listenerError("onAddSubscription", l, e);
				}
			}
		}
	}

	private void fireAfterDeleteMonitoredItem(ServiceContext serviceContext, Subscription subscription,
			MonitoredItem item) throws StatusException {

		// Like the other item helpers, the node manager table is called first, so an exception
		// from it stops before any listener runs.
		nodeManagerTable.afterDeleteMonitoredItem(
				serviceContext, subscription,
				item);

		for (SubscriptionManagerListener l : listeners) {
			if (l != null) {
				try {
					l.onAfterDeleteMonitoredItem(serviceContext, subscription, item);
				} catch (RuntimeException e) {
					listenerError("onAfterCreateMonitoredItem", l, e);
				}
			}
		}
	}

	private void fireAfterModifyMonitoredDataItem(ServiceContext context, Subscription subscription,
			MonitoredDataItem dataItem) throws StatusException {

		// Node managers, then listeners, learn of a data item change after it has been applied.
		nodeManagerTable.afterModifyMonitoredDataItem(
				context, subscription,
				dataItem);

		for (SubscriptionManagerListener l : listeners) {
			if (l != null) {
				try {
					l.onAfterModifyMonitoredItem(context, subscription, dataItem);
				} catch (RuntimeException e) {
					listenerError("onAfterCreateMonitoredItem", l, e);
				}
			}
		}
	}

	private void fireAfterModifyMonitoredEventItem(ServiceContext context, Subscription subscription,
			MonitoredEventItem eventItem) throws StatusException {

		// Node managers, then listeners, learn of an event item change after the new filter and
		// result are set.
		nodeManagerTable.afterModifyMonitoredEventItem(
				context, subscription,
				eventItem);

		for (SubscriptionManagerListener l : listeners) {
			if (l != null) {
				try {
					l.onAfterModifyMonitoredItem(context, subscription, eventItem);
				} catch (RuntimeException e) {
					listenerError("onAfterCreateMonitoredItem", l, e);
				}
			}
		}
	}

	private void fireCreateMonitoredDataItem(ServiceContext serviceContext, Subscription subscription, NodeId nodeId,
			UnsignedInteger attributeId, NumericRange indexRange,
			MonitoringParameters requestedParameters,
			MonitoringFilter filter, AggregateFilterResult filterResult)
			throws StatusException {

		// Node managers can refuse a new data item by throwing, which stops creation before the
		// item is added; listeners then see the same arguments.
		nodeManagerTable.createMonitoredDataItem(
				serviceContext, subscription,
				nodeId, attributeId, indexRange,
				requestedParameters, filter,
				filterResult);

		for (SubscriptionManagerListener l : listeners) {
			if (l != null) {
				try {
					l.onCreateMonitoredDataItem(
							serviceContext, subscription,
							nodeId, attributeId, indexRange,
							requestedParameters, filter,
							filterResult);
				} catch (RuntimeException e) {
					listenerError("onCreateMonitoredDataItem", l, e);
				}
			}
		}
	}

	private void fireCreateMonitoredEventItem(ServiceContext serviceContext, Subscription subscription,
			EventFilter filter, NodeId nodeId, EventFilterResult filterResult)
			throws StatusException {

		// Node managers and listeners receive the same filterResult object and may fill its
		// per-clause slots.
		nodeManagerTable.createMonitoredEventItem(
				serviceContext, subscription,
				nodeId, filter, filterResult);

		for (SubscriptionManagerListener l : listeners) {
			if (l != null) {
				try {
					l.onCreateMonitoredEventItem(
							serviceContext, subscription,
							nodeId, filter, filterResult);
				} catch (RuntimeException e) {
					listenerError("onCreateMonitoredEventItem", l, e);
				}
			}
		}
	}

	private void fireDeleteMonitoredItem(ServiceContext serviceContext, Subscription subscription,
			final MonitoredItem item) throws StatusException {

		// Runs while the item is still part of the subscription, so node managers and listeners
		// can still reach its state.
		nodeManagerTable.deleteMonitoredItem(serviceContext, subscription,
				item);

		for (SubscriptionManagerListener l : listeners) {
			if (l != null) {
				try {
					l.onDeleteMonitoredItem(serviceContext, subscription, item);
				} catch (RuntimeException e) {
					listenerError("onDeleteMonitoredItem", l, e);
				}
			}
		}
	}

	private void fireModifyMonitoredDataItem(ServiceContext context, Subscription subscription,
			MonitoredDataItem dataItem, MonitoringParameters parameters,
			MonitoringFilter filter, AggregateFilterResult filterResult)
			throws StatusException {

		// Node managers and listeners see the new parameters before they are applied to the item.
		nodeManagerTable.modifyMonitoredDataItem(context,
				subscription, dataItem, parameters, filter, filterResult);

		for (SubscriptionManagerListener l : listeners) {
			if (l != null) {
				try {
					l.onModifyMonitoredDataItem(context,
							subscription, dataItem, parameters, filter,
							filterResult);
				} catch (RuntimeException e) {
					listenerError("onModifyMonitoredDataItem", l, e);
				}
			}
		}

	}

	private void fireModifyMonitoredEventItem(ServiceContext context,
			Subscription subscription, MonitoredEventItem eventItem,
			EventFilter filter, EventFilterResult filterResult)
			throws StatusException {

		// Node managers and listeners see the new filter before it is set on the item.
		nodeManagerTable.modifyMonitoredEventItem(context,
				subscription, eventItem, filter, filterResult);

		for (SubscriptionManagerListener l : listeners) {
			if (l != null) {
				try {
					l.onModifyMonitoredEventItem(context,
							subscription, eventItem, filter, filterResult);
				} catch (RuntimeException e) {
					listenerError("onModifyMonitoredEventItem", l, e);
				}
			}
		}

	}

	private void fireRemoveSubscription(ServiceContext context, Subscription subscription)
			throws ServiceException {
		// Only listeners are told, before the subscription leaves the map.
		for (SubscriptionManagerListener l : listeners) {
			if (l != null) {
				try {
					l.onRemoveSubscription(context, subscription);
				} catch (RuntimeException e) {
					listenerError("onRemoveSubscription", l, e);
				}
			}
		}

	}

	private synchronized SessionDiagnosticsVariableTypeNode getSessionDiagnosticsNode(Session session) {
		// Reached through getSubscriptionSessionDiagnostics; the subscription's session must be
		// non-null.
		return session.getDiagnostics().getSessionDiagnosticsNode();
	}
	private SessionDiagnosticsVariableTypeNode getSubscriptionSessionDiagnostics(Subscription subscription) {
		return getSessionDiagnosticsNode(subscription.getSession());
	}

	/**
	 * Assemble Diagnostics for SubscriptionDiagnosticsArray
	 */
	private synchronized void initDiagnostics() {
		// Binds the diagnostics nodes from the session manager and watches the enabled flag: when
		// it changes to a true value, resetDiagnostics recounts from the current subscriptions,
		// since counter updates are skipped while diagnostics are disabled.
		serverDiagnostics = sessionManager.getServerDiagnostics();
		serverDiagnostics.addEnabledChangeListener(new DataChangeListener() {

			@Override
			public final void onDataChange(UaNode source,
					DataValue oldValue,
					DataValue newValue) {
				if (!newValue.isNull() && newValue.getValue().booleanValue()) {
					resetDiagnostics();
				}
			}
		});
		subscriptionDiagnosticsArray = serverDiagnostics
				.getSubscriptionDiagnosticsArrayNode();
	}

	/**
	 * Recalculate the subscription and monitored item counts of the
	 * diagnostics.
	 */
	private synchronized void resetDiagnostics() {
		// Sets the summary's current subscription count to the map size and zeroes each session's
		// subscription count, then re-adds each subscription through updateDiagnosticsOnAdd and
		// sets each session's monitored item count from the subscription's item count.
		getSessionManager().getServerDiagnostics()
				.getServerDiagnosticsSummaryNode()
				.setCurrentSubscriptionCount(getSubscriptionCount());

		for (Subscription s : subscriptions.values()) {
			getSubscriptionSessionDiagnostics(s).setCurrentSubscriptionsCount(0);
		}

		for (Subscription s : subscriptions.values()) {
			updateDiagnosticsOnAdd(s);
			getSubscriptionSessionDiagnostics(s)
					.setCurrentMonitoredItemsCount(s.getItemCount());
		}
	}

	protected synchronized UnsignedInteger nextSubscriptionId() {
		// Synchronized, so concurrent creations always get distinct ids.
		return UnsignedInteger.valueOf(++lastSubscriptionId);
	}

	/**
	 * Handle request to publish a notification message to client.
	 *
	 * @param context
	 * @param request
	 * @param response
	 * @throws ServiceException
	 *             if no subscription is available for publishing.
	 */
	protected void publish(ServiceContext context, PublishRequest request,
			PublishResponse response) throws ServiceException {

		// Answers a Publish: waits for a subscription, takes its next notification message, and
		// fills in id, available sequence numbers, message and more-notifications flag. When no
		// subscription is available the response id is set to 0 and the exception is rethrown to
		// the caller.
		if (logger.isTraceEnabled()) {
			logger.debug("publish(session=" + context.getSession().getSessionName()
					+ "): " + request);
		} else if (logger.isDebugEnabled()) {
			logger.debug("publish(session=" + context.getSession().getSessionName() + "): "
					+ request.getClass().getSimpleName());
		}

		Subscription subscription;

		try {
			// Wait for a subscription that is ready to publish
			subscription = getNextSubscriptionToPublish(context, request.getRequestHeader().getTimeoutHint().getValue());

			if (logger.isDebugEnabled()) {
				logger.debug("publish: subscription=" + subscription);
			}
		} catch (ServiceException e) {
			// No subscription exists for publishing

			response.setSubscriptionId(UnsignedInteger.valueOf(0));

			logger.debug("ServiceException: ", e);

			throw e;
		}

		// Get notification message for the subscription and send it to client
		NotificationMessage msg = subscription.getNextNotificationMessage(context
				.getSession());

		response.setSubscriptionId(subscription.getSubscriptionId());

		response.setAvailableSequenceNumbers(subscription
				.getAvailableSequenceNumbers());

		if (logger.isDebugEnabled()) {
			logger.debug("publish: Available sequence numbers on Subscription "
					+ subscription.getSubscriptionId().toString() + ": "
					+ Arrays.toString(response.getAvailableSequenceNumbers()));
		}
		response.setNotificationMessage(msg);
		response.setMoreNotifications(subscription.hasMoreNotifications());
		if (logger.isDebugEnabled()) {
			logger.debug("publish: Notification data: "
					+ response.getNotificationMessage().getNotificationData());

			logger.debug("publish: MoreNotifications="
					+ response.getMoreNotifications());
		}
		// Operation diagnostics are passed through ServiceHandler.validateOperationalDiagnostics
		// against the request before the response is returned.
		response.setDiagnosticInfos(ServiceHandler.validateOperationalDiagnostics(request,
				response.getDiagnosticInfos()));

		if (logger.isDebugEnabled()) {
			logger.debug("publish: subscriptionId="
					+ response.getSubscriptionId() + "; SN="
					+ response.getNotificationMessage().getSequenceNumber()
					+ describeNotification(msg));
		}
	}

	/**
	 * Describe the first data change of the notification message for logging
	 *
	 * @param msg
	 */
	private String describeNotification(NotificationMessage msg) {
		// Describes only the first monitored item of the first notification. No notification data,
		// a notification that is not a data change, or an empty item list all throw inside the try
		// and yield an empty string, so those cases add nothing to the log line.
		StringBuilder sb = new StringBuilder();

		ExtensionObject[] notificationData = msg.getNotificationData();

		try {
			DataChangeNotification dcn = (DataChangeNotification) notificationData[0].decode(nodeManagerTable.getEncoderContext());

			MonitoredItemNotification item = dcn.getMonitoredItems()[0];
			DataValue v = item.getValue();

			sb.append(" Status: ").append(v.getStatusCode());

			if( v.getStatusCode().isNotBad() ) {
				sb.append(" | Value: ");
				if( v.isNull() ) {
					sb.append("NULL");
				} else {
					Variant vx = v.getValue();
					sb.append("(" + vx.getCompositeClass() + ")");
					Object val = v.getValue().getValue();

					if( v.getValue().isArray() ) {
						sb.append(MultiDimensionArrayUtils.toString(val));
					} else {
						sb.append(val);
					}
				}
			}
			sb.append(formatTimestamp(" | ServerTimestamp: ", v.getServerTimestamp(), v.getServerPicoseconds()));
			sb.append(formatTimestamp(" | SourceTimestamp: ", v.getSourceTimestamp(), v.getSourcePicoseconds()));


		} catch (Exception e) {
			return "";
		}
		return sb.toString();

	}

	/**
	 * Called after removal from the map, so the summary count set here already excludes this
	 * subscription. The null check lets removal run before start has bound diagnostics.
	 */
	private synchronized void removeSubscriptionDiagnostics(Subscription subscription) {
		if (serverDiagnostics != null && serverDiagnostics.isEnabledFlag()) {
			subscriptionDiagnosticsArray.removeSubscription(subscription);

			serverDiagnostics.getServerDiagnosticsSummaryNode()
					.setCurrentSubscriptionCount(getSubscriptionCount());

			getSubscriptionSessionDiagnostics(subscription)
					.decCurrentSubscriptionsCount();
		}
	}

	/**
	 * Delete subscription and its monitored items.
	 *
	 * @throws ServiceException
	 */
	protected void removeSubscription(ServiceContext context,
			Subscription subscription, boolean notifyClient)
			throws ServiceException {
		if (logger.isDebugEnabled()) {
			logger.debug("removeSubscription: subscription=" + subscription);
		}

		// The internal context skips the ownership check; a closing session uses it to delete its
		// own subscriptions.
		Session session = context.getSession();
		// Leave subscription untouched if the session is wrong
		if (context != ServiceContext.INTERNAL_OPERATION_CONTEXT
				&& !subscription.getSession().equals(session)) {
			throw new ServiceException(
					StatusCodes.Bad_SubscriptionIdInvalid);
		}

		// Notify SubscriptionManagerListener
		fireRemoveSubscription(context, subscription);

		// Listeners ran first while the subscription was still registered, so a listener exception
		// leaves it in place.
		subscriptions.remove(subscription.getSubscriptionId());
		removeSubscriptionDiagnostics(subscription);

		// Closing comes last, after the subscription has left the map and diagnostics.
		subscription.internalClose(notifyClient);

		if (logger.isDebugEnabled()) {
			logger.debug("removeSubscription: subscriptions="
					+ Arrays.toString(subscriptions.keySet().toArray()));
		}

	}

	protected void removeTriggeringLink(SubscriptionBase subscription, MonitoredItemBase triggeringItem,
			UnsignedInteger linkItemId) throws StatusException {
		MonitoredItem linkItem = (MonitoredItem) subscription.getItem(linkItemId);

		((MonitoredItem) triggeringItem).removeLink(linkItem);
	}

	protected void republish(ServiceContext context, RepublishRequest request,
			RepublishResponse response) throws ServiceException {
		// Returns a stored message by sequence number, and only to the owning session.
		Subscription subscription = getSubscription(request
				.getSubscriptionId());

		checkSession(context, subscription);

		subscription.resetLastAliveTime();

		response.setNotificationMessage(subscription
				.getNotificationMessage(request.getRetransmitSequenceNumber()));
	}

	protected void setMonitoringMode(ServiceContext context,
			Subscription subscription, UnsignedInteger monitoredItemId,
			MonitoringMode monitoringMode) throws ServiceException,
			StatusException {
		// Only after-modify notifications are sent, to node managers and then listeners, chosen by
		// item kind.
		checkSession(context, subscription);

		MonitoredItemBase item = subscription.getItem(monitoredItemId);

		item.setMonitoringMode(monitoringMode);

		if (item instanceof MonitoredEventItem) {
			fireAfterModifyMonitoredEventItem(context, subscription,
					(MonitoredEventItem) item);
		} else {
			fireAfterModifyMonitoredDataItem(context, subscription,
					(MonitoredDataItem) item);
		}
	}

	protected void setPublishingMode(ServiceContext context, UnsignedInteger subscriptionId,
			Boolean publishingEnabled) throws ServiceException,
			StatusException {
		// Ownership is checked before the flag changes, and resetLastAliveTime is called
		// afterwards.
		Subscription subscription = getSubscription(subscriptionId);

		checkSession(context, subscription);

		subscription.setPublishingEnabled(publishingEnabled);

		subscription.resetLastAliveTime();
	}

	protected void setTriggering(ServiceContext context, SetTriggeringRequest request,
			SetTriggeringResponse response) throws ServiceException {

		// Removals run before additions, each link on its own: with remove [4] and add [4, 9],
		// where 9 is not an item, removeResults is [GOOD] and addResults holds GOOD and then the
		// status of the failed lookup.
		Subscription subscription = getSubscription(request
				.getSubscriptionId());

		checkSession(context, subscription);

		MonitoredItemBase triggeringItem;
		try {
			triggeringItem = subscription
					.getItem(request.getTriggeringItemId());
		} catch (StatusException e) {
			throw new ServiceException(e.getMessage(), e.getStatusCode());
		}

		UnsignedInteger[] linksToAdd = request.getLinksToAdd();
		UnsignedInteger[] linksToRemove = request.getLinksToRemove();

		// Empty lists on both sides give Bad_NothingToDo before any link changes.
		if (linksToAdd.length == 0 && linksToRemove.length == 0) {
			throw new ServiceException(StatusCodes.Bad_NothingToDo);
		}

		StatusCode[] removeResults = new StatusCode[linksToRemove.length];
		DiagnosticInfo[] removeDiagnosticInfos = new DiagnosticInfo[linksToRemove.length];

		for (int i = 0; i < linksToRemove.length; i++) {
			try {
				removeTriggeringLink(subscription, triggeringItem,
						linksToRemove[i]);

				removeResults[i] = StatusCode.GOOD;
			} catch (StatusException e) {
				logger.debug("Error while removeTriggeringLink", e);
				removeResults[i] = e.getStatusCode();
				removeDiagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}

		response.setRemoveResults(removeResults);
		response.setRemoveDiagnosticInfos(ServiceHandler.validateOperationalDiagnostics(request,
				removeDiagnosticInfos));

		StatusCode[] addResults = new StatusCode[linksToAdd.length];
		DiagnosticInfo[] addDiagnosticInfos = new DiagnosticInfo[linksToAdd.length];

		for (int i = 0; i < linksToAdd.length; i++) {
			try {

				addTriggeringLink(subscription, triggeringItem,
						linksToAdd[i]);

				addResults[i] = StatusCode.GOOD;
			} catch (StatusException e) {
				logger.debug("Error while addTriggeringLink", e);
				addResults[i] = e.getStatusCode();
				addDiagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}

		response.setAddResults(addResults);
		response.setAddDiagnosticInfos(ServiceHandler.validateOperationalDiagnostics(request,
				addDiagnosticInfos));
	}

	protected void start() {
		// Diagnostics are bound before running is set, so no request sees running true while the
		// diagnostics nodes are still unbound.
		initDiagnostics();
		running = true;
	}

	/**
	 * Transfer subscription to another Session.
	 *
	 * @param context
	 * @param subscriptionId
	 * @throws ServiceException
	 */
	protected Subscription transferSubscription(ServiceContext context,
			UnsignedInteger subscriptionId) throws ServiceException {
		// Moves a subscription to the caller's session only when both sessions have equal user
		// identities; otherwise Bad_UserAccessDenied.
		if (logger.isDebugEnabled()) {
			logger.debug("transferSubscription: ID=" + subscriptionId);
			logger.debug("serviceContext="+context);
		}
		Session session = context.getSession();
		if (logger.isDebugEnabled()) {
			logger.debug("session="+session);
		}
		Subscription subscription = getSubscription(subscriptionId);
		if (logger.isDebugEnabled()) {
			logger.debug("subscription="+subscription);
			logger.debug("subscription.getSession()="+subscription.getSession());
			logger.debug("subscription.getSession().getUserIdentity()="+subscription.getSession().getUserIdentity());
			logger.debug("session.getUserIdentity()="+session.getUserIdentity());
		}
		if (!subscription.getSession().getUserIdentity()
				.equals(session.getUserIdentity())) {
			throw new ServiceException(StatusCodes.Bad_UserAccessDenied);
		}

		// The add below puts the subscription on the old session's transferred queue, so that
		// session's next Publish returns it at once; it must run before setSession replaces the
		// owner.
		if (logger.isDebugEnabled()) {
			logger.debug("subscription.getSession().getTransferredSubscriptions()="
							+ subscription.getSession()
							.getTransferredSubscriptions());
		}

		// Add a reference subscription to original session to notify it when it
		// again is ready for publish
		subscription.getSession().getTransferredSubscriptions()
				.add(subscription);

		// Update target session and its service context to all monitored items
		subscription.setSession(session);

		if (logger.isDebugEnabled()) {
			logger.debug("subscription.getItems()="+Arrays.toString(subscription.getItems()));
		}

		for (MonitoredItemBase ts : subscription.getItems()) {
			((MonitoredItem) ts).setServiceContext(context);
		}

		// The subscription is finally attached to the new session's publish queue, created if
		// needed.
		assignPublishQueue(subscription, session);

		return subscription;
	}

	/**
	 * PriorityBlockingQueue that keeps reference to its session
	 */
	private final class SessionPublishQueue<T> extends PriorityBlockingQueue<T> {

		/**
		 * Kept only so toString can name the owning session next to the queued elements.
		 */
		private final Session session;

		/**
		 * Uses PriorityBlockingQueue's default constructor, so elements are ordered by their
		 * natural ordering.
		 */
		public SessionPublishQueue(Session session) {
			this.session = session;
		}

		@Override
		public final String toString() {
			return new StringBuilder().append("Session=").append(session)
					.append(" Elements=").append(super.toString()).toString();
		}
	}

}
