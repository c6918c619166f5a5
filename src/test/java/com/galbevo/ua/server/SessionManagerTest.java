/*
 * Exercises the server's SessionManager and user validation through full UaClient connections and
 * through raw service requests. The validator installed in start logs each identity it checks into
 * validated, refuses the user named intruder and collects validation exceptions into errors; both
 * lists are CopyOnWriteArrayLists shared by server callbacks and test asserts. The tests cover
 * authentication and rejection, timeout clamping and the session count limit, timeouts of idle and
 * never-activated sessions, and the channel, signature, nonce and token checks made on activation.
 * assertResult and assertActivation take the result code either from the response header or from a
 * thrown ServiceException.
 */
package com.galbevo.ua.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.application.Client;
import org.opcfoundation.ua.application.SessionChannel;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ActivateSessionRequest;
import org.opcfoundation.ua.core.ActivateSessionResponse;
import org.opcfoundation.ua.core.AnonymousIdentityToken;
import org.opcfoundation.ua.core.CancelRequest;
import org.opcfoundation.ua.core.CloseSessionRequest;
import org.opcfoundation.ua.core.CreateSessionRequest;
import org.opcfoundation.ua.core.CreateSessionResponse;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.RequestHeader;
import org.opcfoundation.ua.core.SignatureData;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.core.UserTokenType;
import org.opcfoundation.ua.transport.SecureChannel;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.transport.security.SecurityPolicy;
import org.opcfoundation.ua.utils.EndpointUtil;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.SessionActivationException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.UserIdentity;
import com.galbevo.ua.client.ConnectException;
import com.galbevo.ua.client.UaClient;

/**
 * Sessions and user authentication.
 */
public class SessionManagerTest {

