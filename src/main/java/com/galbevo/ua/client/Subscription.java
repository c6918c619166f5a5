package com.galbevo.ua.client;

import com.galbevo.ua.MonitoredItemBase;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.SubscriptionBase;
import com.galbevo.ua.types.opcua.OperationLimitsType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.opcfoundation.ua.application.SessionChannel;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.CreateMonitoredItemsResponse;
import org.opcfoundation.ua.core.DataChangeNotification;
import org.opcfoundation.ua.core.DeleteMonitoredItemsResponse;
import org.opcfoundation.ua.core.EventFieldList;
import org.opcfoundation.ua.core.EventNotificationList;
import org.opcfoundation.ua.core.ModifyMonitoredItemsResponse;
import org.opcfoundation.ua.core.MonitoredItemCreateRequest;
import org.opcfoundation.ua.core.MonitoredItemCreateResult;
import org.opcfoundation.ua.core.MonitoredItemModifyRequest;
import org.opcfoundation.ua.core.MonitoredItemModifyResult;
import org.opcfoundation.ua.core.MonitoredItemNotification;
import org.opcfoundation.ua.core.MonitoringFilterResult;
import org.opcfoundation.ua.core.MonitoringMode;
import org.opcfoundation.ua.core.MonitoringParameters;
import org.opcfoundation.ua.core.NotificationData;
import org.opcfoundation.ua.core.PublishResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.RepublishResponse;
import org.opcfoundation.ua.core.ResponseHeader;
import org.opcfoundation.ua.core.SetMonitoringModeResponse;
import org.opcfoundation.ua.core.StatusChangeNotification;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.SubscriptionAcknowledgement;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.TransferSubscriptionsResponse;
import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.utils.AttributesUtil;
import org.opcfoundation.ua.utils.MultiDimensionArrayUtils;
import org.opcfoundation.ua.utils.NumericRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In OPC UA, a subscription is used to report Notification messages. Each
 * Subscription has its own publishing parameters and one or more
 * MonitoredItems. A Subscription is an independent object (valid beyond
 * Session - subscriptions can be transferred between Sessions).
 */
public class Subscription extends SubscriptionBase {

    /**
     * A snapshot of the server's available sequence numbers, tagged with the sequence number of
     * the message that carried it. It is never changed after construction.
     */
    private static final class AvailableSequenceNumbers {
        private final List<UnsignedInteger> sequenceNumbers;
        private final long latestSequenceNumber;

        public AvailableSequenceNumbers(UnsignedInteger[] sequenceNumbers,
                long sequenceNumber) {
            super();
            this.sequenceNumbers = Arrays.asList(sequenceNumbers);
            latestSequenceNumber = sequenceNumber;

        }
    }

    private static final ExtensionObject[] emptyNotificationData = new ExtensionObject[0];

    /**
     * Half of the unsigned 32-bit range (2147483647), used to tell a wraparound from an old
     * number.
     */
    private static final long halfSequenceRange = ((UnsignedInteger.MAX_VALUE)
            .longValue() / 2);

    private static final Logger logger = LoggerFactory
            .getLogger(Subscription.class);

    private final List<SubscriptionAliveListener> aliveListeners = new CopyOnWriteArrayList<SubscriptionAliveListener>();

    /**
     * Reference to the client to which this Subscription is attached
     */
    private volatile UaClient client;

    /**
     * DiagnosticInfo received with the last StatusChangeNotification
     */
    private DiagnosticInfo diagnosticInfo;

    /**
     * Last time a PublishResponse or NotificationMessage was received.
     */
    private volatile Calendar lastAlive;

    /**
     * The DiagnosticInfo in the last Service response.
     */
    private DiagnosticInfo[] lastOperationDiagnostics;

    /**
     * The last sequence number for which all previous is known to be acked or
     * already handled.
     */
    private volatile UnsignedInteger lastSequenceNumber = UnsignedInteger.ZERO;

    /**
     * The header for the last Service response.
     */
    private ResponseHeader lastResponseHeader;

    /**
     * The sequence numbers available from the server. These are found in the
     * PublishResponse-messages received from the server, under the
     * availableSequenceNumbers attribute.
     */
    private final AtomicReference<AvailableSequenceNumbers> availableSequenceNumbers = new AtomicReference<AvailableSequenceNumbers>();

    /**
     * Maximum number of items that should be added in one request to the server.
     */
    private int maxMonitoredItemsPerCall = -1;

    /**
     * How many pending NotificationDatas are buffered, before the oldest one is
     * removed to balance new ones.
     */
    private int notificationBufferSize = 100;

    private final List<SubscriptionNotificationListener> notificationListeners = new CopyOnWriteArrayList<SubscriptionNotificationListener>();

    /**
     * Publish responses waiting to be handled, keyed and ordered by sequence number. Safe for
     * concurrent put and poll.
     */
    private final ConcurrentSkipListMap<UnsignedInteger, ExtensionObject[]> responseQueue = new ConcurrentSkipListMap<UnsignedInteger, ExtensionObject[]>();

    /**
     * Allow missing messages to be republished by the server.
     */
    private boolean retransmissionEnabled = true;

    /**
     * Current status of this subscription.
     */
    private StatusCode status = StatusCode.GOOD;

    /**
     * Whether this subscription is currently considered to be in timeout.
     */
    private volatile boolean timeout;

    /**
     * Factor used to detect subscription timeout. If
     * (publishingInterval*maxKeepAliveCount*timeoutDetectionFactor < time since
     * last PublishResponse or NotificationMessage was received then this
     * subscription is considered to be in timeout. 1 means exactly same length
     * as timeout. Allows slow and fast networks to be configured correctly.
     * Must be more than 1.
     */
    private double timeoutDetectionFactor = 1.3;

    /**
     * Data change timestamp types to request.
     */
    private TimestampsToReturn timestampsToReturn = TimestampsToReturn.Source;

    /**
     * True if the Subscription object has been modified
     */
    protected boolean modified = false;

    /**
     * Creates a new {@linkplain Subscription} with following default values
     * <table cellpadding="5" border="1">
     * <tr>
     * <td>{@link #setEnabled(boolean)}</td>
     * <td>true</td>
     * </tr>
     * <tr>
     * <td>{@link #setPublishingInterval(long)}</td>
     * <td>1000 (1 seconds)</td>
     * </tr>
     * <tr>
     * <td>{@link #setLifetimeCount(long)}</td>
     * <td>60</td>
     * </tr>
     * <tr>
     * <td>{@link #setMaxKeepAliveCount(long)}</td>
     * <td>20</td>
     * </tr>
     * <tr>
     * <td>{@link #setMaxNotificationsPerPublish(long)}</td>
     * <td>0</td>
     * </tr>
     * <tr>
     * <td>{@link #setPriority(int)}</td>
     * <td>0</td>
     * </tr>
     * </table>
     * 
     */
    public Subscription() {
        this(true, 1000d, 60, 20, 0, 0);
    }

    /**
     * Creates a new {@linkplain Subscription}
     * 
     * @param enabled
     *            If false then the data for this subscription must not be sent.
     * @param publishingInterval
     *            The requested publishing interval in milliseconds. The
     *            Publishing interval defines the cyclic rate that the
     *            Subscription is being requested to return Notifications to the
     *            client, and is affected by the clocks in both client and
     *            server.
     * @param lifetimeCount
     *            A 32-bit unsigned integer representing the Lifetime Count. The
     *            Lifetime Count shall be a minimum of three times the keep keep
     *            alive count. When the publishing timer has expired this count,
     *            with no Publish requests available, the Subscription will be
     *            deleted.
     * @param keepAliveCount
     *            A 32-bit unsigned integer representing the KeepAlive Count .
     *            The keepAliveCount shall be minimum 1. When the publishing
     *            timer has expired this number of times without requiring any
     *            Notification Message to be sent, the subscription sends a
     *            keep-alive Message to the Client.
     * @param maxNotifications
     *            Maximum number of notifications that this subscription can
     *            handle in one publish response. 0 means no limit. If a
     *            publish response contains this many notifications from this
     *            subscription and there are more notifications available, the
     *            next publish response contains the remaining ones.
     * @param priority
     *            Indicates the relative priority of the Subscription. When more
     *            than one Subscription needs to send Notifications, the
     *            Subscription with the higher priority shall be allowed to send
     *            first.
     * 
     */
    public Subscription(Boolean enabled, Double publishingInterval,
            long lifetimeCount, long keepAliveCount, long maxNotifications,
            int priority) {
        super(null, enabled, publishingInterval, UnsignedInteger
                .valueOf(lifetimeCount),
                UnsignedInteger.valueOf(keepAliveCount),
                UnsignedInteger.valueOf(maxNotifications),
                UnsignedByte.valueOf(priority));
    }

    /**
     * Creates a new {@linkplain Subscription}
     * 
     * @param maxNotifications
     *            Maximum number of notifications that this subscription can
     *            handle in one publish response. 0 means no limit. If a
     *            publish response contains this many notifications from this
     *            subscription and there are more notifications available, the
     *            next publish response contains the remaining ones.
     * @param lifetimeCount
     *            A 32-bit unsigned integer representing the Lifetime Count. The
     *            Lifetime Count shall be a minimum of three times the keep keep
     *            alive count. When the publishing timer has expired this count,
     *            with no Publish requests available, the Subscription will be
     *            deleted.
     * @param keepAliveCount
     *            A 32-bit unsigned integer representing the KeepAlive Count .
     *            The keepAliveCount shall be minimum 1. When the publishing
     *            timer has expired this number of times without requiring any
     *            Notification Message to be sent, the subscription sends a
     *            keep-alive Message to the Client.
     * @param publishingInterval
     *            The requested publishing interval in milliseconds. The
     *            Publishing interval defines the cyclic rate that the
     *            Subscription is being requested to return Notifications to the
     *            client, and is affected by the clocks in both client and
     *            server.
     * @param publishingEnabled
     *            If false then the data for this subscription must not be sent.
     * @param priority
     *            Indicates the relative priority of the Subscription. When more
     *            than one Subscription needs to send Notifications, the
     *            Subscription with the higher priority shall be allowed to send
     *            first.
     */
    public Subscription(UnsignedInteger maxNotifications,
            UnsignedInteger lifetimeCount, UnsignedInteger keepAliveCount,
            Double publishingInterval, Boolean publishingEnabled,
            UnsignedByte priority) {
        super(null, publishingEnabled, publishingInterval, lifetimeCount,
                keepAliveCount, maxNotifications, priority);
    }

