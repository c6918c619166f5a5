package com.galbevo.ua.client;

import org.opcfoundation.ua.builtintypes.DataValue;

/**
 * Receives the data changes of one {@link MonitoredDataItem}.
 *
 * @see MonitoredDataItem#setDataChangeListener(MonitoredDataItemListener)
 */
public interface MonitoredDataItemListener {

    /**
     * Called for every data change notification of the item.
     *
     * @param sender
     *            the item that changed
     * @param prevValue
     *            the value before the change
     * @param value
     *            the new value
     */
    void onDataChange(MonitoredDataItem sender, DataValue prevValue, DataValue value);
}
