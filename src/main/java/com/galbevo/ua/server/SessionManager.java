/*
 * Tracks client sessions in two maps keyed by authentication token: sessions created but not yet
 * activated, and activated sessions. createSession checks the security mode and capacity, clamps
 * the timeout and puts the session in the pending map. activateSession moves it to the activated
 * map after channel and certificate checks, then verifies the client signature and user token
 * policy and lets listeners veto. start must run first, since it fetches the diagnostics node,
 * registers enabled-change handlers, sets the running flag and schedules a monitor that closes
 * timed-out sessions every second; close undoes this. Listeners are told at each stage, and a
 * runtime exception from one is logged and rethrown.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.ApplicationIdentity;
import com.galbevo.ua.SecureIdentity;
import com.galbevo.ua.SecureIdentityException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.types.opcua.SessionDiagnosticsObjectType;
import com.galbevo.ua.types.opcua.server.ServerDiagnosticsSummaryTypeNode;
import com.galbevo.ua.types.opcua.server.ServerDiagnosticsTypeNode;
import com.galbevo.ua.types.opcua.server.SessionsDiagnosticsSummaryTypeNode;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.SignatureData;
import org.opcfoundation.ua.core.SignedSoftwareCertificate;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.transport.ServerSecureChannel;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.transport.security.SecurityPolicy;
import org.opcfoundation.ua.utils.CertificateUtils;
import org.opcfoundation.ua.utils.CryptoUtil;
import org.opcfoundation.ua.utils.StackUtils;
import org.opcfoundation.ua.utils.bytebuffer.ByteBufferUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the active client sessions.
 * 
 */
public class SessionManager {
	/**
	 * Package-visible and static so the nested monitor and the static helpers log through the same
	 * logger.
	 */
	static Logger logger = LoggerFactory.getLogger(SessionManager.class);

	/**
	 * Stays null until one of the setters runs; this class only stores and returns it.
	 */
	private UnsignedInteger maxRequestMessageSize;

	/**
	 * @see SessionManagerListener
	 */
	protected List<SessionManagerListener> listeners = new CopyOnWriteArrayList<>();
	/**
	 * Activated session objects, indexed by the Session node Id (AuthenticationToken).
	 */
	private final Map<NodeId, Session> sessions = new ConcurrentHashMap<>();
	/**
	 * Inactive session objects that have been created but not yet activated, indexed by the Session
	 * node Id (AuthenticationToken).
	 */
	protected final Map<NodeId, Session> newSessions = new ConcurrentHashMap<>();
	/**
	 * The diagnostics for the individual sessions
	 */
	private final List<SessionDiagnosticsObjectType> sessionDiagnostics = new CopyOnWriteArrayList<>();
	/**
	 * Assigned in start from the server diagnostics node; package-visible so the enabled-change
	 * handler can remove sessions from it.
	 */
	SessionsDiagnosticsSummaryTypeNode sessionsDiagnosticsSummary;

	/**
	 * createSession rejects a request once pending plus activated sessions reach this count; with
	 * 100, a request arriving while 100 exist gets Bad_TooManySessions.
	 */
	private int maxSessionCount = 100;

	/**
	 * Upper clamp for requested session timeouts: 3.6e6 milliseconds is one hour.
	 */
	private double maxSessionTimeout = 3.6e6;

	/**
	 * Lower clamp, also used when the client requests no timeout at all.
	 */
	private double minSessionTimeout = 100;
	/**
	 * Set by start and cleared to null by close.
	 */
	private ServerDiagnosticsTypeNode serverDiagnostics;
	private final UaServer server;
	/**
	 * Written by start and close, read from service and monitor threads through isRunning;
	 * volatile makes each write visible without locking.
	 */
	private volatile boolean running;

	/**
	 * Created only when null in start and shut down and cleared in close, so a later start
	 * schedules a fresh monitor.
	 */
	private ScheduledExecutorService sessionMonitorExecutor;

	/**
	 * No maps, diagnostics or monitor are set up here; start does that.
	 */
	public SessionManager(UaServer server) {
		this.server = server;
	}

