package com.galbevo.ua;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for subscriptions.
 */
public abstract class SubscriptionBase implements Comparable<SubscriptionBase> {

	private static final Logger logger = LoggerFactory.getLogger(SubscriptionBase.class);
	/**
	 * Holds the id in an AtomicReference so that setSubscriptionId() from one thread is seen by
	 * getSubscriptionId() on another. The id may be null until it is assigned.
	 */
	private final AtomicReference<UnsignedInteger> subscriptionIdRef = new AtomicReference<UnsignedInteger>(null);

	/**
	 * Each subscription has 0-n items. Each item is identified by ItemId. The
	 * container is accessed by multiple threads - i.e. concurrency-safe
	 * operations are needed for it.
	 */
	protected final Map<UnsignedInteger, MonitoredItemBase> items = new ConcurrentSkipListMap<UnsignedInteger, MonitoredItemBase>();

	/**
	 * Number of publishing cycles after which the Subscription is terminated,
	 * if the lifetime is not renewed.
	 */
	protected long lifetimeCount;

	/**
	 * Maximum number of publishing cycles before KeepAlive
	 */
	protected long maxKeepAliveCount;

	/**
	 * Maximum number of notifications per publish
	 */
	protected int maxNotificationsPerPublish;

	/**
	 * Higher priority will cause the Server to send the related notifications
	 * before the lower priority ones.
	 */
	protected int priority;

	/**
	 * Set to false to stop publishing.
	 */
	protected boolean publishingEnabled;

	/**
	 * Defines the interval used for publish requests, in milliseconds.
	 */
	protected double publishingInterval;

	/**
	 * Nesting count of beginUpdate/endUpdate calls; the updates are applied
	 * when it returns to 0.
	 */
	protected int updateCount = 0;

	/**
	 * Converts an unsigned 32-bit value to a Java int. Values above Integer.MAX_VALUE come back
	 * from intValue() as negative numbers, so they are clamped instead; for example 4294967295
	 * would read as -1 and is stored as 2147483647.
	 */
	private static int unsignedToInt(UnsignedInteger i) {
		int value = i.intValue();
		if (value < 0) {
			// The maximum signed value if overflow
			value = Integer.MAX_VALUE;
		}
		return value;
	}

	/**
	 * Creates a new Subscription
	 *
	 * @param subscriptionId
	 * @param publishingEnabled
	 * @param publishingInterval
	 * @param lifetimeCount
	 * @param maxKeepAliveCount
	 * @param maxNotificationsPerPublish
	 * @param priority
	 */
	public SubscriptionBase(final UnsignedInteger subscriptionId, final boolean publishingEnabled,
			final double publishingInterval, final long lifetimeCount, final long maxKeepAliveCount,
			final int maxNotificationsPerPublish, final int priority) {
		super();
		this.subscriptionIdRef.set(subscriptionId);
		this.publishingEnabled = publishingEnabled;
		this.publishingInterval = publishingInterval;
		this.lifetimeCount = lifetimeCount;
		this.maxKeepAliveCount = maxKeepAliveCount;
		this.maxNotificationsPerPublish = maxNotificationsPerPublish;
		this.priority = priority;
	}

	/**
	 * Creates a new Subscription with the given parameter values
	 *
	 * @param subscriptionId
	 * @param publishingEnabled
	 * @param publishingInterval
	 * @param lifetimeCount
	 * @param maxKeepAliveCount
	 * @param maxNotificationsPerPublish
	 * @param priority
	 */
	public SubscriptionBase(final UnsignedInteger subscriptionId, final Boolean publishingEnabled,
			final Double publishingInterval, final UnsignedInteger lifetimeCount, final UnsignedInteger maxKeepAliveCount,
			final UnsignedInteger maxNotificationsPerPublish, final UnsignedByte priority) {
		// The unsigned arguments must not be null, because each one is dereferenced here.
		// maxNotificationsPerPublish is clamped to Integer.MAX_VALUE, while the counts are kept as
		// long and so keep their full unsigned range.
		this(subscriptionId, publishingEnabled, publishingInterval, lifetimeCount.getValue(), maxKeepAliveCount.getValue(),
				unsignedToInt(maxNotificationsPerPublish), priority.getValue());
	}

	/**
	 * Called internally when an item has been added or an existing item has
	 * been restored
	 *
	 * @param item
	 * @param itemId
	 */
	public void addItem(final MonitoredItemBase item, final UnsignedInteger itemId) {
		logger.debug("addItem: {}", item);
		// ConcurrentSkipListMap rejects null keys anyway; this check makes the failure name
		// itemId. An item already stored under the same id is silently replaced.
		if (itemId == null) {
			throw new NullPointerException("itemId");
		}
		items.put(itemId, item);
	}

	/**
	 * Starts a batch update. The updates are applied when the matching
	 * endUpdate() is called.
	 */
	public void beginUpdate() {
		updateCount++;
	}

	/**
	 * Sorts in descending priority. The subtraction cannot overflow, because priority is normally
	 * set from an UnsignedByte and so lies between 0 and 255.
	 */
	@Override
	public int compareTo(final SubscriptionBase o) {
		// Descending order of priority
		return o.priority - this.priority;
	}

