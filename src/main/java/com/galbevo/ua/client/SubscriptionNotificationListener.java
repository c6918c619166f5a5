package com.galbevo.ua.client;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.NotificationData;

/**
 * Receives the notifications of all items of a {@link Subscription}, and the
 * changes of the subscription itself.
 *
 * @see Subscription#addNotificationListener(SubscriptionNotificationListener)
 */
public interface SubscriptionNotificationListener {

    /**
     * Called when the notification buffer of the subscription is full and the
     * oldest notifications are dropped.
     *
     * @param subscription
     *            the subscription
     * @param sequenceNumber
     *            the sequence number of the dropped message
     * @param notificationData
     *            the dropped notifications
     */
    void onBufferOverflow(Subscription subscription, UnsignedInteger sequenceNumber,
            ExtensionObject[] notificationData);

    /**
     * Called for a data change of an item of the subscription.
     *
     * @param subscription
     *            the subscription
     * @param item
     *            the item
     * @param newValue
     *            the new value
     */
    void onDataChange(Subscription subscription, MonitoredDataItem item, DataValue newValue);

    /**
     * Called when handling a notification fails.
     *
     * @param subscription
     *            the subscription
     * @param notification
     *            the object that caused the error
     * @param exception
     *            the error
     */
    void onError(Subscription subscription, Object notification, Exception exception);

    /**
     * Called for an event of an item of the subscription.
     *
     * @param subscription
     *            the subscription
     * @param item
     *            the item
     * @param eventFields
     *            the event field values
     */
    void onEvent(Subscription subscription, MonitoredEventItem item, Variant[] eventFields);

    /**
     * Called when messages are missing from the sequence the server sent.
     *
     * @param lastSequenceNumber
     *            the sequence number from which messages are missing
     * @param sequenceNumber
     *            the sequence number that the client is trying to reach
     * @param newSequenceNumber
     *            the sequence number proposed for the next message to handle
     * @param serviceResult
     *            the result of the republish request for the missing messages,
     *            or null if the server no longer has them
     * @return the sequence number of the next message to handle; return
     *         newSequenceNumber to keep the proposal
     */
    long onMissingData(UnsignedInteger lastSequenceNumber, long sequenceNumber, long newSequenceNumber,
            StatusCode serviceResult);

    /**
     * Called for every NotificationData of a notification message, after its
     * items have been notified.
     *
     * @param subscription
     *            the subscription
     * @param notification
     *            the notification data
     */
    void onNotificationData(Subscription subscription, NotificationData notification);

    /**
     * Called when the server reports a status change of the subscription.
     *
     * @param subscription
     *            the subscription
     * @param oldStatus
     *            the previous status
     * @param newStatus
     *            the new status
     * @param diagnosticInfo
     *            the diagnostics the server sent
     */
    void onStatusChange(Subscription subscription, StatusCode oldStatus, StatusCode newStatus,
            DiagnosticInfo diagnosticInfo);
}
