package com.galbevo.ua.client;

import com.galbevo.ua.ApplicationIdentity;
import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.SessionActivationException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.SubscriptionBase;
import com.galbevo.ua.UaAddress;
import com.galbevo.ua.UaApplication;
import com.galbevo.ua.UserIdentity;
import com.galbevo.ua.types.opcua.OperationLimitsType;
import com.galbevo.ua.types.opcua.client.InformationModel;
import com.galbevo.ua.types.opcua.client.OperationLimitsTypeImpl;

import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.opcfoundation.ua.application.Application;
import org.opcfoundation.ua.application.Client;
import org.opcfoundation.ua.application.Session;
import org.opcfoundation.ua.application.SessionChannel;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.common.ServerTable;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ActivateSessionResponse;
import org.opcfoundation.ua.core.AggregateConfiguration;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.BuildInfo;
import org.opcfoundation.ua.core.CallMethodRequest;
import org.opcfoundation.ua.core.CallMethodResult;
import org.opcfoundation.ua.core.CallRequest;
import org.opcfoundation.ua.core.CallResponse;
import org.opcfoundation.ua.core.CreateSubscriptionResponse;
import org.opcfoundation.ua.core.DeleteAtTimeDetails;
import org.opcfoundation.ua.core.DeleteEventDetails;
import org.opcfoundation.ua.core.DeleteRawModifiedDetails;
import org.opcfoundation.ua.core.DeleteSubscriptionsResponse;
import org.opcfoundation.ua.core.EndpointConfiguration;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.GetEndpointsRequest;
import org.opcfoundation.ua.core.GetEndpointsResponse;
import org.opcfoundation.ua.core.HistoryData;
import org.opcfoundation.ua.core.HistoryEvent;
import org.opcfoundation.ua.core.HistoryEventFieldList;
import org.opcfoundation.ua.core.HistoryModifiedData;
import org.opcfoundation.ua.core.HistoryReadDetails;
import org.opcfoundation.ua.core.HistoryReadResponse;
import org.opcfoundation.ua.core.HistoryReadResult;
import org.opcfoundation.ua.core.HistoryReadValueId;
import org.opcfoundation.ua.core.HistoryUpdateDetails;
import org.opcfoundation.ua.core.HistoryUpdateResponse;
import org.opcfoundation.ua.core.HistoryUpdateResult;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.ModificationInfo;
import org.opcfoundation.ua.core.ModifySubscriptionResponse;
import org.opcfoundation.ua.core.PerformUpdateType;
import org.opcfoundation.ua.core.PublishRequest;
import org.opcfoundation.ua.core.PublishResponse;
import org.opcfoundation.ua.core.ReadAtTimeDetails;
import org.opcfoundation.ua.core.ReadEventDetails;
import org.opcfoundation.ua.core.ReadProcessedDetails;
import org.opcfoundation.ua.core.ReadRawModifiedDetails;
import org.opcfoundation.ua.core.ReadRequest;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.RequestHeader;
import org.opcfoundation.ua.core.ResponseHeader;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.core.ServerStatusDataType;
import org.opcfoundation.ua.core.SetPublishingModeResponse;
import org.opcfoundation.ua.core.SignatureData;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.SubscriptionAcknowledgement;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.TransferResult;
import org.opcfoundation.ua.core.TransferSubscriptionsResponse;
import org.opcfoundation.ua.core.UpdateDataDetails;
import org.opcfoundation.ua.core.UpdateEventDetails;
import org.opcfoundation.ua.core.UpdateStructureDataDetails;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.core.WriteRequest;
import org.opcfoundation.ua.core.WriteResponse;
import org.opcfoundation.ua.core.WriteValue;
import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.transport.AsyncResult;
import org.opcfoundation.ua.transport.ChannelService;
import org.opcfoundation.ua.transport.ResultListener;
import org.opcfoundation.ua.transport.SecureChannel;
import org.opcfoundation.ua.transport.TransportChannelSettings;
import org.opcfoundation.ua.transport.https.HttpsSettings;
import org.opcfoundation.ua.transport.impl.AsyncResultImpl;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.HttpsSecurityPolicy;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.transport.security.SecurityPolicy;
import org.opcfoundation.ua.utils.CryptoUtil;
import org.opcfoundation.ua.utils.EndpointUtil;
import org.opcfoundation.ua.utils.MultiDimensionArrayUtils;
import org.opcfoundation.ua.utils.NumericRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client side of an OPC UA connection. It keeps one session channel at a time, one background
 * publish thread, the list of subscriptions, and the last known server status. Connection settings
 * (address, security mode, endpoint, user identity) are read when connect() or reconnect() runs.
 * Some of them are refused while connected.
 */
public class UaClient extends UaApplication {

    /**
     * The default maximum age used for reads, which allows the server to
     * return cached values.
     */
    public static final Double MAX_CACHE_AGE = Double.valueOf(Integer.MAX_VALUE);

    /**
     * Static, so a change affects every client in the JVM.
     */
    private static UaApplication.Protocol defaultProtocol = Protocol.OpcTcp;

    /**
     * Get the default protocol type used when creating new connections, with no
     * explicit protocol type defined.
     * 
     * @return the current default protocol type
     */
    public static UaApplication.Protocol getDefaultProtocol() {
        return UaClient.defaultProtocol;
    }

    /**
     * Set the default protocol type used when creating new connections, with no
     * explicit protocol type defined.
     * 
     * @param defaultProtocol
     *            the default protocol type to set
     */
    public static void setDefaultProtocol(UaApplication.Protocol defaultProtocol) {
        UaClient.defaultProtocol = defaultProtocol;
    }

    /**
     * List of identifiers in subscription that have been processed but not yet notified to the server
     */
    private List<SubscriptionAcknowledgement> subscriptionAcknowledgements = new ArrayList<>();

    private static Logger logger = LoggerFactory.getLogger(UaClient.class);

    private UaAddress address;

    /**
     * Cache for items read from the server
     */
    private AddressSpace addressSpace;

    private ApplicationIdentity applicationIdentity = new ApplicationIdentity();

    /**
     * AuditEntryId sent in the request headers
     */
    private String auditEntryId = null;

    /**
     * Configuration used for the secure channels created to the server.
     */
    private final EndpointConfiguration endpointConfiguration = EndpointConfiguration.defaults();

    /**
     * Volatile because the publish thread reads it when deciding to reconnect.
     */
    private volatile boolean autoReconnect = true;

    /**
     * The current session channel, or null if not connected
     */
    private final AtomicReference<SessionChannel> channel = new AtomicReference<>(null);

    private Client client;

    /**
     * Mask for the contents of DiagnosticInfo. Defines which returned
     * DiagnosticInfo fields should be filled. The same structure is used both
     * in Services and in Operations.
     * 
     * Updated in {@link #updateDiagnosticMask()}.
     * 
     * @see #setServiceDiagnosticMask(java.util.EnumSet)
     * @see #setOperationDiagnosticMask(java.util.EnumSet)
     */
    private UnsignedInteger diagnosticMask = UnsignedInteger.valueOf(0);

    /**
     * The discovered endpoints for the URL. Set by {@link #initEndpoint()}.
     */
    private EndpointDescription[] discoveredEndpoints;

    /**
     * The endpoint that we are connected to
     */
    private EndpointDescription endpoint;

    /**
     * If any subscription fails to create properly, this flag is set to true so
     * that the problem may be noticed and corrected.
     */
    private volatile boolean subscriptionsFailed;

    private final HttpsSettings httpsSettings = new HttpsSettings();

    /**
     * Flag for mainintaining the subscriptions in disconnects
     */
    private boolean keepSubscriptions;

    /**
     * The lastOperationDiagnostics is updated by each request, except from
     * sessionless requests
     */
    private final AtomicReference<DiagnosticInfo[]> lastOperationDiagnostics = new AtomicReference<DiagnosticInfo[]>(null);

    /**
     * Raw counter for request handles. Only its low 32 bits are used, see nextRequestHandle.
     */
    private final AtomicLong requestHandleCounter = new AtomicLong();

    /**
     * The actual lastResponseHeader is updated by each request, except from
     * sessionless requests
     */
    private final AtomicReference<ResponseHeader> lastResponseHeader = new AtomicReference<>(null);

    /**
     * If the server supports this, operationLimits is non-null
     */
    private OperationLimitsType operationLimits;

    /**
     * Listener that is notified of session channel creation and publish
     * requests and responses. Only one listener is supported.
     */
    private UaClientListener listener = null;

    /**
     * Locale used by the client application
     */
    private Locale locale = Locale.getDefault();

    /**
     * Maximum size for a response message accepted by the client, as number of
     * bytes. See OPC UA Part 6: Messaging, 6.3.4.
     */
    private UnsignedInteger maxResponseMessageSize = UnsignedInteger.ZERO;

    /**
     * Flag that indicates whether the namespace table has been loaded
     */
    private boolean namespaceTableLoaded;

    /**
     * The mask for which the operation fills diagnostic info for the Operation
     * items (in e.g. arrays). These bits are shifted 5 bits left, before
     * updating the mask, to be able to combine them with the service bits.
     * 
     * Default is set as none of the bits.
     */
    private EnumSet<UaApplication.DiagnosticMask> operationDiagnosticMask = EnumSet.noneOf(UaApplication.DiagnosticMask.class);

    /**
     * Publish requests are sent by the PublishTask. There are at
     * pubishRequestFactor*#subscriptions active ones at the server.
     * 
     * See {@link #setPublishRequestFactor(double)} for details.
     */
    private double publishRequestFactor = 2.0;

    /**
     * Timeout for Publish requests. The default is UInt32.MAX_VALUE.
     */
    private UnsignedInteger publishRequestTimeout = UnsignedInteger.MAX_VALUE;

    private PublishTask publishTask;

    /**
     * Volatile because wakePublishTask reads it without holding the monitor.
     */
    private volatile Thread publishThread;
    private SecureChannel secureChannel;

    private SecurityMode securityMode = SecurityMode.BASIC128RSA15_SIGN_ENCRYPT;

    /**
     * The identity of the server, as returned by the server to the client in
     * the session create
     */
    private ApplicationIdentity serverIdentity = new ApplicationIdentity();

    /**
     * The last response from the server, or null, if not connected.
     */
    private final AtomicReference<ServerStatusDataType> serverStatus = new AtomicReference<>(null);

    /**
     * The last error received from the server - or null, if none received (or
     * connection closed)
     */
    private final AtomicReference<StatusCode> serverStatusError = new AtomicReference<StatusCode>(null);

    /**
     * List of ServerStatusListener's
     */
    private final List<ServerStatusListener> serverStatusListeners = new CopyOnWriteArrayList<>();

    /**
     * Flag that indicates whether the server table has been loaded
     */
    private boolean serverTableLoaded;

    /**
     * The client/server clock difference as reported by the last server status
     * check
     * 
     * This is updated whenever {@link #serverStatus} is updated.
     */
    private final AtomicLong serverTimeDifference = new AtomicLong(0);

    /**
     * Mask for the contents of DiagnosticInfo as returned by the Service.
     * 
     * Default is set as none of the bits.
     */
    private EnumSet<UaApplication.DiagnosticMask> serviceDiagnosticMask = EnumSet.noneOf(UaApplication.DiagnosticMask.class);
    /**
     * Kept after closeSession, so reconnect() can try to reactivate this session on a new secure
     * channel.
     */
    private volatile Session session;
    private String sessionName;

    /**
     * Requested session timeout for the next session (unit milliseconds).
     */
    private Double sessionTimeout = 60 * 60 * 1000d;

    /**
     * Time (in milliseconds) after which a server in Shutdown state causes a
     * reconnect in {@link PublishTask}.
     */
    private long shutdownDeadline;
    /**
     * Milliseconds between status reads by the publish thread. 0 turns periodic status checking
     * off.
     */
    private long statusCheckInterval = 1000;

    /**
     * Timeout for the status checking calls to the server
     */
    private long statusCheckTimeout = 10000;

    /**
     * The default timeout hint used for requests to server.
     * 
     * @see #setTimeout(long)
     */
    private UnsignedInteger timeout = null;
    private UserIdentity userIdentity = new UserIdentity();
    private boolean validateDiscoveredEndpoints = true;

    /**
     * Subscriptions currently active or to be created
     */
    final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    /**
     * Creates a client with default parameters. You should set the address
     * before connecting.
     * 
     * @see #UaClient(String)
     * @see #UaClient(UaAddress)
     * @see #setAddress(UaAddress)
     */
    public UaClient() {
    }

    /**
     * @param uri
     *            the address of the server.
     * @throws URISyntaxException
     * 
     *             see {@link #setUri(String)}
     */
    public UaClient(String uri) throws URISyntaxException {
        this();
        setUri(uri);
    }

    /**
     * @param address
     *            the address of the server.
     * @see #setAddress(UaAddress)
     */
    public UaClient(UaAddress address) {
        setAddress(address);
    }

    /**
     * Adds a ServerStatusListener to receive callbacks on status changes.
     * 
     * If the listener is already on the client, it is not added again.
     * 
     * @param listener
     *            the ServerStatusListener to add
     */
    public void addServerStatusListener(ServerStatusListener listener) {
        // The check and the add are separate steps, so a listener is added only once when calls do
        // not overlap.
        if (!hasServerStatusListener(listener)) {
            serverStatusListeners.add(listener);
        }
    }

    /**
     * Adds a subscription to the client.
     * 
     * Even if the the client is not connected, the subscription is added to the
     * client to its subscription list. When connected, the subscription is
     * created on the server.
     * 
     * If the subscription already belongs to a client, it is transferred to
     * this client.
     * 
     * @param subscription
     *            the subscription to add to the client
     * @return the added subscription
     * @throws ServiceException
     *             if the subscription fails to create on the server.
     * @throws StatusException
     *             if the subscription transfer fails.
     * @see Subscription#Subscription(UaClient)
     */
    public Subscription addSubscription(Subscription subscription) throws ServiceException, StatusException {
        logger.debug("addSubscription ID was:{}", subscription.getSubscriptionId());

        // A subscription owned by another client is moved with transferTo instead of being added
        // here. Only an unowned one is added to the list and created on the server when connected.
        if (subscription.getClient() != null) {
            // If the Subscription is on another Client, transfer it to this
            // client
            subscription.transferTo(this);
        } else {
            subscription.setClient(this);

            // The contains check keeps a subscription from appearing twice in the list.
            if (!subscriptions.contains(subscription)) {
                subscriptions.add(subscription);
            }
            if (isConnected()) {
                createSubscription(subscription, false);
            }
        }
        logger.debug("addSubscription: added subscription={}", subscription);

        // Wakes the publish thread so Publish requests for the new subscription start without
        // waiting the full 100 ms.
        wakePublishTask();

        return subscription;
    }

