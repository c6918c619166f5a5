package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.types.opcua.server.AcknowledgeableConditionTypeNode;
import com.galbevo.ua.types.opcua.server.AlarmConditionTypeNode;
import com.galbevo.ua.types.opcua.server.ConditionTypeNode;
import com.galbevo.ua.types.opcua.server.ShelvedStateMachineTypeNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.EventFilterResult;

/**
 * Implement this to handle the condition methods and to follow the event monitored items of an
 * {@link EventManager}. The condition callbacks return true when the listener has handled the
 * call; the default handling of the condition node is then skipped.
 *
 * @see EventManager#setListener(EventManagerListener)
 */
public interface EventManagerListener {
	/**
	 * Called when a client acknowledges a condition.
	 *
	 * @return true if handled
	 */
	public boolean onAcknowledge(ServiceContext serviceContext,
			AcknowledgeableConditionTypeNode condition, byte[] eventId,
			LocalizedText comment) throws StatusException;

	/**
	 * Called when a client adds a comment to a condition.
	 *
	 * @return true if handled
	 */
	public boolean onAddComment(ServiceContext serviceContext, ConditionTypeNode condition,
			byte[] eventId, LocalizedText comment) throws StatusException;

	/**
	 * Has no return value or throws clause, so it only observes the new item; rejecting belongs to
	 * onCreateMonitoredEventItem.
	 */
	public void onAfterCreateMonitoredEventItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredEventItem item);

	/**
	 * Only observes the deletion; like onDeleteMonitoredEventItem, it declares no exception and
	 * cannot refuse it.
	 */
	public void onAfterDeleteMonitoredEventItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredEventItem item);

	/**
	 * Only observes the change; rejecting a modification belongs to onModifyMonitoredEventItem,
	 * which can throw StatusException.
	 */
	public void onAfterModifyMonitoredEventItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredEventItem item);

	/**
	 * Called when a client requests a ConditionRefresh for the subscription, between the
	 * RefreshStart and RefreshEnd events.
	 */
	public void onConditionRefresh(ServiceContext serviceContext, Subscription subscription)
			throws StatusException;

	/**
	 * Called when a client confirms a condition.
	 *
	 * @return true if handled
	 */
	public boolean onConfirm(ServiceContext serviceContext,
			AcknowledgeableConditionTypeNode condition, byte[] eventId,
			LocalizedText comment) throws StatusException;

	/**
	 * Called before a monitored event item is created. Throw StatusException to reject it.
	 */
	public void onCreateMonitoredEventItem(ServiceContext serviceContext, NodeId nodeId,
			EventFilter eventFilter, EventFilterResult filterResult) throws StatusException;

	/**
	 * Unlike the create and modify callbacks, it declares no exception, so a deletion cannot be
	 * refused here.
	 */
	public void onDeleteMonitoredEventItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredEventItem monitoredItem);

	/**
	 * Called when a client disables a condition.
	 *
	 * @return true if handled
	 */
	public boolean onDisable(ServiceContext serviceContext, ConditionTypeNode condition)
			throws StatusException;

	/**
	 * Called when a client enables a condition.
	 *
	 * @return true if handled
	 */
	public boolean onEnable(ServiceContext serviceContext, ConditionTypeNode condition)
			throws StatusException;

	/**
	 * Called before a monitored event item is modified. Throw StatusException to reject it.
	 */
	public void onModifyMonitoredEventItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredEventItem monitoredItem,
			EventFilter eventFilter, EventFilterResult filterResult) throws StatusException;

	/**
	 * Called when a client shelves an alarm for one activation.
	 *
	 * @return true if handled
	 */
	public boolean onOneshotShelve(ServiceContext serviceContext,
			AlarmConditionTypeNode condition, ShelvedStateMachineTypeNode stateMachine)
			throws StatusException;

	/**
	 * Called when a client shelves an alarm for a time.
	 *
	 * @param shelvingTime the time in milliseconds
	 * @return true if handled
	 */
	public boolean onTimedShelve(ServiceContext serviceContext,
			AlarmConditionTypeNode condition, ShelvedStateMachineTypeNode stateMachine,
			double shelvingTime) throws StatusException;

	/**
	 * Called when a client unshelves an alarm.
	 *
	 * @return true if handled
	 */
	public boolean onUnshelve(ServiceContext serviceContext,
			AlarmConditionTypeNode condition, ShelvedStateMachineTypeNode stateMachine)
			throws StatusException;
}
