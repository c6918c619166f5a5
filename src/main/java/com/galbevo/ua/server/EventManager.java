/*
 * Handles event-related server work: it assigns event ids, serves the ConditionRefresh method, and
 * forwards monitored event item lifecycle and condition actions to a replaceable listener. Event
 * ids come from one static counter shared by all EventManager instances, encoded as eight
 * big-endian bytes and optionally followed by a caller-supplied part. A refresh sends a
 * RefreshStart event to each event item of the subscription and lets the listener and refreshItem
 * hooks run. It then sends a RefreshEnd event even if those hooks throw. The listener lives in an
 * AtomicReference and falls back to a no-op default, so getListener never returns null.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.EventData;
import com.galbevo.ua.MonitoredItemBase;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.types.opcua.server.AcknowledgeableConditionTypeNode;
import com.galbevo.ua.types.opcua.server.AlarmConditionTypeNode;
import com.galbevo.ua.types.opcua.server.ConditionTypeNode;
import com.galbevo.ua.types.opcua.server.RefreshEndEventTypeNode;
import com.galbevo.ua.types.opcua.server.RefreshStartEventTypeNode;
import com.galbevo.ua.types.opcua.server.ShelvedStateMachineTypeNode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.EventFilterResult;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To receive notifications on the actions, you can define a {@link #setListener(EventManagerListener) listener}.
 * 
 */
