package com.galbevo.ua.server;

import com.galbevo.ua.MonitoredItemBase;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.MonitoringFilter;
import org.opcfoundation.ua.core.MonitoringFilterResult;
import org.opcfoundation.ua.core.MonitoringMode;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for the server side MonitoredItems, which monitor a node of a
 * subscription.
 */
public abstract class MonitoredItem extends MonitoredItemBase {

	private static final Logger logger = LoggerFactory.getLogger(MonitoredItem.class);

	/**
	 * @return the maxQueueSize
	 */
	public static int getMaxQueueSize() {
		return maxQueueSize;
	}

	/**
	 * @param maxQueueSize
	 *            the maxQueueSize to set
	 */
	public static void setMaxQueueSize(final int maxQueueSize) {
		if (maxQueueSize <= 0) {
			throw new IllegalArgumentException("maxQueueSize must be bigger than 0");
		}
		MonitoredItemBase.maxQueueSize = maxQueueSize;
	}

	private ServiceContext serviceContext;

	private volatile TimestampsToReturn timestampsToReturn = TimestampsToReturn.Both;

	/**
	 * Underlying node that this item monitors
	 */
	protected UaNode node;

	/**
	 * Any MonitoredItems that use this one
	 */
	protected List<MonitoredItem> links;

	protected final Subscription subscription;

	/**
	 * @param clientHandle
	 *            the client handle the client uses to identify the data.
	 * @param node
	 *            the id of the node that this item monitors
	 * @param attributeId
	 *            the attributeId for the nodeId attribute
	 * @param monitoringMode
	 *            initial monitoring mode for this MonitoredItem
	 */
	public MonitoredItem(final ServiceContext serviceContext, final Subscription subscription,
			final UnsignedInteger clientHandle, final NodeId node, final UnsignedInteger attributeId,
			final MonitoringMode monitoringMode) {
		// The base class receives null for its first argument; this class keeps its own
		// subscription reference.
		super(null, clientHandle, node, attributeId, monitoringMode);
		this.serviceContext = serviceContext;
		this.subscription = subscription;
	}

	@Override
	public void close() {
		logger.debug("close: ItemId={}", getMonitoredItemId());
		unPlugNodeListener();
	}

	@Override
	public boolean equals(final Object obj) {
		// super.equals is expected to reject other classes and null before the cast below. Items
		// with equal base fields in different subscriptions are unequal, compared by identity;
		// hashCode ignores the subscription, which stays consistent with this.
		if (!super.equals(obj)) {
			return false;
		}
		final MonitoredItem other = (MonitoredItem) obj;
		if (subscription != other.subscription) {
			return false;
		}
		return true;
	}

	/**
	 * @return Underlying node whose attribute this monitors.
	 */
	public synchronized UaNode getNode() {
		return node;
	}

	public ServiceContext getServiceContext() {
		return serviceContext;
	}

	public Subscription getSubscription() {
		return subscription;
	}

	/**
	 * @return the timestampsToReturn
	 */
	public TimestampsToReturn getTimestampsToReturn() {
		return timestampsToReturn;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Add a link to this MonitoredItem.
	 */
	protected synchronized void addLink(final MonitoredItem monitoredItem) {
		// The list is created lazily, so links stays null until the first link is added.
		if (links == null) {
			links = new CopyOnWriteArrayList<>();
		}
		links.add(monitoredItem);
	}

	/**
	 * Adds event listening to the node (or otherwise becomes "plugged" into it)
	 */
	protected void plugNodeListener() {
	}

	/**
	 * Removes a linked MonitoredItem
	 *
	 * @param link
	 * @throws StatusException
	 *             if the link is not found
	 */
	protected synchronized void removeLink(final MonitoredItem link) throws StatusException {
		// Removing a link that is missing, or removing from an item with no links, fails with
		// Bad_MonitoredItemIdInvalid.
		if (links != null && links.remove(link)) {
			return;
		}
		throw new StatusException(new StatusCode(StatusCodes.Bad_MonitoredItemIdInvalid));
	}

	protected void setClientHandle(final UnsignedInteger clientHandle) {
		this.clientHandle = clientHandle;
	}

	@Override
	protected final void setFilter(final MonitoringFilter filter) throws ServiceException {
		logger.debug("setFilter: {}", filter);
		super.setFilter(filter);
	}

	@Override
	protected void setFilterResult(final MonitoringFilterResult filterResult) {
		super.setFilterResult(filterResult);
	}

	protected synchronized void setNode(final UaNode n) {
		// Setting the same node again does nothing. Otherwise the listener is removed from the old
		// node before the field changes and added to the new one afterwards, so neither node keeps
		// a stale listener.
		if (node != n) {
			unPlugNodeListener();
			node = n;
			plugNodeListener();
		}
	}

	protected void setServiceContext(final ServiceContext serviceContext) {
		this.serviceContext = serviceContext;
	}

	/**
	 * If null is given, TimesTampsToReturn.Neither is set instead.
	 *
	 * @param timestampsToReturn
	 */
	protected void setTimestampsToReturn(final TimestampsToReturn timestampsToReturn) {
		// Null is stored as Neither, so getTimestampsToReturn never returns null.
		this.timestampsToReturn = timestampsToReturn == null ? TimestampsToReturn.Neither : timestampsToReturn;
	}

	/**
	 * Removes the event listening from the node (or otherwise becomes
	 * "unplugged" from it)
	 */
	protected void unPlugNodeListener() {
	}
}
