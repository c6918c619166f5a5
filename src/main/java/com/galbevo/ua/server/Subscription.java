package com.galbevo.ua.server;

import com.galbevo.ua.MonitoredItemBase;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.SubscriptionBase;
import com.galbevo.ua.nodes.UaNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.DataChangeNotification;
import org.opcfoundation.ua.core.EventFieldList;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.EventFilterResult;
import org.opcfoundation.ua.core.EventNotificationList;
import org.opcfoundation.ua.core.MonitoredItemNotification;
import org.opcfoundation.ua.core.MonitoringMode;
import org.opcfoundation.ua.core.NotificationData;
import org.opcfoundation.ua.core.NotificationMessage;
import org.opcfoundation.ua.core.StatusChangeNotification;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.utils.NumericRange;
import org.opcfoundation.ua.utils.StackUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a subscription in the server.
 * <p>
 * For more details on the subscription service, see OPC UA Part 4:
 * Subscription Service Set
 */
public class Subscription extends SubscriptionBase {

  /** Periodic task that checks whether the subscription should publish or send a keep-alive. */
  public class PublishTask implements Runnable {

    /**
     * Always the enclosing Subscription; the task reads and updates the outer subscription's
     * timers and counters through it.
     */
    private Subscription subscription = null;

    public PublishTask() {
      this.subscription = Subscription.this;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
      if (this.subscription.logger.isDebugEnabled()) {
        this.subscription.logger.debug("publishCheck: SubscriptionID=" + this.subscription.getSubscriptionId());
      }
      // Wall-clock milliseconds, passed on as the new lastPublishCheckTime whenever the
      // subscription is queued from this tick.
      final long now = getCurrentMillis();
      if (this.subscription.logger.isDebugEnabled()) {
        this.subscription.logger.debug("now=" + now);
      }
      // lastPublishCheckTime moves only when the subscription is queued, so once a check is due,
      // every later tick is also due until something is queued, and each such tick either queues
      // or advances the keep-alive count. While lastPublishCheckTime is still 0, the first tick is
      // always due.
      if (this.subscription.isTimeToPublish(now)) {
        if (this.subscription.logger.isDebugEnabled()) {
          this.subscription.logger.debug("lastPublishCheckTime(was)=" + this.subscription.lastPublishCheckTime);
        }
        final boolean hasMoreNotifications = this.subscription.hasMoreNotifications();
        if (hasMoreNotifications) {
          // If there are notifications to be sent, send them immediately
          this.subscription.addToPublishQueue(now, false);
        } else {
          // Nothing is pending, so one empty interval is counted; a keep-alive entry is queued
          // only after getMaxKeepAliveCount() such ticks in a row.
          this.incKeepAliveCounter(now);
        }
        // Checked after the normal publish step, so the keep-alive offer below replaces any entry
        // that was just queued with one that carries the timeout.
        if (this.subscription.hasExpired()) {
          try {
            // Add a publish event, so that the client gets the
            // TimeOutNotification before the subscription is deleted
            this.subscription.logger
                .info("Subscription timeout: SubscriptionId=" + this.subscription.getSubscriptionId() + " Session=" + this.subscription.getSession());
            this.subscription.addToPublishQueue(now, true);
            this.subscription.close();
          } catch (final ServiceException e) {
            Subscription.this.logger.warn("While removing expired subscription " + this.subscription.getSubscriptionId() + " of session "
                + this.subscription.getSession(), e);
          }
        }
      }
    }

    /**
     * @param now
     */
    protected void incKeepAliveCounter(final long now) {
      if (this.subscription.logger.isDebugEnabled()) {
        this.subscription.logger.debug(
            "incKeepAliveCounter: SubscriptionId=" + this.subscription.getSubscriptionId() + " Count=" + this.subscription.keepAliveCount.get() + " Max="
                + this.subscription.getMaxKeepAliveCount());
      }
      // Example: with a maximum of 3, the count goes 1, 2, 3, and on the third empty tick it is
      // reset to 0 and a keep-alive entry is queued. With a maximum of 0, every empty tick queues
      // a keep-alive.
      if (this.subscription.keepAliveCount.incrementAndGet() >= this.subscription.getMaxKeepAliveCount()) {
        this.subscription.keepAliveCount.set(0);
        this.subscription.addToPublishQueue(now, true);
      }
    }

  }
  /**
   * Empty publish ticks since the last queueing; reset by addToPublishQueue and when it reaches
   * the maximum.
   */
  private final AtomicInteger keepAliveCount = new AtomicInteger(0);

  /**
   * Set only at the end of internalClose; once it is true, storeMessage keeps nothing.
   */
  private volatile boolean closed;

  // Indicates that the Subscription should be added to the publish queue.
  // Actual publish will be done only when a publish request arrives and
  // this is the highest priority subscription.
  private final AtomicBoolean moreDataChanges = new AtomicBoolean(true);

  /**
   * Raised by newEventAvailable and needTrigger, cleared whenever the subscription is queued; it
   * starts true like moreDataChanges, so the first due check queues the subscription.
   */
  private final AtomicBoolean moreEvents = new AtomicBoolean(true);

  /**
   * Time of the last notification message or of resetLastAliveTime; hasExpired measures the
   * lifetime from here.
   */
  private final AtomicReference<DateTime> lastAliveTime = new AtomicReference<DateTime>(DateTime.currentTime());
  /**
   * Last monitored item id handed out; ids start at 1 and are not reused within this subscription.
   */
  private final AtomicLong lastItemId = new AtomicLong(0);
  /**
   * Time of the last notification message built; used by isKeepAliveDue and as the final
   * tie-breaker in compareTo.
   */
  private final AtomicReference<DateTime> lastPublishTime = new AtomicReference<DateTime>(DateTime.currentTime());
  /**
   * Wall-clock milliseconds of the last queueing that carried a time; 0 means nothing has been
   * queued that way yet, and publishIfDue does nothing until something has.
   */
  private final AtomicLong lastPublishCheckTime = new AtomicLong(0);

