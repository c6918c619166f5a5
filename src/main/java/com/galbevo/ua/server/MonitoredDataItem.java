package com.galbevo.ua.server;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.DataChangeListener;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.nodes.ServerNode;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.DataChangeFilter;
import org.opcfoundation.ua.core.DataChangeTrigger;
import org.opcfoundation.ua.core.DeadbandType;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.MonitoringMode;
import org.opcfoundation.ua.core.Range;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.utils.MultiDimensionArrayUtils;
import org.opcfoundation.ua.utils.NumericRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side counterpart for the client-side DataItem, which represents a
 * single monitored data item in the server's Subscription set. The client can
 * monitor any attribute, but most commonly the Value attribute.
 * <p>
 * The monitored items are created, modified and deleted by calling the related
 * Services.
 */
public class MonitoredDataItem extends MonitoredItem {
	private final static StatusCode waitingForInitialDataStatus = new StatusCode(
			StatusCodes.Bad_WaitingForInitialData);

	private static final Logger logger = LoggerFactory
			.getLogger(MonitoredDataItem.class);

	private volatile Boolean accessible;

	/**
	 * The range of the value for scaling the deadband filter (filter.deadband).
	 * <p>
	 * DataChange filters have a deadbandType feature. For that feature, we need
	 * to know the EU range of the value (in Percent mode). Null, if no range is
	 * defined.
	 */
	private Range euRange;

	/**
	 * The property node, which contains the EU information for the current
	 * value.
	 */
	private UaProperty euRangeProperty;
	/**
	 * The index range of the data value to be read (used when selecting a range
	 * from a multi-dimension array value). Null if not specified.
	 */
	private NumericRange indexRange;
	private volatile boolean lastValueSent = false;
	private volatile DataValue lastValue = null;
	private volatile DataValue prevValue = null;
	/**
	 * The queue is used for buffering samples.
	 */
	private BlockingDeque<DataValue> queue = null;

	private final DataChangeListener euRangeListener = new DataChangeListener() {

		@Override
		public final void onDataChange(UaNode sender, DataValue oldValue,
				DataValue value) {
			assignEuRange(value);
		}
	};

	/**
	 * The Sampling Interval that the Server is actually using. A negative
	 * value given to {@link #setSamplingInterval(double)} is replaced by the
	 * Subscription's publishing interval.
	 */
	private volatile double samplingInterval = -1;

	/**
	 * Listens for the value changes of the monitored node.
	 */
	protected DataChangeListener dataChangeListener = new DataChangeListener() {

		@Override
		public final void onDataChange(UaNode sender, DataValue oldValue,
				DataValue value) {
			notifyDataChange(value);
		}
	};

	/**
	 * Creates a monitored data item.
	 *
	 * @param serviceContext
	 *            the service context.
	 * @param subscription
	 *            the subscription.
	 * @param clientHandle
	 *            the client handle.
	 * @param nodeId
	 *            the node to be monitored.
	 * @param queueSize
	 *            the queue size.
	 * @param indexRange
	 *            the range of indexes to monitor in array type variables.
	 * @param monitoringMode
	 *            the monitoring mode.
	 */
	public MonitoredDataItem(ServiceContext serviceContext,
							 Subscription subscription, UnsignedInteger clientHandle,
							 NodeId nodeId, UnsignedInteger queueSize, NumericRange indexRange,
							 MonitoringMode monitoringMode) {
		super(serviceContext, subscription, clientHandle, nodeId, queueSize,
				monitoringMode);
		this.queueSize = 0;
		setIndexRange(indexRange);
	}

	/**
	 * Gets the current DataChangeFilter for the item
	 *
	 * @return filter data change filter; if none specified, the default filter
	 *         for the current item; NULL, if filter is set but it is not
	 *         DataChangeFilter.
	 */
	public DataChangeFilter getDataChangeFilter() {
		return (DataChangeFilter) getFilter();
	}

	/**
	 * Helper method to return the DataChangeFilter trigger
	 *
	 * @return trigger of the filter; StatusValue, if filter is not defined
	 */
	public DataChangeTrigger getDataChangeTrigger() {
		final DataChangeFilter filter = getDataChangeFilter();
		if (filter == null) {
			return DataChangeTrigger.StatusValue;
		} else {
			return filter.getTrigger();
		}
	}

	/**
	 * Helper method to return the deadband type of the DataChangeFilter
	 *
	 * @return the deadband type of the filter; None, if filter is not defined
	 */
	public DeadbandType getDeadbandType() {
		final DataChangeFilter filter = getDataChangeFilter();
		if (filter == null) {
			return DeadbandType.None;
		} else {
			return DeadbandType.valueOf(getDataChangeFilter().getDeadbandType()
					.intValue());
		}
	}

	/**
	 * Helper method to return the deadband value of the DataChangeFilter
	 *
	 * @return the deadband value of the filter; 0, if filter is not defined
	 */
	public double getDeadbandValue() {

		final DataChangeFilter filter = getDataChangeFilter();
		if (filter == null) {
			return 0.;

		} else {
			return getDataChangeFilter().getDeadbandValue();
		}
	}