    /**
     * Add an listener who is notified when Publish service receives an
     * acknowledgment from server
     * 
     * @param listener
     *            the listener to add
     */
    public void addAliveListener(SubscriptionAliveListener listener) {
        if (!hasAliveListener(listener))
            aliveListeners.add(listener);
    }

    /**
     * Add a MonitoredItem to this Subscription.
     * 
     * @param item
     *            the new item, which will be linked to the subscription
     * @return MonitoredItemCreateResult only containing the server assigned
     *         MonitoredItemId and an evaluation of the requested parameters.
     * @throws ServiceException
     *             if the Subscription has not been created on the Server; i.e.
     *             the Subscription.create has not yet been invoked.
     * @throws StatusException
     */
    public MonitoredItemCreateResult addItem(MonitoredItem item)
            throws ServiceException, StatusException {
        // The item is registered locally before the server call, so a notification that arrives
        // for it can already be resolved by its client handle.
        addItem(item, item.getClientHandle());
        item.setSubscription(this);
        try {
            CreateMonitoredItemsResponse response;
            if ((response = createMonitoredItems(item)) != null
                    && response.getResults() != null
                    && response.getResults().length > 0) {
                if (response.getResults().length > 1 && logger.isWarnEnabled())
                    logger.warn(
                            "Got more than one CreateMonitoredItemResponse for one added item:"
                                    + " {}, results: {}",
                            item, MultiDimensionArrayUtils
                                    .toString(response.getResults()));
                // A bad status for the only item is turned into a StatusException.
                client.checkOperationResult(response.getResults()[0]
                        .getStatusCode());
                return response.getResults()[0];
            }
        } catch (ServiceException e) {
            throw e;
        } catch (StatusException e) {
            throw e;
        }
        // null is returned when not connected or when the server gives no results; the item stays
        // registered locally either way.
        return null;
    }

    /**
     * Add MonitoredItems to this Subscription.
     * 
     * @param items
     *            the new items, which will be linked to the subscription
     * @return MonitoredItemCreateResult[] the results
     * @throws ServiceException
     *             if the Subscription has not been created on the Server; i.e.
     *             the Subscription.create has not yet been invoked.
     */
    public MonitoredItemCreateResult[] addItems(MonitoredItem... items)
            throws ServiceException {
        for (int i = 0; i < items.length; i++) {
            addItem(items[i], items[i].getClientHandle());
            items[i].setSubscription(this);
        }

        CreateMonitoredItemsResponse response;
        // This returns null when the server is not connected; the items are still registered
        // locally.
        if ((response = createMonitoredItems(items)) != null)
            return response.getResults();
        return null;
    }

    /**
     * Add a listener to this Subscription.
     * 
     * @param listener
     *            the new listener
     */
    public void addNotificationListener(SubscriptionNotificationListener listener) {
        if (!hasNotificationListener(listener))
            notificationListeners.add(listener);
    }

    /**
     * @return the aliveListeners
     */
    public SubscriptionAliveListener[] getAliveListeners() {
        return aliveListeners
                .toArray(new SubscriptionAliveListener[aliveListeners.size()]);
    }

    /**
     * Get a list of available Subscription message sequence numbers.
     */
    public UnsignedInteger[] getAvailableSequenceNumbers() {
        final List<UnsignedInteger> l = getAvailableSequenceNumbersList();
        return l.toArray(new UnsignedInteger[l.size()]);
    }

    /**
     * Get the client to which this Subscription has been assigned.
     * 
     * @return UaClient to which this Subscription is connected to
     */
    public UaClient getClient() {
        return client;
    }