  /**
   * The item that filled the last data change response while a later item still had samples; the
   * next response resumes right after it. A non-null value also counts as pending in
   * hasMoreNotifications.
   */
  private volatile MonitoredItemBase lastSentItem;

  private final Logger logger = LoggerFactory.getLogger(Subscription.class);

  /**
   * Sequence number for the next data-bearing message; keep-alive messages reuse it without
   * consuming it.
   */
  private final AtomicLong nextSequenceNumber = new AtomicLong(1);

  /**
   * Single-thread scheduler created lazily in startPublishing and shut down and cleared in
   * stopPublishing; both methods are synchronized on this.
   */
  private ScheduledExecutorService publishExecutor;

  /**
   * Queue, shared with other subscriptions, in which this one waits for a publish request; read
   * through getPublishQueue, which hides it while the session is not active.
   */
  private final AtomicReference<BlockingQueue<SubscriptionBase>> publishQueueRef = new AtomicReference<BlockingQueue<SubscriptionBase>>();

  /**
   * The current periodic PublishTask; cancelled and replaced on each startPublishing call.
   */
  private ScheduledFuture<?> publishFuture;
  /**
   * Sent data-bearing messages keyed by sequence number, kept for republish until they are
   * acknowledged or trimmed by storeMessage.
   */
  private final Map<UnsignedInteger, NotificationMessage> retransmissionQueue = new ConcurrentHashMap<UnsignedInteger, NotificationMessage>();

  /**
   * Owning session; whether it is active decides whether the publish queue is visible at all.
   */
  private volatile Session session;

  /**
   * Registered with the session manager in the constructor and removed in close and internalClose;
   * after every session activation attempt, successful or not, it rechecks item access.
   */
  private final SessionManagerListener sessionManagerListener = new SessionManagerAdapter() {

    @Override
    public final void onActivateSessionError(final Session session, final UserIdentityToken token, final Exception e) {
      updateAccessibleItems();
    }

    @Override
    public final void onAfterActivateSession(final Session session) {
      updateAccessibleItems();
    }

    // Uses this subscription's own session rather than the session passed to the callback, so
    // every activation event rechecks all data items.
    private void updateAccessibleItems() {
      for (final MonitoredItemBase item : Subscription.this.getItems()) {
        if (item instanceof MonitoredDataItem) {
          ((MonitoredDataItem) item).updateAccessible(Subscription.this.session);
        }
      }
    }
  };

  /**
   * Cleared by internalClose; close, storeMessage and getMaxNotificationsPerPublish guard against
   * the null that this leaves.
   */
  private volatile SubscriptionManager subscriptionManager;

  /**
   * Items linked from a triggering item, keyed by id; getDataChangeNotification takes their next
   * sample with the triggered flag and drops them once their samples are used up.
   */
  private final Map<UnsignedInteger, MonitoredItem> triggeredItems = new ConcurrentHashMap<UnsignedInteger, MonitoredItem>();

  /**
   * @param subscriptionManager
   * @param subscriptionId
   * @param publishingEnabled
   * @param publishingInterval
   * @param lifetimeCount
   * @param maxKeepAliveCount
   * @param maxNotificationsPerPublish
   * @param priority
   */
  public Subscription(final SubscriptionManager subscriptionManager, final UnsignedInteger subscriptionId, final Boolean publishingEnabled,
      final Double publishingInterval, final UnsignedInteger lifetimeCount, final UnsignedInteger maxKeepAliveCount, final UnsignedInteger maxNotificationsPerPublish,
      final UnsignedByte priority) {
    super(subscriptionId, publishingEnabled, publishingInterval, lifetimeCount, maxKeepAliveCount, maxNotificationsPerPublish, priority);
    if (subscriptionManager == null) {
      throw new NullPointerException("subscriptionManager required");
    }
    this.subscriptionManager = subscriptionManager;
    // Keeps data item access current after session activations; close and internalClose remove the
    // listener again.
    subscriptionManager.getSessionManager().addListener(this.sessionManagerListener);
  }

  /**
   * @param context
   * @param nodeId
   * @param attributeId
   *          see {@link Attributes}
   * @param indexRange
   *          null for no range, or a range to define the range of elements
   *          returned or a range of characters returned.
   * @param prefferedDataEncoding
   * @param monitoringMode
   * @return the monitored data item created
   */
  public MonitoredDataItem addDataItem(final ServiceContext context, final NodeId nodeId, final UnsignedInteger attributeId, final NumericRange indexRange,
      final QualifiedName prefferedDataEncoding, final MonitoringMode monitoringMode) {
    this.logger.trace("addDataItem: SubscriptionID={}", getSubscriptionId());

    if (monitoringMode == null) {
      throw new NullPointerException("monitoringMode");
    }

    // Event notifier monitoring needs an event filter, so it goes through addEventItem instead.
    if (attributeId.equals(Attributes.EventNotifier)) {
      throw new IllegalArgumentException("addItem called with EventNotifier, use addEventItme instead");
    }

    // The id comes from nextMonitoredItemId, so ids start at 1 and are unique within this
    // subscription.
    final MonitoredDataItem item = new MonitoredDataItem(context, this, nextMonitoredItemId(), nodeId, attributeId, indexRange, monitoringMode);

    // Stored in the base class map keyed by id, which the notification collectors iterate.
    addItem(item, item.getMonitoredItemId());
    return item;
  }

