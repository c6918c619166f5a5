package com.galbevo.ua.server;

import com.galbevo.ua.EventData;
import com.galbevo.ua.EventListener;
import com.galbevo.ua.MonitoredItemBase;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.nodes.ServerNode;
import com.galbevo.ua.types.opcua.server.EventQueueOverflowEventTypeNode;

import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.EventFieldList;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.EventFilterResult;
import org.opcfoundation.ua.core.MonitoringMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the event notifications for one of the monitored items in a
 * subscription.
 */
public class MonitoredEventItem extends MonitoredItem {
	private static final Logger logger = LoggerFactory.getLogger(MonitoredEventItem.class);
	/**
	 * Filled by updateFilter from the select clauses; CopyOnWriteArrayList lets notifying threads
	 * read it while it is rebuilt.
	 */
	private final List<List<QualifiedName>> selectClausePaths = new CopyOnWriteArrayList<>();
	/**
	 * Volatile because events are added from listener threads and drained by the subscription.
	 */
	private volatile boolean queueOverflowed;
	private BlockingDeque<EventFieldList> eventQueue;
	// The filter used by this MI
	private final ContentFilterDefinition contentFilter = new ContentFilterDefinition();
	protected EventListener eventListener = new EventListener() {
		@Override
		public final boolean isMonitored(final UaNode node) {
			// Just check any potential monitoring filters, since we already
			// know that the EventListener is already listening to the node...
			return MonitoredEventItem.this.filter(new EventData(node, null), true);
		}

		@Override
		public final void onEvent(final UaNode node, final EventData eventData) {
			notifyEvent(eventData);
		}
	};

	/**
	 * @return the maxQueueSize
	 */
	@Deprecated
	public static int getMaxQueueSize() {
		return maxQueueSize;
	}

	/**
	 * @param maxQueueSize
	 *            the maxQueueSize to set
	 */
	@Deprecated
	public static void setMaxQueueSize(final int maxQueueSize) {
		// Only values of 1 or more are accepted; the value is shared by all monitored items
		// because it is static in MonitoredItemBase.
		if (maxQueueSize <= 0) {
			throw new IllegalArgumentException("maxQueueSize must be bigger than 0");
		}
		MonitoredItemBase.maxQueueSize = maxQueueSize;
	}

	/**
	 * @param clientHandle
	 *            the client handle the client uses to identify the data.
	 * @param nodeId
	 *            the nodeId for the event source node
	 * @param filter
	 *            the EventFilter that this event monitoring uses
	 * @param filterResult
	 * @throws StatusException
	 *             if the filter is invalid
	 */
	public MonitoredEventItem(final ServiceContext serviceContext, final Subscription subscription,
			final UnsignedInteger clientHandle, final NodeId nodeId, final EventFilter filter,
			final EventFilterResult filterResult) throws StatusException {
		super(serviceContext, subscription, clientHandle, nodeId, Attributes.EventNotifier, MonitoringMode.Reporting);
		setEventFilterResult(filterResult);
		try {
			setEventFilter(filter);
		} catch (final ServiceException e) {
			throw new StatusException(e.getServiceResult());
		}
		// The queue size starts at 0, so updateQueue creates no queue until a size is set.
		this.queueSize = 0;
	}

	/**
	 * @param eventData
	 * @return true if the event data matches the filter settings, or if no
	 *         filter has been set
	 * @see com.galbevo.ua.MonitoredItemBase#setFilter(MonitoringFilter)
	 */
	public boolean filter(final EventData eventData) {
		return filter(eventData, false);
	}

	/**
	 * @param eventData
	 * @param fallbackValue
	 *            fallback value to return, if cannot be evaluated
	 * @return true if passing through the filters, or false otherwise. If
	 *         indeterminate, then fallbackValue is returned.
	 */
	public Boolean filter(final EventData eventData, final Boolean fallbackValue) {
		Boolean passed;
		// A null from the content filter means the result could not be decided; the caller's
		// fallback is returned instead, so isMonitored answers true for undecidable checks while
		// filter(EventData) answers false.
		if ((passed = contentFilter.evaluate(eventData, fallbackValue)) == null) {
			return fallbackValue;
		}
		return passed;
	}

	public int getCurrentQueueSize() {
		return eventQueue == null ? 0 : eventQueue.size();
	}

	/**
	 * @return the filter as EventFilter
	 */
	public EventFilter getEventFilter() {
		return (EventFilter) getFilter();
	}

	public EventFilterResult getEventFilterResult() {
		return (EventFilterResult) getFilterResult();
	}

	public boolean isMonitored(final UaNode node) {
		return filter(new EventData(node, null), true);
	}

	/**
	 * Generates a new Event notification for the Monitored Item, filtering
	 * the event first.
	 *
	 * @param eventData
	 * @see #notifyEvent(EventData, boolean)
	 */
	public void notifyEvent(final EventData eventData) {
		notifyEvent(eventData, true);
	}

	/**
	 * Generates a new Event notification for the Monitored Item, optionally
	 * filtering the event first.
	 *
	 * @param eventData
	 * @param doFilter
	 *            set to true, if the notifyEvent should filter the events for
	 *            this MonitoredEventItem
	 * @see #notifyEvent(EventData)
	 */
	public void notifyEvent(final EventData eventData, final boolean doFilter) {
		logger.debug("notifyEvent");
		// Events are dropped only when the mode is Disabled, so Sampling still queues them.
		if (getMonitoringMode().equals(MonitoringMode.Disabled) || eventData == null) {
			return;
		}
		if (!doFilter || filter(eventData)) {
			logger.debug("addNewEvent: eventData={} ClientHandle={}", eventData, clientHandle);
			// Field values are taken in select-clause order, matching the EventFilter the client
			// sent.
			addNewEvent(new EventFieldList(clientHandle, eventData.getFieldValues(selectClausePaths)));
		}
	}