    /**
     * Get the DiagnosticInfo received with the last StatusChangeNotification.
     */
    public DiagnosticInfo getDiagnosticInfo() {
        return diagnosticInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MonitoredItem getItem(NodeId nodeId, UnsignedInteger attributeId) {
        return (MonitoredItem) super.getItem(nodeId, attributeId);
    }

    /**
     * Get last time a PublishResponse or NotificationMessage was received.
     * 
     * @return the lastAlive, or null if none received yet
     */
    public Calendar getLastAlive() {
        return lastAlive;
    }

    /**
     * Get the DiagnosticInfo objects in the last service response.
     */
    public DiagnosticInfo[] getLastOperationDiagnostics() {
        return lastOperationDiagnostics;
    }

    /**
     * Get the last known sequence number.
     */
    public UnsignedInteger getLastSequenceNumber() {
        return lastSequenceNumber;
    }

    /**
     * Get the diagnostic info from the {@link Subscription#lastResponseHeader}.
     */
    public DiagnosticInfo getLastServiceDiagnostics() {
        return lastResponseHeader.getServiceDiagnostics();
    }

    /**
     * Get the {@link StatusCode} from the {@link Subscription#lastResponseHeader} .
     */
    public StatusCode getLastServiceResult() {
        return lastResponseHeader.getServiceResult();
    }

    /**
     * @return the maxMonitoredItemsPerCall
     */
    public int getMaxMonitoredItemsPerCall() {
        // A negative value means no explicit limit was set, so the server operation limits are
        // asked each time. A result of 0 means no splitting.
        if (maxMonitoredItemsPerCall < 0)
            return fetchMaxMonitoredItemsPerCall();
        return maxMonitoredItemsPerCall;
    }

    /**
     * @return how many pending NotificationDatas are buffered, before the
     *         oldest one is removed to balance new ones.
     */
    public int getNotificationBufferSize() {
        return notificationBufferSize;
    }

    /*
     * Notification Listener Management =============================
     */

    /**
     * @return the notification listeners
     */
    public SubscriptionNotificationListener[] getNotificationListeners() {
        return notificationListeners
                .toArray(new SubscriptionNotificationListener[notificationListeners
                        .size()]);
    }

    /**
     * @return the current status of this subscription
     */
    public StatusCode getStatus() {
        return status;
    }

    /**
     * @return the timeoutDetectionFactor
     */
    public double getTimeoutDetectionFactor() {
        return timeoutDetectionFactor;
    }

    /**
     * @return the timestampsToReturn
     */
    public TimestampsToReturn getTimestampsToReturn() {
        return timestampsToReturn;
    }

    /**
     * Check if a certain alive listener has been added to this client.
     * 
     * @see #addAliveListener(SubscriptionAliveListener)
     */
    public boolean hasAliveListener(SubscriptionAliveListener listener) {
        if (listener == null) {
            throw new NullPointerException("null listener not allowed");
        }
        return aliveListeners.contains(listener);
    }

    /**
     * Check if a certain subscription notification listener has been added to
     * this client.
     * 
     * @see #addNotificationListener(SubscriptionNotificationListener)
     */
    public boolean hasNotificationListener(
            SubscriptionNotificationListener listener) {
        if (listener == null) {
            throw new NullPointerException("null listener not allowed");
        }
        return notificationListeners.contains(listener);
    }

    /**
     * @return the connected
     */
    public boolean isConnected() {
        // 0 or null means there is no server-side subscription.
        final UnsignedInteger id = getSubscriptionId();
        if (id != null && !id.equals(UnsignedInteger.ZERO))
            return true;
        return false;
    }

    /**
     * @return true if something has been modified and the subscription should
     *         be updated
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * @return Whether republishing messages is attempted when a message is
     *         missed.
     */
    public boolean isRetransmissionEnabled() {
        return retransmissionEnabled;
    }

    /**
     * @return the timeout
     */
    public boolean isTimeout() {
        return timeout;
    }

    /**
     * @return the items as a String
     */
    public String itemsToString() {
        return items.toString();
    }

    /**
     * Reads the values of all the items in the subscription. Note that it is
     * not possible to read the Value attribute for Monitored Events.
     * 
     * @return A list of the values for all the items in the subscription. The
     *         order is the same as in {@link #getItems()}.
     * 
     * @throws ServiceException
     */
    public DataValue[] readAll(Double maxAge,
            TimestampsToReturn timestampsToReturn) throws ServiceException {
        final MonitoredItemBase[] monitoredItems = getItems();
        // Entries for items that are not data items stay null in the read request, so the result
        // positions match getItems().
        final ReadValueId[] readValues = new ReadValueId[monitoredItems.length];

        for (int i = 0; i < monitoredItems.length; i++) {
            if (monitoredItems[i] instanceof MonitoredDataItem) {
                final MonitoredDataItem item = ((MonitoredDataItem) monitoredItems[i]);
                readValues[i] = new ReadValueId(item.getNodeId(),
                        item.getAttributeId(),
                        NumericRange.toString(item.getIndexRange()),
                        item.getDataEncoding());
            }
        }

        return client.read(maxAge, timestampsToReturn, readValues)
                .getResults();
    }

    /**
     * Remove an listener from this client.
     * 
     * @see #addAliveListener(SubscriptionAliveListener)
     */
    public void removeAliveListener(SubscriptionAliveListener listener) {
        aliveListeners.remove(listener);
    }

    /**
     * Remove MonitoredItem from this Subscription.
     * 
     * @param item
     * @return the removed MonitoredItem
     * @throws StatusException
     * @throws ServiceException
     *             if something else went wrong
     */
    @Override
    public MonitoredItemBase removeItem(MonitoredItemBase item)
            throws ServiceException, StatusException {
        logger.debug("removeItem: {}", item);
        return removeItem(item.getClientHandle());
    }

    /**
     * Remove MonitoredItem from Subscription
     * 
     * @param clientHandle
     * @return removed MonitoredItem
     * @throws StatusException
     * @throws ServiceException
     *             if something else went wrong
     */
    @Override
    public MonitoredItemBase removeItem(UnsignedInteger clientHandle)
            throws ServiceException, StatusException {
        final MonitoredItemBase item = super.removeItem(clientHandle);
        try {
            DeleteMonitoredItemsResponse response;

            // The server call is made only for an item that was actually removed locally.
            if ((response = item == null ? null : deleteMonitoredItems(item)) != null) {
                if (response.getResults()[0].isBad())
                    throw new StatusException(response.getResults()[0]);
            }
        } finally {
            // The id is cleared even when the server call fails, so the item no longer refers to a
            // server-side item.
            if (item != null)
                ((MonitoredItem) item).setMonitoredItemId(UnsignedInteger.ZERO);
        }
        return item;
    }

    /**
     * Remove all MonitoredItems from Subscription.
     * 
     * @return results of the removed MonitoredItems
     * @throws ServiceException
     *             if something else went wrong
     */
    public StatusCode[] removeItems() throws ServiceException {
        return removeItems(null);
    }

    /**
     * Remove MonitoredItems from Subscription.
     * 
     * @param itemsToRemove
     *            MonitoredItems to remove; if null, all items are removed
     * @return results of the removed MonitoredItems
     * @throws ServiceException
     *             if something else went wrong
     */
    public StatusCode[] removeItems(MonitoredItemBase... itemsToRemove)
            throws ServiceException {
        DeleteMonitoredItemsResponse response;
        StatusCode[] result = null;
        if (itemsToRemove == null)
            itemsToRemove = getItems();
        // Local removal comes first. The server delete then uses the item ids, which are cleared
        // only in the finally block.
        for (final MonitoredItemBase item : itemsToRemove)
            try {
                if (item != null)
                    super.removeItem(item.getClientHandle());
            } catch (final StatusException ex) {
                // Ignoring.. should not be thrown when removing with an object.
            }
        try {
            if ((response = deleteMonitoredItems(itemsToRemove)) != null)
                result = response.getResults();
        } finally {
            for (final MonitoredItemBase item : itemsToRemove) {
                if (item != null)
                    ((MonitoredItem) item).setMonitoredItemId(UnsignedInteger.ZERO);
            }
        }
        return result;
    }

    /**
     * Remove an notification listener from this client.
     * 
     * @see #addNotificationListener(SubscriptionNotificationListener)
     */
    public void removeNotificationListener(
            SubscriptionNotificationListener listener) {
        notificationListeners.remove(listener);
    }

    /**
     * Republishes all messages currently available at the client.
     *
     * @throws ServiceException
     */
    public void republishAllAvailable() throws ServiceException {
        StatusCode status = StatusCode.GOOD;
        long nextSeqNumber;

        UnsignedInteger previousLastSeqNumber = lastSequenceNumber;
        // Republish in sequence until the server reports an error. Only Bad_MessageNotAvailable
        // counts as the normal end of the available messages.
        while (status.isGood()) {
            nextSeqNumber = lastSequenceNumber.longValue() + 1;
            // The number after the unsigned 32-bit maximum is 1, not 0.
            if (nextSeqNumber > 4294967295L)
                nextSeqNumber = 1;
            previousLastSeqNumber = lastSequenceNumber;
            status = republish(nextSeqNumber, false);
        }

        if (status.getValue().equals(StatusCodes.Bad_MessageNotAvailable)) {
            // Republish failed because the next message in sequence was not
            // available
            lastSequenceNumber = previousLastSeqNumber;
        } else {
            throw new ServiceException(status);
        }
    }

    /**
     * @param maxMonitoredItemsPerCall
     *            the maxMonitoredItemsPerCall to set
     */
    public void setMaxMonitoredItemsPerCall(int maxMonitoredItemsPerCall) {
        this.maxMonitoredItemsPerCall = maxMonitoredItemsPerCall;
    }

    /**
     * Changes monitoring mode for all the items of this subscription.
     * 
     * @param monitoringMode
     *            new monitoring mode
     * @throws ServiceException
     *             if sending the request failed, or a bad status code was
     *             returned
     */
    public void setMonitoringMode(MonitoringMode monitoringMode)
            throws ServiceException {
        // Batching with begin/end sends all mode changes together when the update block ends,
        // instead of one request per item.
        beginUpdate();
        try {
            for (final MonitoredItemBase item : items.values()) {
                item.setMonitoringMode(monitoringMode);
            }
        } finally {
            endUpdate();
        }
    }

    /**
     * @param notificationBufferSize
     *            the notificationBufferSize to set
     */
    public void setNotificationBufferSize(int notificationBufferSize) {
        this.notificationBufferSize = notificationBufferSize;
    }

    /**
     * Change publishing interval time of the subscription.
     * 
     * @param requestedPublishingInterval
     *            the requested publishing interval
     * @param publishingIntervalTimeUnit
     *            the time unit of the interval
     * @throws ServiceException
     */
    @Override
    public void setPublishingInterval(long requestedPublishingInterval,
            TimeUnit publishingIntervalTimeUnit) throws ServiceException {
        super.setPublishingInterval(requestedPublishingInterval,
                publishingIntervalTimeUnit);
    }

    /**
     * Set republishing missed messages attempts.
     */
    public void setRetransmissionEnabled(boolean retransmissionEnabled) {
        this.retransmissionEnabled = retransmissionEnabled;
    }

    /**
     * @param timeoutDetectionFactor
     *            the timeoutDetectionFactor to set
     */
    public void setTimeoutDetectionFactor(double timeoutDetectionFactor) {
        // Factors of 1 or less are rejected, since they would report a timeout before a keep-alive
        // is due.
        if (timeoutDetectionFactor <= 1)
            throw new IllegalArgumentException(
                    "timeoutDetectionFactor must be greater than 1");
        this.timeoutDetectionFactor = timeoutDetectionFactor;
    }

    /**
     * @param timestampsToReturn
     *            the timestampsToReturn to set
     */
    public void setTimestampsToReturn(TimestampsToReturn timestampsToReturn) {
        this.timestampsToReturn = timestampsToReturn;
    }

    /**
     * Transfers Subscription to another UaClient.
     * 
     * @param target
     *            the UaClient to transfer to
     * @throws StatusException
     * @throws ServiceException
     */
    public void transferTo(UaClient target) throws ServiceException,
            StatusException {
        transferTo(target, getSubscriptionId());
    }

    /**
     * Transfers Subscription to another UaClient.
     * 
     * @param target
     *            the UaClient to transfer to
     * @param currentId
     *            id if already known
     * @throws StatusException
     * @throws ServiceException
     */
    public void transferTo(UaClient target, UnsignedInteger currentId)
            throws ServiceException, StatusException {
        // Transferring to the current client is a no-op.
        if (client == target)
            return;

        // Without a server-side subscription only the client reference changes; the subscription
        // lists are not touched.
        if (isConnected()) {
            if (target.isConnected()) {
                final UnsignedInteger[] subscriptionIds = { currentId };
                TransferSubscriptionsResponse response;
                try {
                    // The final TRUE argument asks the server to resend the initial values of the
                    // transferred items.
                    response = target.getSessionChannel().TransferSubscriptions(
                            target.getRequestHeader(), subscriptionIds,
                            Boolean.TRUE);
                } catch (ServiceFaultException e) {
                    throw new ServiceException(e);
                } catch (ServiceResultException e) {
                    throw new ServiceException(e);
                }
                checkServiceResult(response, response.getDiagnosticInfos());
                checkOperationResult(response.getResults()[0].getStatusCode());

                // The transfer result carries the messages still retransmittable in the new
                // session; the list replaces the earlier one.
                setAvailableSequenceNumbers(response.getResults()[0]
                        .getAvailableSequenceNumbers());
            }

            // Take the Subscription from the old to the new Client
            if (client != null)
                client.subscriptions.remove(this);
            target.subscriptions.add(this);
        }
        setClient(target);
    }

    /**
     * Sends updates to the server for all the MonitoredItems that have been
     * modified. Used automatically by the framework - there is usually no need
     * to call this directly.
     * 
     * @throws ServiceException
     */
    public void updateItems() throws ServiceException {
        final List<MonitoredItem> updateList = new ArrayList<MonitoredItem>();
        for (final MonitoredItemBase item : items.values())
            if (((MonitoredItem) item).isModified()) {
                updateList.add((MonitoredItem) item);
            }
        modifyMonitoredItems(updateList);
        for (final MonitoredItem item : updateList) {
            item.clearModified();
        }

    }

    /**
     * Updates the monitoring modes of MonitoredItems that have been modified.
     * Used automatically by the framework - there is usually no need to call
     * this directly.
     * 
     * @throws ServiceException
     */
    public void updateMonitoringModes() throws ServiceException {
        // Items are grouped per mode because one SetMonitoringMode request carries only a single
        // mode.
        for (final MonitoringMode monitoringMode : MonitoringMode.values()) {
            final List<MonitoredItem> updateList = new ArrayList<MonitoredItem>();

            for (final MonitoredItemBase item : items.values())
                if (((MonitoredItem) item).isMonitoringModeModified()
                        && ((MonitoredItem) item).getMonitoringMode().equals(
                                monitoringMode)) {
                    updateList.add((MonitoredItem) item);
                }

            // An empty list is not sent; setMonitoringMode returns null for it.
            setMonitoringMode(monitoringMode, updateList);

            for (final MonitoredItem item : updateList) {
                item.clearModified();
            }

        }

    }

    /**
     * Acknowledge Subscription message
     * 
     * @param requestedSeqNumber
     *            Messages acknowledged
     */
    private void acknowledge(UnsignedInteger requestedSeqNumber) {
        logger.debug("acknowledge: requestedSeqNumber={}", requestedSeqNumber);

        final UaClient client = getClient();
        if (client != null)
            client.addSubscriptionAck(new SubscriptionAcknowledgement(
                    getSubscriptionId(), requestedSeqNumber));

        logger.debug("acknowledge: availableSequenceNumbers={}",
                getAvailableSequenceNumbersList());
    }

    /**
     * Re-transmits the notification message following lastSequenceNumber.
     * <p>
     * If checkAvailable is true and the message is not listed in the available
     * sequence numbers, the listeners are notified of missing data instead of
     * requesting the message from the server.
     *
     * @param targetSequenceNumber
     *            the sequence number up to which messages are wanted
     * @param checkAvailable
     *            whether to check the available sequence numbers first
     * @return The status of the republish response. If good, then the message
     *         was received successfully. If bad, then the given status code is
     *         the reason for failing the republish operation.
     */
    private StatusCode republish(long targetSequenceNumber,
            boolean checkAvailable) {
        StatusCode statusCode = null;
        RepublishResponse serviceResponse = null;
        // lastSequenceNumber is advanced before the request, so each call targets the message
        // after the last handled one. A caller that stops on a failure must restore it, as
        // republishAllAvailable does.
        lastSequenceNumber = lastSequenceNumber.add(1);
        // With checkAvailable set, a number the server no longer lists is reported as missing and
        // skipped with GOOD, so republishUntil moves on to the next number.
        if (checkAvailable
                && !getAvailableSequenceNumbersList().contains(
                        lastSequenceNumber)) {
            logger.info(
                    "Missing NotificationMessage (SequenceNumber={})"
                            + "  no longer available from server.  Target SequenceNumber={}",
                    lastSequenceNumber, targetSequenceNumber);
            fireMissingData(lastSequenceNumber, targetSequenceNumber, 0, null);
            return StatusCode.GOOD;
        }
        // This copy keeps the requested number for logging and acknowledgement even if
        // doMissingData changes lastSequenceNumber below.
        final UnsignedInteger temp = lastSequenceNumber;

        logger.info(
                "Requesting missing NotificationMessage (SequenceNumber={}) from the server using Republish: Target SequenceNumber={}",
                temp, targetSequenceNumber);
        try {
            final SessionChannel c = client.getSessionChannel();
            if (c == null) {
                return new StatusCode(StatusCodes.Bad_NotConnected);
            }
            serviceResponse = c.Republish(client.getRequestHeader(),
                    getSubscriptionId(), lastSequenceNumber);
            statusCode = serviceResponse.getResponseHeader().getServiceResult();
        } catch (ServiceResultException e) {
            statusCode = e.getStatusCode();
        }

        if (statusCode.isBad())
            logger.debug("Republish failed: Error={}", statusCode);
        else if (logger.isDebugEnabled())
            logger.debug("Republish: serviceResult={}", statusCode);

        if (statusCode.getValue().equals(StatusCodes.Bad_MessageNotAvailable)) {
            logger.info("Message not available");

            // Continue from halfway towards the target sequence number
            final long newSequenceNumber = (targetSequenceNumber + lastSequenceNumber
                    .longValue()) / 2;
            if (checkAvailable) {
                doMissingData(targetSequenceNumber, newSequenceNumber,
                        statusCode);
            }
            return statusCode;
        } else if (serviceResponse == null) {
            logger.info(
                    "Failed to get a response to Republish (SequenceNumber={}): Error={}",
                    temp, statusCode);
            if (checkAvailable) {
                // If we cannot receive this message, we cannot get any of
                // those later either. Notify the listeners.
                final long newSequenceNumber = lastSequenceNumber
                        .longValue() + 1;
                doMissingData(targetSequenceNumber, newSequenceNumber,
                        statusCode);
            }
            return statusCode;
        } else if (!temp.equals(serviceResponse.getNotificationMessage()
                .getSequenceNumber())) {
            logger.info(
                    "Received SequenceNumber ({}) for Republish is different than the one requested ({})",
                    serviceResponse.getNotificationMessage()
                            .getSequenceNumber(), temp);
        }

        ExtensionObject[] nds = serviceResponse.getNotificationMessage()
                .getNotificationData();
        if (nds != null && nds.length > 0) {
            // A client listener may reject the republished data. The message is still acknowledged
            // below so that the server drops it.
            if (client.getListener() != null
                    && !client.getListener().validateRepublishResponse(client,
                            serviceResponse)) {
                logger.info(
                        "NotificationData returned for Republish (SequenceNumber={}) is not valid, ignoring",
                        temp);
            } else {
                handleNotificationData(nds);
            }
        } else if (serviceResponse.getResponseHeader().getServiceResult()
                .isGood())
            logger.warn(
                    "NotificationData returned for Republish (SequenceNumber={}) is empty",
                    temp);
        // Acknowledgement is queued on the client and sent with a later Publish request, not sent
        // immediately.
        acknowledge(temp);
        return StatusCode.GOOD;
    }

    /**
     * Decode an {@link ExtensionObject} into a {@link MonitoringFilterResult}.
     * 
     * @param item
     * @return the decoded object, or null if there was a decoding problem. Logs
     *         also the problem at INFO level.
     */
    private MonitoringFilterResult decodeFilterResult(MonitoredItem item,
            ExtensionObject filterResult) {
        MonitoringFilterResult r = null;
        if (filterResult != null)
            try {
                r = (MonitoringFilterResult) filterResult.decode(client
                        .getEncoderContext());
            } catch (final DecodingException e) {
                logger.info("Cannot decode FilterResult of item "
                        + item.getNodeId(), e);
            }
        return r;
    }

    /**
     * @param items
     *            the items to send and get the result for
     * @return the list of MonitoredItemCreateResults in the same order as the
     *         items
     * @throws ServiceException
     *             if sending the request failed
     */
    private CreateMonitoredItemsResponse sendCreateMonitoredItems(
            MonitoredItemBase... items) throws ServiceException {
        final MonitoredItemCreateRequest[] request = new MonitoredItemCreateRequest[items.length];
        for (int i = 0; i < items.length; i++) {
            final MonitoredItemBase m = items[i];
            final ReadValueId itemToMonitor = new ReadValueId(m.getNodeId(),
                    m.getAttributeId(),
                    NumericRange.toString(m.getIndexRange()),
                    m.getDataEncoding());
            final MonitoringParameters parameters = getMonitoringParameters(m);
            request[i] = new MonitoredItemCreateRequest(itemToMonitor,
                    m.getMonitoringMode(), parameters);
        }

        CreateMonitoredItemsResponse response;
        try {
            response = client.getSessionChannel().CreateMonitoredItems(
                    client.getRequestHeader(), getSubscriptionId(),
                    getTimestampsToReturn(), request);
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        checkServiceResult(response, response.getDiagnosticInfos());

        final MonitoredItemCreateResult[] results = response.getResults();
        // An empty result is treated as a failure, because no item could be given an id.
        if (results == null || results.length == 0)
            throw new ServiceException(
                    "The server returned empty Results for the call",
                    StatusCodes.Bad_UnexpectedError);
        else {
            // A short results array is tolerated. The items without a result get
            // Bad_UnexpectedError below instead of a server id.
            if (results.length < items.length)
                logger.warn(
                        "Received fewer MonitoredItemCreateResults than expected, got {} while expecting {}",
                        results.length, items.length);
            if (results.length > items.length)
                logger.warn(
                        "Received more MonitoredItemCreateResults than expected, got {} while expecting {}",
                        results.length, items.length);
            for (int i = 0; i < items.length; i++) {

                final MonitoredItem item = (MonitoredItem) items[i];
                if (i < results.length) {
                    // Save monitoredItem id for further use
                    final MonitoredItemCreateResult result = results[i];
                    final UnsignedInteger monitoredItemId = result
                            .getMonitoredItemId();
                    logger.debug("createMonitoredItems: i={} monitoredItemId={}",
                            i, monitoredItemId);
                    item.setMonitoredItemId(monitoredItemId);

                    // Save some parameters in the item
                    final MonitoringFilterResult filterResult = decodeFilterResult(
                            item, result.getFilterResult());
                    item.setErrorCode(result.getStatusCode());
                    item.setFilterResult(filterResult);
                    item.setRevisedQueueSize(result.getRevisedQueueSize());
                    if (item instanceof MonitoredDataItem)
                        ((MonitoredDataItem) item)
                                .setRevisedSamplingInterval(result
                                        .getRevisedSamplingInterval());

                } else {
                    item.setErrorCode(new StatusCode(
                            StatusCodes.Bad_UnexpectedError));
                }
            }

            return response;
        }
    }

    /**
     * @param items
     *            the items to delete
     * @return the response from the server
     * @throws ServiceException
     *             if the request fails
     */
    private DeleteMonitoredItemsResponse sendDeleteMonitoredItems(
            MonitoredItemBase... items) throws ServiceException {
        final UnsignedInteger[] monitoredItemIds = new UnsignedInteger[items.length];
        for (int i = 0; i < items.length; i++)
            monitoredItemIds[i] = items[i].getMonitoredItemId();
        DeleteMonitoredItemsResponse response;
        try {
            logger.debug("DeleteMonitoredItems");
            response = client.getSessionChannel().DeleteMonitoredItems(
                    client.getRequestHeader(), getSubscriptionId(),
                    monitoredItemIds);
            logger.debug("DeleteMonitoredItems: response={}", response);
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        checkServiceResult(response, response.getDiagnosticInfos());
        return response;
    }

    /**
     * Invokes onMissingData and, if the resulting sequence number is less than
     * targetSequenceNumber, sets lastSequenceNumber to it and returns true.
     * Otherwise returns false.
     *
     * @param targetSequenceNumber
     * @param newSequenceNumber
     * @param statusCode
     * @return true if lastSequenceNumber was updated
     */
    private boolean doMissingData(long targetSequenceNumber,
            long newSequenceNumber, StatusCode statusCode) {
        logger.debug("doMissingData: newSequenceNumber={}", newSequenceNumber);

        final long newSequenceNumber2 = fireMissingData(lastSequenceNumber,
                targetSequenceNumber, newSequenceNumber, statusCode);

        // A listener's answer is used only if it is positive, different from the proposed number
        // and still before the target; otherwise the proposed number is kept.
        if (newSequenceNumber2 > 0
                && newSequenceNumber2 != newSequenceNumber
                && newSequenceNumber2 < targetSequenceNumber) {
            // If this returned a different sequence number, then use that
            // instead (if it is in a feasible range)
            newSequenceNumber = newSequenceNumber2;

            logger.debug("doMissingData: (modified) newSequenceNumber={}",
                    newSequenceNumber);
        }

        // Returning false leaves lastSequenceNumber unchanged; the caller's loop then relies on
        // the failed republish status to stop.
        if (newSequenceNumber >= targetSequenceNumber) {
            logger.debug("doMissingData: break; newSequenceNumber >= sequenceNumber");
            return false;
        } else {
            lastSequenceNumber = UnsignedInteger
                    .valueOf(newSequenceNumber);
            return true;
        }
    }

    /**
     * @param items
     *            the items to send and get the result for
     * @return the list of ModifyMonitoredItemsResults in the same order as the
     *         items
     * @throws ServiceException
     *             if sending the request failed
     */
    private ModifyMonitoredItemsResponse sendModifyMonitoredItems(
            List<MonitoredItem> items) throws ServiceException {
        final MonitoredItemModifyRequest[] request = new MonitoredItemModifyRequest[items
                .size()];
        for (int i = 0; i < items.size(); i++) {
            final MonitoredItemBase m = items.get(i);
            final MonitoringParameters parameters = getMonitoringParameters(m);
            request[i] = new MonitoredItemModifyRequest(
                    m.getMonitoredItemId(), parameters);
        }
        ModifyMonitoredItemsResponse response;
        try {
            response = client.getSessionChannel().ModifyMonitoredItems(
                    client.getRequestHeader(), getSubscriptionId(),
                    getTimestampsToReturn(), request);
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        checkServiceResult(response, response.getDiagnosticInfos());
        for (int i = 0; i < items.size(); i++) {
            final MonitoredItem item = items.get(i);

            // This assumes the server returns one result per requested item, in request order.
            final MonitoredItemModifyResult result = response.getResults()[i];

            final UnsignedInteger monitoredItemId = item.getMonitoredItemId();
            logger.debug("monitoredItemId={}", monitoredItemId);
            final MonitoringFilterResult filterResult = decodeFilterResult(
                    item, result.getFilterResult());
            item.setFilterResult(filterResult);
            item.setQueueSize(result.getRevisedQueueSize());
            if (item instanceof MonitoredDataItem)
                ((MonitoredDataItem) item).setSamplingInterval(result
                        .getRevisedSamplingInterval().doubleValue());
        }

        return response;
    }

    /**
     * Republishes all messages in the range [{@link #lastSequenceNumber}+1,
     * targetSequenceNumber].
     * <p>
     * When retransmission is enabled, the availableSequenceNumbers list is
     * checked, and if a message is not listed there, republishRequest to the
     * server for that sequence number is not sent.
     *
     * @param targetSequenceNumber
     *            the last Sequence Number at the server
     * @throws ServiceException
     * @throws ServerConnectionException
     */
    private void republishUntil(long targetSequenceNumber)
            throws ServerConnectionException, ServiceException {

        // republish advances lastSequenceNumber on every call, so the loop ends when it reaches
        // the target or a republish returns a bad status.
        if (isRetransmissionEnabled() && isConnected())
            while (lastSequenceNumber != null
                    && lastSequenceNumber.longValue() < targetSequenceNumber) {
                final StatusCode statusCode = republish(targetSequenceNumber,
                        true);
                if (statusCode.isBad()) {
                    break;
                }
            }
        else if (lastSequenceNumber != null
                && lastSequenceNumber.longValue() < targetSequenceNumber) {
            // Republish is not enabled. Just notify the listener
            doMissingData(targetSequenceNumber, 0, null);
        }
    }

    /**
     * @param monitoringMode
     *            the monitoringMode to set
     * @return the monitoringMode for these items
     * @throws ServiceException
     *             if sending the request failed
     */
    private SetMonitoringModeResponse sendSetMonitoringMode(
            MonitoringMode monitoringMode, List<MonitoredItem> items)
            throws ServiceException {
        final UnsignedInteger[] monitoredItemIds = new UnsignedInteger[items
                .size()];
        for (int i = 0; i < items.size(); i++)
            monitoredItemIds[i] = items.get(i).getMonitoredItemId();
        SetMonitoringModeResponse response;
        try {
            response = client.getSessionChannel().SetMonitoringMode(client.getRequestHeader(),
                    getSubscriptionId(), monitoringMode, monitoredItemIds);
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        checkServiceResult(response, response.getDiagnosticInfos());
        // Store the monitoring mode into each of the updated items
        for (int i = 0; i < items.size(); i++) {
            final MonitoredItemBase item = items.get(i);
            item.setMonitoringMode(monitoringMode);
        }
        return response;
    }

    /**
     * @return the maxMonitoredItemsPerCall from the server operation limits,
     *         or 0 if not available
     */
    private int fetchMaxMonitoredItemsPerCall() {
        final OperationLimitsType ol = client.getOperationLimits();
        int max = 0;
        if (ol != null)
            try {
                // Any failure reading the limit, including a missing value, leaves max at 0, so
                // requests are not split.
                max = ol.getMaxMonitoredItemsPerCall().intValue();

            } catch (final Exception e) {
                logger.debug("operationLimits", e);
            }
        logger.debug("getMaxMonitoredItemsPerCall={}", max);
        return max;
    }

    /**
     * @param notificationDatas
     *            the notificationDatas to handle
     */
    private void handleNotificationData(ExtensionObject[] notificationDatas) {
        final UaClient client = this.client;
        if (client == null) {
            logger.debug("handleNotificationData: client is null, therefore skipping handling");
            return;
        }

        final EncoderContext encoderContext = client.getEncoderContext();
        if (encoderContext == null) {
            logger.debug("handleNotificationData: encoder context is null, skipping handling");
            return;
        }

        logger.debug("handleNotificationData: notificationDatas.length={}",
                notificationDatas.length);
        for (final ExtensionObject o : notificationDatas) {
            if (o == null) {
                logger.debug("handleNotificationData: o=null");
            } else {
                NotificationData notificationData = null;
                try {
                    // A notification that cannot be decoded is reported to listeners and skipped.
                    // An unexpected runtime failure is rethrown after logging.
                    notificationData = (NotificationData) o.decode(encoderContext);
                    logger.debug(
                            "handleNotificationData: notificationData={}",
                            notificationData);
                } catch (final DecodingException e) {
                    logger.info("handleNotificationData: Failed to decode notification {}", o, e);
                    fireError(o, e);
                    continue;
                } catch (final RuntimeException e) {
                    logger.error(
                            "handleNotificationData: Got RuntimeException while decoding NotificationData {}",
                            o, e);
                    // still, throw the exception further, since it is
                    // unexpected
                    throw e;
                }

                if (notificationData instanceof DataChangeNotification) {
                    final DataChangeNotification dataChangeNotification = (DataChangeNotification) notificationData;
                    final MonitoredItemNotification[] monitoredItems = dataChangeNotification
                            .getMonitoredItems();
                    if (monitoredItems != null) {
                        logger.debug(
                                "handleNotificationData: dataChangeNotification.length={}",
                                monitoredItems.length);
                        for (final MonitoredItemNotification min : monitoredItems) {
                            if (min == null) {
                                logger.debug("handleNotificationData: MonitoredItemNotification=null");
                            } else {
                                logger.debug(
                                        "handleNotificationData: MonitoredItemNotification ClientHandle={} Value={}",
                                        min.getClientHandle(), min.getValue());
                                try {
                                    MonitoredDataItem item = (MonitoredDataItem) getItem(min
                                            .getClientHandle());
                                    logger.debug(
                                            "item={}; firing data changes",
                                            item);
                                    // Listeners are notified before the item stores the value, so
                                    // they can still read the previous value from the item.
                                    fireDataChange(item, min.getValue());
                                    logger.debug(
                                            "Setting value {} to {}",
                                            min.getValue(), item);
                                    item.setValue(min.getValue());
                                } catch (StatusException e) {
                                    // The clientHandle may be unknown yet?
                                    // should
                                    // not happen, but ignore
                                    logger.debug(
                                            "handleNotificationData: ",
                                            e);
                                    // After disconnect, the remaining notifications in this
                                    // message are skipped.
                                    if (!isConnected())
                                        break;
                                    if (e.getStatusCode()
                                            .getValue()
                                            .equals(StatusCodes.Bad_MonitoredItemIdInvalid))
                                        logger.info(
                                                "handleNotificationData: unknown clientHandle={} subscriptionId={}",
                                                min.getClientHandle(),
                                                getSubscriptionId());
                                    fireError(min, e);
                                } catch (ClassCastException e) {
                                    // The clientHandle may be unknown yet?
                                    // should
                                    // not happen, but ignore
                                    logger.debug(
                                            "handleNotificationData: ",
                                            e);
                                    fireError(min, e);
                                } catch (Exception e) {
                                    logger.error(
                                            "handleNotificationData: Unexpected error (most likely MonitoredDataItem.setValue did throw RuntimeException which it should not)",
                                            e);
                                    fireError(min, e);
                                }
                            }
                        }
                        logger.debug(
                                "handleNotificationData: handled all MonitoredItemNotifications length={}",
                                monitoredItems.length);
                    } else {
                        logger.debug("handleNotificationData: dataChangeNotification.getMonitoredItems()=null");
                    }
                } else if (notificationData instanceof StatusChangeNotification) {
                    final StatusChangeNotification statusChangeNotification = (StatusChangeNotification) notificationData;
                    final StatusCode old = status;
                    // The status is replaced before listeners run, and they receive both the old
                    // and the new value.
                    status = statusChangeNotification.getStatus();
                    diagnosticInfo = statusChangeNotification
                            .getDiagnosticInfo();
                    logger.debug(
                            "handleNotificationData: statusChange status={} diagnosticInfo={}",
                            status, diagnosticInfo);
                    try {
                        fireStatusChange(old, status, diagnosticInfo);
                    } catch (ClassCastException e) {
                        logger.debug("handleNotificationData: ", e);
                        fireError(statusChangeNotification, e);
                    }
                } else if (notificationData instanceof EventNotificationList) {
                    final EventNotificationList eventNotificationList = (EventNotificationList) notificationData;

                    final EventFieldList[] events = eventNotificationList
                            .getEvents();
                    if (events != null) {
                        logger.debug(
                                "handleNotificationData: events.length={}",
                                events.length);
                        for (final EventFieldList event : events) {
                            if (event != null) {
                                MonitoredEventItem item = null;

                                try {
                                    item = (MonitoredEventItem) getItem(event
                                            .getClientHandle());
                                    final Variant[] fields = event
                                            .getEventFields();
                                    if (item == null)
                                        logger.debug("item=null");
                                    else {
                                        if (logger.isDebugEnabled()) {
                                            logger.debug(
                                                    "handleNotificationData: EventFieldList clientHandle={} itemId={} nodeId={} eventFields={}",
                                                    event.getClientHandle(),
                                                    item.getMonitoredItemId(),
                                                    item.getNodeId(),
                                                    Arrays.toString(event
                                                            .getEventFields()));
                                        }
                                        fireEvent(item, fields);
                                        item.doEvent(fields);
                                    }
                                } catch (StatusException e) {

                                    // The clientHandle may be unknown yet?
                                    // should
                                    // not happen, but ignore
                                    logger.debug("handleNotificationData: ", e);
                                    if (e.getStatusCode()
                                            .getValue()
                                            .equals(StatusCodes.Bad_MonitoredItemIdInvalid))
                                        logger.info(
                                                "handleNotificationData: unknown clientHandle={}",
                                                event.getClientHandle());
                                    fireError(event, e);
                                } catch (ClassCastException e) {
                                    // The clientHandle may be unknown yet?
                                    // should
                                    // not happen, but ignore
                                    logger.debug("handleNotificationData: ", e);
                                    fireError(event, e);
                                }
                            }
                        }
                    } else
                        logger.debug("handleNotificationData: eventNotificationList.getEvents() was null");
                } else
                    logger.debug("handleNotificationData: unknown notificationData type, or it is null");
                // fireNotification runs for every decoded notification, including types handled
                // above and unknown ones.
                fireNotification(notificationData);
            }
        }
        logger.debug(
                "handleNotificationData: handled all notificationDatas.length={}",
                notificationDatas.length);
    }

    /**
     * Sets the list of available sequence numbers, using the largest of them
     * as the latest sequence number.
     *
     * @param availableSequenceNumbers
     */
    private void setAvailableSequenceNumbers(
            UnsignedInteger[] availableSequenceNumbers) {
        if (availableSequenceNumbers != null
                && availableSequenceNumbers.length > 0) {
            // find the max value in this list
            final UnsignedInteger sn = Collections.max(Arrays
                    .asList(availableSequenceNumbers));
            logger.debug(
                    "setAvailableSequenceNumbers: availableSequenceNumbers={} latest={}",
                    availableSequenceNumbers, sn);
            this.availableSequenceNumbers.set(new AvailableSequenceNumbers(
                    availableSequenceNumbers, sn.longValue()));
        } else
            this.availableSequenceNumbers.set(null);
    }

    /**
     * Updates the Subscription and all its monitoredItems on the Server, if the
     * Subscription has already been created on the Server.
     * 
     * @throws ServiceException
     *             if something goes wrong here
     */
    @Override
    protected void applyUpdates() throws ServiceException {
        super.applyUpdates();
        // Server updates are sent only once the outermost update block has ended (updateCount back
        // to 0).
        if (updateCount == 0) {
            updateSubscription();
            updateItems();
            updateMonitoringModes();
        }
    }

    /**
     * Check if the operationResult indicates an error, and if so, throw a
     * {@linkplain StatusException}.
     * 
     * @param statusCode
     *            {@link StatusCode}
     * @throws StatusException
     */
    protected void checkOperationResult(StatusCode statusCode)
            throws StatusException {
        if (statusCode.isBad()) {
            // The first diagnostic entry is used because these checks are for single-item
            // operations.
            if (lastOperationDiagnostics == null
                    || lastOperationDiagnostics.length == 0)
                throw new StatusException(statusCode);
            else
                throw new StatusException(statusCode,
                        lastOperationDiagnostics[0]);
        }
    }

    /**
     * Stores the response header and diagnostics of the response, and throws
     * if the service result is bad.
     * 
     * @param response
     * @param diagnosticInfos
     * @throws ServiceException
     */
    protected void checkServiceResult(ServiceResponse response,
            DiagnosticInfo[] diagnosticInfos) throws ServiceException {
        // The header and diagnostics are stored before the check, so getLastServiceResult reflects
        // this response even when it throws.
        lastResponseHeader = response.getResponseHeader();
        lastOperationDiagnostics = diagnosticInfos;

        if (getLastServiceResult().isBad())
            throw new ServiceException(getLastServiceResult());
    }

    /**
     * Detect subscription timeout.
     */
    protected void checkTimeout() {
        final Calendar lastAlive = getLastAlive();
        // Before the first PublishResponse there is no reference time, so no timeout is detected.
        if (lastAlive != null) {
            final long msAfterLastAlive = Calendar.getInstance()
                    .getTimeInMillis() - lastAlive.getTimeInMillis();
            // Timeout is when the silence is longer than publishingInterval times
            // maxKeepAliveCount times the factor. For example 1000 ms × 20 × 1.3 = 26000 ms.
            final boolean timeout = msAfterLastAlive > getPublishingInterval()
                    * getMaxKeepAliveCount() * timeoutDetectionFactor;
            if (timeout && logger.isDebugEnabled())
                logger.debug("checkTimeout: msAfterLastAlive={}",
                        msAfterLastAlive);
            setTimeout(timeout);
        }
    }

    /**
     * Creates all the MonitoredItems of this Subscription in the server.
     * 
     * @throws ServiceException
     */
    protected void createItems() throws ServiceException {
        createMonitoredItems(items.values()
                .toArray(new MonitoredItemBase[items.size()]));
    }

    /**
     * Add MonitoredItems to this Subscription.
     * 
     * @param items
     *            existing MonitoredItems
     * @return creation result for MonitoredItems, or null if nothing created
     *         (no connection or no items)
     * @throws ServiceException
     */
    protected CreateMonitoredItemsResponse createMonitoredItems(
            MonitoredItemBase... items) throws ServiceException {
        if (serverConnected() && items.length > 0) {

            if (logger.isDebugEnabled()) {
                logger.debug("createMonitoredItems: "
                        + (items.length < 100 ? Arrays.toString(items)
                                : items.length + " items"));
            }

            CreateMonitoredItemsResponse response = null;
            int maxItemsPerCall = getMaxMonitoredItemsPerCall();
            // The request is split only when the server limit is known (above 0) and smaller than
            // the item count. For example a limit of 100 with 250 items gives calls of 100, 100
            // and 50, with results merged back by index.
            if (maxItemsPerCall > 0 && maxItemsPerCall < items.length) {
                final MonitoredItemCreateResult[] r = new MonitoredItemCreateResult[items.length];
                final DiagnosticInfo[] diags = new DiagnosticInfo[items.length];
                // split up to multiple calls for maxItemsPerCall items
                for (int i = 0; i < items.length; i += maxItemsPerCall) {
                    final int count = Math.min(maxItemsPerCall, items.length
                            - i);
                    final MonitoredItemBase[] items2 = Arrays.copyOfRange(
                            items, i, i + count);
                    response = sendCreateMonitoredItems(items2);
                    for (int j = 0; j < count; j++)
                        r[i + j] = response.getResults()[j];
                    final DiagnosticInfo[] diag2 = response.getDiagnosticInfos();
                    // Diagnostics are optional per call; entries stay null for chunks that
                    // returned none.
                    if (diag2 != null && diag2.length > 0)
                        for (int j = 0; j < count; j++)
                            diags[i + j] = diag2[j];
                }
                // The merged response carries the header of the last chunk only.
                response = new CreateMonitoredItemsResponse(
                        response.getResponseHeader(), r, diags);
            } else {
                // one call for all items
                response = sendCreateMonitoredItems(items);
            }
            return response;
        }
        return null;
    }

    /**
     * Remove MonitoredItems from this Subscription.
     * 
     * @param items
     *            to be deleted
     * @return delete result for MonitoredItems, or null if nothing deleted (no
     *         connection or no items)
     * @throws ServiceException
     */
    protected DeleteMonitoredItemsResponse deleteMonitoredItems(
            MonitoredItemBase... items) throws ServiceException {
        if (serverConnected() && isConnected() && items.length > 0) {

            DeleteMonitoredItemsResponse response = null;
            final int maxNodesPerCall = getMaxMonitoredItemsPerCall();
            if (maxNodesPerCall > 0 && maxNodesPerCall < items.length) {
                final StatusCode[] r = new StatusCode[items.length];
                final DiagnosticInfo[] diags = new DiagnosticInfo[items.length];
                // split up to multiple calls for maxNodesPerCall items
                for (int i = 0; i < items.length; i += maxNodesPerCall) {
                    final int count = Math.min(maxNodesPerCall, items.length
                            - i);
                    final MonitoredItemBase[] items2 = Arrays.copyOfRange(
                            items, i, i + count);
                    response = sendDeleteMonitoredItems(items2);
                    for (int j = 0; j < count; j++)
                        r[i + j] = response.getResults()[j];
                    final DiagnosticInfo[] diag2 = response.getDiagnosticInfos();
                    if (diag2 != null && diag2.length > 0)
                        for (int j = 0; j < count; j++)
                            diags[i + j] = diag2[j];
                }
                response = new DeleteMonitoredItemsResponse(
                        response.getResponseHeader(), r, diags);
            } else {
                // one call for all items to be deleted.
                response = sendDeleteMonitoredItems(items);
            }
            return response;
        }
        return null;
    }

    /**
     * Notify UaClient of enabled change
     * 
     * @throws ServiceException
     * @throws StatusException
     */
    @Override
    protected void enabledChanged() throws ServiceException, StatusException {
        if (client != null)
            client.setPublishingMode(this);
    }

    @Override
    protected void finalize() throws Throwable {
        items.clear();
        super.finalize();
    }

    /**
     * Notify all listeners that subscription is alive again after a reconnect
     */
    protected void fireAfterCreate() {
        for (final SubscriptionAliveListener l : aliveListeners)
            if (l != null)
                try {
                    l.onAfterCreate(this);
                } catch (final Exception e) {
                    logger.error(
                            "Exception while calling onAlive with listener="
                                    + l, e);
                }
    }

    /**
     * Notify all listeners that subscription is alive
     */
    protected void fireAlive() {
        for (final SubscriptionAliveListener l : aliveListeners) {
            if (l != null)
                try {
                    l.onAlive(this);
                } catch (final Exception e) {
                    logger.error(
                            "Exception while calling onAlive with listener="
                                    + l, e);
                }
        }
    }

    /**
     * Notify all listeners of this subscription about NotificationDatas
     * removed from the full notification buffer.
     * 
     * @param sequenceNr
     *            the sequence number of the removed message
     * @param notificationDatas
     *            the removed NotificationDatas
     */
    protected void fireBufferOverflow(UnsignedInteger sequenceNr,
            ExtensionObject[] notificationDatas) {
        for (final SubscriptionNotificationListener listener : notificationListeners) {
            if (listener != null)
                try {
                    listener.onBufferOverflow(this, sequenceNr,
                            notificationDatas);
                } catch (final Exception e) {
                    logger.error(
                            "Exception while calling onBufferOverflow with listener="
                                    + listener, e);
                }
        }
    }

    /**
     * Notify subscription listeners about a data change
     * 
     * @param item
     *            the data item
     * @param value
     *            the new data value
     */
    protected void fireDataChange(MonitoredDataItem item, DataValue value) {
        for (final SubscriptionNotificationListener listener : notificationListeners) {
            if (listener != null)
                try {
                    listener.onDataChange(this, item, value);
                } catch (final Exception e) {
                    logger.error(
                            "Exception while calling onDataChange with listener="
                                    + listener, e);
                }
        }
    }

    /**
     * Notify all listeners of this subscription about an error
     *
     * @param o
     *            the Object that caused the error
     * @param e
     *            the exception
     */
    protected void fireError(Object o, Exception e) {
        for (final SubscriptionNotificationListener listener : notificationListeners) {
            if (listener != null)
                try {
                    listener.onError(this, o, e);
                } catch (final Exception e2) {
                    logger.error(
                            "Exception while calling onError with listener="
                                    + listener, e2);
                }
        }
    }

    /**
     * Notify subscription listeners about an event
     * 
     * @param item
     *            the event item
     * @param fields
     *            the event fields
     */
    protected void fireEvent(MonitoredEventItem item, Variant[] fields) {
        for (final SubscriptionNotificationListener listener : notificationListeners) {
            if (listener != null)
                try {
                    listener.onEvent(this, item, fields);
                } catch (final Exception e) {
                    logger.error(
                            "Exception while calling onEvent with listener="
                                    + listener, e);
                }
        }
    }

    /**
     * Notify all listeners of this subscription about a range of missing
     * messages.
     * 
     * @param firstSequenceNumber
     *            the first missing sequence number
     * @param sequenceNumber
     *            the next received sequence number
     * @param newSequenceNumber
     *            the sequence number for the next message being replied by
     *            republish
     * @return the sequence number for the next message to be handled
     */
    protected long fireMissingData(UnsignedInteger firstSequenceNumber,
            long sequenceNumber, long newSequenceNumber, StatusCode statusCode) {
        // Each listener may change the proposed number, and the next listener receives the changed
        // value; the last answer wins. Null entries are not skipped here.
        for (final SubscriptionNotificationListener listener : notificationListeners)
            try {
                newSequenceNumber = listener.onMissingData(firstSequenceNumber,
                        sequenceNumber, newSequenceNumber, statusCode);
            } catch (final Exception e) {
                logger.error(
                        "Exception while calling onMissingData with listener="
                                + listener, e);
            }
        return newSequenceNumber;
    }

    /**
     * notify all listeners of this subscription about NotificationData
     *
     * @param notification
     *            NotificationData from NotificationList
     */
    protected void fireNotification(NotificationData notification) {
        logger.debug("fireNotification");
        for (final SubscriptionNotificationListener listener : notificationListeners)
            if (listener != null)
                try {
                    listener.onNotificationData(this, notification);
                } catch (final Exception e) {
                    logger.error(
                            "Exception while calling onNotificationData with listener="
                                    + listener, e);
                }
    }

    /**
     * notify all listeners of this Subscription about StatusChange within the
     * Subscription
     * 
     * @param oldStatus
     *            previous StatusCode
     * @param newStatus
     *            current StatusCode
     * @param diagnosticInfo
     *            Server supplied DiagnosticInfo
     */
    protected void fireStatusChange(StatusCode oldStatus, StatusCode newStatus,
            DiagnosticInfo diagnosticInfo) {
        for (final SubscriptionNotificationListener listener : notificationListeners)
            if (listener != null)
                try {
                    listener.onStatusChange(this, oldStatus, newStatus,
                            diagnosticInfo);
                } catch (final Exception e) {
                    logger.error(
                            "Exception while calling onStatusChange with listener="
                                    + listener, e);
                }
    }

    /**
     * Notify all listeners of this subscription that connection is lost
     */
    protected void fireTimeout() {
        for (final SubscriptionAliveListener l : aliveListeners)
            if (l != null)
                try {
                    l.onTimeout(this);
                } catch (final Exception e) {
                    logger.error("Exception while calling onTimeout with listener=" + l, e);
                }
    }

    /**
     * @return the sequence numbers available from the server, or an empty list
     */
    protected List<UnsignedInteger> getAvailableSequenceNumbersList() {
        final AvailableSequenceNumbers a = availableSequenceNumbers.get();
        return a != null ? a.sequenceNumbers : Collections
                .<UnsignedInteger> emptyList();
    }

    /**
     * Creates an {@linkplain MonitoringParameters} for the given item
     * 
     * @param item
     *            the {@linkplain MonitoredItem}
     * @return the {@linkplain MonitoringParameters}
     */
    protected MonitoringParameters getMonitoringParameters(MonitoredItemBase item) {
        ExtensionObject filter;

        try {
            filter = item.getFilter() == null ? null : ExtensionObject
                    .binaryEncode(item.getFilter(), client.getEncoderContext());
        } catch (final EncodingException e) {
            throw new IllegalArgumentException(String.format(
                    "Cannot encode filter of item {%s.%s}",
                    item.getNodeId(),
                    AttributesUtil.toString(item.getAttributeId())), e);
        }

        final MonitoringParameters parameters = new MonitoringParameters(
                item.getClientHandle(),
                item.getSamplingInterval(),
                filter, UnsignedInteger.valueOf(item.getQueueSize()),
                item.isDiscardOldest());
        return parameters;
    }

    /**
     * Handles the queued publish responses in sequence number order,
     * republishing missing messages when needed.
     *
     * @throws ServerConnectionException
     * @throws ServiceException
     *             , if really unexpected error occurred when handling. Note:
     *             ServiceException's thrown from republish are usually handled
     *             here.
     */
    protected void handleNotificationDatas() throws ServerConnectionException,
            ServiceException {

        logger.debug("handleNotificationDatas: isConnected={}", isConnected());

        Map.Entry<UnsignedInteger, ExtensionObject[]> e = null;
        while ((e = responseQueue.pollFirstEntry()) != null) {
            logger.debug("handleNotificationDatas: entry={}", e);

            final UnsignedInteger sequenceNumber = e.getKey();
            final ExtensionObject[] notificationDatas = e.getValue();

            long lastSeq = (lastSequenceNumber == null) ? 0
                    : lastSequenceNumber.longValue();

            // Sequence numbers are unsigned 32-bit and wrap, so a drop of more than half the range
            // (about 2147483647) from the last handled number means the counter wrapped rather
            // than the server resending an old message. For example lastSeq 4294967290 and
            // sequenceNumber 3 give a difference far above half the range.
            final boolean isOverflow = lastSeq - sequenceNumber
                    .longValue() > halfSequenceRange;

            // The sequence numbers have wrapped around
            if (isOverflow) {
                logger.debug("handleNotificationDatas: need Republish: isOverflow");
                // On wrap, everything up to the top of the range is republished first so that no
                // message before the wrap is skipped.
                republishUntil(UnsignedInteger.MAX_VALUE
                        .longValue());
                // if lastSeqNr is near max, continue from 0
                if (lastSeq > halfSequenceRange) {
                    lastSequenceNumber = UnsignedInteger.ZERO;
                    lastSeq = 0;
                }
            }

            // A message is handled when nothing has been handled yet (0), or when it is ahead of
            // the last handled number by less than half the range. Anything else is a duplicate or
            // an already acknowledged message.
            if (lastSeq == 0 || sequenceNumber.longValue() > lastSeq
                    && sequenceNumber.longValue() - lastSeq < halfSequenceRange) {

                logger.debug(
                        "handleNotificationDatas: need Republish? lastSeqNumber={} VS. sequenceNumber={}",
                        lastSeq, sequenceNumber.longValue());
                // Republish any messages missing before this one
                republishUntil(sequenceNumber.longValue() - 1);

                // Keep-alive messages carry no data and do not move lastSequenceNumber forward.
                if (isAliveNotification(notificationDatas)) {
                    logger.debug("handleNotificationDatas: this is Alive Notification");
                    fireAlive();

                } else {
                    logger.debug("handleNotificationDatas: calling handleNotificationData");
                    handleNotificationData(notificationDatas);
                    logger.debug(
                            "handleNotificationDatas: calling handleNotificationData ended, setting new lastSequenceNumber {}",
                            sequenceNumber);
                    // lastSequenceNumber moves only after the data is handled, so republishUntil
                    // for the next entry starts from here.
                    lastSequenceNumber = sequenceNumber;
                }

                logger.debug(
                        "handleNotificationDatas: leaving, lastSequenceNumber={} lastAlive={}",
                        lastSequenceNumber,
                        (lastAlive == null ? null : lastAlive.getTime()));

            } else if (lastSeq > 0)
                logger.warn(
                        "Server sent a previously acknowledged sequence number"
                                + " {} for Subscription {}", sequenceNumber,
                        getSubscriptionId());
        }

        // Validate which of the received availableSequenceNumbers haven't
        // arrived yet
        final UnsignedInteger lastSeq = lastSequenceNumber;
        // These checks only log. An available number ahead of the last handled one that is not
        // queued is reported, because it was never received.
        for (final UnsignedInteger seq : getAvailableSequenceNumbersList())
            if (seq.getValue() > lastSeq.getValue()
                    && seq.getValue() - lastSeq.getValue() < halfSequenceRange
                    && !responseQueue.containsKey(seq))
                logger.info(
                        "Invalid sequence number {} in availableSequenceNumbers list"
                                + " received from server. Current SequenceNumber={}",
                        seq, lastSeq);

    }

    /**
     * @return true if there are queued publish responses to handle
     */
    protected boolean hasPublishResponses() {
        if (!responseQueue.isEmpty())
            return true;
        return false;
    }

    /**
     * Checks if the given NotificationData contains alive notification -it is
     * empty array
     * 
     * @param notificationDatas
     *            {@link ExtensionObject}[]
     * @return true if notificationDatas.length == 0
     */
    protected boolean isAliveNotification(ExtensionObject[] notificationDatas) {
        // A null array would throw here; callers pass the shared empty array instead.
        if (notificationDatas.length == 0)
            return true;

        return false;
    }

    /**
     * Notify UaClient about item change (if the subscription is connected).
     * 
     * @param item
     *            the changed MonitoredItem
     * @throws ServiceException
     */
    protected void itemChanged(final MonitoredItem item)
            throws ServiceException {
        if (isConnected()) {
            if (updateCount == 0)
                updateItems();
        } else
            item.clearModified();
    }

    /**
     * Modify MonitoredItems from this Subscription.
     * 
     * @param items
     *            to be modified
     * @return modify result for MonitoredItems, or null if nothing modified (no
     *         connection or no items)
     * @throws ServiceException
     */
    protected ModifyMonitoredItemsResponse modifyMonitoredItems(
            List<MonitoredItem> items) throws ServiceException {
        if (serverConnected() && items.size() > 0) {

            if (logger.isDebugEnabled())
                logger.debug(
                        "modifyMonitoredItems: getSubscriptionId()={}; items={}",
                        getSubscriptionId(), Arrays.toString(items.toArray()));

            ModifyMonitoredItemsResponse response = null;
            final int maxNodesPerCall = getMaxMonitoredItemsPerCall();
            if (maxNodesPerCall > 0 && maxNodesPerCall < items.size()) {
                final MonitoredItemModifyResult[] r = new MonitoredItemModifyResult[items
                        .size()];
                final DiagnosticInfo[] diags = new DiagnosticInfo[items.size()];
                // split up to multiple calls for maxNodesPerCall items
                for (int i = 0; i < items.size(); i += maxNodesPerCall) {
                    final int count = Math.min(maxNodesPerCall, items.size() - i);
                    response = sendModifyMonitoredItems(items.subList(i, i
                            + count));
                    for (int j = 0; j < count; j++)
                        r[i + j] = response.getResults()[j];
                    final DiagnosticInfo[] diag2 = response.getDiagnosticInfos();
                    if (diag2 != null && diag2.length > 0)
                        for (int j = 0; j < count; j++)
                            diags[i + j] = diag2[j];
                }
                response = new ModifyMonitoredItemsResponse(
                        response.getResponseHeader(), r, diags);
            } else {
                // one call for all items to be modified.
                response = sendModifyMonitoredItems(items);
            }
            return response;
        }
        return null;
    }

    /**
     * Update the monitoring mode for the item that has been modified
     * 
     * @param item
     *            the modified MonitoredItem
     * @throws ServiceException
     */
    protected void monitoringModeChanged(MonitoredItem item)
            throws ServiceException {
        if (updateCount == 0)
            updateMonitoringModes();
    }

    /**
     * Handles a PublishResponse instance corresponding to this subscription.
     * 
     * @param publishResponse
     *            the publish response
     */
    protected void onPublishResponse(PublishResponse publishResponse) {

        if (this.client == null) {
            logger.debug("onPublishResponse: client is null, therefore skipping processing because this subscription has been removed from the client");
            return;
        }
        if (publishResponse.getNotificationMessage() == null)
            return;

        if (logger.isDebugEnabled())
            logger.debug(
                    "onPublishResponse: entering, SubscriptionID={} SequenceNumber={}",
                    publishResponse.getSubscriptionId(), publishResponse
                            .getNotificationMessage().getSequenceNumber());

        final UnsignedInteger sequenceNumber = publishResponse
                .getNotificationMessage().getSequenceNumber();
        if (sequenceNumber == null) {
            logger.debug("onPublishResponse: sequenceNumber=null");
            return;
        }

        // update lastAlive
        lastAlive = Calendar.getInstance();
        ExtensionObject[] notificationDatas = publishResponse.getNotificationMessage()
                .getNotificationData();
        // Empty or missing data marks a keep-alive. It is queued as an empty array and is not
        // acknowledged, since only data messages are acknowledged.
        if (notificationDatas == null || notificationDatas.length == 0)
            // Catches also error cases - notificationDatas may be null
            notificationDatas = emptyNotificationData;
        else
            // send acknowledgments to server
            acknowledge(sequenceNumber);
        // The queue is keyed by sequence number and ordered by the map, so handleNotificationDatas
        // processes entries from the lowest number even if they arrive out of order.
        responseQueue.put(sequenceNumber, notificationDatas);
        addAvailableSequenceNumbers(publishResponse.getAvailableSequenceNumbers(), sequenceNumber);

        logger.debug("onPublishResponse: responseQueue.size()={}",
                responseQueue.size());
        // notify clients waiting for publish responses
        final UnsignedInteger lastSeq = getLastSequenceNumber();
        final long lastSeqL = (lastSeq == null) ? 0 : lastSeq.getValue();

        // The next expected number wraps from the unsigned maximum back to 1, skipping 0, which is
        // never used as a sequence number.
        final long next = lastSeqL == UnsignedInteger.MAX_VALUE
                .longValue() ? 1 : lastSeqL + 1;
        // The waiting client is woken only for the first message or the one directly after the
        // last handled number; out-of-order arrivals wait for republish handling.
        if (lastSeqL == 0 || sequenceNumber.getValue() == next) {
            final UaClient client = this.client;
            if (client == null)
                return;
            // UaClient is synchronized on itself
            synchronized (client) {
                client.notify();
            }
        }

        // If buffer too big, call listener with removed elements
        while (responseQueue.size() > notificationBufferSize) {
            final Map.Entry<UnsignedInteger, ExtensionObject[]> e = responseQueue
                    .pollFirstEntry();
            if (e != null)
                fireBufferOverflow(e.getKey(), e.getValue());
        }
    }

    /**
     * Notify UaClient of param change
     * 
     * @throws ServiceException
     */
    @Override
    protected void paramChanged() throws ServiceException {
        // While inside an update block the change is only marked; applyUpdates sends it when the
        // block ends.
        if (isConnected())
            if (updateCount == 0)
                applyUpdates();
            else
                modified = true;
    }

    /**
     * Resets the client, the subscription id and the last alive time.
     */
    protected void reset() {
        // With client null, onPublishResponse ignores further responses for this subscription.
        client = null;
        setSubscriptionId(null);
        lastAlive = null;
    }

    /**
     * @return true if the client is set and connected
     */
    protected boolean serverConnected() {
        if (client != null && client.isConnected())
            return true;

        return false;
    }

    /**
     * Only the reference changes here; the subscription lists of the clients are not updated.
     */
    protected void setClient(UaClient client) {
        if (this.client != client)
            this.client = client;
    }

    /**
     * Set MonitoringModes to MonitoredItems of this Subscription.
     * 
     * @param monitoringMode
     *            monitoringMode to be set
     * @param items
     *            to be modified
     * @return response for MonitoredItems, or null if nothing modified (no
     *         connection or no items)
     * @throws ServiceException
     */
    protected SetMonitoringModeResponse setMonitoringMode(
            MonitoringMode monitoringMode, List<MonitoredItem> items)
            throws ServiceException {

        if (serverConnected() && items.size() > 0) {

            if (logger.isDebugEnabled())
                logger.debug(
                        "modifyMonitoredItems: getSubscriptionId()={}; items={}",
                        getSubscriptionId(), items.toString());

            SetMonitoringModeResponse response = null;
            final int maxNodesPerCall = getMaxMonitoredItemsPerCall();
            if (maxNodesPerCall > 0 && maxNodesPerCall < items.size()) {
                final StatusCode[] r = new StatusCode[items.size()];
                final DiagnosticInfo[] diags = new DiagnosticInfo[items.size()];
                // split up to multiple calls for maxNodesPerCall items
                for (int i = 0; i < items.size(); i += maxNodesPerCall) {
                    final int count = Math.min(maxNodesPerCall, items.size() - i);
                    response = sendSetMonitoringMode(monitoringMode,
                            items.subList(i, i + count));
                    for (int j = 0; j < count; j++)
                        r[i + j] = response.getResults()[j];
                    final DiagnosticInfo[] diag2 = response.getDiagnosticInfos();
                    if (diag2 != null && diag2.length > 0)
                        for (int j = 0; j < count; j++)
                            diags[i + j] = diag2[j];
                }
                response = new SetMonitoringModeResponse(
                        response.getResponseHeader(), r, diags);
            } else {
                // one call for all items to be modified.
                response = sendSetMonitoringMode(monitoringMode, items);
            }
            return response;
        }
        return null;
    }

    protected void setSubscriptionId(int subscriptionId) {
        setSubscriptionId(UnsignedInteger.valueOf(subscriptionId));
    }

    @Override
    protected void setSubscriptionId(UnsignedInteger subscriptionId) {
        super.setSubscriptionId(subscriptionId);
        // Clearing the id (null or 0) also resets sequence tracking, so a new server subscription
        // starts from a fresh sequence.
        if (subscriptionId == null || subscriptionId.getValue() == 0) {
            lastSequenceNumber = UnsignedInteger.ZERO;
            setAvailableSequenceNumbers(null);
        }
    }

    /**
     * @param timeout
     *            the timeout to set
     */
    protected void setTimeout(boolean timeout) {
        // Listeners are told only on the change into timeout, not on every check or on recovery.
        if (timeout != this.timeout) {
            this.timeout = timeout;
            if (this.timeout) {
                fireTimeout();
            }
        }
    }

    /**
     * Updates the subscription in the server through the client, if
     * connected, and clears the modified flag.
     *
     * @throws ServiceException
     *             possible service exception when updating the subscription
     */
    protected void updateSubscription() throws ServiceException {
        // The modified flag is cleared even when not connected, so a change made while offline is
        // not sent later by this method.
        if (serverConnected())
            client.modifySubscription(this);

        modified = false;
    }

    /**
     * Stores the AvailableSequenceNumbers received in a PublishResponse,
     * unless the list known so far refers to a later message.
     * 
     * @param availableSequenceNumbers the list of available sequence numbers 
     * @param sequenceNumber the sequence number of the message
     */
    private void addAvailableSequenceNumbers(UnsignedInteger[] availableSequenceNumbers, UnsignedInteger sequenceNumber) {
        if (availableSequenceNumbers == null)
            return;
        if (logger.isDebugEnabled())
            logger.debug(
                    "addAvailableSequenceNumbers: lastSequenceNumber={} seqNumbers={}",
                    lastSequenceNumber,
                    Arrays.toString(availableSequenceNumbers));

        final long seqNumber = sequenceNumber.getValue();
        // The null check in this line is redundant because the method has already returned on
        // null.
        final AvailableSequenceNumbers asn2 = availableSequenceNumbers == null ? null
                : new AvailableSequenceNumbers(availableSequenceNumbers,
                        seqNumber);

        AvailableSequenceNumbers asn = null;
        do {
            asn = this.availableSequenceNumbers.get();
            if (asn != null) {
                final long latest = asn.latestSequenceNumber;
                // Ignore the new list only, if newly received sequence number
                // is smaller than the latest found in the existing list AND
                // that is more than (a very small difference resulting from)
                // a overflow of sequence number
                if (seqNumber <= latest
                        && (latest <= halfSequenceRange || seqNumber >= 100)) {
                    logger.debug(
                            "setAvailableSequenceNumbers not updated,"
                                    + " sequenceNumber={} latestAvailableSequenceNumber={}",
                            seqNumber, latest);
                    break;
                }
            }
        } while (!this.availableSequenceNumbers.compareAndSet(asn, asn2));
        if (logger.isDebugEnabled())
            logger.debug("addAvailableSequenceNumbers: availableSequenceNumbers={}",
                    getAvailableSequenceNumbersList());
    }
}
