package com.galbevo.ua.client;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;

import java.util.concurrent.TimeUnit;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.DataChangeFilter;
import org.opcfoundation.ua.core.MonitoringMode;
import org.opcfoundation.ua.utils.NumericRange;

/**
 * A MonitoredDataItem can be used to manage the data subscriptions.
 * 
 */
public class MonitoredDataItem extends MonitoredItem {
	/**
	 * The change listener for this MonitoredDataItem.
	 * 
	 * Note: Only a single listener is supported.
	 */
	protected volatile MonitoredDataItemListener dataChangeListener = null;
	/**
	 * Last value pushed by the server; setValue replaces it and notifies the listener.
	 */
	private DataValue value;
	private NumericRange indexRange = null;
	/**
	 * -1 is the value passed when no sampling interval was given by the caller.
	 */
	private double samplingInterval = -1;

	/**
	 * Creates a MonitoredItem that samples the value by default
	 * 
	 * @param nodeId
	 */
	public MonitoredDataItem(ExpandedNodeId nodeId) {
		this(nodeId, Attributes.Value);
	}

	/**
	 * 
	 * @param nodeId
	 * @param attributeId
	 *            use Value only
	 */
	public MonitoredDataItem(ExpandedNodeId nodeId, UnsignedInteger attributeId) {
		this(nodeId, attributeId, MonitoringMode.Reporting);
	}

	/**
	 * @param nodeId
	 * @param attributeId
	 *            use Value only
	 * @param monitoringMode
	 */
	public MonitoredDataItem(ExpandedNodeId nodeId, UnsignedInteger attributeId, MonitoringMode monitoringMode) {
		this(nodeId, attributeId, monitoringMode, -1.0);
	}

	/**
	 * @param nodeId
	 * @param attributeId
	 *            use Value only
	 * @param monitoringMode
	 * @param samplingInterval
	 */
	public MonitoredDataItem(ExpandedNodeId nodeId, UnsignedInteger attributeId, MonitoringMode monitoringMode, double samplingInterval) {
		super(nodeId, attributeId, monitoringMode);
		this.samplingInterval = samplingInterval;
	}

	/**
	 * Creates a MonitoredItem that samples the value by default
	 * 
	 * @param nodeId
	 *            id of the monitored node
	 */
	public MonitoredDataItem(NodeId nodeId) {
		this(nodeId, Attributes.Value);
	}

	/**
	 * Creates a MonitoredItem with sampling.
	 * 
	 * @param nodeId
	 *            id of the monitored node
	 * @param attributeId
	 *            use Value only
	 */
	public MonitoredDataItem(NodeId nodeId, UnsignedInteger attributeId) {
		this(nodeId, attributeId, MonitoringMode.Reporting);
	}

	/**
	 * @param nodeId
	 *            id of the monitored node
	 * @param attributeId
	 *            use Value only
	 * @param monitoringMode
	 */
	public MonitoredDataItem(NodeId nodeId, UnsignedInteger attributeId, MonitoringMode monitoringMode) {
		this(nodeId, attributeId, monitoringMode, -1.0);
	}

	/**
	 * @param nodeId
	 *            id of the monitored node
	 * @param attributeId
	 *            use Value only
	 * @param monitoringMode
	 * @param samplingInterval
	 */
	public MonitoredDataItem(NodeId nodeId, UnsignedInteger attributeId, MonitoringMode monitoringMode, double samplingInterval) {
		super(nodeId, attributeId, monitoringMode);
		this.samplingInterval = samplingInterval;
	}

	/**
	 * Use {@link #setDataChangeListener(MonitoredDataItemListener)} to set the
	 * listener instead.
	 * 
	 * Tries to add the new listener, but the old (non-null) listener must be
	 * first removed before successful completion.
	 * 
	 * @param listener
	 *            the listener to be set (null to remove it)
	 * @throws RuntimeException
	 *             if multicast is attempted
	 */
	@Deprecated
	public void addChangeListener(MonitoredDataItemListener listener) {
		// Only one listener is held: a different non-null listener over an existing one throws,
		// while null or the same listener just replaces it.
		if ((dataChangeListener != null) && (listener != null) && (dataChangeListener != listener)) {
			throw new RuntimeException("The MonitoredDataItem no longer supports multicast events. Use of addChangeListener is deprecated");
		} else {
			this.setDataChangeListener(listener);
		}
	}

	/**
	 * Returns the filter configured for the MonitoredDataItem
	 * 
	 * @return the data change filter in use, or null if the default filter is
	 *         in use
	 */
	public DataChangeFilter getDataChangeFilter() {
		// The cast assumes the filter stored in the base class is a DataChangeFilter or null.
		return (DataChangeFilter) getFilter();
	}

	/**
	 * Returns the dataChangeListener of this monitored item.
	 * 
	 * @return the dataChangeListener
	 */
	public MonitoredDataItemListener getDataChangeListener() {
		return this.dataChangeListener;
	}

	/**
	 * Use {@link #getDataChangeListener()} to get the listener instead.
	 * 
	 * The purpose of this method is to make the old calling code to compile.
	 * 
	 * @return the listeners that has been set (only one is supported, for
	 *         backwards compatibility).
	 */
	@Deprecated
	public MonitoredDataItemListener[] getDataChangeListeners() {
		if (this.dataChangeListener == null) {
			return new MonitoredDataItemListener[0];
		}
		return new MonitoredDataItemListener[] { this.dataChangeListener };
	}