	/**
	 * The secured mode offered next to NONE; the activation test opens a channel in it, and its
	 * policy provides the signature algorithm of the forged request.
	 */
	private static final SecurityMode SECURE = SecurityMode.BASIC256SHA256_SIGN_ENCRYPT;
	private static TestServer ts;
	private static final List<String> validated = new CopyOnWriteArrayList<>();
	private static final List<Exception> errors = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4913, new SecurityMode[] { SecurityMode.NONE, SECURE });
		// onValidate returning false ends activation with Bad_UserAccessDenied, and
		// onValidationError then receives that StatusException, as badUsersAreRejected checks.
		ts.server.setUserValidator(new UserValidator() {
			@Override
			public boolean onValidate(Session session, ServerUserIdentity user) throws StatusException {
				// Each entry is type:name:password, e.g. UserName:operator:secret for the operator
				// login.
				validated.add(user.getType() + ":" + user.getName() + ":" + user.getPassword());
				return !"intruder".equals(user.getName());
			}

			@Override
			public void onValidationError(Session session, UserIdentityToken token, Exception e) {
				errors.add(e);
			}
		});
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	/**
	 * New client from ts with the given session name and identity, passing null through as it is;
	 * ts.session later finds the server-side session by that name.
	 */
	private static UaClient client(String sessionName, UserIdentity user) throws Exception {
		UaClient c = ts.newClient();
		c.setSessionName(sessionName);
		c.setUserIdentity(user);
		return c;
	}

	@Test
	public void userSessionIsAuthenticatedAndClosed() throws Exception {
		UaClient c = client("operatorSession", new UserIdentity("operator", "secret"));
		c.setSessionTimeout(60000);
		// Once connected, the server-side Session carries the user name, password and the
		// requested 60000 ms timeout; after disconnect no session of that name remains.
		c.connect();
		Session s = ts.session("operatorSession");
		assertNotNull(s);
		assertEquals(UserTokenType.UserName, s.getUserIdentity().getType());
		assertEquals("operator", s.getUserIdentity().getName());
		assertEquals("secret", s.getUserIdentity().getPassword());
		assertEquals(60000, s.getSessionTimeout(), 0);
		assertTrue(validated.contains("UserName:operator:secret"));
		c.disconnect();
		assertEquals(null, ts.session("operatorSession"));
	}

	@Test
	public void badUsersAreRejected() throws Exception {
		// Refused by the validator; the last error recorded is the StatusException that carries
		// the same code.
		assertActivationFails(client("s1", new UserIdentity("intruder", "pw")), StatusCodes.Bad_UserAccessDenied);
		assertEquals(StatusCodes.Bad_UserAccessDenied, ((StatusException) errors.get(errors.size() - 1))
				.getStatusCode().getValue());
		// An empty user name is refused as an invalid identity token.
		assertActivationFails(client("s2", new UserIdentity("", "pw")), StatusCodes.Bad_IdentityTokenInvalid);

		// an issued token when the server offers no policy of that type
		UaClient c = client("s3", new UserIdentity(new byte[] { 1, 2, 3 }));
		// Works on a clone so the server's own endpoint stays unchanged; the client then sends an
		// issued token that the real endpoint has no policy for, and no session named s3 remains.
		EndpointDescription e = ts.server.getEndpoints()[0].clone();
		e.setUserIdentityTokens(new UserTokenPolicy[] { new UserTokenPolicy("issued", UserTokenType.IssuedToken, null,
				null, null) });
		c.setEndpoint(e);
		assertActivationFails(c, StatusCodes.Bad_IdentityTokenRejected);
		assertEquals(null, ts.session("s3"));
	}

	/**
	 * connect must fail at activation with the given code, and the client must end disconnected.
	 */
	private static void assertActivationFails(UaClient c, UnsignedInteger code) throws Exception {
		try {
			c.connect();
			fail();
		} catch (SessionActivationException e) {
			assertEquals(code, e.getServiceResult().getValue());
		}
		assertFalse(c.isConnected());
	}

	@Test
	public void sessionCreationFollowsTheLimits() throws Exception {
		SessionManager manager = ts.server.getSessionManager();
		UaClient c = client("short", null);
		// A 10 ms request is raised to the manager's minimum, and 1e9 ms is capped at 3600000 ms.
		c.setSessionTimeout(10);
		c.connect();
		assertEquals(manager.getMinSessionTimeout(), ts.session("short").getSessionTimeout(), 0);
		c.disconnect();
		c.setSessionTimeout(1e9);
		c.connect();
		assertEquals(3600000, ts.session("short").getSessionTimeout(), 0);
		c.disconnect();

		// A limit equal to the current count makes the next create fail with Bad_TooManySessions;
		// finally restores 100 so later tests can still connect.
		manager.setMaxSessionCount(manager.getSessionCount());
		try {
			assertCreateFails(client("many", null), StatusCodes.Bad_TooManySessions);
		} finally {
			manager.setMaxSessionCount(100);
		}

		// a security mode that the endpoint does not offer
		UaClient secure = client("secure", null);
		EndpointDescription e = ts.server.getEndpoints()[0].clone();
		// Sign with Basic128Rsa15 is asked for on a cloned endpoint, and session creation fails
		// with Bad_SecurityModeRejected.
		e.setSecurityMode(MessageSecurityMode.Sign);
		e.setSecurityPolicyUri(SecurityPolicy.BASIC128RSA15.getPolicyUri());
		secure.setEndpoint(e);
		assertCreateFails(secure, StatusCodes.Bad_SecurityModeRejected);

		try {
			manager.addListener(null);
			fail();
		} catch (NullPointerException ex) {
			assertEquals("null listener not allowed", ex.getMessage());
		}
	}

	/**
	 * connect must fail with a ConnectException whose cause is a ServiceResultException carrying
	 * the given code.
	 */
	private static void assertCreateFails(UaClient c, UnsignedInteger code) throws Exception {
		try {
			c.connect();
			fail();
		} catch (ConnectException e) {
			assertEquals(code, ((ServiceResultException) e.getCause()).getStatusCode().getValue());
		}
	}

	@Test
	public void silentSessionsTimeOut() throws Exception {
		UaClient c = idleClient("idle");
		c.connect();
		List<Session> closed = new CopyOnWriteArrayList<>();
		Session idle = ts.session("idle");
		// Records closes; after 1500 ms with a 200 ms timeout and no client status checks, the
		// server has closed the session once and no longer lists it.
		idle.addSessionListener(new SessionListener() {
			@Override
			public void onSessionActivated(Session session) {
			}

			@Override
			public void onSessionChanged(Session session) {
			}

			@Override
			public void onSessionClosed(Session session) {
				closed.add(session);
			}
		});
		Thread.sleep(1500);
		assertEquals(null, ts.session("idle"));
		assertEquals(Arrays.asList(idle), closed);
		c.disconnect();

		// a created session that is not activated in time is dropped too
		CreateSessionRequest create = new CreateSessionRequest();
		create.setClientDescription(ts.client.getApplicationIdentity().getApplicationDescription());
		// A 32-byte nonce is accepted here, while the 16-byte one in sessionRequestsAreChecked is
		// refused with Bad_NonceInvalid.
		create.setClientNonce(new byte[32]);
		long activationTimeout = Session.getActivationTimeout();
		// The activation timeout is static on Session, so lowering it to 100 ms touches every new
		// session; finally restores the old value.
		Session.setActivationTimeout(100);
		try {
			// Creates a session without activating it and keeps its authentication token for the
			// activation attempt after the wait.
			NodeId token = ((CreateSessionResponse) client("raw", null).sessionlessRequest(create))
					.getAuthenticationToken();
			Thread.sleep(1500);
			// not Bad_SecureChannelIdInvalid: the session is gone
			ActivateSessionRequest activate = new ActivateSessionRequest();
			activate.setRequestHeader(header(token));
			assertResult(StatusCodes.Bad_SessionIdInvalid, activate);
		} finally {
			Session.setActivationTimeout(activationTimeout);
		}
	}

	@Test
	public void failingCloseListenerStopsNoTimeouts() throws Exception {
		// A listener that throws on every close must not stop timeout handling: after it is
		// removed, the second idle session still times out and disappears.
		SessionManagerListener failing = new SessionManagerAdapter() {
			@Override
			public void onCloseSession(Session session, boolean deleteSubscriptions) {
				throw new IllegalStateException("listener failed");
			}
		};
		ts.server.getSessionManager().addListener(failing);
		UaClient first = idleClient("first");
		first.connect();
		// During this wait first times out and the failing listener throws for it.
		Thread.sleep(1500);
		ts.server.getSessionManager().removeListener(failing);
		first.disconnect();
		UaClient second = idleClient("second");
		second.connect();
		Thread.sleep(1500);
		assertEquals(null, ts.session("second"));
		second.disconnect();
	}

	/**
	 * A client that stays silent: 200 ms session timeout, status checks off and no automatic
	 * reconnect, so nothing keeps its session alive or opens a new one after the server closes it.
	 */
	private static UaClient idleClient(String sessionName) throws Exception {
		UaClient c = client(sessionName, null);
		c.setSessionTimeout(200);
		c.setStatusCheckInterval(0);
		c.setAutoReconnect(false);
		return c;
	}

	@Test
	public void sessionRequestsAreChecked() throws Exception {
		CreateSessionRequest create = new CreateSessionRequest();
		create.setClientDescription(ts.client.getApplicationIdentity().getApplicationDescription());
		create.setClientNonce(new byte[16]);
		assertResult(StatusCodes.Bad_NonceInvalid, create);

		// No session has this token, so Activate and Close give Bad_SessionIdInvalid while Cancel
		// gives Bad_SessionClosed.
		NodeId unknown = new NodeId(0, "no such session");
		ActivateSessionRequest activate = new ActivateSessionRequest();
		activate.setRequestHeader(header(unknown));
		assertResult(StatusCodes.Bad_SessionIdInvalid, activate);
		CloseSessionRequest close = new CloseSessionRequest();
		close.setRequestHeader(header(unknown));
		close.setDeleteSubscriptions(true);
		assertResult(StatusCodes.Bad_SessionIdInvalid, close);
		CancelRequest cancel = new CancelRequest();
		cancel.setRequestHeader(header(unknown));
		assertResult(StatusCodes.Bad_SessionClosed, cancel);
	}

	@Test
	public void activationChecksChannelSignatureAndToken() throws Exception {
		String url = ts.getUrl();
		Client stack = Client.createClientApplication(ts.client.getApplicationIdentity().getKeys());
		SecureChannel created = stack.createSecureChannel(url, url, SecurityMode.NONE, null);
		org.opcfoundation.ua.application.Session s = stack.createSession(created, null, 60000.0, "raw", null);
		SecureChannel other = stack.createSecureChannel(url, url, SecurityMode.NONE, null);
		// A session created on one channel and activated over another is refused with
		// Bad_SecureChannelIdInvalid.
		assertActivation(StatusCodes.Bad_SecureChannelIdInvalid, stack.createSession(created, null, 60000.0, "raw",
				null).createSessionChannel(other, stack), new AnonymousIdentityToken("anonymous"));

		SessionChannel sc = s.createSessionChannel(created, stack);
		EndpointDescription endpoint = s.getEndpoint().clone();
		endpoint.setUserIdentityTokens(new UserTokenPolicy[] { UserTokenPolicy.SECURE_USERNAME_PASSWORD });
		// Built with 32 zero bytes instead of the server nonce, so it is rejected; the next token
		// uses the real nonce but an unknown policy id.
		UserIdentityToken wrongNonce = EndpointUtil.createUserNameIdentityToken(endpoint, new byte[32], "operator",
				"pw");
		assertActivation(StatusCodes.Bad_IdentityTokenRejected, sc, wrongNonce);
		UserIdentityToken unknownPolicy = EndpointUtil.createUserNameIdentityToken(endpoint, s.getServerNonce(),
				"operator", "pw");
		unknownPolicy.setPolicyId("no such policy");
		assertActivation(StatusCodes.Bad_IdentityTokenInvalid, sc, unknownPolicy);
		// The same session channel still activates anonymously after the two refused tokens.
		assertActivation(StatusCodes.Good, sc, new AnonymousIdentityToken("anonymous"));

		SecureChannel secure = stack.createSecureChannel(url, url, SECURE, null);
		s = stack.createSession(secure, null, 60000.0, "raw", null);
		ActivateSessionRequest forged = new ActivateSessionRequest();
		// On the signed and encrypted channel, a client signature of 256 zero bytes fails
		// verification with Bad_ApplicationSignatureInvalid.
		forged.setClientSignature(new SignatureData(SecurityPolicy.BASIC256SHA256.getAsymmetricSignatureAlgorithm()
				.getUri(), new byte[256]));
		forged.setUserIdentityToken(ExtensionObject.binaryEncode(new AnonymousIdentityToken("anonymous"), ts.server
				.getEncoderContext()));
		ActivateSessionResponse r = (ActivateSessionResponse) s.createSessionChannel(secure, stack).serviceRequest(
				forged);
		assertEquals(StatusCodes.Bad_ApplicationSignatureInvalid, r.getResponseHeader().getServiceResult().getValue());
		created.close();
		other.close();
		secure.close();
	}

	/**
	 * Activates sc with the token and no user token signature, and compares the service result in
	 * the response header with code.
	 */
	private static void assertActivation(UnsignedInteger code, SessionChannel sc, UserIdentityToken token)
			throws Exception {
		assertEquals(code, sc.activate(token, null).getResponseHeader().getServiceResult().getValue());
	}

	private static RequestHeader header(NodeId token) {
		RequestHeader h = new RequestHeader();
		h.setAuthenticationToken(token);
		return h;
	}

	/**
	 * Sends the request over a new client's sessionless path; the code is accepted from the
	 * response header or from a ServiceException, and the request's class name labels the header
	 * assert.
	 */
	private static void assertResult(UnsignedInteger code, ServiceRequest request) throws Exception {
		UaClient c = client("raw", null);
		try {
			ServiceResponse r = c.sessionlessRequest(request);
			assertEquals(request.getClass().getSimpleName(), code,
					r.getResponseHeader().getServiceResult().getValue());
		} catch (ServiceException e) {
			assertEquals(code, e.getServiceResult().getValue());
		}
	}
}