	/**
	 * @param listener
	 * @see SessionManagerListener
	 */
	public void addListener(SessionManagerListener listener) {
		// hasListener throws NullPointerException for null, so a null listener is rejected; a
		// listener equal to one already registered is not added twice.
		if (!hasListener(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * @return the endpoints
	 */
	public EndpointDescription[] getEndpoints() {
		return server.getEndpoints();
	}

	public int getMaxBrowseContinuationPoints() {
		// Read from the server capabilities node on every call, so a value written there by the
		// setters below is seen at once.
		return server.getNodeManagerRoot().getServerData().getServerCapabilitiesNode()
				.getMaxBrowseContinuationPoints().intValue();
	}

	public int getMaxHistoryContinuationPoints() {
		return server.getNodeManagerRoot().getServerData().getServerCapabilitiesNode()
				.getMaxHistoryContinuationPoints().intValue();
	}

	public int getMaxQueryContinuationPoints() {
		return server.getNodeManagerRoot().getServerData().getServerCapabilitiesNode()
				.getMaxQueryContinuationPoints().intValue();
	}

	/**
	 * Get the maximum allowed length for the request message.
	 * 
	 * @return the maxRequestMessageSize
	 */
	public UnsignedInteger getMaxRequestMessageSize() {
		return maxRequestMessageSize;
	}

	/**
	 * Get the maximum number of sessions allowed.
	 * 
	 * @return the maxSessionCount
	 */
	public int getMaxSessionCount() {
		return maxSessionCount;
	}

	/**
	 * @return the maxSessionTimeout in milliseconds.
	 * @see #setMaxSessionTimeout(double)
	 */
	public double getMaxSessionTimeout() {
		return maxSessionTimeout;
	}

	/**
	 * Get the minimum allowed session timeout in milliseconds.
	 * 
	 * @return the minSessionTimeout
	 */
	public double getMinSessionTimeout() {
		return minSessionTimeout;
	}

	public UaServer getServer() {
		return server;
	}

	public ServerDiagnosticsTypeNode getServerDiagnostics() {
		return serverDiagnostics;
	}

	/**
	 * Return a Session with the given id, or throw an exception
	 * 
	 * @param token
	 *            the Session Node Id
	 * @return The session. Never null.
	 * @throws ServiceException
	 *             if the session is not found. The code in this case is Bad_SessionNotActivated if
	 *             the session was created but not activated, and Bad_SessionClosed otherwise.
	 */
	public Session getSession(NodeId token) throws ServiceException {
		// Once the manager or the server stops, every token is reported as closed, even one still
		// held in a map.
		if (!isRunning()) {
			throw new ServiceException(StatusCodes.Bad_SessionClosed);
		}
		Session session = null;
		// Activated sessions are checked first; a pending one is only found through the second
		// map.
		if ((session = sessions.get(token)) == null) {
			if (newSessions.containsKey(token)) {
				// The lookup itself discards the pending session, so asking again for the same
				// token afterwards yields Bad_SessionClosed instead of Bad_SessionNotActivated.
				newSessions.remove(token);
				// If the session was created and then not activated, it
				// remained in newSessions and is now simply removed.
				throw new ServiceException(StatusCodes.Bad_SessionNotActivated);
			}
			throw new ServiceException(StatusCodes.Bad_SessionClosed);
		}
		return session;
	}

	/**
	 * @return the number of sessions
	 */
	public int getSessionCount() {
		// Pending sessions count too, which is what the capacity check in createSession and the
		// diagnostics counters rely on.
		return sessions.size() + newSessions.size();
	}

	public SessionDiagnosticsObjectType[] getSessionDiagnostics() {
		// toArray on the copy-on-write list returns a new array, so callers cannot change the list
		// through it.
		return sessionDiagnostics.toArray(new SessionDiagnosticsObjectType[0]);
	}

	/**
	 * Get the sessions, excluding newly created sessions that have not been activated yet. The
	 * sessions may be active or deactivated.
	 * 
	 * @return the sessions
	 */
	public Collection<Session> getSessions() {
		// A live view of the map's values rather than a copy: it reflects later additions and
		// removals and can be iterated while other threads change the map.
		return sessions.values();
	}

	/**
	 * @param listener
	 * @return true if the listener has already been registered
	 */
	public boolean hasListener(SessionManagerListener listener) {
		if (listener == null) { throw new NullPointerException("null listener not allowed"); }
		return listeners.contains(listener);
	}

	public boolean isRunning() {
		// Both the manager's own flag and the server must be running.
		final boolean b = running && server.isRunning();
		if (!b) {
			logger.debug("isRunning: running=" + running + " server.isRunning()="
					+ server.isRunning());
		}
		return b;
	}

	/**
	 * @param listener
	 * @see SessionManagerListener
	 */
	public void removeListener(SessionManagerListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @param maxBrowseContinuationPoints
	 * @see #setMaxBrowseContinuationPoints(UnsignedShort)
	 */
	public void setMaxBrowseContinuationPoints(int maxBrowseContinuationPoints) {
		// Converts the int and delegates, so both overloads write the same capabilities node.
		setMaxBrowseContinuationPoints(UnsignedShort.valueOf(maxBrowseContinuationPoints));
	}

	/**
	 * Set the maximum number of Browse continuation points
	 * 
	 * @param maxBrowseContinuationPoints
	 */
	public void setMaxBrowseContinuationPoints(UnsignedShort maxBrowseContinuationPoints) {
		server.getNodeManagerRoot().getServerData().getServerCapabilitiesNode()
				.setMaxBrowseContinuationPoints(maxBrowseContinuationPoints);
	}

	/**
	 * @param maxHistoryContinuationPoints
	 * @see #setMaxHistoryContinuationPoints(UnsignedShort)
	 */
	public void setMaxHistoryContinuationPoints(int maxHistoryContinuationPoints) {
		setMaxHistoryContinuationPoints(UnsignedShort.valueOf(maxHistoryContinuationPoints));
	}

	/**
	 * Set the maximum number of HistoryRead continuation points
	 * 
	 * @param maxHistoryContinuationPoints
	 */
	public void setMaxHistoryContinuationPoints(UnsignedShort maxHistoryContinuationPoints) {
		server.getNodeManagerRoot().getServerData().getServerCapabilitiesNode()
				.setMaxHistoryContinuationPoints(maxHistoryContinuationPoints);
	}

	/**
	 * @param maxQueryContinuationPoints
	 * @see #setMaxQueryContinuationPoints(UnsignedShort)
	 */
	public void setMaxQueryContinuationPoints(int maxQueryContinuationPoints) {
		setMaxQueryContinuationPoints(UnsignedShort.valueOf(maxQueryContinuationPoints));
	}

	/**
	 * Set the maximum number of Query continuation points
	 * 
	 * @param maxQueryContinuationPoints
	 */
	public void setMaxQueryContinuationPoints(UnsignedShort maxQueryContinuationPoints) {
		server.getNodeManagerRoot().getServerData().getServerCapabilitiesNode()
				.setMaxQueryContinuationPoints(maxQueryContinuationPoints);
	}

	/**
	 * Set the maximum length for the request message.
	 * 
	 * @param maxRequestMessageSize
	 *            the maxRequestMessageSize to set
	 * @see #setMaxRequestMessageSize(UnsignedInteger)
	 */
	public void setMaxRequestMessageSize(int maxRequestMessageSize) {
		// Converts the int and delegates to the UnsignedInteger overload.
		setMaxRequestMessageSize(UnsignedInteger.valueOf(maxRequestMessageSize));

	}

	/**
	 * Set the maximum length for the request message.
	 * 
	 * @param maxRequestMessageSize
	 *            the maxRequestMessageSize to set
	 */
	public void setMaxRequestMessageSize(UnsignedInteger maxRequestMessageSize) {
		this.maxRequestMessageSize = maxRequestMessageSize;
	}

	/**
	 * Set the maximum number of sessions allowed.
	 * 
	 * @param maxSessionCount
	 *            the maxSessionCount to set
	 */
	public void setMaxSessionCount(int maxSessionCount) {
		// No check is made; the limit applies to later createSession calls only and does not close
		// sessions already open.
		this.maxSessionCount = maxSessionCount;
	}

	/**
	 * @param maxSessionTimeout
	 *            the maxSessionTimeout in milliseconds
	 * @see #getMaxSessionTimeout()
	 */
	public void setMaxSessionTimeout(double maxSessionTimeout) {
		// Only timeouts clamped by later createSession calls use the new value.
		this.maxSessionTimeout = maxSessionTimeout;
	}

	/**
	 * Set the minimum allowed session timeout.
	 * 
	 * @param minSessionTimeout
	 *            the minSessionTimeout to set in milliseconds
	 */
	public void setMinSessionTimeout(double minSessionTimeout) {
		this.minSessionTimeout = minSessionTimeout;
	}

	/**
	 * Each listener gets a vote; returning false throws StatusException with Bad_UserAccessDenied,
	 * which is not a RuntimeException, so it skips the catch and stops the loop.
	 */
	private void notifyActivateSession(Session session, ServerUserIdentity userIdentity)
			throws StatusException {
		for (final SessionManagerListener listener : listeners) {
			try {
				if (!listener.onActivateSession(session, userIdentity)) { throw new StatusException(
						"User identity rejected", StatusCodes.Bad_UserAccessDenied); }
			} catch (final RuntimeException e) {
				// listenerError logs and rethrows, so a failing listener also ends the loop and
				// the activation.
				listenerError("onActivateSession", listener, e);
			}
		}
	}

	/**
	 * Runs only after session.activate succeeded, so these listeners see an active session.
	 */
	private void notifyAfterActivateSession(Session session) {
		for (final SessionManagerListener listener : listeners) {
			try {
				listener.onAfterActivateSession(session);
			} catch (final RuntimeException e) {
				listenerError("onAfterActivateSession", listener, e);
			}
		}
	}

	private void notifyCreateSession(Session session) throws StatusException {
		for (final SessionManagerListener listener : listeners) {
			try {
				listener.onCreateSession(session);
			} catch (final RuntimeException e) {
				listenerError("onCreateSession", listener, e);
			}
		}
	}

	/**
	 * Rethrowing the same exception makes the caller's loop stop at the first failing listener,
	 * after the failure is logged with that listener's text.
	 */
	private static void listenerError(String action, Object listener, RuntimeException e) {
		logger.error("Exception while calling " + action + " on object " + listener, e);
		throw e;
	}

	/**
	 * Binds the session to the channel under the manager lock, then checks the client signature,
	 * resolves the user token policy, lets listeners veto and finally activates; each failure
	 * becomes a ServiceException with a specific status code.
	 */
	protected Session activateSession(ServerSecureChannel serverSecureChannel, NodeId sessionId,
			UserIdentityToken userToken, SignatureData clientSignature,
			SignedSoftwareCertificate[] clientSoftwareCertificates,
			SignatureData userTokenSignature, String[] localeIds) throws ServiceException {
		logger.debug("activateSession: serverSecureChannel={}", serverSecureChannel);

		Session session = null;

		// Same lock as the synchronized createSession, so two activations of one pending token
		// cannot both take it from the pending map.
		synchronized (this) {

			// Removed before the checks below; if the channel or certificate check fails, the
			// session is not put back and is in neither map.
			session = newSessions.remove(sessionId);
			if (session == null) {
				try {
					// Not pending, so this is a repeat activation of an activated session; any
					// lookup failure, including a stopped manager, becomes Bad_SessionIdInvalid.
					session = getSession(sessionId);
				} catch (final ServiceException e) {
					logger.info("Session NOT Activated: Unknown Token={}", sessionId);
					throw new ServiceException(StatusCodes.Bad_SessionIdInvalid);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("activateSession: session.getChannel()={}", session.getChannel());
				}

				// Activating again on a different secure channel rebinds the session to that
				// channel.
				if (session.getChannel().getSecureChannelId() != serverSecureChannel
						.getSecureChannelId()) {
					// An activated session is transferred to the new channel
					// when activated again
					session.setChannel(serverSecureChannel);
				}
			} else {
				// New sessions must use the channel on which they are
				// created...
				if (session.getChannel().getSecureChannelId() != serverSecureChannel
						.getSecureChannelId()
						&& !session.isActive()) { throw new ServiceException(
						StatusCodes.Bad_SecureChannelIdInvalid); }
				// Once activated, new sessions can be transferred.
				// Certificate must be the same.
				final Cert certificate = serverSecureChannel.getRemoteCertificate();
				Cert sessionCertificate;
				// When the original channel carried a client certificate, the new channel must
				// present an equal one; a null original certificate skips this check.
				if ((sessionCertificate = session.getChannel().getRemoteCertificate()) != null
						&& !sessionCertificate.equals(certificate)) {
					logger.info("activateSession: Client certificate changed from the original. Cannot activate.");
					throw new ServiceException(StatusCodes.Bad_SecurityChecksFailed);
				}
				session.setChannel(serverSecureChannel);
				// From here getSession finds the session, even though signature and identity
				// checks have not run yet.
				sessions.put(sessionId, session);
			}
		}

		/*
		 * Verify the client signature
		 */
		try {
			Cert cc;
			// A client identity without a certificate passes null bytes on to verifySignature.
			final byte[] clientCertificateBytes = ((cc = session.getClientIdentity()
					.getCertificate()) == null) ? null : cc.getEncoded();
			verifySignature(clientSignature, getServerIdentity(), session.getServerNonce(),
					serverSecureChannel.getSecurityPolicy(), clientCertificateBytes);
		} catch (final SecureIdentityException e) {
			// On a bad signature the session is deactivated but stays in the activated map.
			session.deactivate();
			logger.info("Session NOT activated: {} - {}", session.getSessionName(), e);
			logger.debug("SecureIdentityException: {}", e);
			throw new ServiceException(StatusCodes.Bad_ApplicationSignatureInvalid);
		}

		/*
		 * Check the policy
		 */
		try {
			// The last server policy whose id matches the token's policy id supplies the URI; with
			// no token or no match, the channel's security policy is used instead.
			String policyUri = null;
			if (userToken != null) {
				for (final UserTokenPolicy utp : server.getUserTokenPolicies()) {
					if (utp.getPolicyId().equals(userToken.getPolicyId())) {
						policyUri = utp.getSecurityPolicyUri();
					}
				}
			}
			SecurityPolicy p;
			try {
				p = policyUri == null ? serverSecureChannel.getSecurityPolicy() : SecurityPolicy
						.getSecurityPolicy(policyUri);
			} catch (final ServiceResultException e) {
				// An unresolvable policy URI is reported as Bad_IdentityTokenInvalid, naming the
				// token's policy id when there is a token.
				throw new ServiceException("UserTokenPolicy unknown: "
						+ ((userToken == null) ? "userToken is null" : userToken.getPolicyId()),
						StatusCodes.Bad_IdentityTokenInvalid);
			}
			ServerUserIdentity userIdentity = new ServerUserIdentity(this, userToken,
					userTokenSignature, getServerIdentity(), session.getServerNonce(), p);
			logger.debug("userIdentity: {}", userIdentity);

			boolean ok = false;
			// The identity's token type must match the type of at least one server policy, not
			// necessarily the policy chosen by id above.
			for (UserTokenPolicy policy : server.getUserTokenPolicies()) {
				if (policy.getTokenType().equals(userIdentity.getType())) {
					ok = true;
					break;
				}
			}
			if (!ok) { throw new ServiceException(StatusCodes.Bad_IdentityTokenRejected); }
			// Listeners vote before session.activate, so a veto leaves the session inactive and
			// skips the after-activation notices.
			notifyActivateSession(session, userIdentity);
			session.activate(userIdentity);

			notifyAfterActivateSession(session);

			logger.info("Session activated: {}", session);

		} catch (final SecureIdentityException e) {
			// Listeners are told and the session is deactivated before the status code is chosen;
			// a missing code falls back to Bad_IdentityTokenInvalid.
			activateSessionError(session, userToken, e);
			UnsignedInteger sc = e.getStatusCode();
			if (sc == null) {
				sc = StatusCodes.Bad_IdentityTokenInvalid;
			}
			throw new ServiceException(sc);
		} catch (final StatusException e) {
			activateSessionError(session, userToken, e);
			// Keeps both the status code and the diagnostic info of the StatusException for the
			// client.
			throw new ServiceException(e.getStatusCode(), e.getDiagnosticInfo());
		}
		// Locale ids are stored only after a fully successful activation.
		session.setLocaleIds(localeIds);
		return session;
	}

	protected void activateSessionError(Session session, UserIdentityToken userToken, Exception e) {
		for (final SessionManagerListener listener : listeners) {
			try {
				// Listeners hear of the failure before the session is deactivated.
				listener.onActivateSessionError(session, userToken, e);
			} catch (final RuntimeException exception) {
				listenerError("onActivateSessionError", listener, exception);
			}
		}
		session.deactivate();
		logger.info("Session NOT activated: {} - {}", session.getSessionName(), e);
		logger.debug("SessionManager.activateSessionError()", e);
	}

	protected void cancelSession(NodeId authToken) throws ServiceException {
		// Only activated sessions can be cancelled; a pending token is discarded by getSession and
		// reported as not activated.
		final Session session = getSession(authToken);

		for (final SessionManagerListener listener : listeners) {
			try {
				listener.onCancelSession(session);
			} catch (final RuntimeException e) {
				listenerError("onCancelSession", listener, e);
			}
		}

		// The session is cancelled after all listeners have been notified.
		session.cancel();
	}

	protected void close() {
		logger.debug("close");
		if (serverDiagnostics != null) {
			// Diagnostics are disabled before any session is closed.
			serverDiagnostics.setEnabled(false);
		}
		// Only the activated map is walked; the map's iterator tolerates closeSession removing
		// entries while it runs.
		for (final NodeId sessionId : sessions.keySet()) {
			try {
				closeSession(sessionId, true);
			} catch (ServiceException | RuntimeException e) {
				// A failure on one session is logged at debug level so the remaining sessions are
				// still closed.
				logger.debug("While closing session " + sessionId + ": ", e);
			}
		}
		if (sessionMonitorExecutor != null) {
			// shutdownNow also interrupts a monitor run in progress.
			sessionMonitorExecutor.shutdownNow();
		}
		serverDiagnostics = null;
		sessionMonitorExecutor = null;
		// Cleared last, after every session has been handled.
		running = false;
	}

	protected void closeSession(NodeId sessionId, boolean deleteSubscriptions)
			throws ServiceException {
		logger.debug("closeSession: Token={}", sessionId);
		// The token is looked up in the activated map first, then in the pending map, and removed
		// from whichever holds it.
		Session session = sessions.remove(sessionId);

		if (session == null) {
			session = newSessions.remove(sessionId);
		}

		// An unknown token, or one already closed, gives Bad_SessionIdInvalid.
		if (session == null) { throw new ServiceException(StatusCodes.Bad_SessionIdInvalid); }

		try {
			for (final SessionManagerListener listener : listeners) {
				try {
					listener.onCloseSession(session, deleteSubscriptions);
				} catch (final RuntimeException e) {
					listenerError("onCloseSession", listener, e);
				}
			}
		} finally {
			logger.info("Session closed: {}", session);

			// The current count is computed after the removal, so it reflects only the sessions
			// that remain.
			if (serverDiagnostics.isEnabled()) {
				sessionsDiagnosticsSummary.removeSession(session);
				serverDiagnostics.getServerDiagnosticsSummaryNode().setCurrentSessionCount(
						getSessionCount());
			}
			session.close(deleteSubscriptions);
		}

	}

	/**
	 * Synchronized so the capacity check and the insertion into the pending map cannot interleave
	 * with another creation or with the map step of activateSession.
	 */
	protected synchronized Session createSession(ServerSecureChannel serverSecureChannel,
			byte[] clientCertificate, ApplicationDescription clientDescription,
			UnsignedInteger maxResponseMessageSize, Double requestedSessionTimeout,
			String sessionName) throws ServiceException {
		if (logger.isDebugEnabled()) {
			logger.debug(
					"createSession: serverSecureChannel={} clientDescription={} clientCertificate={}",
					serverSecureChannel, clientDescription, Arrays.toString(clientCertificate));
			logger.debug("createSession: sessionCount={} maxSessionCount={}", getSessionCount(),
					getMaxSessionCount());
		}

		SecurityMode securityMode = new SecurityMode(serverSecureChannel.getSecurityPolicy(),
				serverSecureChannel.getMessageSecurityMode());

		// The channel's policy and message security mode together must be one the endpoint offers.
		if (!serverSecureChannel.getEndpoint().supportsSecurityMode(securityMode)) {
			logger.info("The requested SecurityMode(" + securityMode
					+ ") is not supported by the endpoint. Client="
					+ clientDescription.getApplicationUri());
			throw new ServiceException(StatusCodes.Bad_SecurityModeRejected);
		}

		// Pending sessions count toward the limit: with a maximum of 100, a request made while 99
		// exist is accepted and one made while 100 exist is refused.
		if (getSessionCount() >= getMaxSessionCount()) {
			// Session count exceeded
			logger.info("createSession: MaxSessionCount exceeded, rejecting connection from "
					+ clientDescription.getApplicationUri()
					+ " maxSessionCount="
					+ getMaxSessionCount());
			throw new ServiceException(StatusCodes.Bad_TooManySessions);
		}

		Session session;
		try {
			Cert cert = null;
			if (clientCertificate != null) {
				// Parsing bad certificate bytes throws ServiceResultException, which the catch
				// below reports as Bad_CertificateInvalid.
				cert = new Cert(clientCertificate);
			}
			if (cert != null && !serverSecureChannel.needsCertificate()) {
				// A certificate sent over a channel that needs none is only logged; it is still
				// kept in the client identity.
				logger.info("Client sent a certificate, although SecurityPolicy NONE is used");
			}
			ApplicationIdentity identity = new ApplicationIdentity(cert, null);
			identity.setApplicationDescription(clientDescription);
			session = provideSession(sessionName, identity);
		} catch (final ServiceResultException e) {
			logger.error(e.getMessage());
			throw new ServiceException(StatusCodes.Bad_CertificateInvalid);
		}

		session.setMaxResponseMessageSize(maxResponseMessageSize);

		final Double requestedTimeout = requestedSessionTimeout;
		double sessionTimeout;
		// Clamped to the configured bounds; with the defaults, null or 50 becomes 100, 5e6 becomes
		// 3.6e6, and 60000 stays 60000.
		if (requestedTimeout == null || requestedTimeout < getMinSessionTimeout()) {
			// requested too small or null
			sessionTimeout = getMinSessionTimeout();
		} else if (requestedTimeout > getMaxSessionTimeout()) {
			// requested too large
			sessionTimeout = getMaxSessionTimeout();
		} else {
			// within bounds
			sessionTimeout = requestedTimeout;
		}
		if (logger.isTraceEnabled()) {
			logger.trace("createSession: requestedSessionTimeout=" + requestedSessionTimeout
					+ " revisedSessionTimeout=" + sessionTimeout);
		}
		session.setSessionTimeout(sessionTimeout);

		// Recorded so activateSession can compare this channel's id with the one used to activate.
		session.setChannel(serverSecureChannel);

		try {
			// Listeners run before the session is stored, so a throwing listener leaves it
			// uncounted and unreachable by token.
			notifyCreateSession(session);
		} catch (StatusException e) {
			throw new ServiceException(e.getStatusCode(), e.getDiagnosticInfo());
		}

		// Keyed by the authentication token, the id that activateSession and getSession later
		// receive.
		newSessions.put(session.getAuthenticationToken(), session);

		// Summary entries and counters change only while diagnostics are enabled.
		if (serverDiagnostics.isEnabled()) {
			sessionsDiagnosticsSummary.addSession(session);
			serverDiagnostics.getServerDiagnosticsSummaryNode().incCumulatedSessionCount();
			serverDiagnostics.getServerDiagnosticsSummaryNode().incCurrentSessionCount();
		}

		logger.info("Session created: " + session);

		return session;
	}

	/**
	 * Create a new session instance.
	 * <p>
	 * This provides a hook for overriding the Session class, when providing own derived classes.
	 * 
	 * @param sessionName
	 *            Session name from the client
	 * @param clientIdentity
	 *            the client identity
	 * @return the new session
	 */
	protected Session provideSession(String sessionName, ApplicationIdentity clientIdentity) {
		return new Session(this, clientIdentity, sessionName);
	}

	/**
	 * Rebuilds the summary from activated sessions only and resets each session's diagnostics;
	 * both session counts come from getSessionCount, which includes pending sessions, so the
	 * cumulated count restarts from the sessions still open.
	 */
	protected void resetDiagnostics() {
		sessionsDiagnosticsSummary.clear();
		for (Session s : getSessions()) {
			sessionsDiagnosticsSummary.addSession(s);
			s.resetDiagnostics();
		}
		ServerDiagnosticsSummaryTypeNode summary = serverDiagnostics
				.getServerDiagnosticsSummaryNode();
		try {
			// The view count is the number of components under the views folder; if that node
			// cannot be read, a warning is logged and the session counts are still set.
			summary.setServerViewCount(server.getNodeManagerRoot()
					.getNode(Identifiers.ViewsFolder).getComponents().length);
		} catch (final StatusException e) {
			logger.warn("ViewsFolder not available", e);
		}
		summary.setCurrentSessionCount(getSessionCount());
		summary.setCumulatedSessionCount(getSessionCount());
	}

	protected void start() throws StatusException {
		if (logger.isDebugEnabled()) {
			logger.debug("start");
		}
		// The diagnostics node must be fetched first, since both handlers and the summary node
		// come from it.
		serverDiagnostics = server.getNodeManagerRoot().getServerData().getServerDiagnosticsNode();
		// Resets the diagnostics when they are enabled
		serverDiagnostics.addEnabledChangeListener(new SessionManager$2(this));
		// Removes the session diagnostics when they are disabled
		serverDiagnostics.addEnabledChangeListener(new SessionManager$1(this));
		// createSession, closeSession and resetDiagnostics use this node, so start must run before
		// them.
		sessionsDiagnosticsSummary = serverDiagnostics.getSessionsDiagnosticsSummaryNode();
		logger.debug("initDiagnostics: diagnostics={}", sessionDiagnostics);
		// Set before the monitor is scheduled so its first run finds the manager running.
		running = true;
		if (sessionMonitorExecutor == null) {
			// One named thread; with a fixed delay, each run starts one second after the previous
			// run ends, so runs never overlap.
			sessionMonitorExecutor = Executors.newScheduledThreadPool(1,
					StackUtils.newNamedThreadFactory("SessionMonitor"));
			sessionMonitorExecutor.scheduleWithFixedDelay(new SessionMonitor(), 1000, 1000,
					TimeUnit.MILLISECONDS);
			logger.debug("sessionMonitorExecutor scheduled");
		}

	}

	/**
	 * Its certificate is the one the client signed, together with the server nonce.
	 */
	final ApplicationIdentity getServerIdentity() {
		return server.getApplicationIdentity();
	}

	static void verifySignature(SignatureData clientSignature, SecureIdentity serverIdentity,
			byte[] serverNonce, SecurityPolicy securityPolicy, byte[] clientCertificateBytes)
			throws SecureIdentityException {
		// With no security policy, the client need not sign, so nothing is checked.
		if (securityPolicy.equals(SecurityPolicy.NONE)) {
			/*
			 * If the securityPolicy is none the Client is not required to send a signature to the
			 * Server.
			 */
			return;
		}

		/*
		 * digitalSignature = SC(serverCertificate + serverNonce) where:
		 * 
		 * 1) SC is asymmetric signing algorithm defined by the security policy of the endpoint. 2)
		 * serverCertificate is the Server Certificate. 3) serverNonce is the serverNonce previously
		 * returned by the Server in the CreateSession response.
		 */
		byte[] signatureData = serverIdentity.getCertificate().getEncoded();
		if (serverNonce != null) {
			signatureData = ByteBufferUtils.concatenate(signatureData, serverNonce);
		}
		try {
			// The signature is checked against the client's own certificate with the policy's
			// asymmetric signature algorithm.
			CryptoUtil.verifyAsymm(CertificateUtils.decodeX509Certificate(clientCertificateBytes),
					securityPolicy.getAsymmetricSignatureAlgorithm(), signatureData,
					clientSignature.getSignature());
		} catch (final IllegalArgumentException e) {
			// All three failure kinds are turned into the same SecureIdentityException, which
			// activateSession reports as Bad_ApplicationSignatureInvalid.
			throw new SecureIdentityException("Signature invalid", e);
		} catch (final GeneralSecurityException e) {
			throw new SecureIdentityException("Signature invalid", e);
		} catch (final ServiceResultException e) {
			throw new SecureIdentityException("Signature invalid", e);
		}
	}

	/**
	 * Scheduled in start; each run closes activated sessions past their timeout and drops pending
	 * sessions past theirs.
	 */
	private final class SessionMonitor implements Runnable {
		private SessionManager manager;

		private SessionMonitor() {
			this.manager = SessionManager.this;
		}

		@Override
		public final void run() {
			if (logger.isTraceEnabled()) {
				logger.trace("SessionMonitor.run: sessions="
						+ Arrays.toString(this.manager.sessions.values().toArray()));
			}
			// The map's iterator tolerates closeSession removing entries during the loop.
			for (final Session session : this.manager.sessions.values()) {
				if (session.isTimeout()) {
					try {
						if (logger.isDebugEnabled()) {
							logger.debug("SessionMonitor: session timeout "
									+ session.getSessionName());
						}
						// Subscriptions are kept; the timeout counter rises only when the close
						// itself did not throw.
						this.manager.closeSession(session.getAuthenticationToken(), false);
						this.manager.serverDiagnostics.getServerDiagnosticsSummaryNode()
								.incSessionTimeoutCount();
					} catch (final ServiceException e) {
						SessionManager.logger.warn("SessionMonitor: " + e);
					} catch (final RuntimeException e) {
						// Catching runtime errors keeps the loop going and keeps the scheduler
						// from cancelling later runs, since an uncaught exception would suppress
						// them.
						SessionManager.logger.error("SessionMonitor: error closing session", e);
					}
				}
			}
			// A pending session past its timeout is only removed from the pending map, without
			// listener calls or diagnostics updates.
			for (final Session session : manager.newSessions.values()) {
				if (session.isTimeout()) {
					if (logger.isDebugEnabled()) {
						logger.debug("SessionMonitor: new session timeout {}",
								session.getSessionName());
					}
					manager.newSessions.remove(session.getAuthenticationToken());
				}
			}
		}

	}
}