  /**
   * Add a monitored data item for the given node and attach the node to the
   * created item.
   *
   * @param context
   * @param node
   * @param attributeId
   * @param indexRange
   *          null for no range, or a range to define the range of elements
   *          returned or a range of characters returned.
   * @param dataEncoding
   * @param monitoringMode
   * @return the monitored data item created
   */
  public MonitoredDataItem addDataItem(final ServiceContext context, final UaNode node, final UnsignedInteger attributeId, final NumericRange indexRange,
      final QualifiedName dataEncoding, final MonitoringMode monitoringMode) {
    // Creates the item by node id first and then links the node; node must not be null, since its
    // id is read first.
    final MonitoredDataItem item = addDataItem(context, node.getNodeId(), attributeId, indexRange, dataEncoding, monitoringMode);
    item.setNode(node);
    return item;
  }

  /**
   * @param context
   * @param nodeId
   * @param filter
   * @param result
   * @return the monitored event item created
   * @throws StatusException
   */
  public MonitoredEventItem addEventItem(final ServiceContext context, final NodeId nodeId, final EventFilter filter, final EventFilterResult result)
      throws StatusException {
    this.logger.debug("addEventItem: SubscriptionID={}", getSubscriptionId());

    // If the item constructor throws StatusException, the exception propagates and no item is
    // added.
    final MonitoredEventItem item = new MonitoredEventItem(context, this, nextMonitoredItemId(), nodeId, filter, result);
    addItem(item, item.getMonitoredItemId());
    return item;
  }

  /**
   * Unregisters the session listener and asks the manager to remove this subscription; once
   * internalClose has cleared the manager, only the log line remains.
   */
  public void close() throws ServiceException {
    this.logger.debug("close");
    if (this.subscriptionManager != null) {
      this.subscriptionManager.getSessionManager().removeListener(this.sessionManagerListener);
      this.subscriptionManager.removeSubscription(ServiceContext.INTERNAL_OPERATION_CONTEXT, this, false);
    }
  }

  /**
   * Orders subscriptions for the publish queue. One with a visible queue sorts before one without,
   * and one that is not keep-alive due sorts before one that is. After that the base class order
   * applies, and on a tie the subscription with the later last publish time sorts first.
   */
  @Override
  public int compareTo(final SubscriptionBase o) {
    final Subscription s = (Subscription) o;
    final BlockingQueue<SubscriptionBase> publishQueue = getPublishQueue();
    final BlockingQueue<SubscriptionBase> publishQueue2 = s.getPublishQueue();
    if (publishQueue == null && publishQueue2 != null) {
      return 1;
    }
    if (publishQueue != null && publishQueue2 == null) {
      return -1;
    }
    if (isKeepAliveDue() && !s.isKeepAliveDue()) {
      return 1;
    }
    if (!isKeepAliveDue() && s.isKeepAliveDue()) {
      return -1;
    }
    final int diff = super.compareTo(o);
    // just cast, since this method is not called if the classes differ.
    return diff == 0 && o instanceof Subscription ? s.getLastPublishTime().compareTo(getLastPublishTime()) : diff;
  }

  @Override
  public boolean equals(final Object obj) {
    // Identity is the subscription id alone, which the publish queue's contains and remove calls
    // depend on.
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final SubscriptionBase other = (SubscriptionBase) obj;
    final UnsignedInteger subscriptionId1 = getSubscriptionId();
    final UnsignedInteger subscriptionId2 = other.getSubscriptionId();
    if (subscriptionId1 == null) {
      if (subscriptionId2 != null) {
        return false;
      }
    } else if (!subscriptionId1.equals(subscriptionId2)) {
      return false;
    }
    return true;
  }