    /**
     * Calls the server's methods
     * 
     * @param requests
     *            the calls to perform
     * @return the call responses
     * @throws ServiceException
     *             if the service call fails
     */
    public CallResponse call(CallMethodRequest... requests) throws ServiceException {
        try {
            final CallResponse response = getSessionChannel().Call(getRequestHeader(), requests);
            checkServiceResult(response, response.getDiagnosticInfos());
            return response;
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Calls on the server a method under a given object, with the specified
     * inputs.
     * 
     * @param objectId
     *            the object matching the method
     * @param methodId
     *            the method to call
     * @param inputParams
     *            list of input parameters
     * @return the output parameter list.
     * @throws ServiceException
     *             if the call or the server returns an error
     * @throws MethodCallStatusException
     *             if the server fails to execute the method, or some of the
     *             inputs are invalid
     */
    public Variant[] call(NodeId objectId, NodeId methodId, Variant... inputParams) throws ServiceException, MethodCallStatusException {
        final CallMethodRequest request = new CallMethodRequest(objectId, methodId, inputParams);
        final CallResponse resp = call(request);
        // One request was sent, so the result and diagnostic at index 0 belong to it. A missing or
        // empty diagnostic array gives null.
        final CallMethodResult res = resp.getResults()[0];
        final DiagnosticInfo[] diagInfos = resp.getDiagnosticInfos();
        final DiagnosticInfo diagInfo = diagInfos == null || diagInfos.length == 0 ? null : diagInfos[0];
        // A Bad method status is raised with the per-argument results, so callers can see which
        // input was rejected.
        if (res.getStatusCode().isBad()) {
            throw new MethodCallStatusException(res.getStatusCode(), diagInfo, res.getInputArgumentResults(),
                    res.getInputArgumentDiagnosticInfos());
        }
        return res.getOutputArguments();
    }

    /**
     * call server's methods with async mode
     * 
     * @param requests
     *            the calls to perform
     * @return the async interface for getting the service response
     */
    public AsyncResult<ServiceResponse> callAsync(CallMethodRequest... requests) {
        return getSessionChannel().CallAsync(new CallRequest(getRequestHeader(), requests));
    }

    /**
     * Connects to the server. After this method returns, you can call services
     * over the channel, unless it throws an exception.
     * 
     * The properties setting the connection parameters should be set before
     * calling connect.
     * 
     * @throws ServiceException
     *             if the connection fails for a service fault
     * @throws ConnectException
     *             if the connection fails due to other reasons
     * @throws SessionActivationException
     *             if the connection fails for an invalid identity token
     * @throws InvalidServerEndpointException
     *             if the connection fails due to a bad endpoint address
     * @see #setListener(com.galbevo.ua.client.UaClientListener)
     * @see #disconnect()
     * @see #discoverEndpoints()
     * @see #setApplicationIdentity(ApplicationIdentity)
     * @see #setSecurityMode(SecurityMode)
     * @see #setUri(String)
     * @see #setUserIdentity(UserIdentity)
     * @see #setAutoReconnect(boolean)
     */
    public synchronized void connect() throws ServiceException, ConnectException, SessionActivationException,
            InvalidServerEndpointException {
        logger.debug("connect");
        if (isConnected()) {
            return;
        }
        try {
            // The stack client must exist before endpoint discovery, which uses its channel
            // factory, and before configureApplication.
            initClient();

            // Check if Connect has been called after setEndpoint(). If not,
            // obtain the remote endpoint
            if (endpoint == null) {
                // A discovered endpoint is kept across connects. It is cleared by setAddress,
                // setSecurityMode and resetEndpoint, and then discovered again here.
                initEndpoint();
            }

            // Configure the application description
            configureApplication();

            // Create the SessionChannel
            createSecureChannel();
            // The secure channel has to exist before the session is created on it.
            // createSecureChannel also drops any earlier session channel.
            createSessionChannel();

            if (listener != null) {
                // The listener sees the session before activation, so it can inspect it before any
                // user identity is sent.
                listener.onAfterCreateSessionChannel(this, getSession());
            }

            // Activate the session channel
            activateSessionChannel();

            // read the identity of the server
            try {
                final Cert serverCertificate = getSession().getServerCertificate();

                // Any message security other than None requires a server certificate. With None a
                // certificate is accepted but only logged.
                if (serverCertificate == null && !securityMode.getMessageSecurityMode().equals(MessageSecurityMode.None)) {
                    throw new StatusException("Missing server certificate", StatusCodes.Bad_CertificateInvalid);
                }

                if (!getEndpoint().needsCertificate() && serverCertificate != null) {
                    // this is "informative", the user can still continue with
                    // this certificate
                    logger.info("Server sent a certificate, although SecurityPolicy NONE is used");
                }

                serverIdentity = new ApplicationIdentity(serverCertificate, null);

                serverIdentity.addSoftwareCertificates(getSession().getServerSoftwareCertificates());
                final ApplicationDescription desc = getSession().getEndpoint().getServer();
                serverIdentity.setApplicationDescription(desc);

                if (!securityMode.getMessageSecurityMode().equals(MessageSecurityMode.None)) {
                    final StatusCode statusCode = validateApplicationCertificate(serverIdentity);
                    if (statusCode.isBad()) {
                        throw new StatusException("Invalid server certificate", statusCode);
                    }
                }
            } catch (final StatusException e) {
                throw new ServiceException("Invalid server certificate", e.getStatusCode());
            }

            // Connect the subscriptions maintained by this client
            connectSubscriptions();

            // Subscriptions are connected before the publish thread starts, so its first round
            // already sees server-side subscription IDs.
            startPublishing();

            // The address space cache and the information model are set up only after the session
            // is active. Operation limits are optional: if the node cannot be read,
            // operationLimits stays null and reads and writes are not split.
            getAddressSpace().initializeCache();
            registerModel(InformationModel.MODEL);
            try {
                operationLimits = (OperationLimitsTypeImpl) getAddressSpace().getNode(
                        Identifiers.Server_ServerCapabilities_OperationLimits);
            } catch (final Exception e) {
                logger.debug("Failed to init OperationLimits: " + e);
            }
        } catch (final ServiceException e) {
            // Unable to complete the connect, so we disconnect again
            disconnect();
            // Any ServiceException or RuntimeException after channel creation disconnects before
            // rethrowing, so a failed connect leaves no open channel or running publish thread.
            throw e;
        } catch (final RuntimeException e) {
            // Unable to complete the connect, so we disconnect again
            disconnect();
            throw e;
        }
    }

    /**
     * Disconnects from the server and releases all resources. This method may
     * be called even if there is no connection open, in which case nothing is
     * done.
     * 
     * This method simply calls {@link #disconnect(long)} with 1 minute timeout
     * hint. If you need to make sure that the disconnection has completed
     * successfully, you can use {@link #disconnect(long)} and give it an
     * explicit timeout hint, and evaluate {@link #getLastResponseTimestamp()}
     * and {@link #getLastServiceResult()} after it returns to see if the
     * server/socket has actually closed.
     * 
     * @see #disconnect(long)
     */
    public void disconnect() {
        // 60 * 1000 = 60000 ms timeout hint.
        disconnect(60 * 1000);
    }

    /**
     * Disconnects from the server and releases all resources. This method may
     * be called even if there is no connection open, in which case nothing is
     * done.
     * 
     * This method waits for a response to the CloseSession and CloseSecureChannel operations
     * <p>
     * Even if there is no exception thrown, the method does not guarantee a
     * successful close. It thus suggests using
     * {@link #getLastResponseTimestamp()} and {@link #getLastServiceResult()}
     * to check that everything is OK.
     * <p>
     * The given timeout hint does not guarantee anything about the duration of
     * this method.
     * 
     * @param timeoutHint
     *            ms to wait for CloseSession and CloseSecureChannel operations
     * @see #disconnect()
     */
    public void disconnect(long timeoutHint) {
        disconnect(UnsignedInteger.valueOf(timeoutHint));
    }

    /**
     * Disconnects from the server and releases all resources. This method may
     * be called even if there is no connection open, in which case nothing is
     * done.
     * 
     * This method waits for a response to the CloseSession and CloseSecureChannel operations
     * <p>
     * Even if there is no exception thrown, the method does not guarantee a
     * successful close. It thus suggests using
     * {@link #getLastResponseTimestamp()} and {@link #getLastServiceResult()}
     * to check that everything is OK.
     * <p>
     * The given timeout hint does not guarantee anything about the duration of
     * this method.
     * 
     * @param timeoutHint
     *            time to wait for CloseSession and CloseSecureChannel operations
     * @param timeoutHintUnit
     *            the unit of the timeout hint
     * @see #disconnect()
     */
    public void disconnect(long timeoutHint, TimeUnit timeoutHintUnit) {
        disconnect(timeoutHintUnit.toMillis(timeoutHint));
    }

    /**
     * Disconnects from the server and releases all resources. This method may
     * be called even if there is no connection open, in which case nothing is
     * done.
     * 
     * This method waits for a response to the CloseSession and CloseSecureChannel operations
     * <p>
     * Even if there is no exception thrown, the method does not guarantee a
     * successful close. It thus suggests using
     * {@link #getLastResponseTimestamp()} and {@link #getLastServiceResult()}
     * to check that everything is OK.
     * <p>
     * The given timeout hint does not guarantee anything about the duration of
     * this method.
     * 
     * @param timeoutHint
     *            ms to wait for CloseSession and CloseSecureChannel operations
     * @see #disconnect()
     */
    public synchronized void disconnect(UnsignedInteger timeoutHint) {
        // Publishing stops before the session closes, so the publish thread does not queue new
        // requests on a closing channel.
        stopPublishing();
        closeSession(timeoutHint);
        // Clearing status and error makes getServerState return Unknown until the next connect.
        serverStatus.set(null);
        serverStatusError.set(null);
        serverTimeDifference.set(0);
        serverIdentity = null;
        operationLimits = null;
    }

    /**
     * Obtains the list of endpoints from the server, at the defined URL. The
     * address must specify the protocol, server, port and any path
     * components, but no query string components. For example:
     * 
     * <pre>
     * opc.tcp://server.example:4840/SampleServer
     * </pre>
     * 
     * It is not necessary to connect to the server before this. However, it is
     * necessary to call {@link #setUri(String)} before trying to fetch the
     * endpoints.
     * 
     * @return the discovered endpoints
     * @throws InvalidServerEndpointException
     *             If the connection fails due to a bad endpoint address or
     *             missing discovery service
     * @throws ConnectException
     *             If the discovery fails due to a weird unknown transport
     *             exception
     * @throws ServiceException
     *             if the connection fails for a service fault
     * @see #setUri(String)
     */
    public EndpointDescription[] discoverEndpoints() throws InvalidServerEndpointException, ConnectException, ServiceException {
        return discoverEndpoints(getProtocol());
    }

    /**
     * Obtains the list of endpoints from the server, at the defined URL and
     * protocol type. The address must specify the protocol, server,
     * port and any path components, but no query string components. For
     * example:
     * 
     * <pre>
     * opc.tcp://server.example:4840/SampleServer
     * http://server.example:4840/SampleServer
     * </pre>
     * 
     * If no endpoints are returned for the URL, the endpoints are requested
     * again without an endpoint URL and without protocol filtering.
     * 
     * It is not necessary to connect to the server before this. However, it is
     * necessary to call {@link #setUri(String)} before trying to fetch the
     * endpoints.
     * 
     * @param protocols
     *            array of protocols to use with discovery
     * @return the discovered endpoints
     * @throws InvalidServerEndpointException
     *             If the connection fails due to a bad endpoint address or
     *             missing discovery service
     * @throws ConnectException
     *             If the discovery fails due to a weird unknown transport
     *             exception
     * @throws ServiceException
     *             if the connection fails for a service fault
     * @see #setUri(String)
     */
    public EndpointDescription[] discoverEndpoints(Protocol... protocols) throws InvalidServerEndpointException, ConnectException,
            ServiceException {

        try {

            // Establish a channel for fetching the endpoints
            final Client currentClient = client != null ? client : Client.createClientApplication(null);

            // Discovery uses an unsecured channel to the configured URI. A client without a stack
            // application yet gets a separate one without keys.
            final String connectUri = getUri();
            if (logger.isDebugEnabled()) {
                logger.debug("discoverEndpoints: connectUri=" + connectUri + " protocols=" + Arrays.toString(protocols));
            }
            SecureChannel sc = currentClient.createSecureChannel(connectUri, connectUri, SecurityMode.NONE, null);
            final ChannelService cs = new ChannelService(sc);

            try {
                // Try to fetch the endpoints using the original address
                EndpointDescription[] endpoints = fetchEndpoints(cs, connectUri, protocols);
                // An empty or missing result is retried once with no endpoint URL and no protocol
                // filter, so servers that do not match the given URL still return their endpoints.
                if (endpoints == null || endpoints.length == 0) {
                    endpoints = fetchEndpoints(cs, null, new Protocol[] {});
                }
                return endpoints;
            } finally {
                // The discovery channel is always closed and disposed, also after a failure.
                sc.close();
                sc.dispose();
            }
        } catch (final ServiceResultException e) {
            logger.debug("Connection failed", e);
            // Bad_ServerUriInvalid is reported as an invalid endpoint. Any other stack failure is
            // reported as a ConnectException.
            if (e.getStatusCode().getValue().equals(StatusCodes.Bad_ServerUriInvalid)) {
                throw new InvalidServerEndpointException("Server URI invalid", getUri(), null, e);
            }
            throw new ConnectException("Failed to retrieve endpoints. The server is not available", getUri(), null, e);
        }

    }

    /**
     * Reads the attributes of a node.
     * 
     * See {@link #read(Double, TimestampsToReturn, ReadValueId...)}
     * 
     */
    public ReadResponse doRead(Double maxAge, TimestampsToReturn timestampsToReturn, ReadValueId... nodesToRead)
            throws ServiceException {
        try {
            final ReadResponse response = getSessionChannel().Read(getRequestHeader(), maxAge, timestampsToReturn, nodesToRead);
            checkServiceResult(response, response.getDiagnosticInfos());
            checkResultSizes(response.getResults(), nodesToRead);
            return response;
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (final ServiceResultException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public AddressSpace getAddressSpace() {
        if (addressSpace == null) {
            addressSpace = new AddressSpace(this);
        }
        return addressSpace;
    }

    /**
     * @return the host and computer name/ip address part from the server address
     */
    public String getHost() {
        if (address == null) {
            return "";
        }
        return address.getHost();
    }

    public ApplicationIdentity getApplicationIdentity() {
        return applicationIdentity;
    }

    public String getAuditEntryId() {
        return auditEntryId;
    }

    @Override
    public EncoderContext getEncoderContext() {
        if (client == null) {
            throw new IllegalStateException("EncoderContext is not available before the client is initialized (i.e. connected)");
        }
        initClient();
        return client.getEncoderContext();
    }

    public EndpointDescription getEndpoint() {
        return endpoint;
    }

    public EndpointConfiguration getEndpointConfiguration() {
        return endpointConfiguration;
    }

    public HttpsSettings getHttpsSettings() {
        // Before initClient the local settings object is returned, afterwards the stack client's,
        // so changes made after the first connect must go to the latter.
        return client != null ? client.getApplicationHttpsSettings() : httpsSettings;
    }

    public DiagnosticInfo[] getLastOperationDiagnostics() {
        return lastOperationDiagnostics.get();
    }

    /**
     * Gets the timestamp of the last response header received from the server.
     * 
     * @return the timestamp of the last response header from the server
     */
    public DateTime getLastResponseTimestamp() {
        return lastResponseHeader.get().getTimestamp();
    }

    /**
     * Gets the service diagnostics of the last response received from the
     * server.
     * 
     * @return the service diagnostic info from the last response header
     */
    public DiagnosticInfo getLastServiceDiagnostics() {
        return lastResponseHeader.get().getServiceDiagnostics();
    }

    /**
     * Gets the last status code received in server's response.
     * <p>
     * For convenience and performance, this method directly returns the
     * statusCode without running an exception for a bad code.
     * 
     * @return the serviceResult from the last response header
     */
    public StatusCode getLastServiceResult() {
        return lastResponseHeader.get().getServiceResult();
    }

    public UaClientListener getListener() {
        return listener;
    }

    /**
     * Locale for the client. For example "en-US".
     * 
     * By default, the local is the default for the JVM.
     * 
     * @return the locale
     */
    public Locale getLocale() {
        return locale;
    }

    public UnsignedInteger getMaxResponseMessageSize() {
        return maxResponseMessageSize;
    }

    /**
     * Namespace table, which you need to be able to process NodeIds.
     * 
     * If the namespace table has not been loaded yet, it is loaded from the
     * server.
     * 
     * @return the namespaceTable
     */
    @Override
    public NamespaceTable getNamespaceTable() {
        // Load errors are only logged and the flag stays false, so the next call tries the server
        // again. Until then the previous table is returned.
        if (!namespaceTableLoaded) {
            try {
                loadNamespaceTable();
            } catch (final Exception e) {
                // Errors are only logged here, the table is loaded again on
                // the next call
                logger.error("Could not get namespace table from server", e);
            }
        }
        return super.getNamespaceTable();
    }

    /**
     * Namespace table of the server, which you need to be able to process
     * NodeIds.
     * 
     * <p>
     * If the table has not been loaded yet, it is loaded from the server.
     * 
     * <ul>
     * <li>You can call this method in order to make sure that the server's
     * namespace table is actually loaded.</li>
     * <li>Set refresh true to force refresh the table, if you can see that the
     * NamespaceArray of the server has been changed.</li>
     * </ul>
     * 
     * @param refresh
     *            if true, the table is loaded from the server, otherwise the
     *            table is only loaded, if it has not been loaded yet.
     * @return the namespaceTable
     * @throws ServiceException
     * @throws StatusException
     */
    public NamespaceTable getNamespaceTable(boolean refresh) throws ServiceException, StatusException {
        // refresh forces a reload even when a table is already loaded.
        if (!namespaceTableLoaded || refresh) {
            loadNamespaceTable();
        }
        return getNamespaceTable();
    }

    public EnumSet<UaApplication.DiagnosticMask> getOperationDiagnosticMask() {
        return operationDiagnosticMask;
    }

    public OperationLimitsType getOperationLimits() {
        return operationLimits;
    }

    /**
     * Gets the port number from the server address. If the address is not
     * defined, returns 0.
     * 
     * @return port number
     */
    public int getPort() {
        // 0 when no address is set.
        return address == null ? 0 : address.getPort();
    }

    /**
     * Gets the current protocol type of the server address.
     * 
     * @return the current protocol type
     */
    public Protocol getProtocol() {
        // OpcTcp when no address is set.
        return address == null ? Protocol.OpcTcp : address.getProtocol();
    }

    /**
     * Get the Publish request ratio, which will be used to determine how many
     * concurrent PublishRequests the SDK will send to the server.
     * 
     * @return ratio
     * @see #setPublishRequestFactor(double)
     */
    public double getPublishRequestFactor() {
        return publishRequestFactor;
    }

    public UnsignedInteger getPublishRequestTimeout() {
        return publishRequestTimeout;
    }

    public SecureChannel getSecureChannel() throws ServerConnectionException {
        return getSessionChannel().getSecureChannel();
    }

    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    public ApplicationIdentity getServerIdentity() {
        return serverIdentity;
    }

    /**
     * @return the server name from the server address
     */
    public String getServerName() {
        return address == null ? "" : address.getServerName();
    }

    /**
     * 
     * Convenience method to get the current state of the server, without
     * throwing any exceptions.
     * <p>
     * This check may be done regardless of the setting of status check
     * interval, given by {@link #getStatusCheckInterval()} (higher than zero
     * actually means that {@link PublishTask} updates the status between the
     * intervals).
     * 
     * @return the current server state
     */
    public ServerState getServerState() {
        // A known status gives its state. With no status, a missing error or plain BAD means
        // Unknown, and any other error means CommunicationFault.
        ServerStatusDataType status = getServerStatusData();
        StatusCode error = getLastError();
        if (status != null) {
            return status.getState();
        }
        if (error == null || error.equals(StatusCode.BAD)) {
            return ServerState.Unknown;
        }
        return ServerState.CommunicationFault;
    }

    /**
     * Checks the state of the server as stored in the Client.
     * 
     * After the successful return of connect(), call of this method typically
     * returns a valid non-null value.
     * 
     * Even if this method returns a {@link ServerStatusDataType}, it may be
     * stale, or if the interval is very small, the information may not be
     * available at all. So developers should not rely highly on this method
     * (except for debugging/monitoring), and instead use
     * {@link #addServerStatusListener(ServerStatusListener)} to monitor server
     * status.
     * <p>
     * For convenience, the state can be inspected using
     * {@link #getServerState()} method without risking an exception.
     * 
     * @return the last received status from the server
     * @throws ServerConnectionException
     *             throws ServerConnectionException is client is not connected
     * @throws StatusException
     *             if the server has returned error instead of returning a value
     *             for the status.
     * @see #getServerState()
     * @see #getStatusCheckInterval()
     * @see #getStatusCheckTimeout()
     * @see #isConnected()
     */
    public ServerStatusDataType getServerStatus() throws StatusException, ServerConnectionException {
        if (!isConnected()) {
            throw new ServerConnectionException("Not connected to server", getUri(), securityMode);
        }

        final StatusCode statusCode = getLastError();
        // A stored Bad error is raised before waiting, so a failing server is reported at once.
        if (statusCode != null && statusCode.isBad()) {
            throw new StatusException("ServerStatus not available", statusCode);
        }
        if (statusCheckInterval > 0) {
            // Wait a while for the status variable to be read from the server
            try {
                int tries = 0;
                // With checking on, up to 10 waits of 100 ms, about 1 s, for the publish thread to
                // deliver the first status. An interrupt ends the wait early, and the result may
                // still be null.
                while (getServerStatusData() == null && isConnected() && tries++ < 10) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
            }
        }
        return getServerStatusData();
    }

    /**
     * 
     * Convenience method to get the current statusCheckError of the server, without
     * throwing any exceptions.
     * <p>
     * This check may be done regardless of the setting of status check
     * interval, given by {@link #getStatusCheckInterval()} (higher than zero
     * actually means that {@link PublishTask} updates the status between the
     * intervals).
     * <p>
     * @return the last received statusCheckError (null if there is not one)
     */
    public StatusCode getServerStatusError() {
        return serverStatusError.get();
    }

    /**
     * ServerTable of communicating with the server, which you need to be able
     * to process Uri's (e.g. in NodeId)
     * 
     * If the server table has not been loaded yet, it is loaded from the
     * server.
     * 
     * @return the server table
     */
    public ServerTable getServerTable() {
        if (!serverTableLoaded) {
            try {
                loadServerTable();
            } catch (final Exception e) {
                // Errors are only logged here, the table is loaded again on
                // the next call
                logger.error("Could not get namespace table from server", e);
            }
        }
        return getEncoderContext().getServerTable();
    }

    /**
     * ServerTable of communicating with the server, which you need to be able
     * to process Uri's (e.g. in NodeId).
     * 
     * <p>
     * If the table has not been loaded yet, it is loaded from the server.
     * 
     * <ul>
     * <li>You can call this method in order to make sure that the server's
     * server table is actually loaded.</li>
     * <li>Set refresh true to force refresh the table, if you can see that the
     * ServerArray of the server has been changed.</li>
     * </ul>
     * 
     * @param refresh
     *            if true, the table is loaded from the server, otherwise the
     *            table is only loaded, if it has not been loaded yet.
     * @return the server table
     * @throws ServiceException
     * @throws StatusException
     */
    public ServerTable getServerTable(boolean refresh) throws ServiceException, StatusException {
        if (!serverTableLoaded || refresh) {
            loadServerTable();
        }
        return getEncoderContext().getServerTable();
    }

    /**
     * If less than zero, the server time is less than client time.
     * 
     * @return the server time difference compared to the client time
     */
    public long getServerTimeDifference() {
        return serverTimeDifference.get();
    }

    public EnumSet<UaApplication.DiagnosticMask> getServiceDiagnosticMask() {
        return serviceDiagnosticMask;
    }

    public Session getSession() {
        final SessionChannel sc = channel.get();
        logger.trace("getSession: sessionChannel={}", sc);
        return sc == null ? null : sc.getSession();
    }

    public String getSessionName() {
        return sessionName;
    }

    public double getSessionTimeout() {
        return sessionTimeout;
    }

    public long getStatusCheckInterval() {
        return statusCheckInterval;
    }

    public long getStatusCheckTimeout() {
        return statusCheckTimeout;
    }

    /**
     * Returns the subscription at the index. This method should not be used to
     * access subscriptions unless it is necessary, since it may not be clear
     * which index is which subscription.
     * 
     * @param index
     *            the subscription index
     * @return the corresponding subscription
     */
    public Subscription getSubscription(int index) {
        return subscriptions.get(index);
    }

    /**
     * Gets the subscription with matching subscriptionId. If no subscription is
     * set, or cannot be found, would return NULL
     * 
     * @param subscriptionId
     * @return the Subscription matching subscriptionId
     */
    public Subscription getSubscriptionById(UnsignedInteger subscriptionId) {
        // A null ID never matches, nor does a subscription whose own ID is null.
        if (subscriptionId != null) {
            for (final Subscription s : subscriptions) {
                if (subscriptionId.equals(s.getSubscriptionId())) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Gets the number of subscriptions defined in the client.
     * 
     * @return the number of the subscriptions
     */
    public int getSubscriptionCount() {
        return subscriptions.size();
    }

    /**
     * Gets an array of the subscriptions.
     * 
     * @return the subscriptions
     */
    public Subscription[] getSubscriptions() {
        return subscriptions.toArray(new Subscription[subscriptions.size()]);
    }

    /**
     * Discovers the endpoints of the server and filters out the different
     * SecurityModes available from the server.
     * 
     * If the {@link SecurityPolicy} of an endpoint is unknown, it is not added
     * to the list.
     * 
     * @return the selected SecurityModes that are supported by the server
     * @throws InvalidServerEndpointException
     *             If the connection fails due to a bad endpoint address or
     *             missing discovery service
     * @throws ServerConnectionException
     *             if the connection to the server fails
     * @throws ServiceException
     *             if the connection fails for a service fault
     * @see #discoverEndpoints()
     * @see #discoverEndpoints(UaApplication.Protocol...)
     */
    public List<SecurityMode> getSupportedSecurityModes() throws InvalidServerEndpointException, ServerConnectionException,
            ServiceException {
        final EndpointDescription[] endpoints = discoverEndpoints();
        final List<SecurityMode> securityModes = new ArrayList<>();

        for (final EndpointDescription endpoint : endpoints) {
            try {
                final SecurityMode securityMode = new SecurityMode(SecurityPolicy.getSecurityPolicy(endpoint.getSecurityPolicyUri()),
                        endpoint.getSecurityMode());
                if (!securityModes.contains(securityMode)) {
                    securityModes.add(securityMode);
                }
            } catch (final ServiceResultException e) {
                logger
                        .info("Unknown security policy supported by the server.", e);
            }
        }
        return securityModes;
    }

    /**
     * Gets the supported userIdentity for the currently selected endpoint.
     * 
     * The endpoint depends on the protocol type of the address and the
     * security mode (see {@link #setSecurityMode(SecurityMode)}).
     * 
     * @return the supported userIdentityTokens for the endpoint, chosen by the
     *         current protocol and security mode
     * @throws ServerConnectionException
     *             if the connection to the server fails
     * @throws ServiceException
     *             when failing to fetch the endpoints of the server
     */
    public UserTokenPolicy[] getSupportedUserIdentityTokens() throws ServerConnectionException, ServiceException {
        // The endpoint is restored in the finally block, so this query leaves connect settings as
        // they were. discoveredEndpoints is still replaced by the discovery.
        final EndpointDescription oldEndpoint = endpoint;
        try {
            // After this call, the object variable endpoint is set from the
            // current settings, which we don't want to affect the existing
            // connection
            if (endpoint == null) {
                initEndpoint();
            }

            return endpoint.getUserIdentityTokens();
        } finally {
            // Set the original endpoint back to the client
            endpoint = oldEndpoint;
        }
    }

    /**
     * @return the timeout, or -1 if not set
     */
    public int getTimeout() {
        if (timeout == null) {
            // -1 means no timeout, so request headers carry no timeout hint.
            return -1;
        }
        return timeout.intValue();
    }

    /**
     * @return the server address
     */
    public String getUri() {
        return address == null ? "" : address.getAddress();
    }

    public UserIdentity getUserIdentity() {
        return userIdentity;
    }

    /**
     * Returns true, if the listener is a server status listener
     * 
     * @param listener
     *            to check
     * @return boolean true if present, otherwise false
     */
    public boolean hasServerStatusListener(ServerStatusListener listener) {
        // Null is rejected here, so addServerStatusListener also rejects null.
        if (listener == null) {
            throw new NullPointerException("null listener not allowed");
        }
        return serverStatusListeners.contains(listener);
    }

    public boolean hasSubscription(UnsignedInteger subscriptionId) {
        return getSubscriptionById(subscriptionId) != null;
    }

    /**
     * Deletes historical values at the given times.
     * 
     * @param nodeId
     *            the node whose value to modify
     * @param reqTimes
     *            an array of times to modify
     * @return the result of the operation. No partial results exist.
     * @throws StatusException
     * @throws ServerConnectionException
     * @throws ServiceException
     */
    public HistoryUpdateResult historyDeleteAtTimes(NodeId nodeId, DateTime[] reqTimes) throws StatusException,
            ServerConnectionException, ServiceException {
        final DeleteAtTimeDetails detail = new DeleteAtTimeDetails(nodeId, reqTimes);
        HistoryUpdateResult[] res = historyUpdate(detail);

        // One detail was sent, so index 0 is its result. A Bad status is raised as a
        // StatusException.
        checkOperationResult(res[0].getStatusCode());
        return res[0];
    }

    /**
     * Deletes historical events.
     * 
     * @param nodeId
     *            the node to execute the operation at
     * @param eventIds
     *            array of event identifiers to delete
     * @return the result of the operation. No partial results exist.
     * @throws StatusException
     * @throws ServerConnectionException
     * @throws ServiceException
     */
    public HistoryUpdateResult historyDeleteEvents(NodeId nodeId, List<byte[]> eventIds) throws StatusException,
            ServerConnectionException, ServiceException {
        final DeleteEventDetails detail = new DeleteEventDetails(nodeId, eventIds.toArray(new byte[eventIds.size()][]));
        HistoryUpdateResult[] res = historyUpdate(detail);

        checkOperationResult(res[0].getStatusCode());
        return res[0];
    }

    /**
     * Deletes the values that are marked as modified between the given times.
     * 
     * @param nodeId
     *            of node
     * @param startTime
     *            of delete
     * @param endTime
     *            of delete
     * @return the result of the operation. No partial results exist.
     * @throws StatusException
     * @throws ServerConnectionException
     * @throws ServiceException
     */
    public HistoryUpdateResult historyDeleteModified(NodeId nodeId, DateTime startTime, DateTime endTime) throws StatusException,
            ServerConnectionException, ServiceException {
        final DeleteRawModifiedDetails detail = new DeleteRawModifiedDetails(nodeId, true, startTime, endTime);
        HistoryUpdateResult[] res = historyUpdate(detail);

        checkOperationResult(res[0].getStatusCode());
        return res[0];
    }

    /**
     * Deletes the raw values between the given times.
     * 
     * @param nodeId
     *            of node
     * @param startTime
     *            of delete
     * @param endTime
     *            of delete
     * @return the result of the operation. No partial results exist.
     * @throws StatusException
     * @throws ServerConnectionException
     * @throws ServiceException
     */
    public HistoryUpdateResult historyDeleteRaw(NodeId nodeId, DateTime startTime, DateTime endTime) throws StatusException,
            ServerConnectionException, ServiceException {
        final DeleteRawModifiedDetails detail = new DeleteRawModifiedDetails(nodeId, false, startTime, endTime);
        HistoryUpdateResult[] res = historyUpdate(detail);

        checkOperationResult(res[0].getStatusCode());
        return res[0];
    }

    /**
     * Reads historical values or events for one or more nodes. The caller shall
     * specify either a time domain or an event domain.
     * 
     * @param details
     *            which types of historical is to be read, e.g.
     *            {@link ReadRawModifiedDetails}, {@link ReadEventDetails},
     *            {@link ReadAtTimeDetails}, {@link ReadProcessedDetails}
     * @param timestamps
     *            which timestamp should we return
     * @param releaseContinuationPoints
     *            true to release the continuation points, if the client does
     *            not continue reading
     * @param nodesToRead
     *            the nodes/items to read
     * @return the results for the nodes
     * @throws ServiceException
     * @throws ServerConnectionException
     */
    public HistoryReadResult[] historyRead(HistoryReadDetails details, TimestampsToReturn timestamps,
            Boolean releaseContinuationPoints, HistoryReadValueId... nodesToRead) throws ServerConnectionException, ServiceException {
        if (details == null) {
            throw new NullPointerException("details");
        }
        if (nodesToRead == null) {
            throw new NullPointerException("nodesToRead");
        }
        try {
            // The details are encoded as an ExtensionObject with the stack client's encoder
            // context, so the client must already be initialized.
            final HistoryReadResponse response = getSessionChannel().HistoryRead(getRequestHeader(),
                    ExtensionObject.binaryEncode(details, client.getEncoderContext()), timestamps, releaseContinuationPoints,
                    nodesToRead);
            checkServiceResult(response, response.getDiagnosticInfos());
            checkResultSizes(response.getResults(), nodesToRead);
            return response.getResults();
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (final EncodingException e1) {
            // The details are encoded as an ExtensionObject; encoding errors
            // are reported as invalid arguments
            throw new IllegalArgumentException(e1);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Reads historical values or events for one or more nodes. The caller shall
     * specify either a time domain or an event domain.
     * 
     * @param details
     *            which types of historical is to be read, e.g.
     *            {@link ReadRawModifiedDetails}, {@link ReadEventDetails},
     *            {@link ReadAtTimeDetails}, {@link ReadProcessedDetails}
     * @param timestamps
     *            which timestamp should we return
     * @param releaseContinuationPoints
     *            true to release the continuation points, if the client does
     *            not continue reading
     * @param nodesToRead
     *            the nodes/items to read
     * @return async request handle
     */
    public AsyncResult<ServiceResponse> historyReadAsync(HistoryReadDetails details, TimestampsToReturn timestamps,
            Boolean releaseContinuationPoints, HistoryReadValueId... nodesToRead) {
        if (details == null) {
            throw new NullPointerException("details");
        }
        if (nodesToRead == null) {
            throw new NullPointerException("nodesToRead");
        }
        try {
            return getSessionChannel().HistoryReadAsync(getRequestHeader(),
                    ExtensionObject.binaryEncode(details, client.getEncoderContext()), timestamps, releaseContinuationPoints,
                    nodesToRead);
        } catch (final EncodingException e1) {
            // The details are encoded as an ExtensionObject; encoding errors
            // are reported as invalid arguments
            throw new IllegalArgumentException(e1);
        }
    }

    /**
     * 
     * Reads historical values at the given times.
     * 
     * @param nid
     *            the node whose historical values to read
     * @param times
     *            the times whose values to read
     * @param indexRange
     *            the index range parameter, use null if not needed
     * @param timestamps
     *            which timestamps to return
     * @return the array of returned values
     * @throws StatusException
     *             if the server returned an error instead of data
     * @throws ServerConnectionException
     *             thrown if not connected
     * @throws ServiceException
     *             if a service fault occurs
     * @throws DecodingException
     *             if the decoding of the service result fails
     */
    public DataValue[] historyReadAtTimes(NodeId nid, DateTime[] times, NumericRange indexRange, TimestampsToReturn timestamps)
            throws StatusException, ServerConnectionException, ServiceException, DecodingException {
        return historyReadAtTimes(nid, times, indexRange, timestamps, false);
    }

    /**
     * Reads historical values at the given times.
     * 
     * @param nid
     *            the node whose historical values to read
     * @param times
     *            the times whose values to read
     * @param indexRange
     *            the index range parameter, use null if not needed
     * @param timestamps
     *            which timestamps to return
     * @param bounds
     *            the useSimpleBounds parameter of the request
     * @return the array of returned values
     * @throws StatusException
     *             if the server returned an error instead of data
     * @throws ServerConnectionException
     *             thrown if not connected
     * @throws ServiceException
     *             if a service fault occurs
     * @throws DecodingException
     *             if the decoding of the service result fails
     */
    public DataValue[] historyReadAtTimes(NodeId nid, DateTime[] times, NumericRange indexRange, TimestampsToReturn timestamps,
            Boolean bounds) throws StatusException, ServerConnectionException, ServiceException, DecodingException {
        final ReadAtTimeDetails rd = new ReadAtTimeDetails(times, bounds);
        return readHistoryData(nid, indexRange, timestamps, rd);
    }

    /**
     * Reads events for specified node.
     * 
     * @param nodeId
     *            the node which's events to read
     * @param startTime
     *            start time (inclusive)
     * @param endTime
     *            end time (inclusive)
     * @param maxEvents
     *            maximum number of events to fetch
     * @param eventFilter
     *            event filter
     * @param timestamps
     *            which timestamps to return
     * @return The desired events, possibly empty list
     * @throws StatusException
     * @throws ServerConnectionException
     * @throws ServiceException
     * @throws DecodingException
     */
    public HistoryEventFieldList[] historyReadEvents(NodeId nodeId, DateTime startTime, DateTime endTime, UnsignedInteger maxEvents,
            EventFilter eventFilter, TimestampsToReturn timestamps) throws StatusException, ServerConnectionException,
            ServiceException, DecodingException {
        final ReadEventDetails details = new ReadEventDetails(maxEvents, startTime, endTime, eventFilter);
        return readHistoryEvents(nodeId, null, timestamps, details);
    }

    /**
     * Reads modified historical values.
     * 
     * @param nid
     *            the node whose historical values to read
     * @param startTime
     *            start of range (inclusive)
     * @param endTime
     *            end of range (inclusive)
     * @param maxValues
     *            maximum number of values to fetch
     * @param indexRange
     *            the index range parameter
     * @param timestamps
     *            which timestamps to return
     * @return The desired values, possibly empty list
     * @throws StatusException
     *             if the server returned an error instead of data
     * @throws ServerConnectionException
     *             thrown if not connected
     * @throws ServiceException
     *             if a service fault occurs
     * @throws DecodingException
     *             if the decoding of the service result fails
     */
    public HistoryModifiedData historyReadModified(NodeId nid, DateTime startTime, DateTime endTime, UnsignedInteger maxValues,
            NumericRange indexRange, TimestampsToReturn timestamps) throws StatusException, ServerConnectionException,
            ServiceException, DecodingException {
        final ReadRawModifiedDetails rd = new ReadRawModifiedDetails(true, startTime, endTime, maxValues, false);
        return readHistoryModified(nid, indexRange, timestamps, rd);
    }

    /**
     * Reads processed historical values.
     * 
     * @param nid
     *            the node whose historical values to read
     * @param startTime
     *            start of range (inclusive)
     * @param endTime
     *            end of range (exclusive)
     * @param processingInterval
     *            milliseconds
     * @param aggregateID
     *            aggregate to use for processing
     * @param indexRange
     *            indexRange of request
     * @param timestamps
     *            which timestamps to return
     * @return The desired values, possibly empty list
     * @throws ServerConnectionException
     * @throws ServiceException
     * @throws DecodingException
     * @throws StatusException
     */
    public DataValue[] historyReadProcessed(NodeId nid, DateTime startTime, DateTime endTime, Double processingInterval,
            NodeId aggregateID, AggregateConfiguration configuration, NumericRange indexRange, TimestampsToReturn timestamps)
            throws ServerConnectionException, ServiceException, DecodingException, StatusException {

        final ReadProcessedDetails rawParams = new ReadProcessedDetails(startTime, endTime, processingInterval,
                new NodeId[] { aggregateID }, configuration);

        return readHistoryData(nid, indexRange, timestamps, rawParams);
    }

    /**
     * Reads historical values.
     * 
     * @param nid
     *            the node whose historical values to read
     * @param startTime
     *            start of range (inclusive)
     * @param endTime
     *            end of range (inclusive)
     * @param maxValues
     *            maximum number of values to fetch
     * @param invertedBounds
     *            the returnBounds parameter of the request
     * @param timestamps
     *            which timestamps to return
     * @return The desired values, possibly empty list
     * @throws ServerConnectionException
     * @throws ServiceException
     * @throws DecodingException
     * @throws StatusException
     */
    public DataValue[] historyReadRaw(NodeId nid, DateTime startTime, DateTime endTime, long maxValues, Boolean invertedBounds,
            NumericRange indexRange, TimestampsToReturn timestamps) throws ServerConnectionException, DecodingException,
            ServiceException, StatusException {
        return historyReadRaw(nid, startTime, endTime, UnsignedInteger.valueOf(maxValues), invertedBounds, indexRange, timestamps);
    }

    /**
     * Reads historical values.
     * 
     * @param nid
     *            the node whose historical values to read
     * @param startTime
     *            start of range (inclusive)
     * @param endTime
     *            end of range (inclusive)
     * @param maxValues
     *            maximum number of values to fetch
     * @param invertedBounds
     *            the returnBounds parameter of the request
     * @param timestamps
     *            which timestamps to return
     * @return The desired values, possibly empty list
     * @throws ServerConnectionException
     * @throws ServiceException
     * @throws DecodingException
     * @throws StatusException
     */
    public DataValue[] historyReadRaw(NodeId nid, DateTime startTime, DateTime endTime, UnsignedInteger maxValues,
            Boolean invertedBounds, NumericRange indexRange, TimestampsToReturn timestamps) throws ServerConnectionException,
            ServiceException, DecodingException, StatusException {
        final ReadRawModifiedDetails rd = new ReadRawModifiedDetails(false, startTime, endTime, maxValues, invertedBounds);
        return readHistoryData(nid, indexRange, timestamps, rd);
    }

    /**
     * Updates historical values or events for one or more nodes.
     * 
     * @param operations
     *            operations to perform
     * @return results, one for each request
     * @throws ServiceException
     * @throws ServerConnectionException
     */
    public HistoryUpdateResult[] historyUpdate(HistoryUpdateDetails... operations) throws ServerConnectionException, ServiceException {
        if (operations == null) {
            throw new NullPointerException("details");
        }
        try {
            ExtensionObject[] exos = new ExtensionObject[operations.length];
            for (int i = 0; i < operations.length; i++) {
                // Each update detail is encoded with the stack client's context. An encoding
                // failure is raised as IllegalArgumentException before any request is sent.
                exos[i] = ExtensionObject.binaryEncode(operations[i], client.getEncoderContext());
            }
            final HistoryUpdateResponse response = getSessionChannel().HistoryUpdate(getRequestHeader(), exos);

            checkServiceResult(response, response.getDiagnosticInfos());
            checkResultSizes(response.getResults(), operations);
            return response.getResults();
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (final EncodingException e1) {
            // The details are encoded as ExtensionObjects; encoding errors
            // are reported as invalid arguments
            throw new IllegalArgumentException(e1);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Updates historical values or events for one or more nodes.
     * 
     * @param operations
     *            operations to perform
     * @return async request handle
     * @throws ServerConnectionException
     */
    public AsyncResult<ServiceResponse> historyUpdateAsync(HistoryUpdateDetails... operations) throws ServerConnectionException {
        if (operations == null) {
            throw new NullPointerException("details");
        }
        try {
            ExtensionObject[] exos = new ExtensionObject[operations.length];
            for (int i = 0; i < operations.length; i++) {
                exos[i] = ExtensionObject.binaryEncode(operations[i], client.getEncoderContext());
            }
            return getSessionChannel().HistoryUpdateAsync(getRequestHeader(), exos);
        } catch (final EncodingException e1) {
            // The details are encoded as ExtensionObjects; encoding errors
            // are reported as invalid arguments
            throw new IllegalArgumentException(e1);
        }
    }

    /**
     * Updates historical values for one node
     * 
     * @param nodeId
     *            item to update
     * @param perfomUpdate
     *            update
     * @param values
     *            new values
     * @return the result of the operation. No partial results exist.
     * @throws StatusException
     * @throws ServerConnectionException
     * @throws ServiceException
     */
    public HistoryUpdateResult historyUpdateData(NodeId nodeId, PerformUpdateType perfomUpdate, DataValue[] values)
            throws StatusException, ServerConnectionException, ServiceException {
        final UpdateDataDetails detail = new UpdateDataDetails(nodeId, perfomUpdate, values);
        HistoryUpdateResult[] res = historyUpdate(detail);

        checkOperationResult(res[0].getStatusCode());
        return res[0];
    }

    /**
     * Updates historical event values of a node.
     * 
     * @param nodeId
     *            item to update
     * @param perfomUpdate
     *            update type
     * @param filter
     *            event filter
     * @param fields
     *            event values
     * @return the result of the operation. No partial results exist.
     * @throws StatusException
     * @throws ServerConnectionException
     * @throws ServiceException
     */
    public HistoryUpdateResult historyUpdateEvent(NodeId nodeId, PerformUpdateType perfomUpdate, EventFilter filter,
            HistoryEventFieldList[] fields) throws StatusException, ServerConnectionException, ServiceException {
        final UpdateEventDetails detail = new UpdateEventDetails(nodeId, perfomUpdate, filter, fields);
        HistoryUpdateResult[] res = historyUpdate(detail);

        checkOperationResult(res[0].getStatusCode());
        return res[0];
    }

    /**
     * Updates structural historical values for one node.
     * 
     * @param nodeId
     *            item to update
     * @param perfomUpdate
     *            update
     * @param values
     *            new values
     * @return the result of the operation. No partial results exist.
     * @throws StatusException
     * @throws ServerConnectionException
     * @throws ServiceException
     */
    public HistoryUpdateResult historyUpdateStructureData(NodeId nodeId, PerformUpdateType perfomUpdate, DataValue[] values)
            throws StatusException, ServerConnectionException, ServiceException {
        final UpdateStructureDataDetails detail = new UpdateStructureDataDetails(nodeId, perfomUpdate, values);
        HistoryUpdateResult[] res = historyUpdate(detail);

        checkOperationResult(res[0].getStatusCode());
        return res[0];
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public boolean isConnected() {
        return getSession() != null;
    }

    public boolean isKeepSubscriptions() {
        return keepSubscriptions;
    }

    /**
     * Gets the validateDiscoveredEndpoints option. <b>true</b> is the default.
     * 
     * @return boolean value of validateDiscoveredEndpoints
     */
    public boolean isValidateDiscoveredEndpoints() {
        return validateDiscoveredEndpoints;
    }

    /**
     * Reads the attributes of one or more nodes.
     * 
     * This method will take into account any limits from
     * operationLimits.MaxNodesPerRead (if available). If there are more items
     * requested than the limit, the request is split and multiple calls are
     * made.
     * <p>
     * The user just needs to handle the ServiceException, without being worried
     * about actual limit defined for the server.
     * <p>
     * The maxAge value tells the server how old cached values it may return.
     * If it is zero, the server reads the values from the data source.
     * 
     * @param maxAge
     *            the maximum age of the value to be read in milliseconds. The
     *            age of the value is based on the difference between the
     *            ServerTimestamp and the time when the Server starts processing
     *            the request. For example, if the time the server starts to
     *            process the request is 12:00:01.500 and the ServerTimestamp in
     *            the cache entry for the value is 12:00:01.000, the age of the
     *            value is 500 milliseconds.
     * @param timestampsToReturn
     *            An enumeration that specifies the {@link DataValue}
     *            timestamps to be returned by the Server for each of the Read
     *            operations.
     * @param nodesToRead
     *            the items to read
     * @return the response with service result and a list of result values
     * @throws ServiceException
     *             if the server returns an error message
     */
    public ReadResponse read(Double maxAge, TimestampsToReturn timestampsToReturn, ReadValueId... nodesToRead) throws ServiceException {
        int maxNodesPerRead = 0;
        // The limit is looked up only for more than one node and only when operation limits were
        // read at connect.
        if (nodesToRead.length > 1 && getOperationLimits() != null) {
            try {
                maxNodesPerRead = getOperationLimits().getMaxNodesPerRead().intValue();
            } catch (final Exception e) {
                logger.debug("read: Failed to get operationLimits.MaxNodesPerRead: ", e);
                // Ignore
            }
        }
        // The read is split only when the limit is known, positive and smaller than the request. A
        // MaxNodesPerRead of 0 or a failed lookup leaves the whole array in a single call.
        if (maxNodesPerRead > 0 && maxNodesPerRead < nodesToRead.length) {
            // Limit in effect... manually limit the number of nodes
            // requested per call
            ResponseHeader header = null;
            final DataValue[] results = new DataValue[nodesToRead.length];
            final DiagnosticInfo[] diagInfos = new DiagnosticInfo[nodesToRead.length];
            // Chunks are taken in order and results are written back at the same offsets, so
            // result i still matches nodesToRead[i]. For example, 250 nodes with a limit of 100
            // give calls at offsets 0, 100 and 200 with sizes 100, 100 and 50.
            for (int offset = 0; offset < nodesToRead.length; offset += maxNodesPerRead) {
                final int size = Math.min(maxNodesPerRead, nodesToRead.length - offset);
                final ReadResponse res = doRead(maxAge, timestampsToReturn, Arrays.copyOfRange(nodesToRead, offset, offset + size));
                // Only the header of the last chunk is kept in the merged response. A
                // ServiceException from any chunk ends the whole read and discards the earlier
                // chunks' results.
                header = res.getResponseHeader();
                for (int i = 0; i < size; i++) {
                    results[offset + i] = res.getResults()[i];
                }
                final DiagnosticInfo[] di = res.getDiagnosticInfos();
                if (di != null) {
                    // Diagnostics are copied only as far as the server returned them; the merged
                    // array stays at nodesToRead.length with null entries for the rest.
                    for (int i = 0; i < size && i < di.length; i++) {
                        diagInfos[offset + i] = di[i];
                    }
                }

            }
            return new ReadResponse(header, results, diagInfos);
        }
        return doRead(maxAge, timestampsToReturn, nodesToRead);
    }

    /**
     * Calls the read service asynchronously
     * 
     * @param maxAge
     * @param timestampsToReturn
     * @param nodesToRead
     * @return async request handle
     */
    public AsyncResult<ServiceResponse> readAsync(Double maxAge, TimestampsToReturn timestampsToReturn, ReadValueId... nodesToRead) {
        ReadRequest request = new ReadRequest(getRequestHeader(), (new Double(maxAge)).doubleValue(), timestampsToReturn,
                nodesToRead);
        return getSessionChannel().ReadAsync(request);

    }

    /**
     * Reads the attribute of a node.
     * 
     * @see #readAttribute(NodeId, UnsignedInteger, NumericRange, Double)
     * 
     * @param nodeId
     *            the node to read
     * @param attributeId
     *            the attribute to read
     * @return the DataValue with the attribute result
     * @throws ServiceException
     *             in case of serviceFaultException
     * @throws StatusException
     *             if the attribute read returns BAD.
     */
    public DataValue readAttribute(NodeId nodeId, UnsignedInteger attributeId) throws ServiceException, StatusException {
        final DataValue res = readAttributes(nodeId, attributeId)[0];
        checkOperationResult(res.getStatusCode());
        return res;
    }

    /**
     * Reads the attribute of a node. Uses indexRange to refine the attribute
     * result. Only applicable for result values that are arrays.
     * 
     * @see #read(Double, TimestampsToReturn, ReadValueId...)
     * 
     * @param nodeId
     *            nodeId to read
     * @param attributeId
     *            attributeId to read, for example Attributes.Value
     * @param numericRange
     *            the index range, or null. Use this if you are only interested
     *            in part of the attribute data.
     * @param maxAge
     *            the maximum age of the value to be read in milliseconds. The
     *            age of the value is based on the difference between the
     *            ServerTimestamp and the time when the Server starts processing
     *            the request. For example, if the time the server starts to
     *            process the request is 12:00:01.500 and the ServerTimestamp in
     *            the cache entry for the value is 12:00:01.000, the age of the
     *            value is 500 milliseconds.
     * 
     * @return the DataValue with the requested attribute result
     * @throws ServiceException
     *             in case of serviceFaultException
     * @throws StatusException
     *             if the attribute read returns BAD.
     */
    public DataValue readAttribute(NodeId nodeId, UnsignedInteger attributeId, NumericRange numericRange, Double maxAge)
            throws ServiceException, StatusException {
        final DataValue res = readAttributes(nodeId, new UnsignedInteger[] { attributeId },
                numericRange == null ? null : new NumericRange[] { numericRange }, maxAge)[0];
        checkOperationResult(res.getStatusCode());
        return res;
    }

    /**
     * Reads the attributes of a node, using the maxAge of
     * {@link #MAX_CACHE_AGE}.
     * 
     * @see #readAttribute(NodeId, UnsignedInteger)
     * 
     * @param nodeId
     *            nodeId to read
     * @param attributeId
     *            attributeIds to read, for example Attributes.Value
     * @return array of results for given attributes
     * @throws ServiceException
     */
    public DataValue[] readAttributes(NodeId nodeId, UnsignedInteger... attributeId) throws ServiceException {
        // Uses MAX_CACHE_AGE, so the server may answer from its cache.
        return readAttributes(nodeId, attributeId, null, MAX_CACHE_AGE);
    }

    /**
     * Reads the attributes of a node. Uses indexRange to refine the attribute
     * results. Only applicable for result values that are arrays.
     * <p>
     * This interface can be used to read one or more attributes by making just
     * one service call.
     * 
     * @see #readAttributes(NodeId, UnsignedInteger[])
     * 
     * @param nid
     *            nodeId to read
     * @param aids
     *            attributeIds to read, for example Attributes.Value
     * @param indexRanges
     *            the index ranges, one for each attribute. This may be NULL,
     *            in which case no indexRange is set.
     * 
     * @param maxAge
     *            the maximum age of the value to be read in milliseconds. The
     *            age of the value is based on the difference between the
     *            ServerTimestamp and the time when the server starts processing
     *            the request. For example, if the time the server starts to
     *            process the request is 12:00:01.500 and the ServerTimestamp in
     *            the cache entry for the value is 12:00:01.000, the age of the
     *            value is 500 milliseconds.
     * @return array of results for given attributes
     * @throws ServiceException
     */
    public DataValue[] readAttributes(NodeId nid, UnsignedInteger[] aids, NumericRange[] indexRanges, Double maxAge)
            throws ServiceException {
        final ReadValueId[] ids = new ReadValueId[aids.length];
        for (int i = 0; i < aids.length; i++) {
            // When indexRanges is given, it needs one entry per attribute id. A null array sends
            // no index range for any of them.
            ids[i] = new ReadValueId(nid, aids[i], indexRanges == null ? null : NumericRange.toString(indexRanges[i]), null);
        }
        final ReadResponse res = read(maxAge, TimestampsToReturn.Both, ids);
        return res.getResults();
    }

    /**
     * Reads the value of a node. {@link StatusException} is thrown if the
     * result status code is Bad.
     * 
     * @see #read(Double, TimestampsToReturn, ReadValueId...)
     * 
     * @param nid
     *            node id of the node to read
     * @return DataValue with the read-value, status, timestamp, etc.
     * @throws ServiceException
     *             on communication error
     * @throws StatusException
     *             if the read status from server is Bad
     */
    public DataValue readValue(NodeId nid) throws ServiceException, StatusException {
        return readAttribute(nid, Attributes.Value);
    }

    /**
     * Reads the value of a node with the given age. {@link StatusException} is
     * thrown if the result status code is Bad.
     * 
     * @see #read(Double, TimestampsToReturn, ReadValueId...)
     * 
     * @param nid
     *            node id of the node to read
     * @param maxAge
     *            maximum allowed age of the value in the cache, before trying
     *            to read a new value from the server. The age of the value is
     *            based on the difference between the ServerTimestamp and the
     *            time when the server starts processing the request. For
     *            example, if the time the server starts to process the request
     *            is 12:00:01.500 and the ServerTimestamp in the cache entry for
     *            the value is 12:00:01.000, the age of the value is 500
     *            milliseconds.
     * @return DataValue with the read-value, status, timestamp, etc.
     * @throws ServiceException
     *             on communication error
     * @throws StatusException
     *             if the read status from server is Bad
     */
    public DataValue readValue(NodeId nid, Double maxAge) throws ServiceException, StatusException {
        return readAttribute(nid, Attributes.Value, null, maxAge);
    }

    /**
     * Reads the value of a node. Uses indexRange to refine the attribute
     * result. Only applicable for result values that are arrays. Uses the
     * maxAge of {@link #MAX_CACHE_AGE}.
     * 
     * @see #read(Double, TimestampsToReturn, ReadValueId...)
     * 
     * @param nid
     *            node id of the node to read
     * @param indexRange
     *            the index range, or null. Use this if you are only interested
     *            in part of the attribute data.
     * @return read-value
     * @throws ServiceException
     *             on communication error
     * @throws StatusException
     *             if the read status from server is Bad
     */
    public DataValue readValue(NodeId nid, NumericRange indexRange) throws ServiceException, StatusException {
        return readValue(nid, indexRange, MAX_CACHE_AGE);
    }

    /**
     * Reads the value of a node. Uses indexRange to refine the attribute
     * result. Only applicable for result values that are arrays.
     * {@link StatusException} is thrown if the result status code is Bad.
     * 
     * @see #read(Double, TimestampsToReturn, ReadValueId...)
     * 
     * @param nid
     *            node id of the node to read
     * @param indexRange
     *            the index range, or null. Use this if you are only interested
     *            in part of the attribute data.
     * @param maxAge
     *            maximum allowed age of the value in the cache, before trying
     *            to read a new value from the server. The age of the value is
     *            based on the difference between the ServerTimestamp and the
     *            time when the server starts processing the request. For
     *            example, if the time the server starts to process the request
     *            is 12:00:01.500 and the ServerTimestamp in the cache entry for
     *            the value is 12:00:01.000, the age of the value is 500
     *            milliseconds.
     * @return read-value
     * @throws ServiceException
     *             on communication error
     * @throws StatusException
     *             if the read status from server is Bad
     */
    public DataValue readValue(NodeId nid, NumericRange indexRange, Double maxAge) throws ServiceException, StatusException {
        return readAttribute(nid, Attributes.Value, indexRange, maxAge);
    }

    /**
     * Reads the values of several nodes, using the maxAge of
     * {@link #MAX_CACHE_AGE}.
     * 
     * @see #read(Double, TimestampsToReturn, ReadValueId...)
     * 
     * @param nids
     *            nodeIds to read the values
     * @return DataValue with the read-value, status, timestamp, etc. for each
     *         node
     * @throws ServiceException
     *             on communication error
     */
    public DataValue[] readValues(NodeId[] nids) throws ServiceException {
        return readValues(nids, TimestampsToReturn.Both);
    }

    /**
     * Reads the values of several nodes. Uses indexRanges to refine the
     * results. Only applicable for result values that are arrays. Uses the
     * maxAge of {@link #MAX_CACHE_AGE}.
     * 
     * @see #read(Double, TimestampsToReturn, ReadValueId...)
     * 
     * @param nids
     *            nodeIds to read the values
     * @param indexRanges
     *            the index ranges, one for each node, or null. Use this if you
     *            are only interested in part of the attribute data.
     * 
     * @return DataValue with the read-value, status, timestamp, etc. for each
     *         node
     * @throws ServiceException
     *             on communication error
     */
    public DataValue[] readValues(NodeId[] nids, NumericRange[] indexRanges) throws ServiceException {
        final ReadValueId[] ids = new ReadValueId[nids.length];
        for (int i = 0; i < nids.length; i++) {
            ids[i] = new ReadValueId(nids[i], Attributes.Value, indexRanges == null ? null : NumericRange.toString(indexRanges[i]),
                    null);
        }
        final ReadResponse res = read(MAX_CACHE_AGE, TimestampsToReturn.Both, ids);
        return res.getResults();
    }

    /**
     * Reads the values of several nodes with possible indexRange and
     * TimestampsToReturn parameters, using the maxAge of
     * {@link #MAX_CACHE_AGE}.
     * 
     * @param nids
     *            nodeIds to read the values
     * @param indexRanges
     *            the index ranges, one for each node, or null
     * @param timestampsToReturn
     *            which timestamps to return
     * @return DataValue with the read-value, status, timestamp, etc. for each
     *         node
     * @throws ServiceException
     *             on communication error
     */
    public DataValue[] readValues(NodeId[] nids, NumericRange[] indexRanges, TimestampsToReturn timestampsToReturn)
            throws ServiceException {
        return readValues(nids, indexRanges, timestampsToReturn, MAX_CACHE_AGE);
    }

    /**
     * Reads the values of several nodes with possible indexRange,
     * TimestampsToReturn and maxAge parameters being passed
     * 
     * 
     * @param nids
     *            nodeIds to read the values
     * 
     * @param indexRange
     *            the index ranges, one for each node, or null. Use this if you
     *            are only interested in part of the attribute data
     * @param timestampsToReturn
     *            which timestamps to return
     * @param maxAge
     *            the maximum age of the value to be read in milliseconds. The
     *            age of the value is based on the difference between the
     *            ServerTimestamp and the time when the Server starts processing
     *            the request. For example, if the time the server starts to
     *            process the request is 12:00:01.500 and the ServerTimestamp in
     *            the cache entry for the value is 12:00:01.000, the age of the
     *            value is 500 milliseconds.
     * 
     * @return DataValue with the read-value, status, timestamp, etc. for each
     *         node
     * @throws ServiceException
     *             on communication error
     */
    public DataValue[] readValues(NodeId[] nids, NumericRange[] indexRange, TimestampsToReturn timestampsToReturn, Double maxAge)
            throws ServiceException {
        final ReadValueId[] ids = new ReadValueId[nids.length];
        for (int i = 0; i < nids.length; i++) {
            ids[i] = new ReadValueId(nids[i], Attributes.Value, indexRange == null ? null : NumericRange.toString(indexRange[i]),
                    null);
        }
        final ReadResponse res = read(maxAge, timestampsToReturn, ids);
        return res.getResults();
    }

    /**
     * Reads the values of several nodes with TimestampsToReturn parameter being
     * passed, using the maxAge of {@link #MAX_CACHE_AGE}.
     * 
     * @see #read(Double, TimestampsToReturn, ReadValueId...)
     * 
     * @param nids
     *            nodeIds to read the values
     * @param timestampsToReturn
     *            which timestamps to return
     * @return DataValue with the read-value, status, timestamp, etc. for each
     *         node
     * @throws ServiceException
     *             on communication error
     */
    public DataValue[] readValues(NodeId[] nids, TimestampsToReturn timestampsToReturn) throws ServiceException {
        return readValues(nids, null, timestampsToReturn);
    }

    /**
     * Tries to reconnect to the (previous) server using a new SecureChannel but
     * an earlier session if feasible.
     * 
     * @return true, if we were able to use the same session
     * @throws ServiceException
     *             if an exception occurs while reconnecting the Session
     * @throws ConnectException
     *             if it was not possible to connect to the server
     * @throws SessionActivationException
     *             if activation fails
     * 
     */
    public boolean reconnect() throws ServiceException, ConnectException, SessionActivationException {
        // Create new SecureChannel. Try to re-activate session.
        logger.debug("reconnect: Reconnecting to server");

        try {
            // A new secure channel is always created first. Its failure is wrapped into a
            // ServiceException, keeping the stack's status code when the cause carries one.
            createSecureChannel();
        } catch (final Exception e) {
            logger.debug("Failed to create secure channel: {}", e);
            if (e.getCause() instanceof ServiceResultException) {
                throw new ServiceException((ServiceResultException) e.getCause());
            }
            throw new ServiceException(e.getMessage(), new StatusCode(StatusCodes.Bad_ServerNotConnected), null, e);
        }

        logger.debug("reconnect: secure channel created");

        boolean reconnected = false;

        // A session from an earlier connect is kept in the session field after closeSession, so it
        // is tried first. Only without one is a new session created at once.
        if (session == null) {
            // Create the whole session, we cannot re-activate this one.
            createAndActivateSessionChannel();
        } else {
            // Try to activate old Session
            setSessionChannel(session.createSessionChannel(secureChannel, client));
            // The old session is attached to the new secure channel before activation is tried.
            logger.debug("reconnect: setting channel ok");

            try {
                activateSessionChannel();
                logger.debug("reconnect: Old session re-activated");

                // Activated the session, the old
                // Subscriptions are still valid.
                // Republish subscriptions.
                republishSubscriptions();
                // After reactivation, notifications the server still holds are requested again
                // before subscriptions are created or modified. Subscriptions whose republish
                // failed have ID 0 and are created anew here.
                createSubscriptions(true);
                reconnected = true;
            } catch (final SessionActivationException e) {
                // Session closed by the server or preempted. Create anew.
                createAndActivateSessionChannel();
            }
        }
        logger.info("reconnect: Reconnected to server " + (reconnected ? "(session reactivated)" : "(new session)"));
        // true only when the earlier session was reactivated. A new session returns false even
        // though the connection works.
        return reconnected;
    }

    /**
     * Remove a ServerStatusListener from the client. Ignored if the listener is
     * not a ServerStatusListener on the client.
     * 
     * @param listener
     *            the ServerStatusListener to remove
     * @return true, if the listener was removed
     */
    public boolean removeServerStatusListener(ServerStatusListener listener) {
        return serverStatusListeners.remove(listener);
    }

    /**
     * Removes a subscription from the client, if it is on the client. If
     * connected, the subscription is deleted from the server.
     * 
     * As an exception, {@code null} is accepted. This is similar to what is
     * done in standard Collection classes, which accept {@code null} as
     * parameter in contains and remove methods.
     * 
     * @param subscription
     *            the subscription to remove from the client
     * @return the deleted status code of the subscription, or Good_NoData if
     *         the subscription was not on the client.
     * @throws ServiceException
     *             if the subscription cannot be removed
     */
    public StatusCode removeSubscription(Subscription subscription) throws ServiceException {
        logger.debug("removeSubscription: {}", subscription);
        if (subscription == null) {
            return new StatusCode(StatusCodes.Good_NoData);
        }
        StatusCode code = null;
        try {
            // The server delete runs first. The finally block still removes the subscription
            // locally if that delete throws.
            final StatusCode[] codes = deleteSubscriptions(subscription);

            if (codes != null && codes.length > 0) {
                code = codes[0];
            }
        } finally {
            // Forget the subscription
            if (subscription.getClient() == this) {
                // Only a subscription that still belongs to this client is reset. One moved to
                // another client keeps its state.
                subscription.reset();
            }
            boolean removed = subscriptions.remove(subscription);
            logger.debug("removed: {}", removed);
            // Without a server result, GOOD means it was on this client and Good_NoData means it
            // was not.
            if (code == null) {
                code = removed ? StatusCode.GOOD : new StatusCode(StatusCodes.Good_NoData);
            }
        }
        return code;
    }

    /**
     * Removes subscriptions from the client, if they are on the client. If
     * connected, the subscriptions are deleted from the server.
     * 
     * @param subs
     *            array of subscriptions to remove from the client
     * @return the deleted status codes of the subscriptions, never NULL
     * @throws ServiceException
     *             if the subscription cannot be removed
     */
    public StatusCode[] removeSubscriptions(Subscription[] subs) throws ServiceException {
        StatusCode[] codes = deleteSubscriptions(subs);
        // Not connected gives null codes, so an all-null array is made and filled by
        // resetSubscriptionsAfterRemove.
        if (codes == null) {
            // Put empty array if no array
            codes = new StatusCode[subs.length];
        }
        resetSubscriptionsAfterRemove(subs, codes);
        return codes;
    }

    /**
     * Removes subscriptions from the client, asynchronously, if they are on the
     * client. If connected, the subscriptions are deleted from the server.
     * 
     * Note that the returned result does not have partial results after a
     * Service exception - in case of exception, the codes will not be set.
     * 
     * @param subs
     *            array of subscriptions to remove from the client
     * @return AsyncResult<StatusCode[]> the deleted status codes of the
     *         subscriptions
     * @throws ServiceException
     *             if the subscription cannot be removed
     */
    public AsyncResult<StatusCode[]> removeSubscriptionsAsync(Subscription... subs) throws ServiceException {
        final AsyncResultImpl<StatusCode[]> resMain = new AsyncResultImpl<>();
        AsyncResult<ServiceResponse> res = deleteSubscriptionsAsync(subs);
        // Not connected: the result is completed right away with locally filled codes, and no
        // request is sent.
        if (res == null) {
            // The request was not actually done since we are not connected
            // return the request immediately
            StatusCode[] codes = new StatusCode[subs.length];
            resetSubscriptionsAfterRemove(subs, codes);
            resMain.setResult(codes);
        } else {
            // Handle the delete request. The returned ServiceResponse (as
            // resolved by the given ResultListener) is used to define the
            // result of resMain.
            res.setListener(new ResultListener() {

                @Override
                public void onCompleted(Object subResult) {
                    assert subResult instanceof DeleteSubscriptionsResponse;
                    DeleteSubscriptionsResponse subResponse = (DeleteSubscriptionsResponse) subResult;

                    StatusCode[] codes = subResponse.getResults();
                    resetSubscriptionsAfterRemove(subs, codes);
                    resMain.setResult(codes);
                }

                @Override
                public void onError(ServiceResultException ex) {
                    resMain.setError(ex);
                }
            });
        }
        return resMain;
    }

    /**
     * Reset the endpoint so that it will be reinitialized at the next connect.
     */
    public void resetEndpoint() {
        endpoint = null;

    }

    /**
     * Make a request using an active sessionChannel, without calling any
     * pre/post processing.
     * 
     * @param request
     *            the request to send
     * @return the response from the server.
     * @throws ServiceException
     */
    public ServiceResponse serviceRequest(ServiceRequest request) throws ServiceException {
        try {
            // An existing request header is kept. Only a missing one is filled from the client
            // settings.
            if (request.getRequestHeader() == null) {
                request.setRequestHeader(getRequestHeader());
            }
            final SessionChannel channel = getSessionChannel();
            final ServiceResponse response = channel.serviceRequest(request);
            checkServiceResult(response, null);
            return response;
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Make a request using an active sessionChannel, without calling any
     * pre/post processing.
     * 
     * @param request
     *            the request to send
     * @return async request handle
     * @throws ServiceException
     */
    public AsyncResult<ServiceResponse> serviceRequestAsync(ServiceRequest request) throws ServiceException {
        if (request.getRequestHeader() == null) {
            request.setRequestHeader(getRequestHeader());
        }
        final SessionChannel channel = getSessionChannel();
        return channel.serviceRequestAsync(request);
    }

    /**
     * Performs a service request to the server without an active session.
     * 
     * If the client is connected, the request is sent using the session.
     * Otherwise a secure channel is created for the request and the client is
     * disconnected after the request.
     * 
     * @param serviceRequest
     *            the service request to perform
     * @return the response from the server
     * @throws InvalidServerEndpointException
     *             if the server endpoint are not correct
     * @throws ServerConnectionException
     *             if the server channel creation fails due to session or secure
     *             channel creation problem
     * @throws ServiceException
     *             if the service returns an error status
     */
    public ServiceResponse sessionlessRequest(ServiceRequest serviceRequest) throws InvalidServerEndpointException,
            ServerConnectionException, ServiceException {
        // When connected, the request goes over the session and the client stays connected.
        if (isConnected()) {
            return serviceRequest(serviceRequest);
        }

        // Client, endpoint and application description are set up only on the first sessionless
        // call. Later calls reuse the stored endpoint.
        if (endpoint == null) {
            initClient();
            initEndpoint();
            configureApplication();
        }

        createSecureChannel();
        try {
            // The request goes straight over the secure channel, so it skips checkServiceResult
            // and leaves the last response header as it was.
            return secureChannel.serviceRequest(serviceRequest);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        } finally {
            // End connection
            secureChannel.close();
            secureChannel.dispose();
            disconnect();
        }

    }

    /**
     * Sets the server address. In case of HTTPS, also the settings from
     * {@link #getHttpsSettings()} should be set for the UaClient before
     * connecting.
     * 
     * @param address
     *            the OPC UA address to set.
     */
    public void setAddress(UaAddress address) {
        this.address = address;
        // A new address makes cached nodes and the chosen endpoint invalid, so both are cleared.
        getAddressSpace().clearCache();
        resetEndpoint();
    }

    public void setApplicationIdentity(ApplicationIdentity applicationIdentity) {
        this.applicationIdentity = applicationIdentity;
    }

    /**
     * Sets an {@link String} for the OPC UA Audit mechanism. Should not
     * normally be used in a client that connects to a production environment.
     * 
     * @param auditEntryId
     *            the AuditEntryId to set
     */
    public void setAuditEntryId(String auditEntryId) {
        this.auditEntryId = auditEntryId;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    /**
     * Sets a manually created EndpointDescription to be used, instead of using
     * discoverEndpoints(). Also sets the URI of the client from the endpoint.
     * 
     * @param endpoint
     * @throws URISyntaxException
     */
    public void setEndpoint(EndpointDescription endpoint) throws URISyntaxException {
        ensureDisconnected();
        if (endpoint != null) {
            // The URI is taken from the endpoint so later discovery and channel creation use the
            // same address. ensureDisconnected above makes sure a live session is not affected.
            setUri(endpoint.getEndpointUrl());
        }
        // The assignment has to come after setUri, because setUri goes through setAddress and
        // resetEndpoint, which set the endpoint to null. Swapping the two lines would drop the
        // endpoint just given.
        this.endpoint = endpoint;
    }

    /**
     * Defines if subscriptions are kept on the server, when the client is
     * disconnected. This is defined when sent to the server at disconnects.
     * 
     * @param keepSubscriptions
     */
    public void setKeepSubscriptions(boolean keepSubscriptions) {
        this.keepSubscriptions = keepSubscriptions;
    }

    /**
     * Defines a listener for the connection lifecycle. Only one listener can be
     * registered.
     * 
     * @param listener
     */
    public void setListener(UaClientListener listener) {
        this.listener = listener;
    }

    /**
     * Locale for the client. For example "en-US".
     * 
     * By default, the local is the default for the JVM.
     * 
     * @param locale
     *            the locale to set
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Sets the maximum size for a response message accepted by the client, as
     * number of bytes. See OPC UA Part 6: Messaging, 6.3.4.
     * 
     * @param maxResponseMessageSize
     */
    public void setMaxResponseMessageSize(int maxResponseMessageSize) {
        setMaxResponseMessageSize(UnsignedInteger.valueOf(maxResponseMessageSize));
    }

    /**
     * Sets the maximum size for a response message accepted by the client, as
     * number of bytes. See OPC UA Part 6: Messaging, 6.3.4.
     * <p>
     * A null value is replaced with 0.
     * 
     * @param maxResponseMessageSize
     */
    public void setMaxResponseMessageSize(UnsignedInteger maxResponseMessageSize) {
        // A null value becomes 0.
        this.maxResponseMessageSize = maxResponseMessageSize == null ? UnsignedInteger.ZERO : maxResponseMessageSize;
    }

    /**
     * Sets diagnostic mask for operations.
     * 
     * @param mask
     *            the operation diagnostic bits to use, see {@link DiagnosticMask}
     */
    public void setOperationDiagnosticMask(EnumSet<UaApplication.DiagnosticMask> mask) {
        operationDiagnosticMask = mask;
        updateDiagnosticMask();
    }

    /**
     * Sets the ratio of PublishRequests queued to active Subscriptions.
     * 
     * Number of simultaneous PublishRequests that the SDK will send to the
     * server: #subscriptions * publishRequestFactor.
     * 
     * Default value is 2.0 to cover possible cases where one of the
     * PublishRequests times out for some reason (e.g. packet lost) and network
     * latency for the PublishResponse is a bit higher than expected.
     * 
     * Using a value less than 1.0 doesn't make much sense, since then it's not
     * guaranteed that there is always one Publish request delivered for each
     * (active and connected) subscription at any given time.
     * 
     * Ratio can be changed on the fly.
     * 
     * @param publishRequestFactor
     */
    public void setPublishRequestFactor(double publishRequestFactor) {
        logger.debug("setPublishRequestFactor: {}", publishRequestFactor);
        this.publishRequestFactor = publishRequestFactor;
    }

    /**
     * Timeout hint for Publish requests sent to the server, in milliseconds.
     * 
     * Default is UInt32.MAX_VALUE.
     * 
     * @param publishRequestTimeout
     */
    public void setPublishRequestTimeout(long publishRequestTimeout) {
        setPublishRequestTimeout(UnsignedInteger.valueOf(publishRequestTimeout));
    }

    /**
     * Timeout hint for Publish requests sent to the server.
     * 
     * @param publishRequestTimeout
     * @param publishRequestTimeoutUnit
     */
    public void setPublishRequestTimeout(long publishRequestTimeout, TimeUnit publishRequestTimeoutUnit) {
        setPublishRequestTimeout(publishRequestTimeoutUnit.toMillis(publishRequestTimeout));
    }

    /**
     * Timeout hint for Publish requests sent to the server, in milliseconds.
     * A value of 0 is replaced with UInt32.MAX_VALUE.
     * 
     * @param publishRequestTimeout
     */
    public void setPublishRequestTimeout(UnsignedInteger publishRequestTimeout) {
        // A zero timeout hint is stored as the UInt32 maximum instead.
        if (publishRequestTimeout.getValue() == 0) {
            // 0 means that no timeout is set, which is not what it should mean
            // here
            this.publishRequestTimeout = UnsignedInteger.MAX_VALUE;
        } else {
            this.publishRequestTimeout = publishRequestTimeout;
        }
    }

    /**
     * Specifies the security mode for the next connect.
     * 
     * The security mode cannot be changed while connected.
     * 
     * @param securityMode
     *            the security mode to set
     * @throws ServerConnectionException
     *             if the client is connected
     */
    public void setSecurityMode(SecurityMode securityMode) throws ServerConnectionException {
        // Setting the same mode again is allowed while connected. A different mode needs a
        // disconnected client and clears the endpoint so it is rediscovered.
        if (!securityMode.equals(this.securityMode)) {
            ensureDisconnected();
            this.securityMode = securityMode;
            resetEndpoint();
        }
    }

    /**
     * Sets diagnostic mask for services.
     * 
     * @param mask
     *            the service diagnostic bits to use, see {@link DiagnosticMask}
     */
    public void setServiceDiagnosticMask(EnumSet<UaApplication.DiagnosticMask> mask) {
        serviceDiagnosticMask = mask;
        updateDiagnosticMask();
    }

    /**
     * Name of the session, sent to the server when the session is created.
     * 
     * @param sessionName
     */
    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    /**
     * Sets the session timeout parameter.
     * 
     * @param timeout
     *            session timeout (ms)
     */
    public void setSessionTimeout(double timeout) {
        sessionTimeout = timeout;
    }

    /**
     * Sets the session timeout parameter.
     * 
     * @param timeout
     * @param timeUnit
     */
    public void setSessionTimeout(long timeout, TimeUnit timeUnit) {
        double timoutValue;
        switch (timeUnit) {
        case MICROSECONDS:
            // Micro- and nanoseconds are divided by hand to keep fractions of a millisecond. For
            // example, 1500 microseconds give 1.5 ms, where toMillis would truncate to 1.
            timoutValue = timeout / 1000d;
            break;
        case NANOSECONDS:
            timoutValue = timeout / 1000000d;
            break;
        // Larger units convert exactly to whole milliseconds.
        default:
            // Convert to milliseconds
            timoutValue = timeUnit.toMillis(timeout);
            break;
        }
        setSessionTimeout(timoutValue);
    }

    /**
     * Sets the interval to use in client to check server status for connection
     * health. If zero, no periodic status checking is done.
     * 
     * @param statusCheckInterval
     *            the interval for the status checking in milliseconds.
     */
    public void setStatusCheckInterval(long statusCheckInterval) {
        // The publish thread is woken only when the value changes. A value of 0 turns periodic
        // status checking off.
        if (statusCheckInterval != this.statusCheckInterval) {

            this.statusCheckInterval = statusCheckInterval;

            wakePublishTask();
        }
    }

    /**
     * Sets the interval to use in client to check server status for connection
     * health
     * 
     * @param statusCheckInterval
     * @param statusCheckIntervalUnit
     */
    public void setStatusCheckInterval(long statusCheckInterval, TimeUnit statusCheckIntervalUnit) {
        setStatusCheckInterval(statusCheckIntervalUnit.toMillis(statusCheckInterval));
    }

    /**
     * Sets the timeout hint used for the status checking calls to the server.
     * 
     * @param statusCheckTimeout
     *            the statusCheckTimeout to set in milliseconds
     */
    public void setStatusCheckTimeout(long statusCheckTimeout) {
        this.statusCheckTimeout = statusCheckTimeout;
    }

    /**
     * Sets the timeout hint used for the status checking calls to the server.
     * 
     * @param statusCheckTimeout
     * @param statusCheckTimeoutUnit
     */
    public void setStatusCheckTimeout(long statusCheckTimeout, TimeUnit statusCheckTimeoutUnit) {
        this.statusCheckTimeout = statusCheckTimeoutUnit.toMillis(statusCheckTimeout);

    }

    /**
     * Sets the default request timeout hint for requests sent to the server.
     * 
     * @param timeout
     *            the timeout to set in milliseconds
     */
    public void setTimeout(long timeout) {
        setTimeout(new UnsignedInteger(timeout));
    }

    /**
     * Sets the default request timeout hint for requests sent to the server.
     * 
     * @param timeout
     *            the timeout to set
     * @param timeoutUnit
     *            the unit of the timeout
     */
    public void setTimeout(long timeout, TimeUnit timeoutUnit) {
        setTimeout(timeoutUnit.toMillis(timeout));

    }

    /**
     * Sets the default timeout hint for requests sent to the server.
     * 
     * @param timeout
     *            the timeout to set in milliseconds
     */
    public void setTimeout(UnsignedInteger timeout) {
        this.timeout = timeout;
    }

    /**
     * Sets the server address according to the given URI string.
     * 
     * @param uri
     *            defining the server address.
     * @throws URISyntaxException
     * @see #setAddress(UaAddress)
     */
    public void setUri(String uri) throws URISyntaxException {
        setAddress(new UaAddress(uri));
    }

    /**
     * Sets a new user identity to connect as.
     * 
     * If the client is connected, the session is activated again with the new
     * user identity. Otherwise the identity is sent to the server when
     * {@link #connect()} is called.
     * 
     * @param newUser
     *            username/certificate, or null, to use the anonymous identity
     * @throws SessionActivationException
     *             in case of activation error using the new user identity.
     * 
     */
    public void setUserIdentity(UserIdentity newUser) throws SessionActivationException {
        if (newUser == null) {
            newUser = new UserIdentity();
        }
        // Activation runs again only for a different identity. A null argument counts as the
        // anonymous identity.
        if (!userIdentity.equals(newUser)) {
            userIdentity = newUser;
            // While connected, a new identity takes effect at once by reactivating the session.
            // Disconnected, it waits for the next connect.
            if (isConnected()) {
                activateSessionChannel();
            }
        }
    }

    /**
     * Sets the option for validating the discovered endpoints. <b>true</b> is
     * the default.
     * <p>
     * If true, the endpoints discovered from the server are passed to the
     * session creation, so that they can be compared to the endpoints returned
     * by the server when the session is created.
     * 
     * @param validateDiscoveredEndpoints
     *            false if server's endpoint list should not be validated at
     *            {@link #connect()}.
     */
    public void setValidateDiscoveredEndpoints(boolean validateDiscoveredEndpoints) {
        this.validateDiscoveredEndpoints = validateDiscoveredEndpoints;
    }

    /**
     * Updates the current status of the server to the client, and notifies the
     * server status listeners.
     */
    public void updateServerStatus() {
        // The old state is taken before the read, so the change check below compares against the
        // state that listeners last saw.
        StatusCode oldCode = getLastError();
        ServerState oldState = getServerState();
        logger.trace("updateServerStatus: oldState={} error={}", oldState, oldCode);
        ServerState newState = ServerState.Unknown;
        try {
            // Try to read the server status, in order to detect whether the
            // server is reachable
            DataValue statusResults = null;
            ReadValueId id = new ReadValueId(Identifiers.Server_ServerStatus, Attributes.Value, null, null);
            // Status checks ask for no diagnostics and use statusCheckTimeout instead of the
            // general request timeout, so a slow server is noticed within that time.
            RequestHeader checkHeader = createRequestHeader(UnsignedInteger.ZERO,
                    UnsignedInteger.valueOf(statusCheckTimeout), null);
            // maxAge 0 makes the server read a fresh value instead of a cached one. A cached
            // status would hide a server that has stopped updating.
            final ReadResponse response = getSessionChannel().Read(checkHeader, 0d, TimestampsToReturn.Both, id);
            checkServiceResult(response, response.getDiagnosticInfos());
            if (response.getResults().length > 0) {
                statusResults = response.getResults()[0];
            }
            if (statusResults == null) {
                setServerStatus(null, StatusCode.BAD);
            } else {
                // A Bad result without a value stores the error and resets the clock difference.
                // getServerState then reports CommunicationFault or Unknown.
                if (statusResults.isNull() && statusResults.getStatusCode().isBad()) {
                    setServerStatus(null, statusResults.getStatusCode());
                    serverTimeDifference.set(0L);
                } else {
                    /**
                     * Try to read using ServerStatus variable, and if it does
                     * not convert correctly, try to read each of the individual
                     * values separately (performance is worse in that case).
                     */

                    boolean canEvaluate = false;
                    Object value = statusResults.getValue().getValue();
                    // The status is taken as one structure only when it decoded to
                    // ServerStatusDataType with at least one field set. Otherwise each field is
                    // read by its own variable below.
                    if (value != null && value instanceof ServerStatusDataType) {
                        ServerStatusDataType statusValue = (ServerStatusDataType) value;
                        canEvaluate = true;
                        // If all the values are null, the values are read
                        // individually instead.
                        if (statusValue.getBuildInfo() == null && statusValue.getCurrentTime() == null
                                && statusValue.getSecondsTillShutdown() == null && statusValue.getShutdownReason() == null
                                && statusValue.getStartTime() == null && statusValue.getState() == null) {
                            canEvaluate = false;
                        }
                    }

                    if (canEvaluate) {
                        setServerStatus((ServerStatusDataType) value, statusResults.getStatusCode());
                    } else {
                        // The order of these NodeIds fixes the indexes used below: 0 start time, 1
                        // current time, 2 state, 3 seconds till shutdown, 4 reason, 5 build info.
                        DataValue[] values = readValues(new NodeId[] { Identifiers.Server_ServerStatus_StartTime,
                                Identifiers.Server_ServerStatus_CurrentTime, Identifiers.Server_ServerStatus_State,
                                Identifiers.Server_ServerStatus_SecondsTillShutdown, Identifiers.Server_ServerStatus_ShutdownReason,
                                Identifiers.Server_ServerStatus_BuildInfo }, TimestampsToReturn.Neither);

                        BuildInfo biValue = null;
                        DateTime startTime = null;
                        DateTime currentTime = null;
                        ServerState state = null;
                        UnsignedInteger seconds = null;
                        LocalizedText reason = null;
                        try {
                            startTime = values[0].getValue().asClass(DateTime.class, null);
                            currentTime = values[1].getValue().asClass(DateTime.class, null);
                            state = values[2].getValue().asClass(ServerState.class, null);
                            if (state == null) {
                                // State may arrive as a plain number instead of the enum. A
                                // missing value falls back to the numeric value of Unknown.
                                state = ServerState.valueOf(values[2].getValue().asClass(Number.class,
                                        Integer.valueOf(ServerState.Unknown.getValue())).intValue());
                            }
                            seconds = values[3].getValue().asClass(UnsignedInteger.class, null);
                            if (seconds == null) {
                                // A missing seconds value becomes 0, which the shutdown handling
                                // below treats as no announced shutdown.
                                final Number sLong = values[3].getValue().asClass(Number.class, 0);
                                seconds = UnsignedInteger.valueOf(sLong.intValue());
                            }
                            reason = values[4].getValue().asClass(LocalizedText.class, null);
                            if (reason == null) {
                                reason = new LocalizedText(values[4].getValue().asClass(String.class, null), Locale.getDefault());
                            }
                            biValue = values[5].getValue().asClass(BuildInfo.class, null);
                            if (biValue == null) {
                                // If BuildInfo does not decode as a structure, its six fields are
                                // read one by one. values is reused, so indexes 0..5 now follow
                                // this second NodeId list.
                                values = readValues(new NodeId[] { Identifiers.Server_ServerStatus_BuildInfo_ProductUri,
                                        Identifiers.Server_ServerStatus_BuildInfo_ManufacturerName,
                                        Identifiers.Server_ServerStatus_BuildInfo_ProductName,
                                        Identifiers.Server_ServerStatus_BuildInfo_SoftwareVersion,
                                        Identifiers.Server_ServerStatus_BuildInfo_BuildNumber,
                                        Identifiers.Server_ServerStatus_BuildInfo_BuildDate }, TimestampsToReturn.Neither);

                                biValue = new BuildInfo(values[0].getValue().asClass(String.class, null), values[1].getValue()
                                        .asClass(String.class, null), values[2].getValue().asClass(String.class, null), values[3]
                                        .getValue().asClass(String.class, null), values[4].getValue().asClass(String.class, null),
                                        values[5].getValue().asClass(DateTime.class, null));

                            }

                        } catch (final Exception e) {
                            // Ignore exceptions, just return whatever we
                            // could read...
                        }
                        // Fields that failed to read stay null, and the collected status is still
                        // stored with GOOD.
                        setServerStatus(new ServerStatusDataType(startTime, currentTime, state, biValue, seconds, reason),
                                StatusCode.GOOD);
                    }
                    final ServerStatusDataType status = getServerStatusData();
                    // Positive means the server clock is ahead. For example, a server time of
                    // 12:00:00.500 read at client time 12:00:00.000 gives +500.
                    if (status.getCurrentTime() != null) {
                        serverTimeDifference.set(status.getCurrentTime().getTimeInMillis() - System.currentTimeMillis());
                    }
                    newState = status.getState();
                }
            }
        } catch (final ServiceException e) {
            logger.debug("updateServerStatus", e);
            setServerStatus(null, e.getServiceResult());
            newState = ServerState.CommunicationFault;
        } catch (final ServerConnectionException e) {
            logger.debug("updateServerStatus", e);
            setServerStatus(null, new StatusCode(StatusCodes.Bad_ServerNotConnected));
            newState = ServerState.CommunicationFault;
        } catch (final ServiceResultException e) {
            logger.debug("updateServerStatus", e);
            setServerStatus(null, e.getStatusCode());
            // A session that is not activated is not treated as a
            // communication fault
            if (!e.getStatusCode().getValue().equals(StatusCodes.Bad_SessionNotActivated)) {
                // Bad_SessionNotActivated stores the error but leaves the new state Unknown
                // instead of CommunicationFault.
                newState = ServerState.CommunicationFault;
            }
        }
        // Status listeners are told on every check. State listeners are told only when the state
        // differs from the one before the check.
        fireStatusChange();
        if (!newState.equals(oldState)) {
            fireStateChange(oldState, newState);
        }
        final ServerStatusDataType status = getServerStatusData();
        if (newState.equals(ServerState.Shutdown)) {

            final long shutdownTimeout = status == null ? 0 : status.getSecondsTillShutdown().getValue();
            // Only a Shutdown state with a positive time left closes the session here. With 0 the
            // session is left as it is, and checkServerStatus reconnects as soon as the deadline
            // (still 0 or an earlier value) has passed.
            if (shutdownTimeout > 0) {
                // We received a Shutdown state, with a report of time, when
                // a shutdown is going to happen. The session is closed and a
                // reconnect is attempted after the shutdownDeadline.
                fireShutdown(shutdownTimeout, status == null ? new LocalizedText("") : status.getShutdownReason());
                // Passing a null timeout hint sends the CloseSession header without a hint.
                closeSession(null);
                // The reconnect is held back until 10 s after the announced shutdown. For example,
                // SecondsTillShutdown = 30 gives now + 40000 ms.
                shutdownDeadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(shutdownTimeout + 10);
            }
        }
    }

    /**
     * Performs requested node value changes and returns possible update status.
     * 
     * This method will take into account any limits from
     * operationLimits.MaxNodesPerWrite (if available).
     * 
     * @param nodesToWrite
     *            write definitions
     * @return possible results for the write
     * @throws ServiceException
     */
    public WriteResponse write(WriteValue... nodesToWrite) throws ServiceException {
        int maxNodesPerWrite = 0;
        if (nodesToWrite.length > 1 && getOperationLimits() != null) {
            try {
                maxNodesPerWrite = getOperationLimits().getMaxNodesPerWrite().intValue();
            } catch (final Exception e) {
                // Ignore
                logger.debug("Error while parsing operation limits", e);
            }
        }
        // Same splitting as in read(): a limit of 0, or a limit not smaller than the request,
        // sends all writes in one call. Results keep the order of nodesToWrite.
        if (maxNodesPerWrite > 0 && maxNodesPerWrite < nodesToWrite.length) {
            // Limit in effect... manually limit the number of nodes
            // requested per call
            ResponseHeader header = null;
            final StatusCode[] results = new StatusCode[nodesToWrite.length];
            final DiagnosticInfo[] diagInfos = new DiagnosticInfo[nodesToWrite.length];
            for (int offset = 0; offset < nodesToWrite.length; offset += maxNodesPerWrite) {
                final int size = Math.min(maxNodesPerWrite, nodesToWrite.length - offset);
                final WriteResponse res = sendWrite(Arrays.copyOfRange(nodesToWrite, offset, offset + size));
                // The merged WriteResponse carries only the header of the last chunk.
                header = res.getResponseHeader();
                for (int i = 0; i < size; i++) {
                    results[offset + i] = res.getResults()[i];
                }
                final DiagnosticInfo[] di = res.getDiagnosticInfos();
                if (di != null) {
                    for (int i = 0; i < size && i < di.length; i++) {
                        diagInfos[offset + i] = di[i];
                    }
                }

            }
            return new WriteResponse(header, results, diagInfos);
        }

        return sendWrite(nodesToWrite);
    }

    /**
     * Performs requested node value changes asynchronously.
     * 
     * @param nodesToWrite
     *            write definitions
     * @return async request handle
     */
    public AsyncResult<ServiceResponse> writeAsync(WriteValue... nodesToWrite) {
        WriteRequest request = new WriteRequest(getRequestHeader(), nodesToWrite);
        return getSessionChannel().WriteAsync(request);
    }

    /**
     * Simple method to write to one attribute value for a node.
     * 
     * @param nid
     *            the nodeId to write
     * @param aid
     *            the attribute id to write
     * @param value
     *            the new value for the attribute
     * @return true, if the write succeeded, otherwise false
     * @throws ServiceException
     *             if the write fails
     * @throws StatusException
     */
    public boolean writeAttribute(NodeId nid, UnsignedInteger aid, Object value) throws ServiceException, StatusException {
        // A DataValue is sent as it is. Any other value is wrapped into a GOOD DataValue.
        final WriteValue wv = new WriteValue(nid, aid, null, toDataValue(value));
        final WriteResponse res = write(wv);
        final StatusCode status = res.getResults()[0];
        checkOperationResult(status);
        // Only an exact GOOD returns true. A Good status with extra bits returns false, and Bad
        // throws in checkOperationResult.
        return status.equals(StatusCode.GOOD);
    }

    /**
     * Simple method to write to one attribute value for a node using
     * indexRange. Only applicable for result values that are arrays.
     * 
     * @param nid
     *            the nodeId to write
     * @param aid
     *            the attribute id to write
     * @param value
     *            the new value for the attribute
     * @param indexRange
     *            the index range to write. This may be NULL, in which case no
     *            indexRange is set.
     * @return true, if the write succeeded, otherwise false
     * @throws ServiceException
     *             if the write fails
     * @throws StatusException
     */
    public boolean writeAttribute(NodeId nid, UnsignedInteger aid, Object value, NumericRange indexRange) throws ServiceException,
            StatusException {
        final WriteValue wv = new WriteValue(nid, aid, NumericRange.toString(indexRange), toDataValue(value));
        final WriteResponse res = write(wv);
        final StatusCode status = res.getResults()[0];
        checkOperationResult(status);
        return status.equals(StatusCode.GOOD);
    }

    /**
     * Simple method to write to node value
     * 
     * @param nid
     *            node id on the server to write settings
     * @param value
     *            the new value for node
     * @return true, if the write succeeds with status Good
     * @throws ServiceException
     *             if the write fails
     * @throws StatusException
     */
    public boolean writeValue(NodeId nid, Object value) throws ServiceException, StatusException {
        return writeAttribute(nid, Attributes.Value, value);
    }

    /**
     * Writes the value to the node, using the given indexRange for the value of
     * array nodes
     * 
     * @param nid
     * @param value
     * @param indexRange
     * @return true, if the write succeeds with status Good
     * @throws ServiceException
     * @throws StatusException
     */
    public boolean writeValue(NodeId nid, Object value, NumericRange indexRange) throws ServiceException, StatusException {
        return writeAttribute(nid, Attributes.Value, value, indexRange);
    }

    /**
     * Writes values to several nodes.
     * 
     * @param nids
     * @param values
     * @return the results for each node
     * @throws ServiceException
     * @throws StatusException
     */
    public StatusCode[] writeValues(NodeId[] nids, Object[] values) throws ServiceException, StatusException {

        final WriteValue[] ids = new WriteValue[values.length];
        for (int i = 0; i < values.length; i++) {
            ids[i] = new WriteValue(nids[i], Attributes.Value, null, toDataValue(values[i]));
        }
        final WriteResponse res = write(ids);
        return res.getResults();
    }

    /**
     * Writes values to several nodes, using indexRanges to refine the
     * attribute results. Only applicable for result values that are arrays.
     * 
     * @param nids
     * @param values
     * @param indexRanges
     *            the index ranges, one for each node
     * @return the results for each node
     * @throws ServiceException
     * @throws StatusException
     */
    public StatusCode[] writeValues(NodeId[] nids, Object[] values, NumericRange[] indexRanges) throws ServiceException,
            StatusException {

        final WriteValue[] ids = new WriteValue[values.length];
        for (int i = 0; i < values.length; i++) {
            ids[i] = new WriteValue(nids[i], Attributes.Value, NumericRange.toString(indexRanges[i]), toDataValue(values[i]));
        }
        final WriteResponse res = write(ids);
        return res.getResults();
    }

    /**
     * Activates the session with the current user identity. Called from
     * {@link #connect()}, {@link #reconnect()} and when the user identity is
     * changed while connected.
     * 
     * @throws SessionActivationException
     *             in case of activation error.
     */
    private void activateSessionChannel() throws SessionActivationException {
        UserIdentityToken identityToken = null;
        logger.debug("activateSessionChannel: endpoint={}", getSession().getEndpoint().getEndpointUrl());
        if (logger.isDebugEnabled()) {
            logger.debug("activateSessionChannel: serverCertificate={}", CryptoUtil.toHex(getSession().getEndpoint()
                    .getServerCertificate()));
        }

        SignatureData userTokenSignature = null;

        try {
            // The token type follows the current user identity. Anonymous, IssuedToken and
            // UserName need no signature. Certificate fills userTokenSignature using the server
            // nonce.
            switch (userIdentity.getType()) {
            case Anonymous:
                identityToken = EndpointUtil.createAnonymousIdentityToken(getSession().getEndpoint());
                break;

            case Certificate:
                userTokenSignature = new SignatureData();
                identityToken = EndpointUtil.createX509IdentityToken(getSession().getEndpoint(), getSession().getServerNonce(),
                        userIdentity.getCertificate(), userIdentity.getPrivateKey().getPrivateKey(), userTokenSignature);
                break;

            case IssuedToken:
                identityToken = EndpointUtil.createIssuedIdentityToken(getSession().getEndpoint(), getSession().getServerNonce(),
                        userIdentity.getIssuedIdentityToken());
                break;

            case UserName:
                identityToken = EndpointUtil.createUserNameIdentityToken(getSession().getEndpoint(), getSession().getServerNonce(),
                        userIdentity.getName(), userIdentity.getPassword());
                break;

            default:
                break;
            }

        } catch (final ServiceResultException e1) {
            logger.debug("ServiceResultException: ", e1);
            throw new SessionActivationException("Failed to initialize User Identity Token: " + e1.getMessage(), userIdentity, e1);
        }

        try {
            // Replace any previous locales with the current one
            Application app = client.getApplication();
            // All locales are removed before the current one is added, so the activation carries
            // only the client locale.
            for (Locale oldLocale : app.getLocales()) {
                app.removeLocale(oldLocale);
            }
            app.addLocale(locale);

            ActivateSessionResponse response = getSessionChannel().activate(identityToken, userTokenSignature);

            StatusCode status = response.getResponseHeader().getServiceResult();
            // A Bad service result is raised as a SessionActivationException even when no
            // exception came from the stack.
            if (status.isBad()) {
                throw new SessionActivationException("Failed to activate Session.", userIdentity, status);
            }
        } catch (final ServiceResultException e) {
            logger.debug("ServiceResultException: ", e);
            throw new SessionActivationException("Failed to activate Session.", userIdentity, e);
        }

    }

    private void ensureDisconnected() throws ServerConnectionException {
        if (isConnected()) {
            throw new ServerConnectionException("Cannot change connection or security settings when connected.", getUri(),
                    securityMode);
        }
    }

    private void closeSession(UnsignedInteger timeoutHint) {
        final SessionChannel sessionChannel = channel.get();
        if (sessionChannel != null && sessionChannel.getSession() != null) {
            try {
                // The second argument asks the server to delete the session's subscriptions unless
                // keepSubscriptions is set.
                sessionChannel.CloseSession(createRequestHeader(null, timeoutHint, null), !keepSubscriptions);
            } catch (final ServiceResultException e) {
                logger.info("Failed to CloseSession: ", e);
            }
            // When subscriptions are not kept, their IDs are set to 0 locally, so the next connect
            // creates them anew instead of transferring them.
            if (!keepSubscriptions) {
                disconnectSubscriptions(null);
            }
        }
        // The secure channel is closed even when the session is already gone.
        if (sessionChannel != null) {
            sessionChannel.closeSecureChannel();
        }
        // Clearing the channel is what makes isConnected() false. The session field itself is
        // kept, so reconnect() can try to reactivate the same session.
        setSessionChannel(null);

    }

    /**
     * Transfers or creates the subscriptions of the client for the current
     * session.
     * 
     * @throws ServiceException
     */
    private void connectSubscriptions() throws ServiceException {
        logger.debug("connectSubscriptions");
        try {
            // Transfer is tried first. If the whole transfer fails, all IDs are set to 0 and every
            // subscription is created anew.
            transferSubscriptions();
        } catch (final ServiceException e) {
            logger.debug("transferSubscriptions: ", e);
            disconnectSubscriptions(null);
        }
        createSubscriptions(true);
    }

    private void createAndActivateSessionChannel() throws ConnectException, SessionActivationException, ServiceException {
        // Create new Session channel (including creating a new Session)
        logger.debug("createAndActivateSessionChannel: unable to activate old session");
        // If creating a session fails, discovery runs again on a fresh secure channel before a
        // second attempt, for the case where the stored endpoint is no longer valid.
        try {
            createSessionChannel();
        } catch (Exception e) {
            logger.debug("createAndActivateSessionChannel: re-init endpoint and retry.", e);
            createSecureChannel();
            initEndpoint();
            if (endpoint == null) {
                throw new ConnectException("No endpoint found", getUri(), securityMode);
            }
            createSessionChannel();
        }
        // A new session owns no subscriptions yet, so they are transferred or recreated after
        // activation.
        activateSessionChannel();
        // New session created, so the subscriptions need to be
        // transferred or created for it
        connectSubscriptions();

        logger.debug("createAndActivateSessionChannel: New session created and activated");
    }

    private void createSecureChannel() throws ConnectException {
        // Create the SecureChannel
        final TransportChannelSettings cs = new TransportChannelSettings();
        cs.setConfiguration(endpointConfiguration);
        cs.setDescription(endpoint);

        // Close the old SecureChannel
        final SessionChannel channel = this.channel.get();
        // The session channel is cleared before the new secure channel is created, so
        // isConnected() is false until a new session channel is set.
        setSessionChannel(null);
        if (channel != null) {
            channel.closeSecureChannel();
        }

        synchronized (this) {
            try {
                // The channel is built for the current URI with the stored endpoint description. A
                // null endpoint leaves the description unset.
                secureChannel = client.createSecureChannel(getUri(), cs);
            } catch (final ServiceResultException e) {
                secureChannel = null;
                throw new ConnectException("Failed to create secure channel to server: ", endpoint.getEndpointUrl(), securityMode, e);
            }
        }
    }

    private void createSessionChannel() throws ConnectException {
        logger.debug("createSessionChannel");
        synchronized (this) {

            // Cleared first, so a failed creation does not leave the previous session in place for
            // reconnect().
            session = null;

            try {
                // With validation on, the endpoints found by discovery are handed over so they can
                // be compared with those the server returns at session creation.
                final EndpointDescription[] availableEndpoints = validateDiscoveredEndpoints ? discoveredEndpoints : null;
                session = client.createSession(secureChannel, getMaxResponseMessageSize(), sessionTimeout, sessionName,
                        availableEndpoints);

                byte[] serverCertificate = session.getEndpoint().getServerCertificate();
                logger.debug("createSessionChannel: session.getEndpoint().getServerCertificate()={}", serverCertificate);

                // Use the certificate of the session, if the endpoint has none
                Cert sc = session.getServerCertificate();
                // When the endpoint description carries no certificate (null or empty), the
                // session's server certificate is copied into it. The later activation and
                // certificate checks read it from there.
                if ((serverCertificate == null || serverCertificate.length == 0) && sc != null) {
                    logger.debug("createSessionChannel: session.getServerCertificate().getEncoded()={}", sc.getEncoded());
                    session.getEndpoint().setServerCertificate(sc.getEncoded());
                }
            } catch (final ServiceResultException e) {
                secureChannel.closeAsync();
                secureChannel = null;
                // Bad_UnexpectedError is reported as an invalid endpoint. Every other failure
                // becomes a ConnectException. Either way the secure channel is closed and dropped.
                if (StatusCodes.Bad_UnexpectedError.equals(e.getStatusCode().getValue())) {
                    throw new InvalidServerEndpointException("Failed to create session channel to server: ", getUri(), securityMode, e);
                }
                throw new ConnectException("Failed to create session channel to server: ", getUri(), securityMode, e);
            }
        }
        // Setting the channel last makes the client count as connected only once the session
        // exists.
        setSessionChannel(session.createSessionChannel(secureChannel, client));
    }

    /**
     * @param subscription
     * @param allowModification
     * @return true, if the subscription was created, false if it already
     *         existed and was modified only
     * @throws ServiceException
     * 
     */
    private boolean createSubscription(Subscription subscription, boolean allowModification) throws ServiceException {
        logger.debug("createSubscription: subscription={}, allowModification={}, isModified={}", subscription.getSubscriptionId(),
                allowModification, subscription.isModified());
        // First check, if it already has a SubscriptionID.
        // In that case it just needs to be modified
        if (subscription.getSubscriptionId() != null && subscription.getSubscriptionId().getValue() != 0) {
            // Try to modify it, and forget it in case it is not valid any more.
            try {
                // Reaching here means the subscription already has a non-null, non-zero ID on the
                // server. Unmodified subscriptions, or calls without allowModification, return
                // false without any request.
                if (allowModification && subscription.isModified()) {
                    modifySubscription(subscription);
                }
                return false;
            } catch (final ServiceException e) {
                // Try to create a new Subscription instead
                logger.debug("createSubscription: cannot modify: invalid subscription={} Exception={}", subscription.getSubscriptionId(),
                        e);
                // A failed modify means the server no longer knows the ID, so the ID is dropped
                // and the subscription is created below.
                subscription.setSubscriptionId(null);
            }
        }
        // Create the subscription in the server
        CreateSubscriptionResponse response = null;
        try {
            logger.debug("createSubscription: subscription={}", subscription);
            response = getSessionChannel()
                    .CreateSubscription(getRequestHeader(), subscription.getPublishingInterval(),
                            UnsignedInteger.valueOf(subscription.getLifetimeCount()),
                            UnsignedInteger.valueOf(subscription.getMaxKeepAliveCount()),
                            UnsignedInteger.valueOf(subscription.getMaxNotificationsPerPublish()), subscription.isPublishingEnabled(),
                            UnsignedByte.valueOf(subscription.getPriority()));

            logger.debug("createSubscription: reponse={}", response.getResponseHeader().getServiceResult());
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (final ServiceResultException e) {
            throw new ServiceException(e);
        }
        checkServiceResult(response, null);
        logger.debug("createSubscription: response.getSubscriptionId()={}", response.getSubscriptionId());

        // Update the subscription to correspond with the response on it
        subscription.setSubscriptionId(response.getSubscriptionId());
        // The revised values from the server replace the requested ones before items are created,
        // since the server may change interval and counts.
        subscription.setPublishingInterval(response.getRevisedPublishingInterval().doubleValue());
        subscription.setLifetimeCount(response.getRevisedLifetimeCount());
        subscription.setMaxKeepAliveCount(response.getRevisedMaxKeepAliveCount());
        subscription.setClient(this);
        subscription.createItems();
        subscription.fireAfterCreate();
        return true;
    }

    /**
     * Creates or modifies all the subscriptions of the client. Sets
     * subscriptionsFailed, if any of them fails.
     */
    private void createSubscriptions(boolean allowModification) {
        // Cleared first and set again by any failure, so the flag reflects only this pass. The
        // publish thread retries while it is set.
        subscriptionsFailed = false;
        for (final Subscription subscription : subscriptions) {
            try {
                createSubscription(subscription, allowModification);
            } catch (final Exception e) {
                logger.warn("Failed to create subscription to the server: {} Exception={}", subscription, e);
                // Retried later from the PublishTask
                subscriptionsFailed = true;
            }
        }
    }

    private StatusCode[] deleteSubscriptions(SubscriptionBase... subscriptionsToDelete) throws ServiceException {
        // Returns null when not connected, without a request. Callers turn null into codes filled
        // in locally.
        if (isConnected()) {
            final UnsignedInteger[] subscriptionIds = new UnsignedInteger[subscriptionsToDelete.length];
            for (int i = 0; i < subscriptionsToDelete.length; i++) {
                subscriptionIds[i] = subscriptionsToDelete[i].getSubscriptionId();
            }
            DeleteSubscriptionsResponse response = null;

            // Delete all subscriptions at once
            try {
                response = getSessionChannel().DeleteSubscriptions(getRequestHeader(), subscriptionIds);
                logger.debug("deleteSubscriptions: response={}", response);
            } catch (ServiceFaultException e) {
                throw new ServiceException(e);
            } catch (ServiceResultException e) {
                throw new ServiceException(e);
            }
            checkServiceResult(response, null);
            final StatusCode[] codes = response.getResults();
            // A result count that does not match the request is only logged here. The codes are
            // returned as they came.
            if (codes != null && codes.length != subscriptionsToDelete.length && logger.isWarnEnabled()) {
                logger.warn("Received {} DeleteSubscriptions results when expecting {}, received StatusCodes: {}", codes.length,
                        subscriptionsToDelete.length, MultiDimensionArrayUtils.toString(codes));
            }
            return codes;
        }
        return null;
    }

    private AsyncResult<ServiceResponse> deleteSubscriptionsAsync(SubscriptionBase... subscriptionsToDelete) throws ServiceException {
        if (isConnected()) {
            final UnsignedInteger[] subscriptionIds = new UnsignedInteger[subscriptionsToDelete.length];
            for (int i = 0; i < subscriptionsToDelete.length; i++) {
                subscriptionIds[i] = subscriptionsToDelete[i].getSubscriptionId();
            }
            // Delete all subscriptions at once
            return getSessionChannel().DeleteSubscriptionsAsync(getRequestHeader(), subscriptionIds);
        }

        // Null tells removeSubscriptionsAsync that no request was sent.
        return null;
    }

    private void disconnectSubscriptions(TransferResult[] results) {
        if (logger.isDebugEnabled()) {
            logger.debug("disconnectSubscriptions: " + Arrays.toString(results));
        }
        for (int i = 0; i < subscriptions.size(); i++) {
            // A null results array resets every subscription. Otherwise results[i] is matched to
            // subscriptions.get(i), the order used when the transfer request was built.
            if (results == null || results[i] == null || results[i].getStatusCode().isBad()) {
                // Forget the subscription ID.
                subscriptions.get(i).setSubscriptionId(0);
            }
        }
    }

    /**
     * Fetch the endpoints from the server with a GetEndpoints request.
     * 
     * @param cs
     *            the channel service for the URI
     * @param uri
     *            the endpoint URL of the request
     * @param protocols
     *            List of protocols to use with discovery
     * @return array of endpoints received from the server
     * @throws ServiceFaultException
     * @throws ServiceResultException
     * @throws ServiceException
     */
    private EndpointDescription[] fetchEndpoints(ChannelService cs, String uri, Protocol... protocols)
            throws ServiceFaultException, ServiceResultException, ServiceException {
        // Each protocol maps to its transport profile URI. An empty array puts no profile filter
        // on the request.
        String[] profileUris = new String[protocols.length];
        for (int i = 0; i < protocols.length; i++) {
            profileUris[i] = protocols[i].getTransportProfileUri();
        }
        GetEndpointsResponse response = cs
                .GetEndpoints(new GetEndpointsRequest(getRequestHeader(), uri, profileUris, profileUris));
        checkServiceResult(response, null);
        return response.getEndpoints();
    }

    private WriteResponse sendWrite(WriteValue... nodesToWrite) throws ServiceException {
        try {
            WriteResponse response = getSessionChannel().Write(getRequestHeader(), nodesToWrite);
            checkServiceResult(response, response.getDiagnosticInfos());
            checkResultSizes(response.getResults(), nodesToWrite);
            return response;
        } catch (ServiceFaultException e1) {
            throw new ServiceException(e1);
        } catch (final ServiceResultException e1) {
            throw new ServiceException(e1);
        }
    }

    /**
     * @param shutdownTime
     *            seconds till shutdown
     * @param shutdownReason
     */
    private void fireShutdown(long shutdownTime, LocalizedText shutdownReason) {
        for (final ServerStatusListener listener : serverStatusListeners) {
            try {
                listener.onShutdown(this, shutdownTime, shutdownReason);
            } catch (final Exception e) {
                logger.error("Exception in ServerStatusListener", e);
            }
        }
    }

    private void fireStateChange(ServerState old, ServerState current) {
        for (final ServerStatusListener listener : serverStatusListeners) {
            try {
                listener.onStateChange(this, old, current);
            } catch (final Exception e) {
                logger.error("Exception in ServerStatusListener", e);
            }
        }
    }

    private void fireStatusChange() {
        for (final ServerStatusListener listener : serverStatusListeners) {
            try {
                listener.onStatusChange(this, serverStatus.get());
            } catch (final Exception e) {
                logger.error("Exception in ServerStatusListener", e);
            }
        }

    }

    private EndpointDescription[] getEndpoints() throws InvalidServerEndpointException, ConnectException, ServiceException {
        // Get all endpoints from the server. Not using endpoint
        // variable from this, in order not to cause side effects.
        discoveredEndpoints = discoverEndpoints();

        // discoveredEndpoints is kept for validation at session creation (see
        // createSessionChannel).
        if (logger.isDebugEnabled()) {
            logger.debug("endpoints:" + Arrays.toString(discoveredEndpoints));
        }

        if (discoveredEndpoints == null || discoveredEndpoints.length == 0) {
            throw new ServiceException("GetEndpointsResponse, endpoint list received from the server is empty.",
                    new StatusCode(StatusCodes.Bad_UnexpectedError));
        }

        // Choose from the target URL
        EndpointDescription[] selected = selectEndpoints(discoveredEndpoints, getUri());
        // With no match for "localhost" or an empty host, the match is retried with the local host
        // name and then the canonical host name, since the server may list its endpoints under
        // those names.
        if (selected.length == 0 && (getHost().isEmpty() || getHost().toLowerCase().equals("localhost"))) {
            // The server may advertise its endpoints with the host name
            // instead of localhost, so try with the local host names
            try {
                InetAddress localHost = InetAddress.getLocalHost();
                selected = selectEndpoints(discoveredEndpoints, getUri().replaceFirst("localhost", localHost.getHostName()));
                if (selected.length == 0) {
                    selected = selectEndpoints(discoveredEndpoints,
                            getUri().replaceFirst("localhost", localHost.getCanonicalHostName()));
                }
            } catch (UnknownHostException e) {
                logger.info("Cannot convert localhost to HostName: ", e);
            }
        }
        // As a last resort, any endpoint URL is accepted if protocol and security settings match.
        if (selected.length == 0) {
            // Try any endpoint URL with a corresponding security mode
            selected = selectEndpoints(discoveredEndpoints, (String) null);
        }
        // The reported security mode is the configured one for OpcTcp and NONE for other
        // protocols.
        if (selected.length == 0) {
            throw new InvalidServerEndpointException("Requested endpoint not supported by the server", getUri(), getProtocol()
                    .equals(Protocol.OpcTcp) ? getSecurityMode() : SecurityMode.NONE);
        }

        // Now sort the endpoints based on the security settings
        selected = EndpointUtil.sortBySecurityLevel(selected);

        // The result is sorted by security level and never empty. initEndpoint takes its last
        // element.
        return selected;
    }

    /**
     * Creates a RequestHeader for a request to the server.
     * 
     * @param returnDiagnostics
     *            the diagnostic mask bits
     * @param timeout
     *            timeout hint, server is free to ignore this
     * @param auditEntryId
     *            the audit entry id
     * @return the new request header
     */
    private RequestHeader createRequestHeader(UnsignedInteger returnDiagnostics, UnsignedInteger timeout, String auditEntryId) {
        // Each header gets the current time and a new non-zero request handle.
        final RequestHeader header = new RequestHeader();
        header.setReturnDiagnostics(returnDiagnostics);
        header.setTimeoutHint(timeout);
        header.setAuditEntryId(auditEntryId);
        header.setTimestamp(DateTime.currentTime());
        header.setRequestHandle(nextRequestHandle());
        return header;
    }

    /**
     * Gets the last server status error received, if any. If there were no
     * error with the last request it returns null. It does not guarantee that
     * the state of the server was Running during the check.
     * <p>
     * A null value is returned also, if there is no connection.
     * 
     * @return the last server status error received, or null if none received.
     */
    private StatusCode getLastError() {
        return serverStatusError.get();
    }

    private ServerStatusDataType getServerStatusData() {
        return serverStatus.get();
    }

    /**
     * The list is swapped out under the client monitor. Acknowledgements added after the swap go
     * into the next Publish request.
     */
    private synchronized SubscriptionAcknowledgement[] getSubscriptionAcknowledgements() {
        final SubscriptionAcknowledgement[] array = subscriptionAcknowledgements.toArray(new SubscriptionAcknowledgement[0]);
        subscriptionAcknowledgements = new ArrayList<SubscriptionAcknowledgement>();
        return array;
    }

    /**
     * Reads historical values.
     * 
     * @param nodeId
     *            the node whose historical values to read
     * @param indexRange
     *            the index range parameter, use null if not needed
     * @param timestamps
     *            which timestamps to return
     * @param historyReadMode
     *            the read mode parameter
     * @return The desired values, possibly empty list
     * @throws ServiceException
     * @throws StatusException
     * @throws DecodingException
     */
    private DataValue[] readHistoryData(NodeId nodeId, NumericRange indexRange, TimestampsToReturn timestamps,
            HistoryReadDetails historyReadMode) throws ServiceException, StatusException, DecodingException {
        // Configure request
        final HistoryReadValueId rvid = new HistoryReadValueId();
        rvid.setNodeId(nodeId);
        if (indexRange != null) {
            rvid.setIndexRange(indexRange.toString());
        }

        List<DataValue> histValues = null;
        byte[] cp;
        // History reads are repeated while the server returns a continuation point, and
        // continuation points are not released.
        do {
            // Read
            final HistoryReadResult[] result = historyRead(historyReadMode, timestamps, false, rvid);
            checkOperationResult(result[0].getStatusCode());

            // Good_NoData, or a result without history data, ends the loop and returns what was
            // collected so far.
            if (result[0].getStatusCode().getValue().equals(StatusCodes.Good_NoData)) {
                // Exit here, no more values
                break;
            }

            // Decode
            final ExtensionObject eo = result[0].getHistoryData();
            if (eo == null) {
                // Exit here, no more values
                break;
            }
            HistoryData data = (HistoryData) eo.decode(client.getEncoderContext());

            // Get contination point
            cp = result[0].getContinuationPoint();

            // A single answer without a continuation point is returned as it is, without copying.
            if (cp == null && histValues == null) {
                // There is ONLY one request needed for getting all the values!
                return data.getDataValues();
            } else {
                // We should continue requesting more values, because a
                // continuation point was returned OR we have already received
                // some values before
                if (histValues == null) {
                    histValues = new ArrayList<>();
                }

                // Collect the values
                histValues.addAll(Arrays.asList(data.getDataValues()));

                // Set the continuation point for the request
                rvid.setContinuationPoint(cp);

                // Sanity check since these could lead to endless looping
                if (data.getDataValues().length == 0 && cp != null) {
                    // Empty data together with a continuation point ends the loop, so a server
                    // that keeps returning that pair cannot keep it running.
                    logger.info("historyReadAll: Received empty HistoryData with continuationPoint");
                    break;
                }
                logger.debug("historyReadAll: got {} values", data.getDataValues().length);
            }

            // Check the continuation point
        } while (cp != null);

        // Reached only when the first answer had no data, which gives an empty array.
        if (histValues == null) {
            return new DataValue[0];
        }

        return histValues.toArray(new DataValue[histValues.size()]);
    }

    private HistoryEventFieldList[] readHistoryEvents(NodeId nodeId, NumericRange indexRange, TimestampsToReturn timestamps,
            HistoryReadDetails historyReadMode) throws ServiceException, StatusException, DecodingException {
        // Configure request
        final HistoryReadValueId rvid = new HistoryReadValueId();
        rvid.setNodeId(nodeId);

        List<HistoryEventFieldList> histValues = null;
        byte[] cp;
        do {
            // Read
            final HistoryReadResult[] result = historyRead(historyReadMode, timestamps, false, rvid);
            checkOperationResult(result[0].getStatusCode());

            if (result[0].getStatusCode().getValue().equals(StatusCodes.Good_NoData)) {
                // Exit here, no more values
                break;
            }

            // Decode
            final ExtensionObject eo = result[0].getHistoryData();
            if (eo == null) {
                // Exit here, no more values
                break;
            }
            HistoryEvent hist = (HistoryEvent) eo.decode(client.getEncoderContext());
            // Get contination point
            cp = result[0].getContinuationPoint();

            if (cp == null && histValues == null) {
                // There is ONLY one request needed for getting all the values!
                return hist.getEvents();
            } else {
                // We should continue requesting more values, because a
                // continuation point was returned OR we have already received
                // some values before
                if (histValues == null) {
                    histValues = new ArrayList<>();
                }

                // Collect the values
                histValues.addAll(Arrays.asList(hist.getEvents()));

                // Set the continuation point for the request
                rvid.setContinuationPoint(cp);
            }

            // Check the continuation point
        } while (cp != null);

        if (histValues == null) {
            return new HistoryEventFieldList[0];
        }

        return histValues.toArray(new HistoryEventFieldList[histValues.size()]);
    }

    /**
     * Reads modified historical values.
     * 
     * Used by {@link #historyReadModified(NodeId, DateTime, DateTime, UnsignedInteger, NumericRange, TimestampsToReturn)}
     * 
     * @param nodeId
     *            reference to address space node
     * @param indexRange
     *            the index range parameter, use null if not needed
     * @param timestamps
     *            which timestamps to return
     * @param historyReadMode
     *            the read mode parameter
     * @throws StatusException
     * @throws ServiceException
     */
    private HistoryModifiedData readHistoryModified(NodeId nodeId, NumericRange indexRange, TimestampsToReturn timestamps,
            HistoryReadDetails historyReadMode) throws ServiceException, StatusException, DecodingException {
        // Configure request
        final HistoryReadValueId rvid = new HistoryReadValueId();
        rvid.setNodeId(nodeId);
        if (indexRange != null) {
            rvid.setIndexRange(indexRange.toString());
        }

        List<DataValue> values = null;
        List<ModificationInfo> modes = null;

        byte[] cp;
        do {
            // Read
            final HistoryReadResult[] result = historyRead(historyReadMode, timestamps, false, rvid);
            checkOperationResult(result[0].getStatusCode());

            if (result[0].getStatusCode().getValue().equals(StatusCodes.Good_NoData)) {
                break;
            }

            // Decode
            final ExtensionObject eo = result[0].getHistoryData();
            if (eo == null) {
                break;
            }
            HistoryModifiedData readResult = (HistoryModifiedData) eo.decode(client.getEncoderContext());

            // Get contination point
            cp = result[0].getContinuationPoint();

            if (cp == null && values == null) {
                // There is ONLY one request needed for getting all the values!
                return readResult;
            } else {
                // A continuation point returned OR already received values
                if (values == null) {
                    // First time
                    values = new ArrayList<>();
                    modes = new ArrayList<>();
                }

                // Collect the values
                values.addAll(Arrays.asList(readResult.getDataValues()));
                // Values and modification infos are gathered in separate lists in the same order
                // as the pages arrive.
                modes.addAll(Arrays.asList(readResult.getModificationInfos()));

                // Set the continuation point for the request
                rvid.setContinuationPoint(cp);
            }

            // Check the continuation point
        } while (cp != null);

        // No data on the first answer gives empty arrays, not null.
        if (values == null) {
            return new HistoryModifiedData(new DataValue[0], new ModificationInfo[0]);
        }

        return new HistoryModifiedData(values.toArray(new DataValue[values.size()]),
                modes.toArray(new ModificationInfo[modes.size()]));
    }

    private void configureApplication() {
        Application app = client.getApplication();
        // The stack application takes name, application URI and product URI from the application
        // identity before the session is created.
        app.setApplicationName(getApplicationIdentity().getApplicationDescription().getApplicationName());
        app.setApplicationUri(getApplicationIdentity().getApplicationDescription().getApplicationUri());
        app.setProductUri(getApplicationIdentity().getApplicationDescription().getProductUri());
    }

    private void initClient() {
        if (client == null) {
            // The stack client is created once with the keys of the current application identity.
            // Later changes to the identity's keys or HTTPS settings do not reach an existing
            // client.
            client = Client.createClientApplication(applicationIdentity.getKeys());
            // The HTTPS settings set before this point are copied in once. After that
            // getHttpsSettings returns the client's own settings.
            client.getApplicationHttpsSettings().readFrom(httpsSettings);
            client.getApplicationHttpsSettings().setKeyPair(applicationIdentity.getHttpsCertificate());
        }
    }

    /**
     * Initializes endpoint from the discovered endpoints, matching the
     * protocol and security mode. The endpoint with the highest security level
     * is chosen.
     * 
     * @throws InvalidServerEndpointException
     * @throws ConnectException
     * @throws ServiceException
     */
    private void initEndpoint() throws InvalidServerEndpointException, ConnectException, ServiceException {
        if (getUri() == null) {
            throw new NullPointerException("Uri not defined.");
        }

        EndpointDescription[] sortedEndpoints = getEndpoints();

        // The javadoc above selects the highest security level, so the sort puts that endpoint
        // last.
        endpoint = sortedEndpoints[sortedEndpoints.length - 1];

        // An endpoint URL that differs from the requested one is still used, and only logged.
        if (!endpoint.getEndpointUrl().equals(getUri())) {
            logger.info("Using an alternate endpoint URL '{}' instead of the requested '{}'", endpoint.getEndpointUrl(), getUri());
        }

        logger.debug("initEndpoint: endpoint={}", endpoint);
    }

    /**
     * A sequential request handle, skipping zero
     * 
     * @return the next request handle to use
     */
    private UnsignedInteger nextRequestHandle() {
        long next = 0;
        while (next == 0) {
            // The counter is cut to 32 bits, so handles wrap within the UInt32 range. Zero is
            // never returned. For example, a counter of 0xFFFFFFFF gives 4294967295, the next
            // increment masks to 0, and the loop increments again to return 1.
            next = (requestHandleCounter.incrementAndGet() & 0xFFFFFFFFL);
        }
        return new UnsignedInteger(next);
    }

    /**
     * Notify the publishTask that the set of subscriptions have changed.
     */
    private void wakePublishTask() {
        if (isConnected() && publishThread != null) {
            synchronized (this) {
                // notify() wakes the publish thread waiting on the same monitor in
                // PublishTask.run. Nothing is done while disconnected or without a publish thread.
                this.notify();
            }
        }
    }

    private static DataValue toDataValue(Object value) {
        if (value instanceof DataValue) {
            return (DataValue) value;
        }
        // A Variant is used as given. Any other object, null included, is passed to the Variant
        // constructor.
        final Variant variant = value instanceof Variant ? (Variant) value : new Variant(value);
        return new DataValue(variant, StatusCode.GOOD);
    }

    /**
     * @throws ServiceException
     * @throws StatusException
     * 
     */
    private synchronized void loadNamespaceTable() throws ServiceException, StatusException {
        final DataValue value = readValue(Identifiers.Server_NamespaceArray);
        // NamespaceArray is expected as a String array. The table goes to the stack encoder
        // context used for all encoding and decoding.
        getEncoderContext().setNamespaceTable(NamespaceTable.createFromArray((String[]) value.getValue().getValue()));
        namespaceTableLoaded = true;
    }

    /**
     * @throws ServiceException
     * @throws StatusException
     * 
     */
    private void loadServerTable() throws ServiceException, StatusException {
        final DataValue value = readValue(Identifiers.Server_ServerArray);
        getEncoderContext().setServerTable(ServerTable.createFromArray((String[]) value.getValue().getValue()));
        serverTableLoaded = true;
    }

    private void republishSubscriptions() {
        for (final Subscription s : subscriptions) {
            try {
                s.republishAllAvailable();
            } catch (final ServiceException e) {
                // The subscription is no longer valid in the server. Forget
                // the ID, so that it is created again.
                logger.info("Subscription ID={} no longer valid (), recreating", s.getSubscriptionId(), e.getServiceResult());
                // ID 0 makes createSubscription treat it as never created.
                s.setSubscriptionId(0);
            }
        }
    }

    /**
     * Select all endpoints which match the uri, the security policy, the
     * security mode and the protocol (OpcTcp or HTTP)
     * 
     * @param endpoints
     * @param uri
     *            the requested uri
     * @return the matching endpoints
     */
    private EndpointDescription[] selectEndpoints(EndpointDescription[] endpoints, String uri) {
        // A null URI matches any endpoint URL. Protocol, message security mode and security policy
        // still have to match.
        return EndpointUtil.select(endpoints, uri, getProtocol().toString(), securityMode.getMessageSecurityMode(),
                securityMode.getSecurityPolicy(), null);
    }

    private void setSessionChannel(SessionChannel sessionChannel) {
        channel.set(sessionChannel);
    }

    /**
     * @param status
     * @param code
     */
    private synchronized void setServerStatus(ServerStatusDataType status, StatusCode code) {
        if (logger.isTraceEnabled()) {
            logger.trace("setServerStatusAndError: Status=" + (status == null ? "null" : status.getState()) + " Code=" + code);
        }
        serverStatus.set(status);
        serverStatusError.set(code);
    }

    /**
     * Starts the publish task for the client.
     */
    private synchronized void startPublishing() {
        logger.debug("startPublishing");
        // At most one publish thread per client. A second call while it runs does nothing.
        if (publishThread == null) {
            publishTask = new PublishTask();
            publishThread = new Thread(publishTask);
            publishThread.setName("PublishTask-" + this.toString());
            publishThread.start();
        }
    }

    /**
     * Stops the publish task for the client.
     */
    private synchronized void stopPublishing() {
        if (publishThread != null) {
            logger.debug("stopPublishing: interrupting publishThread");
            // The waiting thread is woken so it sees the termination flag without waiting the full
            // 100 ms. It ends after its current round and is not joined.
            this.notify();
            publishTask.terminate();
            publishTask = null;
            publishThread = null;
        }
    }

    /**
     * Transfers the subscriptions of the client to the current session and
     * returns their results.
     * 
     * @return the TransferResults for the transferred subscriptions
     * @throws ServiceException
     */
    private TransferResult[] transferSubscriptions() throws ServiceException {

        if (logger.isDebugEnabled()) {
            logger.debug("transferSubscriptions: subscriptions.size()={}", subscriptions.size());
        }
        TransferResult[] sessionTransferSubscriptionsResponse = new TransferResult[0];
        if (subscriptions.size() > 0) {
            final UnsignedInteger[] subscriptionIds = new UnsignedInteger[subscriptions.size()];
            for (int i = 0; i < subscriptions.size(); i++) {
                subscriptionIds[i] = subscriptions.get(i).getSubscriptionId();
            }
            try {
                TransferSubscriptionsResponse response = getSessionChannel().TransferSubscriptions(getRequestHeader(), subscriptionIds,
                        true);
                checkServiceResult(response, response.getDiagnosticInfos());
                sessionTransferSubscriptionsResponse = response.getResults();
            } catch (ServiceFaultException e) {
                throw new ServiceException(e);
            } catch (final ServiceResultException e) {
                throw new ServiceException(e);
            }
            // Subscriptions whose transfer result is Bad or missing lose their ID, so
            // createSubscriptions creates them again.
            disconnectSubscriptions(sessionTransferSubscriptionsResponse);
        }
        return sessionTransferSubscriptionsResponse;
    }

    /**
     * Updates the diagnostic mask bits, which define which fields should be
     * returned when diagnostics is returned with an operation or service
     * response.
     */
    private void updateDiagnosticMask() {
        int opBits = 0;
        for (UaApplication.DiagnosticMask m : operationDiagnosticMask) {
            opBits += m.getValue();
        }
        // Operation bits sit 5 bits above the service bits, so both masks fit in one UInt32 sent
        // in every request header. For example, operation values summing to 1 and service values
        // summing to 2 give (1 << 5) + 2 = 34. The values are added, not OR-ed.
        opBits = opBits << 5;
        for (UaApplication.DiagnosticMask m : serviceDiagnosticMask) {
            opBits += m.getValue();
        }
        diagnosticMask = UnsignedInteger.valueOf(opBits);
    }

    /**
     * @return the HTTPS security policies of the HTTPS settings
     */
    protected HttpsSecurityPolicy[] getHttpsSecurityPolicies() {
        return getHttpsSettings().getHttpsSecurityPolicies();
    }

    final void checkOperationResult(StatusCode status) throws StatusException {
        if (status.isBad()) {
            // Only the first operation diagnostic is attached. This fits the single-operation
            // helpers that call this method.
            DiagnosticInfo[] diags = lastOperationDiagnostics.get();
            if (diags != null && diags.length != 0) {
                throw new StatusException(status, diags[0]);
            }
            throw new StatusException(status);
        }
    }

    /**
     * Checks the array sizes, throwing {@link ServiceException} if the array
     * sizes do not match. Servers that respond with a results array of the
     * wrong size would otherwise lead to NullPointerException or
     * ArrayIndexOutOfBoundException later.
     * 
     * @param results
     *            the array of results from service response body
     * @param requests
     *            the array of requests
     * @throws ServiceException
     *             when the array sizes differ
     */
    static void checkResultSizes(Object[] results, Object[] requests) throws ServiceException {
        // A null results array or a length different from the request is raised as a
        // ServiceException. Callers then index results by request position without bounds checks.
        if (results == null) {
            throw new ServiceException("Results == null");
        }
        if (results.length != requests.length) {
            throw new ServiceException("Size of results differs from requested");
        }

    }

    /**
     * The header and diagnostics are stored before the check, so getLastServiceResult and
     * checkOperationResult also see failed responses.
     */
    final void checkServiceResult(ServiceResponse response, DiagnosticInfo[] diags) throws ServiceException {
        final ResponseHeader h = response.getResponseHeader();
        lastResponseHeader.set(h);
        lastOperationDiagnostics.set(diags);
        if (h.getServiceResult().isBad()) {
            throw new ServiceException(h.getServiceResult(), h.getServiceDiagnostics());
        }
    }

    final SessionChannel getSessionChannel() throws ServerConnectionException {
        logger.trace("getChannel");
        // Every session call goes through here, so a disconnected client gets
        // ServerConnectionException instead of a null channel.
        if (!isConnected()) {
            throw new ServerConnectionException("Server not connected", getUri(), securityMode);
        }
        return channel.get();
    }

    final RequestHeader getRequestHeader() {
        // Every session request carries the current diagnostic mask, timeout hint and audit entry
        // ID. A null timeout leaves the hint unset.
        return createRequestHeader(diagnosticMask, timeout, auditEntryId);
    }

    final SubscriptionBase modifySubscription(SubscriptionBase subscription) throws ServiceException, ServerConnectionException {
        logger.debug("modifySubscription: isConnected={}", isConnected());
        // When disconnected nothing is sent, and the subscription is returned unchanged.
        if (isConnected()) {
            ModifySubscriptionResponse response;
            try {
                logger.debug("modifySubscription: subscription={}", subscription);
                response = getSessionChannel().ModifySubscription(getRequestHeader(), subscription.getSubscriptionId(),
                        subscription.getPublishingInterval(), UnsignedInteger.valueOf(subscription.getLifetimeCount()),
                        UnsignedInteger.valueOf(subscription.getMaxKeepAliveCount()),
                        UnsignedInteger.valueOf(subscription.getMaxNotificationsPerPublish()),
                        UnsignedByte.valueOf(subscription.getPriority()));
                logger.debug("modifySubscription: response={}", response.getResponseHeader().getServiceResult());
            } catch (ServiceFaultException e) {
                logger.debug("modifySubscription: exception={}", e);
                throw new ServiceException(e);
            } catch (final ServiceResultException e) {
                logger.debug("modifySubscription: exception={}", e);
                throw new ServiceException(e);
            }
            checkServiceResult(response, null);
            subscription.setPublishingInterval(response.getRevisedPublishingInterval().doubleValue());
            subscription.setLifetimeCount(response.getRevisedLifetimeCount());
            subscription.setMaxKeepAliveCount(response.getRevisedMaxKeepAliveCount());
        }
        return subscription;
    }

    final void setPublishingMode(SubscriptionBase subscriptionBase) throws ServiceException, StatusException {
        if (isConnected()) {
            SetPublishingModeResponse response;
            try {
                response = getSessionChannel().SetPublishingMode(getRequestHeader(), subscriptionBase.isPublishingEnabled(),
                        subscriptionBase.getSubscriptionId());
            } catch (ServiceFaultException e) {
                throw new ServiceException(e);
            } catch (final ServiceResultException e) {
                throw new ServiceException(e);
            }
            checkServiceResult(response, response.getDiagnosticInfos());
            // One subscription ID was sent, so index 0 is its result.
            checkOperationResult(response.getResults()[0]);
        }
    }

    /**
     * Resets the removed subscriptions and removes them from the client. For
     * each subscription without a status code, sets GOOD if it was removed
     * from the client and Good_NoData otherwise.
     * 
     * @param subs
     *            list of subscriptions
     * @param codes
     *            the status codes of the subscriptions
     */
    protected void resetSubscriptionsAfterRemove(Subscription[] subs, StatusCode[] codes) {
        for (int i = 0; i < subs.length; i++) {
            if (subs[i].getClient() == this) {
                subs[i].reset();
            }
            boolean removed = subscriptions.remove(subs[i]);
            // Codes from the server are kept. Only empty slots are filled with GOOD when removed
            // here, or Good_NoData when the subscription was not on the client.
            if (codes[i] == null) {
                codes[i] = removed ? StatusCode.GOOD : new StatusCode(StatusCodes.Good_NoData);
            }
        }
    }

    /**
     * Sets the HTTPS securityPolicies for the client HTTPS connection.
     * 
     * @param httpsSecurityPolicies
     */
    protected void setHttpsSecurityPolicies(HttpsSecurityPolicy[] httpsSecurityPolicies) {
        getHttpsSettings().setHttpsSecurityPolicies(httpsSecurityPolicies);
    }

    /**
     * Adds a subscription acknowledgement, which is sent to the server with
     * the next PublishRequest.
     *
     * @param subscriptionAcknowledge
     *            Specific subscription acknowledgement
     */
    protected synchronized void addSubscriptionAck(SubscriptionAcknowledgement subscriptionAcknowledge) {
        // Shares the monitor with getSubscriptionAcknowledgements, so no acknowledgement is lost
        // between copy and swap.
        subscriptionAcknowledgements.add(subscriptionAcknowledge);
    }

    /**
     * Warn if the client is still connected when it is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        // Only warns. The connection is not closed here.
        if (isConnected()) {
            System.err.println("UaClient.close() was never called. Still connected to " + getUri()
                    + " at finalize(). Check that you disconnect your connection properly.");
        }
        super.finalize();
    }

    /**
     * Background task that sends PublishRequests, handles the received
     * notifications and checks the server status.
     */
    private class PublishTask implements Runnable, ResultListener {

        private long lastStatusCheck;
        private final Logger logger = LoggerFactory.getLogger(PublishTask.class);
        private final AtomicInteger outstandingRequests = new AtomicInteger(0);
        private volatile boolean terminated = false;
        private volatile boolean tooManyRequests = false;

        @Override
        public void onError(ServiceResultException ex) {
            UnsignedInteger code = ex.getStatusCode().getValue();
            if (isCommunicationError(code) || code.equals(StatusCodes.Bad_NoSubscription)) {
                logger.debug("onError: {}", ex.getMessage());
            } else {
                logger.warn("onError: ", ex);

            }
            // Failed requests are dropped from the count so queuePublishRequests can replace them.
            // Communication errors and Bad_NoSubscription are expected during reconnects and are
            // logged at debug level only.
            outstandingRequests.decrementAndGet();
        }

        @Override
        public void run() {
            logger.debug("run");
            // Each round: refill the Publish requests, deliver queued notifications, check
            // subscription timeouts, check server status, then wait up to 100 ms. The loop only
            // ends after terminate() sets the flag.
            while (!terminated) {
                queuePublishRequests();
                // Handle the notifications received
                handleNotifications();

                for (Subscription s : subscriptions) {
                    s.checkTimeout();
                }

                // Check the latest server state and act accordingly
                checkServerStatus();
                try {
                    logger.trace("sleep");
                    // The wait uses the UaClient monitor, so wakePublishTask and stopPublishing
                    // can cut the 100 ms pause short with notify(). wait() releases the monitor,
                    // so synchronized client methods are not blocked during the pause.
                    synchronized (UaClient.this) {
                        UaClient.this.wait(100);
                    }
                } catch (final InterruptedException e) {
                    logger.debug("interrupted");
                }
            }
            logger.debug("terminated");
        }

        public final void terminate() {
            terminated = true;
        }

        private void checkServerStatus() {
            logger.trace("checkServerStatus: statusCheckInterval={}", statusCheckInterval);
            // With an interval of 0, status checks and automatic reconnects never happen here.
            if (statusCheckInterval > 0) {
                boolean hasStatus = getServerStatusData() != null;

                ServerState status = getServerState();
                boolean commError = status.equals(ServerState.CommunicationFault);
                if (commError) {
                    // Connection not working at the moment.
                    StatusCode lastError = getLastError();
                    if (lastError != null) {
                        UnsignedInteger code = lastError.getValue();
                        commError = isCommunicationError(code);
                    }
                }
                // A reconnect is wanted on a communication error, or in Shutdown state once
                // shutdownDeadline has passed. shutdownDeadline stays 0 unless a shutdown time was
                // reported, so a Shutdown state without one asks for a reconnect at once.
                boolean reconnect = (commError || (status.equals(ServerState.Shutdown) && System.currentTimeMillis() > shutdownDeadline));
                boolean checkNow = System.currentTimeMillis() - lastStatusCheck > statusCheckInterval;

                logger.trace("checkServerStatus: hasStatus={} commError={} isConnected={} " + "timeToCheck={} timeToReconnect",
                        hasStatus, commError, isConnected(), checkNow);

                // reconnect() runs on the publish thread. A failure is only logged and is tried
                // again on a later round while the condition holds.
                if (autoReconnect && reconnect) {
                    try {
                        reconnect();
                        // Force checking, so that the server status is up to
                        // date.
                        checkNow = true;
                    } catch (final Exception e) {
                        logger.debug("checkServerStatus: reconnect failed: ", e);
                    }
                }

                // Proceed only if the connection is presumably alive
                if (isConnected() && (!hasStatus || checkNow)) {
                    updateServerStatus();
                    lastStatusCheck = System.currentTimeMillis();
                    if (subscriptionsFailed) {
                        createSubscriptions(false);
                    }
                }
            }
        }

        private void handleNotifications() {
            for (Subscription s : subscriptions) {
                try {
                    s.handleNotificationDatas();
                } catch (Exception e) {
                    logger.error("handlePublishResponses", e);
                }
            }
        }

        /**
         * @return true, if publish requests can be sent to the server
         */
        private boolean isActive() {
            try {
                ServerStatusDataType status = getServerStatus();
                logger.trace("isActive: status={}", status);
                if (status == null) {
                    // A status interval of 0 means the status is never read, so a missing status
                    // does not block publishing. With checking on, publishing waits for a known
                    // Running state.
                    if (statusCheckInterval == 0) {
                        // Status is not checked, so assume the server is
                        // active
                        return true;
                    } else {
                        // If checking is enabled, but we are not aware of the
                        // status, it is assumed to be inactive.
                        return false;
                    }
                } else if (status.getState().equals(ServerState.Running)) {
                    return true;
                }
            } catch (ServerConnectionException e) {
                logger.trace("isActive: exception=", e);
            } catch (StatusException e) {
                logger.trace("isActive: exception=", e);
            }

            return false;
        }

        /**
         * Posts publish requests unless the set amount of Publish Requests is
         * reached
         */
        private void queuePublishRequests() {
            logger.trace("queuePublishRequests: #subscriptions={}", subscriptions.size());
            if (!subscriptions.isEmpty()) {
                // The target number of outstanding Publish requests is rounded up. For example, 3
                // subscriptions with the factor 2.0 give 6, and with 0.5 give ceil(1.5) = 2. Any
                // non-empty list therefore gets at least one request when the factor is positive.
                final int max = (int) Math.ceil(subscriptions.size() * getPublishRequestFactor());
                logger.trace("queuePublishRequests: n={}", max);
                // isActive() can block for about a second on each check while the status is still
                // unknown (see getServerStatus). The loop stops at the first request that cannot
                // be queued.
                while (isActive() && outstandingRequests.get() < max) {
                    logger.trace("queuePublishRequests: requestCount={}", outstandingRequests.get());
                    if (!queuePublishRequest()) {
                        break;
                    }
                }
            }
        }

        private boolean queuePublishRequest() {

            // With no requests outstanding, the Bad_TooManyPublishRequests back-off is lifted.
            // Otherwise the client could stop publishing for good, because only a returning
            // request clears the flag.
            if (outstandingRequests.get() == 0) {
                tooManyRequests = false;
            }

            // After the server reported Bad_TooManyPublishRequests, no new request is sent until
            // an outstanding one completes (onCompleted clears the flag).
            if (!tooManyRequests) {
                try {
                    final SessionChannel channel = getSessionChannel();
                    logger.debug("sendPublishRequest: channel={} secureChannel.isOpen={}", channel,
                            channel.getSecureChannel().isOpen());
                    if (channel == null) {
                        return false;
                    }
                    RequestHeader requestHeader = createRequestHeader(null, getPublishRequestTimeout(), null);
                    // Taking the acknowledgements empties the pending list, so each
                    // acknowledgement goes out with exactly one Publish request.
                    PublishRequest publishRequest = new PublishRequest(requestHeader, getSubscriptionAcknowledgements());
                    if (listener != null) {
                        listener.onBeforePublishRequest(UaClient.this, publishRequest);
                    }
                    AsyncResult<ServiceResponse> publishResult = channel.PublishAsync(publishRequest);
                    publishResult.setListener(this);
                    // The counter is raised only after the request is handed to the channel. Both
                    // onCompleted and onError lower it again, so it tracks requests still waiting
                    // for an answer.
                    outstandingRequests.incrementAndGet();
                    logger.trace("request sent: publishRequest");
                    return true;
                } catch (final ServerConnectionException e) {
                    logger.debug("ServerConnectionException: ", e);
                }
            }
            return false;
        }

        // Status codes that indicate a broken connection or session
        private boolean isCommunicationError(UnsignedInteger statusCode) {

            if (statusCode.equals(StatusCodes.Bad_ServerNotConnected) || statusCode.equals(StatusCodes.Bad_Timeout)
                    || statusCode.equals(StatusCodes.Bad_SessionClosed) || statusCode.equals(StatusCodes.Bad_SecureChannelIdInvalid)
                    || statusCode.equals(StatusCodes.Bad_SecureChannelClosed) || statusCode.equals(StatusCodes.Bad_SessionIdInvalid)
                    || statusCode.equals(StatusCodes.Bad_SessionNotActivated)) {

                return true;
            }
            return false;
        }

        @Override
        public void onCompleted(Object result) {
            ServiceResponse response = (ServiceResponse) result;
            // Every completed request lowers the count before the response is looked at, whether
            // or not it turns out to be usable.
            outstandingRequests.decrementAndGet();
            tooManyRequests = false;

            if (response instanceof PublishResponse) {
                try {
                    PublishResponse publishResponse = (PublishResponse) response;
                    if (logger.isDebugEnabled()) {
                        logger.debug("onCompleted: ServiceResult={} Results={}", publishResponse.getResponseHeader().getServiceResult(),
                                Arrays.toString(publishResponse.getResults()));
                    }
                    boolean viableResponse = false;
                    if (!isConnected()) {
                        // The Client is not connected, thus we should not
                        // handle the response
                        logger.debug("handlePublishResponse: not connected; response discarded");
                    } else {
                        checkServiceResult(publishResponse, publishResponse.getDiagnosticInfos());

                        if (listener != null && !listener.validatePublishResponse(UaClient.this, publishResponse)) {
                            viableResponse = false;
                        } else {
                            Subscription s = getSubscriptionById(publishResponse.getSubscriptionId());

                            if (s == null) {
                                // The subscription has been removed, so the
                                // response is ignored and no new
                                // PublishRequest is sent
                                logger.info("handlePublishResponse: no subscription with ID={} SequenceNumber={}; response discarded",
                                        publishResponse.getSubscriptionId(), publishResponse.getNotificationMessage().getSequenceNumber());
                            } else {
                                s.onPublishResponse(publishResponse);
                                viableResponse = true;
                            }

                        }

                    }

                    // A request is sent again at once only for a response that reached a known
                    // subscription. Discarded responses are replaced by the next loop round in
                    // run().
                    if (viableResponse) {
                        queuePublishRequest();
                    }
                } catch (ServiceException e) {
                    logger.debug("ServiceException: ", e);

                    // A Bad_TooManyPublishRequests marks the back-off only when other requests are
                    // still outstanding. With none left, nothing would ever clear the flag.
                    if (StatusCodes.Bad_TooManyPublishRequests.equals(e.getServiceResult().getValue())) {
                        logger.info("Got Bad_TooManyPublishRequest from the server, waiting until one returns before sending another");
                        if (outstandingRequests.get() > 0) {
                            tooManyRequests = true;
                        }
                    } else if (StatusCodes.Bad_NoSubscription.equals(e.getServiceResult().getValue())) {
                        // A Bad_NoSubscription response is only logged. It is worth noting only
                        // when some subscription still reports itself as connected.
                        boolean hasConnectedSubscriptions = false;
                        for (Subscription s : getSubscriptions()) {
                            if (s.isConnected()) {
                                hasConnectedSubscriptions = true;
                                break;
                            }
                        }
                        if (hasConnectedSubscriptions) {
                            logger.info("Got Bad_NoSubscription as a PublishResponse, although we have connected Subscriptions");
                        }
                    }

                } catch (final Exception e) {
                    logger.error("Failed to handle a complete publish message", e);
                }
            } else {
                // Received unexpected response message
                logger.info("Response to PublishRequest was: {}", response);
            }
        }
    }
}
