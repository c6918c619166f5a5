package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.AggregateFilterResult;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.EventFilterResult;
import org.opcfoundation.ua.core.MonitoringFilter;
import org.opcfoundation.ua.core.MonitoringParameters;
import org.opcfoundation.ua.utils.NumericRange;

/**
 * Implement this to get notifications of the subscriptions and monitored items that the
 * {@link SubscriptionManager} handles.
 *
 * @see SubscriptionManager#addListener(SubscriptionManagerListener)
 */
public interface SubscriptionManagerListener {
	/**
	 * Called when a new subscription is added.
	 */
	public void onAddSubscription(ServiceContext serviceContext, Subscription subscription);

	/**
	 * Called after a monitored item has been created in a subscription.
	 */
	public void onAfterCreateMonitoredItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredItem item);

	/**
	 * Called after a monitored item has been deleted from a subscription.
	 */
	public void onAfterDeleteMonitoredItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredItem item);

	/**
	 * Called after a monitored item has been modified.
	 */
	public void onAfterModifyMonitoredItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredItem item);

	/**
	 * Called before a monitored data item is created. Throwing StatusException from this, or from
	 * any other throwing callback, rejects the operation with that status.
	 */
	public void onCreateMonitoredDataItem(ServiceContext serviceContext,
			Subscription subscription, NodeId nodeId, UnsignedInteger attributeId,
			NumericRange indexRange, MonitoringParameters params, MonitoringFilter filter,
			AggregateFilterResult filterResult) throws StatusException;

	/**
	 * Called before a monitored event item is created.
	 */
	public void onCreateMonitoredEventItem(ServiceContext serviceContext,
			Subscription subscription, NodeId nodeId, EventFilter eventFilter,
			EventFilterResult filterResult) throws StatusException;

	/**
	 * Called before a monitored item is deleted.
	 */
	public void onDeleteMonitoredItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredItem monitoredItem);

	/**
	 * Called before a monitored data item is modified.
	 */
	public void onModifyMonitoredDataItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredDataItem item, MonitoringParameters params,
			MonitoringFilter filter, AggregateFilterResult filterResult) throws StatusException;

	/**
	 * Called before a monitored event item is modified.
	 */
	public void onModifyMonitoredEventItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredEventItem item, EventFilter eventFilter,
			EventFilterResult filterResult) throws StatusException;

	/**
	 * Called after a subscription has been modified.
	 */
	public void onModifySubscription(ServiceContext serviceContext, Subscription subscription);

	/**
	 * Called when a subscription is removed.
	 */
	public void onRemoveSubscription(ServiceContext serviceContext, Subscription subscription);
}