public class EventManager extends ServiceManagerBase implements
CallableListener {

	/**
	 * The counter is static, so ids are unique across all instances. It is incremented before use,
	 * so the first id issued carries the value 1.
	 */
	private static AtomicLong eventIdSequence = new AtomicLong(0);
	/**
	 * Used whenever no listener is set: each boolean callback returns false and each void callback
	 * does nothing.
	 */
	private static final EventManagerListener defaultListener =
			new EventManagerListener() {

		@Override
		public boolean onAcknowledge(ServiceContext context,
				AcknowledgeableConditionTypeNode acknowledgeableConditionTypeNode,
				byte[] eventId, LocalizedText comment)
						throws StatusException {
			return false;
		}

		@Override
		public boolean onAddComment(ServiceContext context,
				ConditionTypeNode conditionTypeNode, byte[] eventId,
				LocalizedText comment) throws StatusException {
			return false;
		}

		@Override
		public void onAfterCreateMonitoredEventItem(ServiceContext context,
				Subscription subscription,
				MonitoredEventItem monitoredEventItem) {
			// default implementation does nothing
		}

		@Override
		public void onAfterDeleteMonitoredEventItem(ServiceContext context,
				Subscription subscription,
				MonitoredEventItem monitoredEventItem) {
			// default implementation does nothing
		}

		@Override
		public void onAfterModifyMonitoredEventItem(ServiceContext context,
				Subscription subscription,
				MonitoredEventItem monitoredEventItem) {
			// default implementation does nothing
		}

		@Override
		public void onConditionRefresh(ServiceContext context,
				Subscription subscription) throws StatusException {
			// default implementation does nothing
		}

		@Override
		public boolean onConfirm(ServiceContext context,
				AcknowledgeableConditionTypeNode acknowledgeableConditionTypeNode,
				byte[] eventId, LocalizedText comment)
						throws StatusException {
			return false;
		}

		@Override
		public void onCreateMonitoredEventItem(ServiceContext context,
				NodeId nodeId, EventFilter eventFilter,
				EventFilterResult filterResult) throws StatusException {
			// default implementation does nothing
		}

		@Override
		public void onDeleteMonitoredEventItem(ServiceContext context,
				Subscription subscription,
				MonitoredEventItem monitoredEventItem) {
			// default implementation does nothing
		}

		@Override
		public boolean onDisable(ServiceContext context,
				ConditionTypeNode conditionTypeNode) throws StatusException {
			return false;
		}

		@Override
		public boolean onEnable(ServiceContext context,
				ConditionTypeNode conditionTypeNode) throws StatusException {
			return false;
		}

		@Override
		public void onModifyMonitoredEventItem(ServiceContext context,
				Subscription subscription,
				MonitoredEventItem monitoredEventItem, EventFilter filter,
				EventFilterResult filterResult) throws StatusException {
			// default implementation does nothing
		}

		@Override
		public boolean onOneshotShelve(ServiceContext context,
				AlarmConditionTypeNode alarmConditionTypeNode,
				ShelvedStateMachineTypeNode shelvedStateMachineTypeNode)
						throws StatusException {
			return false;
		}

		@Override
		public boolean onTimedShelve(ServiceContext context,
				AlarmConditionTypeNode alarmConditionTypeNode,
				ShelvedStateMachineTypeNode shelvedStateMachineTypeNode,
				double shelvingTime) throws StatusException {
			return false;
		}

		@Override
		public boolean onUnshelve(ServiceContext context,
				AlarmConditionTypeNode alarmConditionTypeNode,
				ShelvedStateMachineTypeNode shelvedStateMachineTypeNode)
						throws StatusException {
			return false;
		}

	};

	protected static final Logger logger = LoggerFactory
			.getLogger(EventManager.class);
	protected static final EventFilterResult RESULT_OK = null;

	/**
	 * Encodes the index as eight big-endian bytes through DataOutputStream; for example, 1 gives
	 * 00 00 00 00 00 00 00 01. An in-memory stream does not raise IOException, but the checked
	 * exception is still wrapped in a RuntimeException.
	 */
	public static byte[] createEventId(long index) throws RuntimeException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(baos);
			out.writeLong(index);
			out.flush();
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return baos.toByteArray();
	}

	/**
	 * Puts the next sequence id in front of the user part; for example, a 3-byte part yields an
	 * 11-byte id. With a null part, the result is the 8-byte sequence id alone.
	 */
	public static byte[] createFullEventId(byte[] uniqueEventIdPart) {
		byte[] eventId = createEventId(eventIdSequence.incrementAndGet());
		if (uniqueEventIdPart != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				out.write(eventId);
				out.write(uniqueEventIdPart);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			eventId = out.toByteArray();
		}
		return eventId;
	}

	public static byte[] extractUserEventId(byte[] fullEventId) {
		// Strips the 8-byte sequence prefix added by createFullEventId; for example, an 11-byte id
		// yields its last 3 bytes. A null id, or one of 8 bytes or fewer, gives null, so an id
		// built with no user part returns null rather than an empty array.
		if (fullEventId != null && fullEventId.length >= 9)
			return Arrays.copyOfRange(fullEventId, 8, fullEventId.length);
		return null;			
	}

	private final NodeManager nodeManager;

	protected final AtomicReference<EventManagerListener> listener =
			new AtomicReference<EventManagerListener>(defaultListener);

	public EventManager(NodeManager nodeManager) {
		super(nodeManager.getServer());
		// The manager registers itself with the node manager before its own field is assigned,
		// linking the two managers from construction on.
		nodeManager.setEventManager(this);
		this.nodeManager = nodeManager;
	}

	public EventManagerListener getListener() {
		return listener.get();
	}

	public NodeManager getNodeManager() {
		return nodeManager;
	}
	
	@Override
	public boolean onCall(ServiceContext serviceContext, NodeId objectId,
			UaNode objectNode, NodeId methodId, UaMethod methodNode,
			Variant[] inputArguments, StatusCode[] inputArgumentResults,
			DiagnosticInfo[] inputArgumentDiagnosticInfos,
			Variant[] outputArguments) throws StatusException {
		if (logger.isDebugEnabled())
			logger.debug(
					"onCall: object={}; method={}",
					objectNode == null ? objectId : objectNode.getBrowseName(),
					methodNode == null ? methodId : methodNode.getBrowseName());
		// The method is matched either by the standard ConditionType_ConditionRefresh id or by the
		// browse name ConditionRefresh. Any other method makes onCall return false.
		if (methodId.equals(Identifiers.ConditionType_ConditionRefresh)
				|| (methodNode != null && methodNode.getBrowseName().equals(new QualifiedName("ConditionRefresh")))) {
			try {
				// The inputs are validated against a single UnsignedInteger parameter, which is
				// read below as the subscription id.
				MethodManager.checkInputArguments(
						new Class<?>[] {UnsignedInteger.class},
						inputArguments, 
						inputArgumentResults, 
						inputArgumentDiagnosticInfos, 
						false);
				final UnsignedInteger subscriptionId = (UnsignedInteger)inputArguments[0].getValue();
				logger.debug("subscriptionId: {}", subscriptionId);
				Subscription subscription = getSubscriptionManager().getSubscription(subscriptionId);
				logger.debug("subscription: {}", subscription);
				return refresh(serviceContext, subscription);
			} catch (ClassCastException cce) {
				inputArgumentResults[0] = new StatusCode(StatusCodes.Bad_SubscriptionIdInvalid);
				throw new StatusException(StatusCodes.Bad_InvalidArgument);
			} catch (ServiceException se) {
				inputArgumentResults[0] = new StatusCode(StatusCodes.Bad_SubscriptionIdInvalid);
				throw new StatusException(StatusCodes.Bad_InvalidArgument);
			}
		} else
			return false;
	}

	/**
	 * Unlike onCall, a ServiceException from the subscription lookup propagates to the caller, and
	 * the boolean result of refresh is discarded.
	 */
	public void refreshSubscription(ServiceContext context, UnsignedInteger subscriptionId) throws StatusException, ServiceException {
		refresh(context, getSubscriptionManager().getSubscription(subscriptionId));
	}

	public void setListener(EventManagerListener listener) {
		// Passing null restores the default no-op listener instead of storing null.
		this.listener.set(listener != null ? listener : defaultListener);
	}

	/**
	 * This after-hook and the two below only forward to the listener. The listener is read on each
	 * call, so a listener set later takes effect from the next event on.
	 */
	protected void afterCreateMonitoredEventItem(ServiceContext context,
			Subscription subscription, MonitoredEventItem monitoredEventItem) {
		getListener().onAfterCreateMonitoredEventItem(context, subscription,
				monitoredEventItem);
	}

	protected void afterDeleteMonitoredEventItem(ServiceContext context,
			Subscription subscription, MonitoredEventItem monitoredEventItem) {
		getListener().onAfterDeleteMonitoredEventItem(context, subscription,
				monitoredEventItem);
	}

	protected void afterModifyMonitoredEventItem(ServiceContext context,
			Subscription subscription, MonitoredEventItem monitoredEventItem) {
		getListener().onAfterModifyMonitoredEventItem(context, subscription,
				monitoredEventItem);
	}

	/**
	 * The subscription argument is not passed to the listener, which sees only the node id, filter
	 * and result. A StatusException thrown by the listener propagates to the caller.
	 */
	protected void createMonitoredEventItem(ServiceContext context,
			Subscription subscription,
			NodeId nodeId,
			EventFilter eventFilter, EventFilterResult filterResult)
					throws StatusException {
		getListener().onCreateMonitoredEventItem(context, nodeId, eventFilter, filterResult);
	}

	protected void deleteMonitoredEventItem(ServiceContext context, Subscription subscription, MonitoredEventItem monitoredEventItem) {
		getListener().onDeleteMonitoredEventItem(context, subscription, monitoredEventItem);
	}

	/**
	 * Returns true when the node id equals methodId or when the browse name equals a QualifiedName
	 * built from methodName alone.
	 */
	protected boolean methodEqualsIdOrName(UaMethod methodNode,
			final NodeId methodId, final String methodName) {
		return methodNode.getNodeId().equals(methodId) || methodNode.getBrowseName().equals(new QualifiedName(methodName));
	}

	protected void modifyMonitoredEventItem(ServiceContext context,
			Subscription subscription,
			MonitoredEventItem monitoredEventItem, EventFilter eventFilter,
			EventFilterResult resultOk) throws StatusException {
		getListener().onModifyMonitoredEventItem(context, subscription, monitoredEventItem, eventFilter, resultOk);
	}

	/**
	 * A null subscription sends no events but still returns true. The finally block sends the
	 * RefreshEnd event even when the listener or refreshItem throws after the start event went
	 * out.
	 */
	protected boolean refresh(ServiceContext context, Subscription subscription) throws StatusException {
		logger.debug("refresh: subscription={}", subscription);
		if (subscription != null) {
			refreshStartEvent(subscription);
			try {
				refreshItems(context, subscription);
			} finally {
				refreshEndEvent(subscription);
			}
		}
		return true;
	}

	/**
	 * One event instance with one freshly numbered id is shared by all event items. Non-event
	 * items in the subscription are skipped.
	 */
	protected void refreshEndEvent(Subscription subscription) {
		RefreshEndEventTypeNode event = 
				getNodeManagerTable().getNodeManagerRoot().createEvent(RefreshEndEventTypeNode.class);
		EventData eventData = new EventData(event, createEventId(eventIdSequence.incrementAndGet()));
		for (final MonitoredItemBase item : subscription.getItems()) {
			if (item instanceof MonitoredEventItem) {
				MonitoredEventItem eventItem = (MonitoredEventItem)item;
				logger.debug("refreshEndEvent: eventItem={}", eventItem.getMonitoredItemId());
				eventItem.notifyEvent(eventData, false);						
			}
		}
	}

	/**
	 * Per-item hook called during a refresh, between the start and end events; it is empty here.
	 */
	protected void refreshItem(MonitoredEventItem item) {
		// does nothing by default
	}

	/**
	 * The listener runs once for the whole subscription first, and only then does refreshItem run
	 * for each event item.
	 */
	protected void refreshItems(ServiceContext context, Subscription subscription) throws StatusException {
		getListener().onConditionRefresh(context, subscription);
		for (final MonitoredItemBase item : subscription.getItems()) {
			if (item instanceof MonitoredEventItem)
				refreshItem((MonitoredEventItem)item); 
		}
	}

	/**
	 * Works like refreshEndEvent and draws its id from the same counter. Because it runs first
	 * within refresh, its id is lower than that of the matching end event.
	 */
	protected void refreshStartEvent(Subscription subscription) {
		RefreshStartEventTypeNode event = 
				getNodeManagerTable().getNodeManagerRoot().createEvent(RefreshStartEventTypeNode.class);
		EventData eventData = new EventData(event, createEventId(eventIdSequence.incrementAndGet()));
		for (final MonitoredItemBase item : subscription.getItems()) {
			if (item instanceof MonitoredEventItem) {
				MonitoredEventItem eventItem = (MonitoredEventItem)item;
				logger.debug("refreshStartEvent: eventItem={}", eventItem.getMonitoredItemId());
				eventItem.notifyEvent(eventData, false);						
			}
		}
	}

}