	/**
	 * @param source
	 *            the source event source of the event. Not used here.
	 * @param eventData
	 *            the data about the event
	 * @deprecated use {@link #notifyEvent(EventData)} to generate the event
	 */
	@Deprecated
	public void onEvent(final UaNode source, final EventData eventData) {
		notifyEvent(eventData);
	}

	private void addNewEvent(final EventFieldList eventFieldList) {
		logger.debug("addNewEvent: queue={}", eventQueue);
		if (eventQueue != null) {
			// offer fails only when the bounded deque is full. With discardOldest the head is
			// dropped and the offer retried until it fits; otherwise the new event is dropped.
			// Either way the overflow flag is set so getEvents can report it.
			while (!eventQueue.offer(eventFieldList)) {
				logger.warn("addNewEvent: queue overflow: SubscriptionId={} ItemId={} QueueSize={}",
						subscription.getSubscriptionId(), getMonitoredItemId(), getQueueSize());
				queueOverflowed = true;
				if (discardOldest) {
					eventQueue.pollFirst();
				} else {
					break;
				}
			}
		}
		// Also when there is no queue
		subscription.newEventAvailable(this);
	}

	@Override
	protected long getDefaultQueueSize() {
		return maxQueueSize;
	}

	/**
	 * Return the events and remove them from the queue
	 *
	 * @param events
	 */
	protected void getEvents(final List<EventFieldList> events) {
		// Returns without touching the overflow flag when the queue is empty, so an overflow is
		// reported only together with drained events. Outside Reporting the events stay queued.
		if (eventQueue == null || eventQueue.size() <= 0
				|| !getMonitoringMode().equals(MonitoringMode.Reporting)) {
			return;
		}
		logger.debug("getEvents: queue.size={}", eventQueue.size());
		eventQueue.drainTo(events);
		// One overflow event is added per drain, however many events were lost, and the flag is
		// cleared only after the event is added.
		if (queueOverflowed) {
			final EventQueueOverflowEventTypeNode overFlowEvent = getNodeManagerRoot()
					.createEvent(EventQueueOverflowEventTypeNode.class);
			overFlowEvent.setTime(DateTime.currentTime());
			overFlowEvent.setEventId(EventManager.createFullEventId(null));
			final EventData eventData = new EventData(overFlowEvent, null);
			final EventFieldList fieldList = new EventFieldList(clientHandle,
					eventData.getFieldValues(selectClausePaths));
			// The overflow event is placed first if the queue discards the
			// oldest events, and last otherwise
			if (discardOldest) {
				// With discardOldest the lost events came before the ones kept, so the notice goes
				// first; otherwise the lost events were the newest, so it goes last.
				events.add(0, fieldList);
			} else {
				events.add(fieldList);
			}
			queueOverflowed = false;
		}
	}

	/**
	 * @return Access to AddressSpace management
	 */
	protected NodeManagerRoot getNodeManagerRoot() {
		return getSubscription().getSubscriptionManager().getNodeManagerTable().getNodeManagerRoot();
	}

	@Override
	protected void plugNodeListener() {
		logger.debug("plugNodeListener: {}", getNode());
		if (getNode() instanceof ServerNode) {
			logger.debug("ok");
			((ServerNode) getNode()).addEventListener(eventListener);
		}
	}

	/**
	 * Sets the filter used by this MI.
	 *
	 * @param filter
	 *            the filter to set
	 * @throws ServiceException
	 *             if the filter is invalid
	 */
	protected final void setEventFilter(final EventFilter filter) throws ServiceException {
		setFilter(filter);
	}

	protected void setEventFilterResult(final EventFilterResult filterResult) {
		setFilterResult(filterResult);
	}

	@Override
	protected void unPlugNodeListener() {
		logger.debug("unPlugNodeListener {} {}", subscription, this);
		final UaNode node = getNode();
		if (node instanceof ServerNode) {
			((ServerNode) node).removeEventListener(eventListener);
		}
	}

	@Override
	protected void updateFilter() {
		// Rebuilds the select paths and the content filter in place and writes per-clause results
		// into the filter result.
		ContentFilterDefinition.parseEventFilter(getNodeManagerRoot(), getEventFilter(), selectClausePaths,
				contentFilter, getEventFilterResult());
	}

	@Override
	protected void updateQueue() {
		logger.debug("updateQueue: MonitoredItem={}", this);
		final BlockingDeque<EventFieldList> oldQueue = eventQueue;
		// A disabled item or a queue size of zero or less gets no queue, and addNewEvent then only
		// signals the subscription. A long size above Integer.MAX_VALUE would wrap in this cast.
		eventQueue = getMonitoringMode().equals(MonitoringMode.Disabled) || queueSize <= 0 ? null
				: new LinkedBlockingDeque<EventFieldList>((int) queueSize);
		if (logger.isDebugEnabled()) {
			logger.debug("updateQueue: making queue of size: " + (eventQueue == null ? "null" : queueSize));
		}
		if (oldQueue != null) {
			logger.debug("updateQueue: oldQueue={}", oldQueue);
			if (eventQueue != null) {
				// Pending events are carried over through addNewEvent, so if the new queue is
				// smaller the overflow rules apply. For example, 5 old events into a queue of 3
				// with discardOldest keeps the last 3 and sets the overflow flag.
				while (!oldQueue.isEmpty()) {
					addNewEvent(oldQueue.poll());
				}
			} else {
				oldQueue.clear();
			}
		}
		logger.debug("updateQueue done. Active size={}", eventQueue == null ? 0 : eventQueue.size());
	}
}
