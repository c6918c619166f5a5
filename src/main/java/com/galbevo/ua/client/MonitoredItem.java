package com.galbevo.ua.client;

import com.galbevo.ua.MonitoredItemBase;
import com.galbevo.ua.ServiceException;

import java.util.concurrent.atomic.AtomicInteger;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.MonitoringFilterResult;
import org.opcfoundation.ua.core.MonitoringMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for MonitoredDataItem and MonitoredEventItem. MonitoredItems can
 * be used to manage the item subscriptions (e.g. adding and removing
 * listeners).
 * 
 * @see MonitoredDataItem
 * @see MonitoredEventItem
 */
public abstract class MonitoredItem extends MonitoredItemBase {
	/**
	 * Shared across all items, so ids are unique within the JVM, starting at 1.
	 */
	private static AtomicInteger idCounter = new AtomicInteger(0);

	/**
	 * @return the next identifier for a new monitored item
	 */
	private static UnsignedInteger nextMonitoredItemId() {
		return UnsignedInteger.valueOf(idCounter.incrementAndGet());
	}

	protected static Logger logger = LoggerFactory.getLogger(MonitoredItem.class);

	/** Error code set if the MonitoredItem could not be created */
	private StatusCode errorCode;

	/**
	 * Id of the node to be monitored.
	 */
	private ExpandedNodeId expandedNodeId;

	/**
	 * true if the MonitoredItem has been modified while attached to the server
	 * - e.g. if the queue size is set after the item has been attached.
	 */
	private boolean modified;

	private boolean monitoringModeModified;

	/**
	 * The Subscription, to which this MonitoredItem belongs to.
	 */
	private Subscription subscription = null;

	/**
	 * Construct a MonitoredItem for attaching it at a later time to a
	 * subscription
	 * 
	 * @param expandedNodeId
	 *            the expanded id of the node to be monitored
	 * @param attributeId
	 *            attributeId to monitor
	 * @param monitoringMode
	 *            the {@link MonitoringMode}, e.g. Reporting
	 */
	protected MonitoredItem(ExpandedNodeId expandedNodeId, UnsignedInteger attributeId, MonitoringMode monitoringMode) {
		// The plain NodeId is left null here; getNodeId resolves the expanded id later.
		super(nextMonitoredItemId(), null, null, attributeId, monitoringMode);
		this.expandedNodeId = expandedNodeId;
	}

	/**
	 * Construct a MonitoredItem for attaching it at a later time to a
	 * subscription
	 * 
	 * @param aNodeId
	 *            the nodeId to be monitored
	 * @param attributeId
	 *            the attribute to be monitored
	 * @param monitoringMode
	 *            the {@link MonitoringMode}, e.g. Reporting
	 */
	protected MonitoredItem(NodeId aNodeId, UnsignedInteger attributeId, MonitoringMode monitoringMode) {
		super(nextMonitoredItemId(), null, aNodeId, attributeId, monitoringMode);
	}