	/**
	 * Gets the EU range of the value. For a definition, see
	 * {@link #setEuRange(Range)}.
	 *
	 * @return the range; Null, if no range defined.
	 */
	public Range getEuRange() {
		return euRange;
	}

	/**
	 * Gets the EURange property of the variable of this monitored item. For a
	 * definition, see {@link #setEuRange(Range)}.
	 *
	 * @return the property; Null, if not defined for the Node.
	 * @see #setEuRange(Range), #setEuRangeProperty(UaProperty)
	 */
	public UaProperty getEuRangeProperty() {
		return euRangeProperty;
	}

	/**
	 * Returns the indexRange for the monitored attribute; applies when the data
	 * value is an array; null if not used.
	 *
	 * @return the index range
	 */
	@Override
	public NumericRange getIndexRange() {
		return indexRange;
	}

	/**
	 * Returns the last sampled value for this monitored data item
	 *
	 * @return value
	 * @see #getNextSample(boolean)
	 */
	public DataValue getLastValue() {
		return lastValue;
	}

	@Override
	public double getSamplingInterval() {
		return samplingInterval;
	}

	/**
	 * Check if there are more available samples (queued or not).
	 * <p>
	 * The default implementation returns true, if the queue is not empty, or if
	 * the queue is not allocated and the last value has not been sent since
	 * the last call to {@link #getNextSample(boolean)}.
	 *
	 * @return true, if samples are available
	 */
	public synchronized boolean hasMoreSamples() {
		if (queue == null) {
			// If no queue, check if the last value has been sent since the last
			// change
			if (!lastValueSent) {
				return true;
			}
		} else {
			if (!queue.isEmpty()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Notifies the data change to the monitored item. If the change is valid
	 * and passes the filters, it becomes the last value for the item.
	 *
	 * @param value
	 *            the new value
	 * @see com.galbevo.ua.nodes.DataChangeListener
	 */
	public void notifyDataChange(DataValue value) {
		notifyDataChange(value, true);
	}

	/**
	 * @param io
	 *            if set to true, the the index range an attribute of this item
	 *            has is used in applying the change. If set to false, the index
	 *            range is ignored in applying the change.
	 */
	public void notifyDataChange(DataValue value, boolean io) {
		logger.debug("notifyDataChange: SubscriptionId={} ItemId={}",
				subscription.getSubscriptionId(), getMonitoredItemId());

		if (getMonitoringMode().equals(MonitoringMode.Disabled)
				|| !isAccessible()) {
			return;
		}

		boolean mayReplaceLastSample;

		// Check whether the last change is recent enough to replace the last
		// sample instead of adding a new one to the queue
		if ((prevValue != null) && (lastValue != null) && (queue != null)
				&& (value.getSourceTimestamp() != null)
				&& (prevValue.getSourceTimestamp() != null)
				&& (lastValue.getSourceTimestamp() != null)) {

			final double dt = value.getSourceTimestamp().getTimeInMillis()
					- lastValue.getSourceTimestamp().getTimeInMillis();
			final double dt2 = value.getSourceTimestamp().getTimeInMillis()
					- prevValue.getSourceTimestamp().getTimeInMillis();
			final double dt_last = lastValue.getSourceTimestamp()
					.getTimeInMillis()
					- prevValue.getSourceTimestamp().getTimeInMillis();
			final double samplingInterval = getSamplingInterval();
			logger.trace(
					"mayReplaceLastSample: dt={} dt2={} dt_last={} samplingInterval={}",
					dt, dt2, dt_last, samplingInterval);
			// Example with a 1000 ms sampling interval: last at 0, previous at -400, new at 300
			// gives dt=300, dt2=700, dt_last=400, all within limits, so the new sample replaces
			// the last instead of growing the queue.
			if ((dt < samplingInterval)

					// Less than two sampling intervals since the previous
					// value
					&& (dt2 < 2 * samplingInterval) &&

							// And the last two values are less than one
							// sampling interval apart
							(dt_last < samplingInterval)) {

				// This sample is so fresh that we will replace the last
				// sample
				// instead of adding a new one
				logger.trace("mayReplaceLastSample: yes");
				mayReplaceLastSample = true;
			} else {
				logger.trace("mayReplaceLastSample: no");
				mayReplaceLastSample = false;
			}
		} else {
			logger.trace("mayReplaceLastSample: no");
			mayReplaceLastSample = false;
		}

		// The index range is applied before filtering so the filter compares only the selected
		// elements, not the whole array.
		if (io) {
			value = applyIndexRange(value);
		}

		// Check if the value is filtered away
		final DataValue lastValue = getLastValue();
		if (filter(mayReplaceLastSample, value, lastValue)) {
			addNewSample(value, mayReplaceLastSample);
		}
	}

	/**
	 * Listens for the changes in the value.
	 *
	 * @param sender
	 *            the {@link UaVariable} that fired the event.
	 * @param oldValue
	 *            the old value.
	 * @param value
	 *            the new value.
	 * @deprecated Registered listeners for the node should be used instead.
	 */
	@Deprecated
	public void onDataChange(UaNode sender, DataValue oldValue, DataValue value) {
		notifyDataChange(value);
	}

	/**
	 * Sets the EU range of a value. The range is used when using a percentage
	 * deadband filter (for a {@link DataChangeFilter}. This method should not
	 * be needed in applications, as the value is normally obtained from the
	 * EURange property, when percentage deadband is set up.
	 *
	 * @param euRange
	 *            the range of the value.
	 * @see #setEuRangeProperty(UaProperty)
	 */
	public void setEuRange(Range euRange) {
		logger.debug("setEuRange: {}", euRange);
		this.euRange = euRange;
	}

	/**
	 * Sets the property node, which contains the EU information for the current
	 * value, and adds {@link #euRangeListener} to the node, so that it listens
	 * for changes in the value. In addition, the range is obtained from the
	 * current value of the property immediately.
	 *
	 * @param euRangeProperty
	 *            the property node.
	 * @see #assignEuRange(DataValue)
	 */
	public void setEuRangeProperty(UaProperty euRangeProperty) {
		if (this.euRangeProperty != euRangeProperty) {
			logger.debug("setEuRangeProperty: euRangeProperty={}",
					euRangeProperty);
			assignEuRange(euRangeProperty.getValue());
			if (this.euRangeProperty instanceof ServerNode) {
				((ServerNode) this.euRangeProperty)
				.removeDataChangeListener(euRangeListener);
			}
			if (euRangeProperty instanceof ServerNode) {
				((ServerNode) euRangeProperty)
				.addDataChangeListener(euRangeListener);
			}
			this.euRangeProperty = euRangeProperty;
		}
	}

	/**
	 * Changes the Sampling Interval to the specified value.
	 *
	 * @param samplingInterval
	 *            the new interval; a negative value uses the publishing
	 *            interval of the subscription
	 */
	public void setSamplingInterval(double samplingInterval) {
		this.samplingInterval = samplingInterval < 0 ? getSubscription()
				.getPublishingInterval() : samplingInterval;
	}

	/**
	 * Reads the initial value for this monitored item
	 *
	 * @return value
	 */
	private DataValue readInitialValue() {
		if (subscription.isClosed()) {
			return null;
		}
		DataValue value = new DataValue(waitingForInitialDataStatus);
		try {
			subscription.getSubscriptionManager().getNodeManagerTable()
					.initializeMonitoredDataItem(getServiceContext(), this, value);
		} catch (final StatusException e) {
			logger.debug("StatusException: ", e);
			value.setStatusCode(e.getStatusCode());
		} catch (final Exception e) {
			logger.error("Unexpected error: subscription=" + subscription
					+ " subscriptionManager="
					+ subscription.getSubscriptionManager(), e);
		}

		// The item is considered not accessible, if the status is
		// Bad_NotReadable or Bad_UserAccessDenied, but not otherwise.
		final UnsignedInteger statusValue = value.getStatusCode().getValue();
		accessible = !statusValue.equals(StatusCodes.Bad_NotReadable)
				&& !statusValue.equals(StatusCodes.Bad_UserAccessDenied);

		logger.debug("initialValue: {}", value);
		return value;
	}

	/**
	 * Finds the EURange property of the Node, if exists, adds a listener to it,
	 * and obtains the current range by reading its value.
	 *
	 * @param node
	 */
	private void findEuRangeProperty(UaVariable node) {
		final UaProperty[] properties = node.getProperties();
		if (properties != null) {
			for (final UaProperty p : properties) {
				if (Identifiers.Range.equals(p.getDataTypeId())
						&& p.getBrowseName().getName()
						.equalsIgnoreCase("EURange")) {
					setEuRangeProperty(p);
					return;
				}
			}
		}
	}

	/**
	 * Checks whether the new value passes the data change filter compared to
	 * the last value.
	 *
	 * @return true, if the value should be added as a new sample
	 */
	private boolean filter(boolean mayReplaceLastSample, DataValue value,
			DataValue lastValue) {
		logger.debug("filter: value={}; lastValue={}", value, lastValue);
		// The first sample always passes, and so does any switch between a null and a non-null
		// value or any status change; these checks come before the trigger so even a Status
		// trigger reports them.
		if (lastValue == null) {
			return true;
		}
		if (lastValue.isNull() && (value != null) && !value.isNull()) {
			return true;
		}
		if (!lastValue.isNull() && ((value == null) || value.isNull())) {
			return true;
		}
		// Both values are non-null here, because the checks above return on every null mismatch.
		if (!lastValue.getStatusCode().equals(value.getStatusCode())) {
			return true;
		}
		final DataChangeTrigger trigger = getDataChangeTrigger();
		logger.debug("filter: trigger={}", trigger);
		if (trigger.equals(DataChangeTrigger.Status)) {
			return false;
		}
		// A timestamp change counts only without a deadband; with a deadband only the value
		// difference decides.
		if (trigger.equals(DataChangeTrigger.StatusValueTimestamp)
				&& DeadbandType.None == getDeadbandType()) {
			final DateTime lastSourceTimestamp = lastValue.getSourceTimestamp();
			final DateTime sourceTimestamp = value.getSourceTimestamp();
			if (lastSourceTimestamp == null) {
				if (sourceTimestamp != null) {
					return true;
				}
			} else if (!lastSourceTimestamp.equals(sourceTimestamp)) {
				return true;
			}
		}
		// Both values are null with equal status, so nothing changed.
		if (lastValue.isNull()) {
			return false;
		}
		// A sample that replaces the last one, or a non-numeric value, is
		// compared without a deadband
		return checkDeadband(lastValue, value, !mayReplaceLastSample
				&& Number.class.isAssignableFrom(lastValue.getValue()
						.getCompositeClass()) ? getDeadbandType()
				: DeadbandType.None);
	}

	/**
	 * Compares two arrays element by element without a deadband; returns true on any difference in
	 * shape or content. Byte arrays are compared as a whole and other arrays recurse over their
	 * first dimension.
	 */
	private boolean checkArrayDeadband(Object a1, Object a2) {
		int[] dims1 = MultiDimensionArrayUtils.getArrayLengths(a1);
		int[] dims2 = MultiDimensionArrayUtils.getArrayLengths(a2);
		if (!Arrays.equals(dims1, dims2)) {
			logger.debug(
					"checkDeadband: array lengths are not equal. Left={}, Right={}.",
					dims1 == null ? "null" : Arrays.toString(dims1),
					dims2 == null ? "null" : Arrays.toString(dims2));
			return true;
		}
		// A byte array against null counts as a change even though the lengths compared equal
		// above.
		if ((a1 instanceof byte[]) && (a2 == null)) {
			return true;
		}
		if ((a2 instanceof byte[]) && (a1 == null)) {
			return true;
		}
		if ((a1 instanceof byte[]) && (a2 instanceof byte[])) {
			if (!Arrays.equals((byte[]) a1, (byte[]) a2)) {
				return true;
			}
			return false;
		} else {
			// Process a multi-dimension array as a one-dimension list
			for (int i = 0; i < dims1.length; i++) {
				if (checkArrayDeadband(Array.get(a1, i), Array.get(a2, i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Process the TimestampsToReturn filter parameter in the received sample
	 *
	 * @param sample
	 * @return sample with the timestampsToReturn processing applied
	 */
	private DataValue applyTimestampsToReturn(DataValue sample) {
		// A null sample passes through, so callers get null when nothing is queued.
		if (sample == null) {
			return null;
		}
		final TimestampsToReturn timestampToReturn = getTimestampsToReturn();

		// apply timestampToReturn to response
		switch (timestampToReturn) {
		case Neither:
			sample = new DataValue(sample.getValue(), sample.getStatusCode(),
					DateTime.MIN_VALUE, DateTime.MIN_VALUE);
			break;
		case Server:
			sample = new DataValue(sample.getValue(), sample.getStatusCode(),
					DateTime.MIN_VALUE, DateTime.currentTime());
			break;
		case Source:
			sample = new DataValue(sample.getValue(), sample.getStatusCode(),
					sample.getSourceTimestamp(), DateTime.MIN_VALUE);
			break;
		case Both:
			sample = new DataValue(sample.getValue(), sample.getStatusCode(),
					sample.getSourceTimestamp(), DateTime.currentTime());
			break;
		default:
			break;
		}
		return sample;
	}

	/**
	 * 0x480 sets the data value info type and overflow bits while keeping the severity and
	 * sub-code bits of the sample.
	 */
	private static DataValue markOverflow(DataValue sample) {
		// Set the data value info type and the overflow bit in the status code
		return new DataValue(sample.getValue(), StatusCode.getFromBits(sample
				.getStatusCode().getValueAsIntBits()
				| 0x480),
				sample.getSourceTimestamp(), sample.getSourcePicoseconds(),
				sample.getServerTimestamp(), sample.getServerPicoseconds());
	}

	/**
	 * Adds a new value for this monitored data item and check methods to notify
	 * listener of the new value
	 *
	 * @param sample
	 *            the new value
	 * @param mayReplaceLastSample
	 *            true if the latest sample is expected to have been a recent
	 *            automatic scanned sample, and should likely be replaced by the
	 *            new sample
	 */
	protected void addNewSample(DataValue sample, boolean mayReplaceLastSample) {
		logger.debug("addNewSample: value={} subscriptionId={} mayReplaceLastSample={}",
				sample, subscription.getSubscriptionId(), mayReplaceLastSample);
		// Samples are dropped without touching the last value while publishing is disabled or the
		// sample is null.
		if (!subscription.isPublishingEnabled() || sample == null) {
			return;
		}
		synchronized (this) {
			logger.trace("addNewSample: queue={}", queue);
			// The previous value is tracked only for queue sizes above 1, and a replacement keeps
			// the old previous value so the next replacement check still measures from the same
			// base.
			boolean updatePrevValue = getQueueSize() > 1;
			DataValue newValue = sample;
			// Add to the queue if needed.
			if (queue != null) {
				logger.trace(
						"addNewSample: queue.size={} QueueSize={} prevValue={}",
						queue.size(), getQueueSize(), prevValue);
				if (mayReplaceLastSample) {
					/*
					 * If mayReplaceLastSample, replace the last sample by the
					 * new one
					 */
					final DataValue lastvalue = queue.pollLast();
					logger.trace(
							"addNewSample: replacing the last sample; last={}",
							lastvalue);
					// A merged sample keeps the overflow flag of the sample it replaces so the
					// client still sees that data was lost.
					if ((lastvalue != null)
							&& lastvalue.getStatusCode().isOverflow()) {
						// Keep the overflow flag of the replaced sample
						newValue = markOverflow(sample);
					}
					updatePrevValue = false;
				}
				// offer fails only when the queue is full; the loop makes room and retries until
				// the new sample is in.
				while (!queue.offer(newValue)) {
					if (logger.isDebugEnabled()) {
						logger.debug(
								"addNewSample: queue overflow: SubscriptionId={} ItemId={} discardOldest={}",
								subscription.getSubscriptionId(),
								getMonitoredItemId(), discardOldest);
					}
					// With discardOldest, the oldest sample is dropped and the next oldest is
					// flagged; otherwise the newest queued sample is dropped and the incoming one
					// is flagged. A queue size of 1 sets no overflow bit.
					if (discardOldest) {
						queue.pollFirst();
						if (getQueueSize() > 1) {
							// Mark the new oldest sample as overflowed
							queue.addFirst(markOverflow(queue.pollFirst()));
						}
					} else {
						queue.pollLast();
						if (getQueueSize() > 1) {
							// Mark the new sample as overflowed
							newValue = markOverflow(sample);
						}
					}
				}
			}
			// The last value holds the unflagged sample, since setLastValue clears sub-status bits
			// anyway.
			setLastValue(sample, updatePrevValue);
			if (subscription.isPublishingEnabled()) {
				// Notify the subscription of the new sample
				if (getMonitoringMode().equals(MonitoringMode.Reporting)) {
					subscription.newSampleAvailable(this, newValue);
				}
				// Triggering links are checked only after this item samples, so linked items in
				// Sampling mode report only when they hold queued data.
				if ((links != null) && !links.isEmpty()) {
					logger.debug("Link list is not empty, checking if need to trigger");
					boolean hasSamples = false;
					boolean hasEvents = false;
					for (MonitoredItem item : links) {
						if (item.getMonitoringMode() == MonitoringMode.Sampling) {
							if (!hasSamples && item instanceof MonitoredDataItem) {
								MonitoredDataItem dataItem = (MonitoredDataItem) item;
								if (dataItem.hasMoreSamples()) {
									logger.debug("hasMoreSamples true for item={}", item);
									hasSamples = true;
								}
							}
							if (!hasEvents && item instanceof MonitoredEventItem) {
								MonitoredEventItem eventItem = (MonitoredEventItem) item;
								if (eventItem.getCurrentQueueSize() > 0) {
									logger.debug("getCurrentQueueSize larger than 0 for item={}", item);
									hasEvents = true;
								}
							}
						}
					}
					subscription.needTrigger(this, hasSamples, hasEvents);
				}
			}
		}
	}

	/**
	 * Applies the index range to sample value in case it is an array (and
	 * update the status, if there is an error).
	 *
	 * @param sample
	 * @return the sample with indexRange applied to its value.
	 */
	protected DataValue applyIndexRange(DataValue sample) {

		// The sample is cloned before the range is applied so the node's own DataValue, which is
		// shared with other listeners, is not changed.
		if (!NumericRange.isNullOrEmpty(getIndexRange())) {
			logger.debug("applyIndexRange: value={} indexRange={}", sample,
					getIndexRange());
			sample = (DataValue) sample.clone();
			try {
				IoManager.applyIndexRangeToReadValue(sample, getIndexRange());
				logger.debug("applyIndexRange: new value={}", sample);
			} catch (final StatusException e) {
				logger.info("Failed to apply IndexRange " + getIndexRange()
						+ " to " + sample.getValue(), e);
				// A failed range selection is still delivered, carrying the error status instead
				// of the value.
				sample.setStatusCode(e.getStatusCode());
			}
		}

		return sample;
	}

	/**
	 * Assigns the current range property value. The range is used when using a
	 * percentage deadband filter (for a {@link DataChangeFilter}.
	 *
	 * @param value
	 *            the value of the range property
	 *
	 * @see com.galbevo.ua.nodes.DataChangeListener
	 */
	protected void assignEuRange(DataValue value) {
		// A null, empty or non-Range value clears the EU range, which makes the percent deadband
		// range 0.
		if (value != null && !value.isNull()) {
			try {
				setEuRange((Range) value.getValue().getValue());
				return;
			} catch (final ClassCastException e) {
				logger.warn("initRange: Cannot cast current value of a range property to Range");
			}
		}
		setEuRange(null);
	}

	/**
	 * Checks whether value changes based on a deadband filter whose type may be
	 * None.
	 *
	 * @param lastValue
	 * @param value
	 * @param deadbandType
	 * @return true if the changes in the values are such that they might pass
	 *         an active deadband filter.
	 * @see #checkDeadband(DeadbandType, Object, Object)
	 */
	protected boolean checkDeadband(DataValue lastValue, DataValue value,
			DeadbandType deadbandType) {
		final Variant lastVariantValue = lastValue.getValue();
		final Variant variantValue = value.getValue();

		logger.debug("checkDeadband: lastVariantValue={}", lastVariantValue);
		logger.debug("checkDeadband: variantValue={}", variantValue);

		// Arrays of different shape always count as changed; equal shapes are compared element by
		// element with the same deadband type.
		if (variantValue.isArray() || lastVariantValue.isArray()) {
			/*
			 * Arrays are compared element by element. Return true if array
			 * lengths do not match.
			 */
			int[] newDimLengths = MultiDimensionArrayUtils
					.getArrayLengths(variantValue.getValue());
			int[] oldDimLengths = MultiDimensionArrayUtils
					.getArrayLengths(lastVariantValue.getValue());
			// check dimension lengths are equivalent
			if (!Arrays.equals(newDimLengths, oldDimLengths)) {
				logger.debug(
						"checkDeadband: array lengths are not equal {}",
						Arrays.toString(newDimLengths));
				return true;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("checkDeadband: arrayLengths={}",
						Arrays.toString(newDimLengths));
			}
			MultiDimensionArrayUtils.ArrayIterator it = MultiDimensionArrayUtils
					.arrayIterator(variantValue.getValue(), newDimLengths);
			MultiDimensionArrayUtils.ArrayIterator it2 = MultiDimensionArrayUtils
					.arrayIterator(lastVariantValue.getValue(), newDimLengths);
			while (it.hasNext()) {
				if (checkDeadband(deadbandType, it.next(), it2.next())) {
					logger.debug("checkDeadband: elements differ");
					return true;
				}
			}
			return false;
		} else if (variantValue.getCompositeClass().equals(byte[].class)
				&& lastVariantValue.getCompositeClass().equals(byte[].class)) {
			return checkArrayDeadband(variantValue.getValue(),
					lastVariantValue.getValue());
		} else if (variantValue.getCompositeClass().equals(String.class)
				&& lastVariantValue.getCompositeClass().equals(String.class)) {
			Object newObject = variantValue.getValue();
			Object lastObject = lastVariantValue.getValue();
			// Two null strings count as unchanged. A single string is compared by equality; string
			// arrays go element by element.
			if ((newObject == null) && (lastObject == null)) {
				return false;
			}
			int[] dims2 = MultiDimensionArrayUtils.getArrayLengths(newObject);
			int[] dims1 = MultiDimensionArrayUtils.getArrayLengths(lastObject);
			if (!Arrays.equals(dims2, dims1)) {
				logger.debug(
						"checkDeadband: array lengths are not equal. Left={}, Right={}.",
						dims2 == null ? "null" : Arrays.toString(dims2),
						dims1 == null ? "null" : Arrays.toString(dims1));
				return true;
			} else {
				if (newObject instanceof String) {
					if (!newObject.equals(lastObject)) {
						return true;
					} else {
						return false;
					}
				}
				if (lastObject instanceof String) {
					if (!lastObject.equals(newObject)) {
						return true;
					} else {
						return false;
					}
				}

				for (int i = 0; i < dims2.length; i++) {
					if (checkArrayDeadband(Array.get(newObject, i),
							Array.get(lastObject, i))) {
						return true;
					}
				}
				return false;
			}
		} else {
			return checkDeadband(deadbandType, lastVariantValue.getValue(),
					variantValue.getValue());
		}
	}

	/**
	 * Checks whether the value changes based on a deadband filter. Value is
	 * changed if: deadbandType == DeadbandType.None && lastValue != value ||
	 * deadbandType == DeadbandType.Absolute && |lastValue-value| >
	 * filter.deadbandValue || deadbandType == DeadbandType.Percent &&
	 * |lastValue-value| > filter.deadbandValue/100*valueRange, where
	 * filter.deadbandValue is a percentage of value range (deadbandValue=5 is
	 * 5%), and valueRange is the EU range for the value, defined by
	 * lowValue/highValue from euRange.
	 *
	 * @param deadbandType
	 * @param lastValue
	 *            value before the change (previous value)
	 * @param value
	 *            value after the change
	 * @return true if the changes in the values are such that they might pass
	 *         an active deadband filter.
	 */
	protected boolean checkDeadband(DeadbandType deadbandType, Object lastValue,
			Object value) {
		logger.debug(
				"checkDeadband: deadbandType={} lastValue={} value={}",
				deadbandType, lastValue, value);

		// Null against null is unchanged; null against a value counts as a change in either
		// direction.
		if (lastValue == null) {
			return value != null;
		}
		if (value == null) {
			return true;
		}

		double diff = 0;
		// The difference is computed only for Absolute or Percent; a non-numeric value then always
		// counts as changed.
		if (deadbandType != DeadbandType.None) {
			try {
				diff = Math.abs((((Number) lastValue).doubleValue())
						- (((Number) value).doubleValue()));
			} catch (final ClassCastException ce) {
				// the object in value is not a number
				logger.warn(
						"checkDeadband: value "
								+ value
								+ " of class "
								+ (value == null ? "null" : value.getClass())
								+ " is not a Number, even though deadband is "
								+ deadbandType, ce);
				return true;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("checkDeadband: deadbandValue=" + getDeadbandValue()
					+ " diff=" + diff
					+ ((deadbandType == DeadbandType.Percent) ? " valueRange="
							+ getValueRange() : ""));
		}
		switch (deadbandType) {
		case None:
			// Passes only when the difference exceeds the deadband. Example: deadband 5 with EU
			// range 0 to 200 gives a 10.0 limit, so a change of 10.0 is filtered and 10.1 passes.
			// With no EU range the limit is 0, so any change passes.
			return (!lastValue.equals(value));
		case Absolute:
			return (diff > getDeadbandValue());
		case Percent:
			return diff > ((getDeadbandValue() / 100) * getValueRange());
		default:
			break;
		}

		// Unknown deadband types never report a change.
		return false;
	}

	/**
	 * Clears the queue, if specified (i.e. > 1)
	 *
	 */
	protected synchronized void clearQueue() {
		logger.debug("clearQueue");
		if (queue != null) {
			queue.clear();
		}
	}

	/**
	 * The Server should always QueueSize = 1, if not requested otherwise.
	 *
	 * @see com.galbevo.ua.server.MonitoredItem#getDefaultQueueSize()
	 */
	@Override
	protected long getDefaultQueueSize() {
		return 1;
	}

	/**
	 * Returns the next sample from the queue. If no queue is available (size <=
	 * 1), returns the newest sample, but only if it has not yet been sent.
	 *
	 * @return value
	 */
	protected DataValue getNextSample(boolean forceSample) {
		DataValue newValue = null;
		logger.trace("getNextSample: queue={}", queue);
		// Outside Reporting mode a sample is returned only when forced, as when a triggering link
		// asks for it.
		if (getMonitoringMode().equals(MonitoringMode.Reporting)
				|| forceSample) {
			synchronized (this) {
				// If queuing is used, that has priority
				if (queue != null) {
					// With a queue, each sample is returned once by removing it. Without a queue
					// the last value is returned once until setLastValue marks a new one.
					newValue = queue.poll();
					logger.debug("getNextSample: sample from queue={}",
							newValue);
					return applyTimestampsToReturn(newValue);
				} else if (!lastValueSent) {
					newValue = getLastValue();
					lastValueSent = true;
				}
			}
			DataValue sample = applyTimestampsToReturn(newValue);
			logger.debug("getNextSample: sample={}", sample);
			return sample;
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(
						"getNextSample: Skipping MonitoredDataItem={} as it is in mode={}",
						this, getMonitoringMode());
			}
			return null;
		}
	}

	/**
	 * The range of the value, calculated from the high and low values in
	 * {@link #euRange}. Returns 0.0, if euRange=null, or if the calculated
	 * value range was zero.
	 *
	 * @return the value range.
	 */
	protected double getValueRange() {
		if (euRange == null) {
			return 0.0;
		}
		// A reversed range gives a negative width, so every Percent comparison passes.
		return (euRange.getHigh() - euRange.getLow());
	}

	/**
	 * Check whether the user has access to the monitored node
	 *
	 * @return true if User has right permission to access the node
	 */

	protected boolean isAccessible() {
		// The result is cached until updateAccessible resets it; an inactive session or any
		// StatusException caches false.
		if (accessible == null) {
			try {
				if (getServiceContext().getSession().isActive()) {

					IoManager ioManager;
					try {
						ioManager = getSubscription().getSubscriptionManager()
								.getNodeManagerTable().getIoManager(getNodeId());
						// With no IoManager for the node there is nothing to check, so access is
						// allowed.
						if (ioManager == null) {
							accessible = true;
							return accessible;
						}
					} catch (StatusException e) {
						/*
						 * If the IoManager cannot be resolved, access cannot
						 * be verified and is not allowed.
						 */
						accessible = false;
						return accessible;
					}
					UaNode target = ioManager.getNode(this.nodeId);
					ioManager.checkIsValueNode(target);
					UaVariable variable = (UaVariable) target;
					ioManager.checkAccessLevel(getServiceContext(), null,
							getNodeId(), variable, AccessLevel.CurrentRead);
					accessible = true;
				} else {
					accessible = false;
				}
			} catch (StatusException se) {
				accessible = false;
			}
		}
		return accessible;
	}

	@Override
	protected void plugNodeListener() {
		// Only the Value attribute is listened to; an EU range is looked up only for a percent
		// deadband.
		if (getAttributeId().equals(Attributes.Value)) {
			UaNode node = getNode();
			if (node instanceof UaVariable) {
				((UaVariable) node).addDataChangeListener(dataChangeListener);
			}
			if (((node instanceof UaVariable)) && (getDataChangeFilter() != null)
					&& DeadbandType.Percent == DeadbandType.valueOf(
					getDataChangeFilter().getDeadbandType())) {
				findEuRangeProperty((UaVariable) node);
			}
		}
	}

	/**
	 * Sets the DataChangeFilter for the item
	 *
	 * @param filter
	 *            the new filter
	 * @throws ServiceException
	 */
	protected void setDataChangeFilter(DataChangeFilter filter)
			throws ServiceException {
		setFilter(filter);
	}

	/**
	 * Assigns the IndexRange
	 *
	 * @param indexRange
	 */
	protected void setIndexRange(NumericRange indexRange) {
		this.indexRange = indexRange;
	}

	/**
	 * Sets the last value for this monitored data item
	 *
	 * @param value
	 * @param updatePrevValue
	 *            if true, the current last value becomes the previous value
	 * @see #getLastValue()
	 */
	protected void setLastValue(DataValue value, boolean updatePrevValue) {
		logger.trace("setLastValue: updatePrevValue={} lastValue={}",
				updatePrevValue, lastValue);
		// Change the statuscode so that all sub-statuses are cleared
		if ((value != null)
				&& ((value.getStatusCode().getValueAsIntBits() & 0xFFFF) != 0)) {
			// There is a sub-status, need to change the status
			final int statusAsBits = value.getStatusCode()
					.getValueAsIntBits();
			// Clear the sub-status and flags
			final int statusAsBits2 = statusAsBits & 0xFFFF0000;
			final DataValue clearedValue = new DataValue(value.getValue(),
					StatusCode.getFromBits(statusAsBits2),
					value.getSourceTimestamp(), value.getSourcePicoseconds(),
					value.getServerTimestamp(), value.getServerPicoseconds());
			value = clearedValue;
		}
		if (updatePrevValue) {
			prevValue = this.lastValue;
		}
		lastValue = value;
		// Any new last value is unsent, even when it equals the one before.
		lastValueSent = false;
	}

	/**
	 * Handles the special cases to be taken into account when starting creating
	 * a Monitored item for this monitored data item
	 */
	protected void startSampling() {
		// A Disabled item does not read an initial value; the initial value starts as
		// Bad_WaitingForInitialData unless the node managers fill it in.
		if (!getMonitoringMode().equals(MonitoringMode.Disabled)) {
			logger.debug("startSampling");
			DataValue initialValue = readInitialValue();
			addNewSample(initialValue, false);
		}
	}

	@Override
	protected void unPlugNodeListener() {
		logger.debug("unPlugNodeListener {} {}", subscription, this);
		UaNode n = getNode();
		if (n instanceof ServerNode) {
			((ServerNode) n).removeDataChangeListener(dataChangeListener);
		}
		assignEuRange(null);
	}

	/**
	 * update access rights
	 */
	protected void updateAccessible(Session session) {
		logger.debug("updateAccessible: session={}", session);
		if (session != null) {
			logger.debug("updateAccessible: session.userIdentity={}",
					session.getUserIdentity());
		}
		// Setting the field to null makes isAccessible re-check against the current session user
		// on its next call.
		accessible = null;
	}

	/**
	 * Updates the EU range used by a percentage deadband filter.
	 *
	 * @see com.galbevo.ua.nodes.DataChangeListener
	 */
	@Override
	protected void updateFilter() {
		logger.debug("updateFilter: {}", getFilter());
		// Without a percent deadband the EU range is cleared, so any stale range does not affect
		// later filters.
		if (getNode() instanceof UaVariable
				&& (getDataChangeFilter() != null)
				&& DeadbandType.Percent == DeadbandType.valueOf(
				getDataChangeFilter().getDeadbandType())) {
			findEuRangeProperty((UaVariable)getNode());
		} else {
			assignEuRange(null);
		}
	}

	@Override
	protected synchronized void updateQueue() {
		logger.debug("updateQueue");
		// Save oldQueue values
		final BlockingDeque<DataValue> oldQueue = queue;

		/**
		 * A queue is used only when the item is not disabled and the queue
		 * size is larger than 1.
		 */
		queue = (!getMonitoringMode().equals(MonitoringMode.Disabled)
				&& (queueSize > 1)) ? new LinkedBlockingDeque<DataValue>(
						(int) queueSize) : null;
		if (logger.isDebugEnabled()) {
			logger.debug("updateQueue: making queue of size: "
					+ (queue == null ? "null" : queueSize));
		}

		// Old samples are re-added in order so the new capacity's overflow rules apply to them.
		// The first queue build reads the initial value instead.
		if (oldQueue != null) {
			logger.debug("updateQueue: oldQueue={}", oldQueue);
			if (queue != null) {
				while (!oldQueue.isEmpty()) {
					final DataValue sample = oldQueue.poll();
					addNewSample(sample, false);
				}
			} else {
				oldQueue.clear();
			}
		} else {
			// No previous queue: start sampling with the initial value
			startSampling();
		}
		logger.debug("updateQueue done. Active size={}", queue == null ? 0
				: queue.size());
	}
}