	/**
	 * @throws ServiceException
	 *
	 */
	public final void endUpdate() throws ServiceException {
		// Guards against an endUpdate() that has no matching beginUpdate(), which would otherwise
		// drive the count negative and stop applyUpdates() from ever running.
		if (updateCount <= 0) {
			throw new RuntimeException("UpdateCount already 0. Unmatched beginUpdate/endUpdate.");
		}
		updateCount--;
		// Only the outermost endUpdate() applies the changes, so nested batches are applied once.
		// The counter is not synchronized, so begin and end calls are expected to come from a
		// single thread.
		if (updateCount == 0) {
			// Delayed changes now applied
			applyUpdates();
		}
	}

	/**
	 * Gets a monitored item based on nodeId and attributeId
	 *
	 * @param nodeId
	 * @param attributeId
	 * @return null if not found or the found MonitoredItemBase
	 */
	public MonitoredItemBase getItem(final NodeId nodeId, final UnsignedInteger attributeId) {
		// This is a linear scan over all items, and it returns the first match in ascending itemId
		// order. item.getNodeId() must not return null, or equals() would throw.
		for (final MonitoredItemBase item : items.values()) {
			if (item.getNodeId().equals(nodeId) && item.getAttributeId().equals(attributeId)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Item by Id
	 *
	 * @param itemId
	 * @return the MonitoredItem
	 * @throws StatusException
	 */
	public MonitoredItemBase getItem(final UnsignedInteger itemId) throws StatusException {
		logger.debug("getItem: itemCount={}; itemId={}", getItemCount(), itemId);
		// A missing id is reported as Bad_MonitoredItemIdInvalid rather than as null. A null
		// itemId would be rejected by ConcurrentSkipListMap.
		final MonitoredItemBase i = items.get(itemId);
		if (i == null) {
			throw new StatusException(StatusCodes.Bad_MonitoredItemIdInvalid);
		}
		return i;
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * Enumeration of all items of the Subscription
	 *
	 * @return all items
	 */
	public MonitoredItemBase[] getItems() {
		// Takes a snapshot of the items. Because the map is concurrent, the size used for the
		// array may differ from the final count, and toArray() adjusts the array to fit.
		return items.values().toArray(new MonitoredItemBase[items.size()]);
	}

	public long getLifetimeCount() {
		return lifetimeCount;
	}

	public long getMaxKeepAliveCount() {
		return maxKeepAliveCount;
	}

	public int getMaxNotificationsPerPublish() {
		return maxNotificationsPerPublish;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Returns the publishing interval of the Subscription.
	 *
	 * @return the publishing interval, defining the interval with which the
	 *         Subscription sends new notifications based on data changes or
	 *         events.
	 */
	public double getPublishingInterval() {
		return publishingInterval;
	}

	public UnsignedInteger getSubscriptionId() {
		return subscriptionIdRef.get();
	}

	/**
	 * Does the items contain a monitored item based on nodeId and attributeId
	 *
	 * @param nodeId
	 * @param attributeId
	 * @return true if found
	 */
	public boolean hasItem(final NodeId nodeId, final UnsignedInteger attributeId) {

		if (getItem(nodeId, attributeId) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Does the items contain a monitored item based on itemId (local Id)
	 *
	 * @param itemId
	 * @return true if found
	 */
	public boolean hasItem(final UnsignedInteger itemId) {
		try {
			if (getItem(itemId) != null) {
				return true;
			}
		} catch (final StatusException e) {
			// return false
		}
		return false;
	}

	/**
	 * Is publishing enabled for this Subscription.
	 *
	 * @return true if publishing is enabled
	 */
	public boolean isPublishingEnabled() {
		return publishingEnabled;
	}

	/**
	 * Called when the outermost batch update ends.
	 *
	 * @throws ServiceException
	 */
	protected void applyUpdates() throws ServiceException {
	}

	protected void enabledChanged() throws ServiceException, StatusException {
	}

	/**
	 * Called when a subscription parameter has changed.
	 *
	 * @throws ServiceException
	 */
	protected void paramChanged() throws ServiceException {
	}

	/**
	 *
	 * @param item
	 * @return the removed item
	 * @throws ServiceException
	 * @throws StatusException
	 */
	public abstract MonitoredItemBase removeItem(MonitoredItemBase item) throws ServiceException, StatusException;

	/**
	 *
	 * @param itemId
	 * @return the removed item
	 * @throws ServiceException
	 * @throws StatusException
	 */
	public MonitoredItemBase removeItem(final UnsignedInteger itemId) throws ServiceException, StatusException {
		logger.debug("removeItem: {}", itemId);
		// This returns null when the id is unknown, unlike getItem(UnsignedInteger), which throws
		// in that case.
		return items.remove(itemId);
	}

	/**
	 * @param lifetimeCount
	 *            the lifetimeCount to set
	 * @throws ServiceException
	 */
	public final void setLifetimeCount(final long lifetimeCount) throws ServiceException {
		setLifetimeCount(UnsignedInteger.valueOf(lifetimeCount));
	}

	/**
	 * @param value
	 * @throws ServiceException
	 */
	public void setLifetimeCount(final UnsignedInteger value) throws ServiceException {
		// paramChanged() is called only when the value actually changes, so setting the same value
		// again causes no update.
		if (this.lifetimeCount != value.getValue()) {
			this.lifetimeCount = value.getValue();
			paramChanged();
		}
	}

	/**
	 * @param maxKeepAliveCount
	 *            the maxKeepAliveCount to set
	 * @throws ServiceException
	 */
	public final void setMaxKeepAliveCount(final long maxKeepAliveCount) throws ServiceException {
		setMaxKeepAliveCount(UnsignedInteger.valueOf(maxKeepAliveCount));
	}

	/**
	 * @param value
	 * @throws ServiceException
	 */
	public void setMaxKeepAliveCount(final UnsignedInteger value) throws ServiceException {
		if (this.maxKeepAliveCount != value.getValue()) {
			this.maxKeepAliveCount = value.getValue();
			paramChanged();
		}
	}

	/**
	 * @param maxNotificationsPerPublish
	 *            the maxNotificationsPerPublish to set
	 * @throws ServiceException
	 */
	public final void setMaxNotificationsPerPublish(final long maxNotificationsPerPublish) throws ServiceException {
		setMaxNotificationsPerPublish(UnsignedInteger.valueOf(maxNotificationsPerPublish));
	}

	/**
	 * @param value
	 * @throws ServiceException
	 */
	public void setMaxNotificationsPerPublish(final UnsignedInteger value) throws ServiceException {
		// The value is clamped like the constructor does, so a value above Integer.MAX_VALUE is
		// compared and stored as 2147483647.
		final int intValue = unsignedToInt(value);
		if (this.maxNotificationsPerPublish != intValue) {
			this.maxNotificationsPerPublish = intValue;
			paramChanged();
		}
	}

	/**
	 * Changing the priority.
	 *
	 * @param newPriority
	 *            the priority to set
	 * @throws ServiceException
	 */
	public final void setPriority(final int newPriority) throws ServiceException {
		// The int is converted to an UnsignedByte, which limits priority to 0-255. That range
		// keeps the subtraction in compareTo() safe.
		setPriority(UnsignedByte.valueOf(newPriority));
	}

	/**
	 * @param value
	 * @throws ServiceException
	 */
	public void setPriority(final UnsignedByte value) throws ServiceException {
		final int newPriority = value.getValue();
		if (priority != newPriority) {
			logger.debug("setPriority: priority={} oldPriority={}", value, priority);
			priority = newPriority;
			paramChanged();
		}
	}

	/**
	 * Enable or disable publishing
	 *
	 * @param value
	 * @throws ServiceException
	 * @throws StatusException
	 */
	public void setPublishingEnabled(final boolean value) throws ServiceException, StatusException {
		// Toggling publishing calls enabledChanged() instead of paramChanged(), and only when the
		// state actually flips.
		if (this.publishingEnabled != value) {
			this.publishingEnabled = value;
			enabledChanged();
		}
	}

	/**
	 * Sets the Subscription publishing interval.
	 *
	 * @param interval
	 *            the publishingInterval to set
	 * @throws ServiceException
	 */
	public void setPublishingInterval(final double interval) throws ServiceException {

		if (this.publishingInterval != interval) {
			this.publishingInterval = interval;
			paramChanged();
		}
	}

	/**
	 * Sets the Subscription publishing interval.
	 *
	 * @param time
	 * @param unit
	 * @throws ServiceException
	 */
	public void setPublishingInterval(final long time, final TimeUnit unit) throws ServiceException {
		double ms;
		switch (unit) {
		// toMillis() would truncate sub-millisecond units to whole milliseconds, so they are
		// divided as doubles instead; for example 500 microseconds gives 0.5 ms rather than 0.
		case MICROSECONDS:
			ms = time / 1000.;
			break;
		case NANOSECONDS:
			ms = time / 1000000.;
			break;
		default:
			// For coarser units toMillis() saturates at Long.MAX_VALUE if the value overflows.
			ms = unit.toMillis(time);
		}
		setPublishingInterval(ms);
	}

	/**
	 * Give a string representation of the Subscription
	 */
	@Override
	public String toString() {
		// Only the id is passed through %s; all the other fields are concatenated onto it.
		return String.format("Subscription id=%s", getSubscriptionId() + " PublishingInterval="
				+ getPublishingInterval() + " isPublishingEnabled=" + isPublishingEnabled() + " priority="
				+ getPriority() + " lifetimeCount=" + getLifetimeCount() + " maxKeepAliveCount=" + getMaxKeepAliveCount()
				+ " maxNotificationsPerPublish=" + getMaxNotificationsPerPublish());
	}

	protected void setSubscriptionId(UnsignedInteger subscriptionId) {
		this.subscriptionIdRef.set(subscriptionId);
	}

}