	/**
	 * Is used when comparing two MonitoredItems to each other. Two
	 * MonitoredItems must have the same subscription to be equal.
	 * 
	 * @param o
	 *            the object to compare to
	 * @return true if the given Object is equal to this
	 */
	@Override
	public boolean equals(Object o) {
		if (super.equals(o)) {
			// The cast relies on super.equals returning false for any object that is not a
			// MonitoredItem.
			MonitoredItem that = (MonitoredItem) o;
			// Identity comparison: the same item attached to different subscriptions is unequal,
			// while hashCode ignores the subscription, which still keeps the equals/hashCode
			// contract.
			if (this.subscription == that.subscription) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * If a MonitoredItem cannot be created for some reason, this will contain
	 * the error code for this MonitoredItem.
	 * 
	 * @return the errorCode
	 */
	public StatusCode getErrorCode() {
		return this.errorCode;
	}

	/**
	 * @return the expanded node id, null if it was not an expanded id
	 */
	public ExpandedNodeId getExpandedNodeId() {
		return this.expandedNodeId;
	}

	/**
	 * Return the nodeId for this MonitoredItem
	 * 
	 * @return the nodeId of this MonitoredItem
	 */
	@Override
	public NodeId getNodeId() {
		if (this.expandedNodeId != null) {
			try {
				// Resolving an expanded id needs the subscription's client, so calling this before
				// setSubscription throws a NullPointerException.
				return this.getSubscription().getClient().getNamespaceTable().toNodeId(this.expandedNodeId);
			} catch (ServiceResultException e) {
				throw new RuntimeException(e);
			}
		}
		return super.getNodeId();
	}

	/**
	 * returns the Subscription of this MonitoredItem
	 * 
	 * @return the subscription
	 */
	public Subscription getSubscription() {
		return this.subscription;
	}

	/**
	 * Returns the hash code of the super object
	 * 
	 * @return the hash code of the super object
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * true if the MonitoredItem has been modified while attached to the server
	 * - e.g. if queueSize is set after the item has been attached.
	 * 
	 * @return the modified
	 */
	public boolean isModified() {
		return this.modified;
	}

	public boolean isMonitoringModeModified() {
		return this.monitoringModeModified;
	}

	/**
	 * Clear the modified status.
	 */
	protected void clearModified() {
		this.modified = false;
	}

	protected void clearMonitoringModeModified() {
		this.monitoringModeModified = false;
	}

	/**
	 * Detached items are not reported; the modified flag is set only while the subscription is
	 * connected, yet the subscription is always told of the change.
	 */
	protected void itemChanged() throws ServiceException {
		if (this.subscription != null) {
			if (this.subscription.isConnected()) {
				this.modified = true;
			}
			this.subscription.itemChanged(this);
		}
	}

	@Override
	protected void monitoringModeChanged() throws ServiceException {
		super.monitoringModeChanged();
		if (this.subscription != null) {
			if (this.subscription.isConnected()) {
				this.monitoringModeModified = true;
			}
			this.subscription.monitoringModeChanged(this);
		}

	}

	/**
	 * 
	 * @param id
	 *            The client handle for this monitored item
	 */

	protected void setClientHandle(int id) {
		this.clientHandle = UnsignedInteger.valueOf(id);
	}

	/**
	 * If a MonitoredItem cannot be created for some reason, this will contain
	 * the error code for this MonitoredItem.
	 * 
	 * @param errorCode
	 *            the errorCode to set
	 */
	protected void setErrorCode(StatusCode errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Filter result set when the monitored item has been created or modified
	 * 
	 * @param aFilterResult
	 */
	@Override
	protected void setFilterResult(MonitoringFilterResult aFilterResult) {
		super.setFilterResult(aFilterResult);
	}

	/**
	 * Set the id which was returned by the server, when the MonitoredItem was
	 * created
	 * 
	 * @param aMonitoredItemId
	 */
	@Override
	protected void setMonitoredItemId(UnsignedInteger aMonitoredItemId) {
		super.setMonitoredItemId(aMonitoredItemId);
	}

	/**
	 * 
	 * @param newQueueSize
	 *            The revised queue size
	 */
	protected void setRevisedQueueSize(UnsignedInteger newQueueSize) {
		// The queue size is replaced directly, without itemChanged(), so a server revision does
		// not mark the item modified.
		this.queueSize = newQueueSize.longValue();
	}

	/**
	 * @throws ServiceException
	 * @see com.galbevo.ua.MonitoredItemBase#updateFilter()
	 */
	@Override
	protected void updateFilter() throws ServiceException {
		super.updateFilter();
		itemChanged();
	}

	/**
	 * @throws ServiceException
	 * @see com.galbevo.ua.MonitoredItemBase#updateQueue()
	 */
	@Override
	protected void updateQueue() throws ServiceException {
		super.updateQueue();
		itemChanged();
	}

	/**
	 * 
	 * @param subscription
	 *            The subscription to this monitored item
	 */
	final void setSubscription(Subscription subscription) {
		// Package-private and final so only Subscription code in this package attaches or detaches
		// items.
		this.subscription = subscription;
	}

}