	@Override
	public NumericRange getIndexRange() {
		return this.indexRange;
	}

	@Override
	public double getSamplingInterval() {
		return this.samplingInterval;
	}

	/**
	 * The current data value. Updated when server pushes new data values.
	 * 
	 * @return the value of this MonitoredDataItem
	 */
	public DataValue getValue() {
		return this.value;
	}

	/**
	 * Use {@link #getDataChangeListener()} to get the listener instead.
	 * 
	 * The purpose of this method is to make the old calling code to compile.
	 * 
	 * @param listener
	 *            the listener to check
	 * @return true if the {@link #dataChangeListener} matches the given
	 *         listener parameter
	 * @throws NullPointerException
	 *             if the parameter listener is null.
	 */
	@Deprecated
	public boolean hasChangeListener(MonitoredDataItemListener listener) {
		// A null argument throws instead of reporting whether no listener is set.
		if (listener == null) {
			throw new NullPointerException("null listener not allowed");
		} else if (this.dataChangeListener == listener) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Use {@link #setDataChangeListener(MonitoredDataItemListener)} to set the
	 * listener instead (with a null value).
	 * 
	 * The purpose of this method is to make the old calling code to compile.
	 * 
	 * Tries to remove the listener, if it is set
	 * 
	 * @param listener
	 *            the listener to remove
	 * @return false if the listener was not set, true otherwise
	 */
	@Deprecated
	public boolean removeChangeListener(MonitoredDataItemListener listener) {
		// Passing null when no listener is set also returns true, since null equals the empty
		// field.
		if (this.dataChangeListener == listener) {
			this.setDataChangeListener(null);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param dataChangeFilter
	 *            the dataChangeFilter to set (use null for default settings).
	 * @throws StatusException
	 * @throws ServiceException
	 */
	public void setDataChangeFilter(DataChangeFilter dataChangeFilter) throws ServiceException, StatusException {
		setFilter(dataChangeFilter);
	}

	/**
	 * Use this to set the listener. If a previous listener was set, use null as
	 * the parameter to remove the listener.
	 * 
	 * @param newListener
	 *            the listener for the data changes
	 */
	public void setDataChangeListener(MonitoredDataItemListener newListener) {
		this.dataChangeListener = newListener;
	}

	/**
	 * Set IndexRange for the monitored item
	 * 
	 * @param aIndexRange
	 *            IndexRange to set
	 * @throws ServiceException
	 */
	public void setIndexRange(NumericRange aIndexRange) throws ServiceException {
		// Identity comparison: an equal but distinct NumericRange still counts as a change and
		// calls itemChanged().
		if (indexRange != aIndexRange) {
			indexRange = aIndexRange;
			itemChanged();
		}
	}

	/**
	 * Set item requested samplingInterval in milliseconds. <BR>
	 * SamplingInterval indicates how fast the server should sample the value of
	 * the MonitoredDataItem for changes.
	 * 
	 * @param aSamplingIntervalMs
	 *            requested samplingInterval to set
	 * @throws ServiceException
	 */
	public void setSamplingInterval(double aSamplingIntervalMs) throws ServiceException {
		// Exact double comparison; setting the same interval again sends no change to the
		// subscription.
		if (samplingInterval != aSamplingIntervalMs) {
			samplingInterval = aSamplingIntervalMs;
			itemChanged();
		}
	}

	/**
	 * Converts the interval to milliseconds before storing it.
	 */
	public void setSamplingInterval(long samplingInterval, TimeUnit timeUnit) throws ServiceException {
		double samplingIntervalMs;
		switch (timeUnit) {
		case MILLISECONDS:
			samplingIntervalMs = timeUnit.toMillis(samplingInterval);
			break;
		case MICROSECONDS:
			// Floating-point division keeps the fraction, e.g. 1500 microseconds gives 1.5 ms.
			samplingIntervalMs = samplingInterval / 1000.0;
			break;
		case NANOSECONDS:
			// Same: 2500000 nanoseconds gives 2.5 ms.
			samplingIntervalMs = samplingInterval / 1000000.0;
			break;
		default:
			// Seconds, minutes and larger units convert through TimeUnit.toMillis, which is exact
			// for them.
			samplingIntervalMs = timeUnit.toMillis(samplingInterval);
			break;
		}
		setSamplingInterval(samplingIntervalMs);
	}

	protected void fireDataChange(DataValue oldValue, DataValue newValue) {
		if (this.dataChangeListener != null) {
			try {
				this.dataChangeListener.onDataChange(this, oldValue, newValue);
			} catch (Exception e) {
				logger.error("Exception while calling onDataChange with listener=" + this.dataChangeListener, e);
			}
		}
	}

	@Override
	protected long getDefaultQueueSize() {
		// A data item keeps only the latest value by default.
		return 1;
	}

	protected void setRevisedSamplingInterval(Double revisedSamplingInterval) {
		// Stores the server-revised interval without calling itemChanged(), so the subscription is
		// not marked changed for it; a null argument fails on unboxing.
		this.samplingInterval = revisedSamplingInterval;
	}

	protected void setValue(DataValue aValue) {
		// Identity check: a new DataValue object fires the listener even when its contents are
		// equal to the old one.
		if (aValue != this.value) {
			DataValue oldValue = this.value;
			this.value = aValue;
			fireDataChange(oldValue, aValue);
		}
	}
}