  /**
   * @return the retransmissionQueue.keySet()
   */
  public UnsignedInteger[] getAvailableSequenceNumbers() {
    // Snapshot of the retransmission keys in ascending order, since the map itself keeps no order.
    final UnsignedInteger[] result = this.retransmissionQueue.keySet().toArray(new UnsignedInteger[0]);
    Arrays.sort(result);
    return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public MonitoredItem getItem(final NodeId nodeId, final UnsignedInteger attributeId) {
    return (MonitoredItem) super.getItem(nodeId, attributeId);
  }

  @Override
  public int getMaxNotificationsPerPublish() {
    // The subscription's own limit from the base class; 0 means it has no limit of its own.
    final int secsMaxNotificationsPerPublish = super.getMaxNotificationsPerPublish();

    try {
      int maxNotificationsPerPublish;
      // Example: own limit 0 with server limit 100 gives 100, own 500 gives 100, own 50 gives 50.
      if (secsMaxNotificationsPerPublish == 0) {
        maxNotificationsPerPublish = this.subscriptionManager.getMaxNotificationsPerPublish();
      } else {
        maxNotificationsPerPublish = secsMaxNotificationsPerPublish;
      }

      // A server limit of 0 turns any own limit into 0, which getDataChangeNotification treats as
      // no limit.
      if (maxNotificationsPerPublish > this.subscriptionManager.getMaxNotificationsPerPublish()) {
        maxNotificationsPerPublish = this.subscriptionManager.getMaxNotificationsPerPublish();
      }
      return maxNotificationsPerPublish;

    } catch (final NullPointerException ex) {
      // At close the subscription manager is set to null. This does not
      // matter, since the subscription will terminate anyway.
      return secsMaxNotificationsPerPublish;
    }
  }

  /**
   * @return the session
   */
  public Session getSession() {
    return this.session;
  }

  /**
   * @return the subscriptionManager
   */
  public SubscriptionManager getSubscriptionManager() {
    return this.subscriptionManager;
  }

  /**
   * Tests whether the lifetime has expired since the last publish.
   *
   * @return true, if lifetime has expired
   */
  public boolean hasExpired() {
    final long nowMs = DateTime.currentTime().getTimeInMillis();
    final long elapsed = nowMs - this.lastAliveTime.get().getTimeInMillis();
    // Example: lifetimeCount 30 and publishingInterval 500 ms give 15000 ms, and the subscription
    // expires once more than that has passed since lastAliveTime.
    final boolean hasExpired = (elapsed > this.lifetimeCount * this.publishingInterval);
    this.logger.trace("hasExpired: result={} lifetimeCount={} publishingInterval={} elapsed={}", hasExpired, this.lifetimeCount, this.publishingInterval,
        elapsed);
    return hasExpired;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    final UnsignedInteger subscriptionId = getSubscriptionId();
    // Matches equals by hashing only the subscription id, using 0 for a null id.
    result = prime * result + (subscriptionId == null ? 0 : subscriptionId.hashCode());
    return result;
  }

  /**
   * Test whether there is more data to be sent in publish response.
   *
   * @return true, if more notifications are available for this session
   */
  public Boolean hasMoreNotifications() {
    final BlockingQueue<SubscriptionBase> q = getPublishQueue();
    final boolean isInQueue = q != null && q.contains(this);
    if (this.logger.isTraceEnabled()) {
      this.logger.trace("hasMoreNotifications: lastSentItem={}", this.lastSentItem);
      this.logger.trace("hasMoreNotifications: hasMoreDataChangeNotifications={}", this.moreDataChanges.get());
      this.logger.trace("hasMoreNotifications: hasMoreEventNotifications={}", this.moreEvents.get());
      this.logger.trace("hasMoreNotifications: isInQueue={}", isInQueue);
    }
    // Pending if a paged data response is unfinished, a flag is raised, or the subscription
    // already waits in the queue. The last case makes PublishTask re-queue and so keeps the
    // keep-alive counter at zero while it waits.
    return this.lastSentItem != null || this.moreDataChanges.get() || this.moreEvents.get() || isInQueue;
  }

  /**
   * @return the closed
   */
  public boolean isClosed() {
    return this.closed;
  }

  @Override
  public MonitoredItemBase removeItem(final MonitoredItemBase item) throws ServiceException, StatusException {
    return removeItem(item.getMonitoredItemId());
  }

  @Override
  public MonitoredItemBase removeItem(final UnsignedInteger monitoredItemId) throws ServiceException, StatusException {
    // Removal is delegated to the subscription manager rather than done on the base map here.
    return this.subscriptionManager.deleteMonitoredItem(ServiceContext.INTERNAL_OPERATION_CONTEXT, this, monitoredItemId);
  }

  public void start() {
    this.logger.debug("start");
    startPublishing();
  }

  /**
   * Appends one binary-encoded notification, creating the list on first use so that a message with
   * no notifications keeps a null array. An encoding failure, or a session without a reachable
   * server, is logged and that notification is left out, but the list is still returned.
   */
  private List<ExtensionObject> encodeNotification(List<ExtensionObject> notifications, final NotificationData data, final Session session) {
    if (notifications == null) {
      notifications = new ArrayList<ExtensionObject>();
    }
    try {
      final ExtensionObject eo = ExtensionObject.binaryEncode(data, session.getSessionManager().getServer().getEncoderContext());
      notifications.add(eo);
    } catch (final EncodingException e) {
      this.logger.error("EncodingException: ", e);
    } catch (final NullPointerException e) {
      this.logger.error("Invalid session: {}", session);
    }
    return notifications;
  }

  /**
   * Keeps the message for republish, then drops the lowest sequence numbers until the size fits
   * the manager's limit. Example: with limit 2, numbers 5 and 6 stored and 7 added, 5 is dropped.
   * Without a manager the limit is 0 and the queue is emptied at once.
   */
  private void storeMessage(final NotificationMessage notificationMessage) {
    if (!isClosed()) {
      this.retransmissionQueue.put(notificationMessage.getSequenceNumber(), notificationMessage);
      int maxRetransmissionQueueSize = 0;
      if (this.subscriptionManager != null) {
        maxRetransmissionQueueSize = this.subscriptionManager.getMaxRetransmissionQueueSize();
      }

      while (this.retransmissionQueue.size() > maxRetransmissionQueueSize) {
        this.retransmissionQueue.remove(Collections.min(this.retransmissionQueue.keySet()));
      }
    }
  }

  /**
   * Adds this Subscription to the publish queue, if a publish is due.
   */
  private void publishIfDue() {
    final long now = getCurrentMillis();
    // Event-driven queueing starts only after a queueing has set lastPublishCheckTime. From then
    // on, a new sample or event queues the subscription as soon as an interval has passed since
    // the last timed queueing, and the timer moves to now.
    if (this.lastPublishCheckTime.get() != 0) {
      if (isTimeToPublish(now)) {
        addToPublishQueue(now, false);
      }
    }
  }

  /**
   * Collects the pending data change notifications, up to the maximum number
   * of notifications per publish.
   */
  private DataChangeNotification getDataChangeNotification() {
    this.logger.trace("getDataChangeNotification");
    final DataChangeNotification dataChangeNotification = new DataChangeNotification();
    final List<MonitoredItemNotification> notifications = new ArrayList<MonitoredItemNotification>();
    boolean isFull = false;
    final int maxNotificationsPerPublish = getMaxNotificationsPerPublish();
    MonitoredItemBase item = null;
    // Round-robin paging: items up to and including lastSentItem are skipped, then samples are
    // taken until maxNotificationsPerPublish is reached. Past that point the scan only looks for a
    // later item that still has samples, and if one has, the filling item becomes lastSentItem.
    // Example with limit 2 and items A, B, C holding one sample each: A and B fill the response, C
    // has a sample, so the next call starts at C.
    while (this.items.isEmpty() == false) {
      // Cleared on each pass and raised again only by an item that still has samples after one was
      // taken, so the outer loop repeats only while some item has more to send.
      this.moreDataChanges.set(false);
      for (final MonitoredItemBase checkItem : this.items.values()) {
        // While a previous position is set, every item is skipped until it is reached; that item
        // is skipped too, and the next one starts the scan.
        if (this.lastSentItem != null) {
          // Skip items up to and including the one sent last
          if (checkItem == this.lastSentItem) {
            this.lastSentItem = null;
          }
          continue;
        } else {
          this.lastSentItem = null;
        }
        if (checkItem instanceof MonitoredDataItem) {
          final MonitoredDataItem dataItem = (MonitoredDataItem) checkItem;

          if (!isFull) {
            // An item linked from a triggering item takes its sample with the triggered flag set.
            final DataValue value = dataItem.getNextSample(this.triggeredItems.containsKey(dataItem.getMonitoredItemId()));
            if (this.logger.isDebugEnabled()) {
              this.logger.debug("getDataChangeNotification: dataItem.MonitoredItemId={} nodeId={} value={}", dataItem.getMonitoredItemId(), dataItem.getNodeId(),
                  value);
              this.logger.debug("getDataChangeNotification: hasMoreSamples={}", dataItem.hasMoreSamples());
            }
            // The trigger mark lasts until the item has no samples left.
            if (!dataItem.hasMoreSamples()) {
              this.triggeredItems.remove(dataItem.getMonitoredItemId());
            }
            if (value != null) {
              notifications.add(new MonitoredItemNotification(checkItem.getClientHandle(), value));
              if (dataItem.hasMoreSamples()) {
                this.moreDataChanges.set(true);
              }
              // A limit of 0 or less means no limit, so isFull is never set in that case.
              if (maxNotificationsPerPublish > 0 && notifications.size() >= maxNotificationsPerPublish) {
                isFull = true;
                item = checkItem;
                this.logger.debug("isFull");
              }
            }
          } else {
            // Check only if there are other MonitoredDataItems, which need to
            // be processed later for the next Publish Response
            if (this.logger.isDebugEnabled()) {
              this.logger.debug("getDataChangeNotification: monitoredItemId={} hasMoreSamples={}", checkItem.getMonitoredItemId(), dataItem.hasMoreSamples());
            }
            if (dataItem.hasMoreSamples()) {
              // Remember the item that filled this response, so that the next
              // publish response continues after it.
              this.lastSentItem = item;
              break;
            }
          }
        } else {
          // Other type of item - skip for now.
        }
      }
      // A pass that left no item with more samples ends the loop, and so does a full response;
      // otherwise the items are scanned again for their next samples.
      if (!this.moreDataChanges.get()) {
        break;
      }
      // Go again for more items if not full
      if (isFull) {
        break;
      }
    }

    if (this.logger.isDebugEnabled()) {
      this.logger.debug("getDataChangeNotification: notifications.size()={}", notifications.size());
    }
    dataChangeNotification.setMonitoredItems(notifications.toArray(new MonitoredItemNotification[notifications.size()]));
    return dataChangeNotification;
  }

  /**
   * Collects the pending events of all event items.
   */
  private EventNotificationList collectEventNotifications() {
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("getEventNotifications");
    }
    final List<EventFieldList> notifications = new ArrayList<EventFieldList>();

    // Every event item appends its pending events to the same list; this method applies no
    // per-publish limit to events.
    for (final MonitoredItemBase item : this.items.values()) {
      if (item instanceof MonitoredEventItem) {
        ((MonitoredEventItem) item).getEvents(notifications);
      }
    }
    return new EventNotificationList(notifications.toArray(new EventFieldList[0]));
  }

