package com.galbevo.ua.client;

import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Receives the events of one {@link MonitoredEventItem}.
 *
 * @see MonitoredEventItem#setEventListener(MonitoredEventItemListener)
 */
public interface MonitoredEventItemListener {

    /**
     * Called for every event notification of the item.
     *
     * @param sender
     *            the item that received the event
     * @param eventFields
     *            the event field values, in the order of the select clauses
     *            of the item's event filter
     */
    void onEvent(MonitoredEventItem sender, Variant[] eventFields);
}
