/*
 * Keeps the server-side state of one client session and mirrors much of it into a diagnostics node
 * in the address space: session id and name, authentication token, activation state, timeouts,
 * locales, server nonce, subscriptions, and browse and history continuation points. The
 * constructor creates and fills the diagnostics node, activate records the user identity, and
 * close deletes the node and tells listeners for the last time. onRequest and onResponse wrap each
 * service call, refreshing the contact time that isTimeout checks and bumping per-service counters
 * found by reflection. Most setters end by notifying the registered SessionListener objects with
 * onSessionChanged.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.ApplicationIdentity;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.types.opcua.server.SessionDiagnosticsObjectTypeNode;
import com.galbevo.ua.types.opcua.server.SessionDiagnosticsVariableTypeNode;
import com.galbevo.ua.types.opcua.server.SessionSecurityDiagnosticsTypeNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

import org.opcfoundation.ua.core.PublishRequest;
import org.opcfoundation.ua.core.PublishResponse;
import org.opcfoundation.ua.core.ServiceCounterDataType;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.transport.ServerSecureChannel;
import org.opcfoundation.ua.transport.UriUtil;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.utils.CryptoUtil;
import org.opcfoundation.ua.utils.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Session {

  /**
   * Built by the private constructor, so it has no session manager, diagnostics node, client
   * identity or authentication token.
   */
  public static final Session INTERNAL_SESSION = new Session();

  /**
   * Milliseconds a session may stay unactivated before isTimeout reports it; shared by all
   * sessions because it is static.
   */
  private static long activationTimeout = 10000;

  private static Logger logger = LoggerFactory.getLogger(Session.class);

  public static long getActivationTimeout() {
    return activationTimeout;
  }

  public static void setActivationTimeout(long activationTimeout) {
    Session.activationTimeout = activationTimeout;
  }

  /**
   * Volatile because activation and timeout checks may run on different threads; isTimeout uses it
   * to choose between the session timeout and the activation timeout.
   */
  private volatile boolean active = false;

  /**
   * Random GUID in namespace 0, separate from the session id; equals and hashCode are based on it
   * together with the session id.
   */
  private final NodeId authenticationToken;

  // Session manages it's BrowseContinuation Points.
  // The map is so that both sessionManager and client can effect the ongoing
  // browse at the same time.
  // Use NavigableMap to get a sorted list when trimming the collection
  private final Map<Long, BrowseContinuationPoint> browseContinuationPoints = new ConcurrentSkipListMap<Long, BrowseContinuationPoint>();

  private volatile ServerSecureChannel channel;

  private final ApplicationIdentity clientIdentity;

  private final SessionDiagnosticsObjectTypeNode diagnostics;

  /**
   * Same id-keyed layout as the browse map; ids come from the same counter, so a given id is in at
   * most one of the two maps.
   */
  private final Map<Long, HistoryContinuationPoint> historyContinuationPoints = new ConcurrentSkipListMap<Long, HistoryContinuationPoint>();

  // Во сколько времени был последний контакт с клиентом
  private volatile long lastContactTime;

  /**
   * The first entry is the default locale; filled only by setLocaleIds.
   */
  private final List<Locale> locales = new CopyOnWriteArrayList<Locale>();

  /**
   * Replaced on each getNewServerNonce call; getServerNonce returns the latest one.
   */
  private volatile byte[] serverNonce;

  /**
   * Set to null by close, after which getSessionManager returns null.
   */
  private SessionManager sessionManager;

  /**
   * Milliseconds, used by isTimeout only while the session is active.
   */
  private volatile double sessionTimeout;

  private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

  /**
   * Only exposed through getTransferredSubscriptions; nothing in this class adds to or reads from
   * it.
   */
  private final Queue<Subscription> transferredSubscriptions = new ConcurrentLinkedQueue<Subscription>();

  private ServerUserIdentity userIdentity = null;

  protected List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();

  // This is for the internal session for which no node manager is there
  private Session() {
    sessionManager = null;
    diagnostics = null;
    this.clientIdentity = null;
    this.authenticationToken = null;
  }

  /**
   * The order matters: the session id is written into the diagnostics node before the security
   * diagnostics are filled, because getSessionId() reads it back from that node.
   */
  protected Session(SessionManager sessionManager,
      ApplicationIdentity clientIdentity, String sessionName) {
    this.sessionManager = sessionManager;
    // Create a diagnostics object, which manages the diagnostics variable and
    // provides interface to it
    UaServer.NodeManagerUaServer nodeManagerUaServer = sessionManager.getServer().getNodeManagerUaServer();
    // The session id is a random GUID in the server node manager's namespace, and it also serves
    // as the node id of the diagnostics object.
    NodeId sessionId = NodeId.randomGUID(nodeManagerUaServer.getNamespaceIndex());
    if (sessionName == null) {
      // A client that sends no name gets one built from the id, so the diagnostics node always has
      // a browse name.
      sessionName = "ServerAssigned " + sessionId;
    }
    try {
      diagnostics = nodeManagerUaServer.createInstance(SessionDiagnosticsObjectTypeNode.class, sessionName, sessionId);
    } catch (UaInstantiationException e) {
      // Failure to build the diagnostics node is unchecked, so no session object is returned
      // without one.
      throw new RuntimeException(e);
    }
    // NOTE: The diagnostics node needs sessionManager, so this has to be set before clearing the diagnostics node
    diagnostics.setsessionManager(sessionManager);

    SessionDiagnosticsVariableTypeNode diag;
    // Initialize the diagnostics structure
    diag = diagnostics.getSessionDiagnosticsNode();

    diag.setSessionId(sessionId);
    diag.setClientConnectionTime(DateTime.currentTime());
    diag.setClientDescription(clientIdentity.getApplicationDescription());
    diag.setSessionName(sessionName);

    SessionSecurityDiagnosticsTypeNode securityDiag = diagnostics.getSessionSecurityDiagnosticsNode();
    securityDiag.setSessionId(getSessionId());
    Cert certificate = clientIdentity.getCertificate();
    // A client without a certificate gets a null certificate value rather than an error.
    securityDiag.setClientCertificate(certificate != null ? certificate.getEncoded() : null);

    this.clientIdentity = clientIdentity;

    authenticationToken = NodeId.randomGUID(0);
    // Starts the activation clock: until activate runs, isTimeout measures from this moment
    // against activationTimeout.
    this.lastContactTime = System.currentTimeMillis();
  }

  public void addSessionListener(SessionListener l) {
    // The contains check keeps one listener from being registered twice, so it is notified once
    // per event.
    if (!this.listeners.contains(l)) {
      this.listeners.add(l);
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Session other = (Session) obj;
    // Null-tolerant comparison of the token, then of the session id; both must match.
    if (authenticationToken == null) {
      if (other.authenticationToken != null) {
        return false;
      }
    }
    else if (!authenticationToken.equals(other.authenticationToken)) {
      return false;
    }
    if (this.getSessionId() == null) {
      if (other.getSessionId() != null) {
        return false;
      }
    }
    else if (!this.getSessionId().equals(other.getSessionId())) {
      return false;
    }
    return true;
  }

  /**
   * @return the authenticationToken
   */
  public NodeId getAuthenticationToken() {
    return authenticationToken;
  }

  /**
   * @return the channel
   */
  public ServerSecureChannel getChannel() {
    return channel;
  }

  /**
   * @return the clientIdentity
   */
  public ApplicationIdentity getClientIdentity() {
    return clientIdentity;
  }

  public DateTime getClientLastContactTime() {
    return diagnostics.getSessionDiagnosticsNode().getClientLastContactTime();
  }

  /**
   * Falls back to English when the client sent no locale ids.
   */
  public Locale getDefaultLocale() {
    if (locales == null || locales.isEmpty()) {
      return Locale.ENGLISH;
    }
    return locales.get(0);
  }

  /**
   * @return the diagnostics
   */
  public SessionDiagnosticsObjectTypeNode getDiagnostics() {
    return diagnostics;
  }

  public Locale[] getLocales() {
    // Returns a fresh array, so callers cannot change the session's locale list through it.
    return locales.toArray(new Locale[locales.size()]);
  }

  public UnsignedInteger getMaxResponseMessageSize() {
    return diagnostics.getSessionDiagnosticsNode().getMaxResponseMessageSize();
  }

  public NodeId getSessionId() {
    return diagnostics.getSessionDiagnosticsNode().getSessionId();
  }

  public String getSessionName() {
    return diagnostics.getSessionDiagnosticsNode().getSessionName();
  }

  public double getSessionTimeout() {
    return sessionTimeout;
  }

  public int getSubscriptionCount() {
    return subscriptions.size();
  }

  /**
   * @return the userIdentity
   */
  public ServerUserIdentity getUserIdentity() {
    return userIdentity;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Example: a null token gives 31 * 1 + 0 = 31, and then the session id hash is added only if a
    // diagnostics node exists, which is the node the id is read from.
    result = prime * result + (authenticationToken == null ? 0 : authenticationToken.hashCode());
    // Notice: Two sessions cannot have same session ID and they are unique.
    if (diagnostics != null) {
      result += getSessionId().hashCode();
    }
    return result;
  }

  public boolean hasLocale(Locale locale) {
    return this.locales.contains(locale);
  }

  public boolean hasSessionListener(SessionListener l) {
    return this.listeners.contains(l);
  }

  /**
   *
   * @return true, if the session is already activated, false if it is still
   *         unactivated.
   */
  public boolean isActive() {
    return active;
  }

  public boolean isTimeout() {
    // Example: an active session with sessionTimeout 60000 whose last request was 61000 ms ago
    // gives 61000 > 60000, so it has timed out; an unactivated one is compared with
    // activationTimeout instead, 10000 by default. A delay exactly equal to the limit is not a
    // timeout.
    long delay = System.currentTimeMillis() - lastContactTime;
    double sessionTimeout = isActive() ? this.sessionTimeout : activationTimeout;
    logger.trace("isTimeout: timeout={} delay={}", sessionTimeout, delay);
    if (delay > sessionTimeout) {
      return true;
    }
    return false;
  }

  public void removeSessionListener(SessionListener l) {
    this.listeners.remove(l);
  }

  @Override
  public String toString() {
    return String.format("%s (ID=%s Token=%s Channel=(%s))",
        this.getSessionName(), this.getSessionId(),
        this.getAuthenticationToken(), this.getChannel());
  }

  /**
   * Reads the first eight bytes as a big-endian long and ignores any extra bytes; null or fewer
   * than eight bytes gives Bad_ContinuationPointInvalid.
   */
  private static Long decodeContinuationPointId(byte[] bytes)
      throws StatusException {
    if (bytes == null) {
      throw new StatusException("null",
          StatusCodes.Bad_ContinuationPointInvalid);
    }
    ByteArrayInputStream baos = new ByteArrayInputStream(bytes);
    DataInputStream s = new DataInputStream(baos);
    Long i;
    try {
      i = s.readLong();
    } catch (IOException e) {
      throw new StatusException("Too short array: " + Arrays.toString(bytes),
          StatusCodes.Bad_ContinuationPointInvalid);
    }
    return i;
  }

  private void notifySessionActivated() {
    // Each listener's exception is logged and swallowed, so a failing listener does not keep the
    // others from being notified.
    for (SessionListener l : this.listeners) {
      try {
        l.onSessionActivated(this);
      } catch (Exception e) {
        logger.warn("Exception in SessionListener, onSessionActivated:", e);
      }
    }
  }

  private void notifySessionChanged() {
    for (SessionListener l : this.listeners) {
      try {
        l.onSessionChanged(this);
      } catch (Exception e) {
        logger.warn("Exception in SessionListener, onSessionChanged:", e);
      }
    }
  }

  /**
   * Removing the point as it is fetched makes each continuation point single-use: presenting the
   * same bytes again fails with Bad_ContinuationPointInvalid.
   */
  private AbstractContinuationPoint removeContinuationPoint(byte[] bytes,
      Map<Long, ? extends AbstractContinuationPoint> continuationPoints)
          throws StatusException {
    Long i = decodeContinuationPointId(bytes);
    // Was there a saved Continuation Point with this id?
    AbstractContinuationPoint cp = continuationPoints.remove(i);
    logger.debug("getContinuationPoint: i={} result={}", i, cp);
    if (cp == null) {
      throw new StatusException("Not found: " + Arrays.toString(bytes),
          StatusCodes.Bad_ContinuationPointInvalid);
    }
    return cp;
  }

  // Increments a diagnostics counter looked up by its getter/setter name
  private UnsignedInteger incrementDiagnosticCounter(String indicator, String field) {
    Method m;
    try {
      m = diagnostics.getSessionDiagnosticsNode().getClass().getMethod("get" + indicator);
      Object tmp = m.invoke(diagnostics.getSessionDiagnosticsNode());
      if (tmp == null) {
        return null;
      }

      if (tmp instanceof ServiceCounterDataType) {
        if (field.equals("TotalCount")) {
          UnsignedInteger result = ((ServiceCounterDataType) tmp).getTotalCount().inc();
          ((ServiceCounterDataType) tmp).setTotalCount(result);
          return result;
        }
        else if (field.equals("ErrorCount")) {
          UnsignedInteger result = ((ServiceCounterDataType) tmp).getErrorCount().inc();
          ((ServiceCounterDataType) tmp).setErrorCount(result);
          return result;
        }
      }
      if (!(tmp instanceof UnsignedInteger)) {
        return null;
      }
      UnsignedInteger t = (UnsignedInteger) tmp;
      UnsignedInteger result = t.add(1);
      m = diagnostics.getSessionDiagnosticsNode().getClass().getMethod("set" + indicator, UnsignedInteger.class);
      m.invoke(diagnostics.getSessionDiagnosticsNode(), result);
      return result;
    } catch (SecurityException e) {
      logger.warn("SecurityException: ", e);
    } catch (IllegalArgumentException e) {
      logger.warn("IllegalArgumentException: ", e);
    } catch (IllegalAccessException e) {
      logger.warn("IllegalAccessException: ", e);
    } catch (NoSuchMethodException e) {
      logger.warn("NoSuchMethodException: ", e);
    } catch (InvocationTargetException e) {
      logger.warn("InvocationTargetException: ", e);
    }
    return null;
  }

  /**
   * Inverse of decodeContinuationPointId: eight big-endian bytes, so id 5 becomes seven zero bytes
   * followed by 5.
   */
  private static byte[] encodeContinuationPointId(Long cpId)
      throws StatusException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      dos.writeLong(cpId);
      dos.flush();
    }
    catch (IOException e) {
      throw new StatusException("Cannot create long");
    }
    return baos.toByteArray();
  }

  /**
   * Synchronized so concurrent adds get distinct ids; the first id handed out is 1, and the
   * counter is shared by browse and history points.
   */
  private synchronized long nextContinuationPointId() {
    return ++continuationPointCounter;
  }

  /**
   * A maxCount of 0 means no limit. Otherwise the values are walked in ascending id order, oldest
   * first, removing points that belong to other service calls until the size is at most maxCount.
   * If the points left are all from the current call and still too many, the iterator runs out and
   * the NoSuchElementException becomes Bad_NoContinuationPoints.
   */
  private static void trimContinuationPoints(ServiceContext context, Map<Long, ? extends AbstractContinuationPoint> continuationPoints, int maxCount)
      throws StatusException {
    if (maxCount == 0) {
      return;
    }
    Iterator<? extends AbstractContinuationPoint> i = continuationPoints.values().iterator();
    try {
      while (continuationPoints.size() > maxCount) {
        AbstractContinuationPoint cp = i.next();
        // All continuation points from the current service call will have same ServiceContext, and will be kept at the end of the map.
        if (!cp.getServiceContext().equals(context)) {
          i.remove();
        }
      }
    } catch (NoSuchElementException e) {
      throw new StatusException(StatusCodes.Bad_NoContinuationPoints);
    }
  }

  private volatile long continuationPointCounter = 0;

  protected void activate(ServerUserIdentity userIdentity)
      throws StatusException {
    // The identity and the active flag are set before the diagnostics are updated, so listeners
    // see an active session.
    this.userIdentity = userIdentity;

    this.active = true;
    logger.debug("ServerUserIdentity: {}", userIdentity);
    if (userIdentity != null) {
      SessionSecurityDiagnosticsTypeNode sess_diag = null;
      if ((sess_diag = diagnostics.getSessionSecurityDiagnosticsNode()) != null) {
        sess_diag.setAuthenticationMechanism(userIdentity.getType().name());
        if (userIdentity.getName() != null && userIdentity.getName().length() > 0) {
          // Each activation with a non-empty user name appends that name to the history, so
          // reactivating as the same user records it again.
          String[] arr = sess_diag.getClientUserIdHistory();
          int count = (arr == null) ? 0 : arr.length;
          List<String> list = new ArrayList<String>(count + 1);
          if (count > 0) {
            list.addAll(Arrays.asList(arr));
          }
          list.add(userIdentity.getName());
          sess_diag.setClientUserIdHistory(list.toArray(new String[list.size()]));
        }

        // Written even when the name is null or empty, so the current-user field always reflects
        // the latest activation.
        sess_diag.setClientUserIdOfSession(userIdentity.getName());
      }
    }
    notifySessionActivated();
  }


  /**
   * @param cp the value for the additional Continuation Point. Note that some of the old
   *           continuationPoints will be purged, if the MaxBrowseContinuatinoPoints limit has been exceeded
   * @return the ContinuationPoint id
   */
  protected byte[] addBrowseContinuationPoint(BrowseContinuationPoint cp) throws StatusException {
    // Trimming runs before the new point is put in, so the new point cannot be removed here;
    // afterwards the map holds at most the limit plus this one.
    trimContinuationPoints(cp.getServiceContext(), browseContinuationPoints, getSessionManager().getMaxBrowseContinuationPoints());
    Long i = nextContinuationPointId();
    logger.debug("addContinuationPoint: i={}", i);
    // Put the cp to the map
    browseContinuationPoints.put(i, cp);
    notifySessionChanged();
    return encodeContinuationPointId(i);
  }

  protected byte[] addHistoryContinuationPoint(HistoryContinuationPoint cp) throws StatusException {
    trimContinuationPoints(cp.getServiceContext(), historyContinuationPoints, getSessionManager().getMaxHistoryContinuationPoints());
    long i = nextContinuationPointId();
    this.historyContinuationPoints.put(i, cp);
    this.notifySessionChanged();
    return encodeContinuationPointId(i);
  }

  protected void addSubscription(Subscription subscription) {
    subscriptions.add(subscription);
    // Keeps the diagnostics subscription array in step with the list, which removeSubscription
    // undoes.
    getDiagnostics().getSubscriptionDiagnosticsArrayNode().addSubscription(subscription);
    notifySessionChanged();
  }

  protected void cancel() {

  }

  protected void close(boolean timeout) {
    logger.debug("close");
    try {
      // Deleting the diagnostics node removes the session from the address space; a failure is
      // only logged, so closing still goes on.
      diagnostics.getNodeManager().deleteNode(diagnostics, true, true);
    } catch (StatusException e) {
      logger.warn("Unexpected error while removing diagnostics node", e);
    }
    // NOTE: When the session is closed, we don't need to listen to anything
    // else.
    sessionManager = null;
    active = false;
    final Session session = this;
    // Listeners get onSessionClosed and are then cleared, so later calls on this object notify no
    // one.
    for (SessionListener l : listeners) {
      try {
        l.onSessionClosed(session);
      } catch (Exception e) {
        logger.warn("Exception in SessionListener, onSessionClosed:", e);
      }
    }
    listeners.clear();
  }

  protected void deactivate() {
    // After this, isTimeout measures against activationTimeout again.
    this.active = false;
    notifySessionChanged();
  }

  protected BrowseContinuationPoint getBrowseContinuationPoint(byte[] bytes) throws StatusException {
    return (BrowseContinuationPoint) removeContinuationPoint(bytes,
        browseContinuationPoints);
  }

  /**
   * The default encoding for this session; only Binary is supported.
   */
  protected QualifiedName getDefaultEncoding() {
    return QualifiedName.DEFAULT_BINARY_ENCODING;
  }

  protected HistoryContinuationPoint getHistoryContinuationPoint(byte[] bytes)
      throws StatusException {
    return (HistoryContinuationPoint) removeContinuationPoint(bytes,
        historyContinuationPoints);
  }

  /**
   * @return the new serverNonce
   */
  protected byte[] getNewServerNonce(int length) {
    // Each call replaces the stored nonce, so only the most recently issued one is available from
    // getServerNonce.
    this.serverNonce = CryptoUtil.createNonce(length);
    notifySessionChanged();
    return serverNonce;
  }

  /**
   * @return the serverNonce
   */
  protected byte[] getServerNonce() {
    return serverNonce;
  }

  protected SessionManager getSessionManager() {
    return sessionManager;
  }

  /**
   * @return the transferredSubscriptions
   */
  protected Queue<Subscription> getTransferredSubscriptions() {
    return transferredSubscriptions;
  }

  protected void removeSubscription(Subscription subscription) {
    // Checks for a node before touching the diagnostics, then removes the subscription from the
    // list in every case.
    if (getDiagnostics() != null && getDiagnostics().getSubscriptionDiagnosticsArrayNode() != null) {
      getDiagnostics().getSubscriptionDiagnosticsArrayNode().removeSubscription(subscription);
    }
    subscriptions.remove(subscription);
  }

  protected void resetDiagnostics() {
    // A failure while clearing is logged, and listeners are notified whether or not the clear
    // succeeded.
    try {
      SessionDiagnosticsVariableTypeNode diag = diagnostics.getSessionDiagnosticsNode();
      diag.clear();
    } catch (Exception e) {
      logger.warn("Error while reseting Diagnostics", e);
    }
    notifySessionChanged();
  }

  protected void setChannel(ServerSecureChannel serverSecureChannel) {
    this.channel = serverSecureChannel;
    if (logger.isDebugEnabled()) {
      logger.debug("setChannel: serverSecureChannel=" +
          (serverSecureChannel == null ? "null" : ObjectUtils
              .printFields(serverSecureChannel)));
    }
    // A null channel only drops the reference; the endpoint and security diagnostics keep their
    // last values.
    if (serverSecureChannel != null) {
      String url = serverSecureChannel.getEndpoint().getEndpointUrl();

      SessionDiagnosticsVariableTypeNode diag = diagnostics.getSessionDiagnosticsNode();
      diag.setEndpointUrl(url);

      SessionSecurityDiagnosticsTypeNode securityDiag = diagnostics.getSessionSecurityDiagnosticsNode();
      securityDiag.setEncoding("UA Binary");
      // The transport protocol is derived from the endpoint URL and stored in lower case.
      securityDiag.setTransportProtocol(UriUtil.getTransportProtocol(url)
          .toLowerCase());
      securityDiag.setSecurityMode(serverSecureChannel.getMessageSecurityMode());
      securityDiag.setSecurityPolicyUri(serverSecureChannel.getSecurityPolicy().getPolicyUri());
    }
    notifySessionChanged();
  }
  protected void setLocaleIds(String[] localeIds) {
    // With null ids the previous locales are kept, but null is still written to the diagnostics
    // node.
    if (localeIds != null) {
      locales.clear();
      for (String localeId : localeIds) {
        locales.add(LocalizedText.toLocale(localeId));
      }
    }
    SessionDiagnosticsVariableTypeNode diag = null;
    if ((diag = diagnostics.getSessionDiagnosticsNode()) != null) {
      diag.setLocaleIds(localeIds);
    }
    notifySessionChanged();
  }

  protected void setMaxResponseMessageSize(UnsignedInteger v) {
    diagnostics.getSessionDiagnosticsNode().setMaxResponseMessageSize(v);
    notifySessionChanged();
  }

  protected void setSessionName(String sessionName) {
    diagnostics.getSessionDiagnosticsNode().setSessionName(sessionName);
    notifySessionChanged();
  }

  /**
   * @param sessionTimeout
   *          the sessionTimeout in milliseconds
   */
  protected void setSessionTimeout(double sessionTimeout) {
    logger.debug("setSessionTimeout: {}", sessionTimeout);
    this.sessionTimeout = sessionTimeout;
    // The value is also published as the actual session timeout in diagnostics.
    diagnostics.getSessionDiagnosticsNode().setActualSessionTimeout(this.sessionTimeout);
    notifySessionChanged();
  }

  /**
   * Called at the beginning of serviceRequest
   */
  final void onRequest(ServiceRequest req) {
    // The contact time is refreshed even when diagnostics are disabled, so timeouts keep working
    // without diagnostics.
    lastContactTime = System.currentTimeMillis();
    if (diagnostics.isEnabled()) {
      diagnostics.getSessionDiagnosticsNode().setClientLastContactTime(DateTime.currentTime());
      // Example: a class named ReadRequest in some package becomes ReadCount after "Request" is
      // replaced and everything up to the last dot is stripped, so its getter is getReadCount.
      // Every request also bumps the session-wide TotalRequestCount.
      String reqName = req.getClass().getName().replace("Request", "Count").replaceAll(".*[.]", "");
      incrementDiagnosticCounter(reqName, "TotalCount");
      incrementDiagnosticCounter("TotalRequestCount", "TotalCount");
      if (req instanceof PublishRequest) {
        diagnostics.getSessionDiagnosticsNode().incCurrentPublishRequestsInQueue();
      }
    }
    notifySessionChanged();
  }

  /**
   * Called in finally clause at the end of serviceRequest
   */
  final void onResponse(ServiceResponse resp) {
    if (diagnostics.isEnabled()) {
      StatusCode status = resp.getResponseHeader().getServiceResult();
      // Only bad service results are counted; the name is derived as in onRequest, so ReadResponse
      // also maps to ReadCount.
      if (status.isBad()) {
        String reqName = resp.getClass().getName().replace("Response", "Count").replaceAll(".*[.]", "");
        incrementDiagnosticCounter(reqName, "ErrorCount");
        incrementDiagnosticCounter("TotalRequestCount", "ErrorCount");
        if (status.getValue().equals(StatusCodes.Bad_UserAccessDenied)) {
          // The field name only matters when the counter is a ServiceCounterDataType; a plain
          // UnsignedInteger is simply incremented.
          incrementDiagnosticCounter("UnauthorizedRequestsCount", "TotalCount");
        }
      }
      // Balances the increment done in onRequest for each PublishRequest, so the queue gauge
      // returns to its earlier value once the response is recorded.
      if (resp instanceof PublishResponse) {
        diagnostics.getSessionDiagnosticsNode().decCurrentPublishRequestsInQueue();
      }
      notifySessionChanged();
    }
  }

}