  private static long getCurrentMillis() {
    // Wall-clock milliseconds; all publish check timestamps use this clock.
    return new GregorianCalendar().getTimeInMillis();
  }

  /**
   * @return the lastPublishTime
   */
  private DateTime getLastPublishTime() {
    return this.lastPublishTime.get();
  }

  /**
   * @return true, if last publish time was maxNoOfKeepalive ago.
   */
  private boolean isKeepAliveDue() {
    final DateTime now = DateTime.currentTime();
    // maxNoOfKeepalive = MaxKeepAliveCount
    if (now.getTimeInMillis() > getLastPublishTime().getTimeInMillis() + getMaxKeepAliveCount() * this.publishingInterval) {
      return true;
    } else {
      return false;
    }
  }

  private UnsignedInteger nextMonitoredItemId() {
    // incrementAndGet runs before the value is used, so the first id is 1.
    return UnsignedInteger.valueOf(this.lastItemId.incrementAndGet());
  }

  private void removeAllItems() {
    // Each removal goes through removeItem and the manager; a failure is logged at debug level
    // only, and the remaining items are still tried.
    for (final Map.Entry<UnsignedInteger, MonitoredItemBase> e : this.items.entrySet()) {
      final MonitoredItemBase item = e.getValue();
      try {
        removeItem(item);
      } catch (final Exception ex) {
        if (this.logger.isDebugEnabled()) {
          this.logger
              .debug("Exception while removing all items: item=" + item.getMonitoredItemId() + " of subscription " + getSubscriptionId() + " of session "
                  + getSession() + ". Exception=" + ex.getMessage());
        }
      }
    }
  }

  /**
   * Items with no queued sample get their last value queued again, so the first response after
   * publishing is re-enabled reports current values.
   */
  private void sampleAllDataItems() {
    for (final MonitoredItemBase item : getItems()) {
      if (item instanceof MonitoredDataItem) {
        final MonitoredDataItem dataItem = (MonitoredDataItem) item;
        if (!dataItem.hasMoreSamples()) {
          final DataValue sample = dataItem.getLastValue();
          dataItem.addNewSample(sample, false);
        }
      }
    }
  }

  private void updateItemQueues() {
    // Handles data and event items; items of any other type are left alone.
    for (final MonitoredItemBase item : getItems()) {
      if (item instanceof MonitoredDataItem) {
        ((MonitoredDataItem) item).updateQueue();
      } else if (item instanceof MonitoredEventItem) {
        ((MonitoredEventItem) item).updateQueue();
      }
    }
  }

  /**
   * @param sequenceNumber
   * @throws ServiceException
   */
  protected void acknowledge(final UnsignedInteger sequenceNumber) throws ServiceException {
    // Removing the entry is the acknowledgement; an unknown or already acknowledged number fails
    // with Bad_SequenceNumberUnknown, with the number in the diagnostic info.
    if (this.retransmissionQueue.remove(sequenceNumber) == null) {
      this.logger.info("Acknowledge on Subscription " + getSubscriptionId().toString() + ": " + sequenceNumber + " - Bad_SequenceNumberUnknown");
      final DiagnosticInfo info = new DiagnosticInfo();
      info.setAdditionalInfo(sequenceNumber.toString());
      throw new ServiceException("Cannot acknowledge", StatusCodes.Bad_SequenceNumberUnknown, info, null);
    } else if (this.logger.isDebugEnabled()) {
      this.logger.debug("Acknowledged on Subscription " + getSubscriptionId().toString() + ": " + sequenceNumber);
      this.logger.debug("Available sequence numbers on Subscription " + getSubscriptionId().toString() + ": "
          + Arrays.toString(this.retransmissionQueue.keySet().toArray()));
    }
  }

  /**
   * Clearing the pending flags means only notifications that arrive after queueing raise them
   * again. A newLastPublishCheckTime of 0 re-queues without moving the publish timer, and
   * needsKeepAlive moves an existing entry by removing and re-offering it.
   */
  protected void addToPublishQueue(final long newLastPublishCheckTime, final boolean needsKeepAlive) {
    final BlockingQueue<SubscriptionBase> q = getPublishQueue();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("addToPublishQueue: subscriptionId=" + getSubscriptionId().getValue() + " queue=" + q);
    }

    // With no visible queue (no session, or an inactive one), nothing is queued and no flag, timer
    // or counter changes.
    if (q != null) {
      this.moreDataChanges.set(false);
      this.moreEvents.set(false);
      if (needsKeepAlive) {
        // Remove first to make sure there is only one alive message for
        // one subscription in the queue at any time.
        q.remove(this);
        if (this.logger.isDebugEnabled()) {
          this.logger.debug("Needs keepalive = true");
        }
      } else if (this.logger.isDebugEnabled()) {
        this.logger.debug("Needs keepalive = false");
      }
      // equals compares subscription ids, so at most one entry per subscription is offered.
      if (!q.contains(this)) {
        if (this.logger.isTraceEnabled()) {
          this.logger.trace("addToPublishQueue: q.offer()");
        }
        q.offer(this);
      }
      if (newLastPublishCheckTime > 0) {
        this.lastPublishCheckTime.set(newLastPublishCheckTime);
      }
      resetKeepAliveCounter();
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("addToPublishQueue done. queue=" + q);
      }
    } else if (this.logger.isDebugEnabled()) {
      this.logger.debug("addToPublishQueue: queue=null");
    }
  }

  @Override
  protected void enabledChanged() throws ServiceException {
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("enabledChanged:" + Boolean.toString(isPublishingEnabled()));
    }
    // Acts only when publishing became enabled with a session set. Disabling leaves the task
    // running, and getNextNotificationMessage then returns messages without notifications.
    if (isPublishingEnabled() && this.session != null) {
      // Make sure data queue is in a consistent state after disabling
      updateItemQueues();
      // Take samples
      sampleAllDataItems();
      // Check if publish is due
      publishIfDue();
      startPublishing();
    }
  }

  /**
   * Builds the response to one publish request: a transfer status for a foreign session, otherwise
   * an optional timeout status plus data changes and events. Messages without data or events are
   * keep-alives that reuse the sequence number and are not stored for republish.
   */
  protected NotificationMessage getNextNotificationMessage(final Session requestingSession) {
    final Session currentSession = getSession();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("getNextNotificationMessage: session=" + requestingSession);
      this.logger.debug("getNextNotificationMessage: getSession()=" + currentSession);
    }
    UnsignedInteger sequenceNumber;
    DataChangeNotification dataChangeNotification;
    EventNotificationList eventList;
    List<ExtensionObject> notifications = null;

    boolean isKeepaliveMessage = true;
    // A session other than the requesting one means the subscription was transferred; the message
    // carries only the transfer status, encoded with the current session, and no data.
    if (currentSession != null && !currentSession.equals(requestingSession)) {
      // Subscription transferred
      final StatusChangeNotification transferNotification = new StatusChangeNotification();
      transferNotification.setStatus(new StatusCode(StatusCodes.Good_SubscriptionTransferred));
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("getNextNotificationMessage: transferNotification=" + transferNotification);
      }
      notifications = encodeNotification(notifications, transferNotification, currentSession);
    } else {
      // Check if this subscription has timed out
      if (this.hasExpired()) {
        // This subscription has timed out. Need to send a timeout notification
        final StatusChangeNotification timeoutNotification = new StatusChangeNotification();
        timeoutNotification.setStatus(new StatusCode(StatusCodes.Bad_Timeout));
        if (this.logger.isDebugEnabled()) {
          this.logger.debug("getNextNotificationMessage: timeoutNotification=" + timeoutNotification);
        }
        notifications = encodeNotification(notifications, timeoutNotification, requestingSession);

        try {
          this.close();
        } catch (final ServiceException e) {
          this.logger.error("ServiceException: ", e);
        }
      }

      if (isPublishingEnabled()) {
        dataChangeNotification = getDataChangeNotification();
        if (this.logger.isDebugEnabled()) {
          this.logger.debug("DataChangeNotification: ", dataChangeNotification);
        }
        eventList = collectEventNotifications();
        if (this.logger.isDebugEnabled()) {
          this.logger.debug(
              "getNextNotificationMessage: dataChangeNotification.getMonitoredItems().length=" + dataChangeNotification.getMonitoredItems().length + " "
                  + (this.lastSentItem == null ? "null" : this.lastSentItem.getMonitoredItemId().toString()));
        }
        // Only data or events make a message non keep-alive; status-only messages such as transfer
        // or timeout keep isKeepaliveMessage true.
        if (dataChangeNotification.getMonitoredItems().length > 0) {
          notifications = encodeNotification(notifications, dataChangeNotification, requestingSession);
          // This notification message has at least some data included
          isKeepaliveMessage = false;
        }
        if (this.logger.isDebugEnabled()) {
          this.logger.debug("getNextNotificationMessage: eventNotification.getEvents().length=" + eventList.getEvents().length);
        }
        if (eventList.getEvents().length > 0) {
          notifications = encodeNotification(notifications, eventList, requestingSession);
          // This notification message has at least some data included
          isKeepaliveMessage = false;
        }
      } else {
        // Subscription is not enabled, don't return any notifications.
      }

    }

    final DateTime now = DateTime.currentTime();
    // Example: with the counter at 7, a keep-alive gets 7 and leaves 7, while a data message gets
    // 7 and moves the counter to 8.
    sequenceNumber = getNextSequenceNumber(isKeepaliveMessage);
    final NotificationMessage notificationMessage = new NotificationMessage(sequenceNumber, now,
        notifications == null ? null : notifications.toArray(new ExtensionObject[notifications.size()]));
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("getNextNotificationMessage: isKeepaliveMessage=" + isKeepaliveMessage);
    }
    if (!isKeepaliveMessage) {
      // only non-empty messages are to be retransmitted
      storeMessage(notificationMessage);
    }
    // Both times move on every response, keep-alives included, which postpones both expiry and the
    // keep-alive due check.
    this.lastPublishTime.set(now);
    this.lastAliveTime.set(now);

    if (hasMoreNotifications()) {
      // If there are more notifications to be sent, add this subscription to
      // the publish queue.
      addToPublishQueue(0, false);
    }

    if (this.logger.isDebugEnabled()) {
      this.logger.debug("getNextNotificationMessage: notificationMessage=" + notificationMessage);
    }
    return notificationMessage;
  }

  protected UnsignedInteger getNextSequenceNumber(final boolean isKeepaliveMessage) {
    // When the counter passes the range that UnsignedInteger accepts, valueOf throws and numbering
    // restarts at 1. A data message then takes 1 and leaves 2, while a keep-alive leaves 1 for the
    // next data message.
    final long seq = isKeepaliveMessage ? this.nextSequenceNumber.get() : this.nextSequenceNumber.getAndIncrement();
    try {
      return UnsignedInteger.valueOf(seq);
    } catch (final IllegalArgumentException e) {
      this.nextSequenceNumber.set(isKeepaliveMessage ? 1 : 2);
      return UnsignedInteger.valueOf(1);
    }
  }

  /**
   * @param sequenceNumber
   * @return the stored notification message
   * @throws ServiceException
   */
  protected NotificationMessage getNotificationMessage(final UnsignedInteger sequenceNumber) throws ServiceException {
    // Only data-bearing messages still in the retransmission queue can be resent; any other number
    // gives Bad_MessageNotAvailable.
    final NotificationMessage resend = this.retransmissionQueue.get(sequenceNumber);
    if (resend == null) {
      throw new ServiceException(StatusCodes.Bad_MessageNotAvailable);
    }
    return resend;
  }

  /**
   * @return the publishQueue
   */
  protected BlockingQueue<SubscriptionBase> getPublishQueue() {
    // Subscription is only in publish queues if its session is active
    if (this.session != null && this.session.isActive()) {
      return this.publishQueueRef.get();
    }
    // Callers treat null as not queueable, so an inactive session turns all queueing off without
    // an error.
    return null;
  }

  /**
   * Teardown order: disable publishing, leave the queue, stop the timer and remove all items
   * through the manager. Then detach from the session and the listener, and finally clear the
   * remaining state under the object lock. With removeFromQueue false, an existing queue entry
   * stays.
   */
  protected void internalClose(final boolean removeFromQueue) {
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("internalClose: SubscriptionId=" + this.getSubscriptionId() + " removeFromQueue=" + removeFromQueue);
    }
    this.publishingEnabled = false;
    final BlockingQueue<SubscriptionBase> q = this.publishQueueRef.get();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("internalClose: PublishQueue: " + q);
    }
    if (q != null) {
      if (removeFromQueue) {
        q.remove(this);
      }
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("PublishQueue after remove: " + q);
      }
      // setPublishQueue compares against getPublishQueue, so the reference is cleared here only
      // while the session is still active.
      setPublishQueue(null); // There are no more notifications
                             // available for this session
    }
    stopPublishing();

    removeAllItems();

    if (this.session != null) {
      this.session.removeSubscription(this);
    }

    if (this.subscriptionManager != null) {
      this.subscriptionManager.getSessionManager().removeListener(this.sessionManagerListener);
    }

    // thread safe clean of retransmission queue
    synchronized (this) {
      this.retransmissionQueue.clear();
      // From here on the manager and session are null, which the null handling in close,
      // storeMessage and getMaxNotificationsPerPublish covers.
      this.subscriptionManager = null;
      this.session = null;
      this.closed = true;
    }
  }

  /**
   * @param toBeDeleted
   * @throws StatusException
   */
  protected void internalRemoveItem(final MonitoredItem toBeDeleted) throws ServiceException, StatusException {
    // Drops the item from the base map first, then closes it.
    super.removeItem(toBeDeleted.getMonitoredItemId());
    toBeDeleted.close();
  }

  protected boolean isTimeToPublish(final long now) {
    final long elapsed = now - this.lastPublishCheckTime.get();
    if (this.logger.isTraceEnabled()) {
      this.logger.trace("isTimeToPublish: now-lastPublishCheckTime=" + elapsed + " publishingInterval=" + this.publishingInterval);
    }

    // round the time
    if (elapsed >= this.publishingInterval - 10) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * @param triggerItem
   */
  protected void needTrigger(final MonitoredItem triggerItem, final boolean needDataChange, final boolean needEvent) {
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("needTrigger: triggering item monitoredItemId=" + triggerItem.getMonitoredItemId() + " needDataChange=" + needDataChange + " needEventChange="
          + needEvent);
    }
    // Each linked item is marked triggered, so getDataChangeNotification takes its next sample
    // with the triggered flag.
    for (final MonitoredItem link : triggerItem.links) {
      this.triggeredItems.put(link.getMonitoredItemId(), link);
    }
    if (needDataChange) {
      this.moreDataChanges.set(true);
    }
    if (needEvent) {
      this.moreEvents.set(true);
    }
    // Queues at once if an interval has passed since the last timed queueing; otherwise the next
    // PublishTask tick picks up the raised flags.
    publishIfDue();
  }

  protected void newEventAvailable(final MonitoredEventItem item) {
    this.logger.debug("newEventAvailable");
    this.moreEvents.set(true);
    publishIfDue();
  }

  /**
   * @param monitoredItem
   * @param sample
   */
  protected void newSampleAvailable(final MonitoredItem monitoredItem, final DataValue sample) {
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("newSampleAvailable: monitoredItemId=" + monitoredItem.getMonitoredItemId());
    }
    // The sample argument is not read; only the flag is raised and an early publish is tried.
    this.moreDataChanges.set(true);
    publishIfDue();
  }

  /*
   * (non-Javadoc)
   * @see com.galbevo.ua.SubscriptionBase#paramChanged()
   */
  @Override
  protected void paramChanged() throws ServiceException {
    this.logger.debug("paramChanged");
    if (isPublishingEnabled() && this.session != null) {
      publishIfDue();
      // Reschedules the task so a changed publishing interval takes effect.
      startPublishing();
      final BlockingQueue<SubscriptionBase> q = getPublishQueue();
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("paramChanged: queue before=" + q);
      }
      // If the subscription is already in the (priority) queue, remove and
      // re-add it to keep the queue ordered by the priority.
      if (q != null && q.contains(this)) {
        q.remove(this);
        q.offer(this);
      }
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("paramChanged: queue after=" + q);
      }
    }
  }

  protected void resetKeepAliveCounter() {
    this.keepAliveCount.set(0);
  }

  /**
   * Moves the expiry start to now, postponing hasExpired by a full lifetime.
   */
  protected void resetLastAliveTime() {
    this.lastAliveTime.set(DateTime.currentTime());
  }

  /**
   * @param publishQueue
   *          the publishQueue to set
   */
  protected void setPublishQueue(final BlockingQueue<SubscriptionBase> publishQueue) {
    // The old queue is read through getPublishQueue, so while the session is inactive it counts as
    // null and this subscription is not removed from it.
    final BlockingQueue<SubscriptionBase> oldPublishQueue = getPublishQueue();

    if (publishQueue != oldPublishQueue) {
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("setPublishQueue: " + publishQueue);
      }

      // Only a move to another queue removes the old entry; setting null leaves any entry where it
      // is.
      if (publishQueue != null && oldPublishQueue != null) {
        oldPublishQueue.remove(this);
      }

      this.publishQueueRef.set(publishQueue);

      if (publishQueue != null) {
        // Getting a queue starts sampling on every data item; event items are not touched.
        for (final MonitoredItemBase item : getItems()) {
          if (item instanceof MonitoredDataItem) {
            ((MonitoredDataItem) item).startSampling();
          }
        }
      }
    }
  }

  /**
   * @param session
   *          the session to set
   */
  protected void setSession(final Session session) {
    // Moves the registration from the old session to the new one and restarts the publish task; a
    // repeated call with the same session does nothing.
    if (session != this.session) {
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("setSession: " + session);
      }
      if (this.session != null) {
        this.session.removeSubscription(this);
      }
      this.session = session;
      if (session != null) {
        session.addSubscription(this);
      }
      // start needs a non-null session when the executor does not exist yet, because the thread
      // name is built from the session name.
      start();
    }
  }

  protected synchronized void startPublishing() {

    if (this.publishExecutor == null) {
      this.publishExecutor = Executors.newScheduledThreadPool(1,
          StackUtils.newNamedThreadFactory("PublishExecutor-" + getSession().getSessionName() + "-Subscription" + getSubscriptionId()));
    }
    if (this.publishFuture != null) {
      // cancel(false) lets a running check finish, so only one PublishTask stays scheduled at a
      // time.
      this.publishFuture.cancel(false);
      this.logger.debug("startPublishing: canceled existing scheduled publish task");
    }
    // Example: an interval of 250.7 ms is truncated to 250 ms, and 0 or a negative value becomes
    // 10 ms. The first run comes one interval after scheduling.
    long publishInterval = (long) getPublishingInterval();
    if (publishInterval <= 0) {
      publishInterval = 10;
    }
    this.publishFuture = this.publishExecutor.scheduleAtFixedRate(new PublishTask(), publishInterval, publishInterval, TimeUnit.MILLISECONDS);
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("startPublishing: publishExecutor scheduled, interval=" + getPublishingInterval());
    }
  }

  protected synchronized void stopPublishing() {
    if (this.publishExecutor != null) {
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("stopPublishing: publishExecutor.shutdown()");
      }
      // Under the default ScheduledThreadPoolExecutor policy, shutdown cancels the periodic task;
      // publishFuture is kept, and the next startPublishing creates a new executor.
      this.publishExecutor.shutdown();
      this.publishExecutor = null;
    }
  }

}
