/*
 * Tests UaClient connection handling against one TestServer on port 4914 that offers no security
 * and Basic256Sha256 SignAndEncrypt. Most tests build a fresh client through client(), which gives
 * it the TestClient application identity; the low-level test reuses the server's own connected
 * client. The status-listener test starts a second server on port 4915 so it can shut it down
 * without touching the shared one. The certificate validator and the diagnostic mask changed on
 * shared objects are reset in finally blocks so later tests see the defaults.
 */
package com.galbevo.ua.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.GetEndpointsRequest;
import org.opcfoundation.ua.core.GetEndpointsResponse;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.ReadRequest;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.core.ServerStatusDataType;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.transport.security.HttpsSecurityPolicy;
import org.opcfoundation.ua.transport.security.SecurityMode;

import com.galbevo.ua.ApplicationIdentity;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.SessionActivationException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.UaApplication;
import com.galbevo.ua.UserIdentity;

/**
 * Connect and disconnect, discover endpoints, server status, low-level requests, and the
 * certificate validators of server and client.
 */
public class UaClientTest {

	/**
	 * The secured mode the server offers; clients use it when they need a signed and encrypted
	 * channel.
	 */
	private static final SecurityMode SECURE = SecurityMode.BASIC256SHA256_SIGN_ENCRYPT;
	private static TestServer ts;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4914, new SecurityMode[] { SecurityMode.NONE, SECURE });
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	/**
	 * With a null mode the client keeps its default security mode; the failed-connect test relies
	 * on the server not offering that default.
	 */
	private static UaClient client(SecurityMode mode) throws Exception {
		UaClient c = new UaClient(ts.getUrl());
		// The application identity supplies the certificate a secured connection needs; the server
		// validator test compares against it.
		c.setApplicationIdentity(TestServer.identity("TestClient", ApplicationType.Client));
		if (mode != null) {
			c.setSecurityMode(mode);
		}
		return c;
	}

	private static NodeId temperature() {
		return ts.temperature.getNodeId();
	}

	@Test
	public void securedUserSessionConnectsReconnectsAndDisconnects() throws Exception {
		UaClient c = client(SECURE);
		c.setUserIdentity(new UserIdentity("operator", "pw"));
		c.setSessionName("secured");
		c.connect();
		try {
			assertTrue(c.isConnected());
			// The endpoint the client picked matches the requested SignAndEncrypt mode.
			assertEquals(MessageSecurityMode.SignAndEncrypt, c.getEndpoint().getSecurityMode());
			assertEquals(20.5, c.readValue(temperature()).getValue().getValue());
			// Index 0 is the standard OPC UA namespace, so the test namespace must come after it.
			assertTrue(c.getNamespaceTable().getIndex(TestServer.NAMESPACE) > 0);
			// ts.session finds the server-side session by the name set on the client.
			assertEquals("operator", ts.session("secured").getUserIdentity().getName());
			try {
				// Security settings are locked while connected; the attempt throws, and the
				// connection stays as it was.
				c.setSecurityMode(SecurityMode.NONE);
				fail();
			} catch (ServerConnectionException e) {
				assertEquals("Cannot change connection or security settings when connected.", e.getMessage());
			}
			// another user on the same session
			c.setUserIdentity(new UserIdentity("admin", "pw2"));
			// Setting a new identity while connected re-activates the open session, and the server
			// sees the new user at once.
			assertEquals("admin", ts.session("secured").getUserIdentity().getName());
			// True here means the existing session was activated again, in contrast to the false
			// result after disconnect.
			assertTrue(c.reconnect());
			assertEquals(20.5, c.readValue(temperature()).getValue().getValue());
		} finally {
			c.disconnect();
		}
		assertFalse(c.isConnected());
		// Disconnect closes the server-side session, so no session with that name is left.
		assertNull(ts.session("secured"));
		// the closed session cannot be activated again: a new one is made
		assertFalse(c.reconnect());
		assertTrue(c.isConnected());
		// The new session keeps the session name and the last user identity given to the client.
		assertEquals("admin", ts.session("secured").getUserIdentity().getName());
		c.disconnect();
	}

	@Test
	public void failedConnectsLeaveTheClientDisconnected() throws Exception {
		// the default Basic128Rsa15 is not offered
		UaClient c = client(null);
		try {
			c.connect();
			fail();
		} catch (InvalidServerEndpointException e) {
			assertEquals("Requested endpoint not supported by the server", e.getMessage());
		}
		assertFalse(c.isConnected());

		// Nothing listens on port 4919, so fetching endpoints fails before any session is tried.
		UaClient nobody = new UaClient("opc.tcp://localhost:4919/Nobody");
		nobody.setSecurityMode(SecurityMode.NONE);
		try {
			nobody.connect();
			fail();
		} catch (ConnectException e) {
			assertEquals("Failed to retrieve endpoints. The server is not available", e.getMessage());
		}
		assertFalse(nobody.isConnected());

		// the server offers no policy for certificate users
		UaClient user = client(SecurityMode.NONE);
		ApplicationIdentity keys = TestServer.identity("TestUser", ApplicationType.Client);
		// A certificate user token is built from a second generated identity's certificate and
		// private key.
		user.setUserIdentity(new UserIdentity(keys.getCertificate(), keys.getPrivateKey()));
		try {
			user.connect();
			fail();
		} catch (SessionActivationException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to initialize User Identity Token"));
		}
		assertFalse(user.isConnected());
	}

	@Test
	public void certificateValidatorsDecideOnSecuredConnections() throws Exception {
		// Records which identity the last validator was asked about; it is reused for both the
		// server and the client validator.
		AtomicReference<ApplicationIdentity> seen = new AtomicReference<>();
		// Rejects every client certificate, so any secured connect must fail.
		ts.server.setCertificateValidator(identity -> {
			seen.set(identity);
			return new StatusCode(StatusCodes.Bad_CertificateUntrusted);
		});
		try {
			try {
				client(SECURE).connect();
				fail();
			} catch (ConnectException e) {
				// The ConnectException wraps the ServiceResultException that carries the rejection
				// code.
				assertEquals(StatusCodes.Bad_CertificateUntrusted, ((ServiceResultException) e.getCause())
						.getStatusCode().getValue());
				// identity called with the same name gives an equal certificate, which is the one
				// the validator received.
				assertEquals(TestServer.identity("TestClient", ApplicationType.Client).getCertificate(),
						seen.get().getCertificate());
			}
			// not asked without security
			UaClient plain = client(SecurityMode.NONE);
			// Connects even though the validator rejects everything, because without security the
			// validator is not consulted.
			plain.connect();
			plain.disconnect();
		} finally {
			// Reset to null so the secured connects of other tests are not rejected.
			ts.server.setCertificateValidator(null);
		}

		UaClient c = client(SECURE);
		// The client-side validator receives the server's identity and here refuses it as revoked.
		c.setCertificateValidator(identity -> {
			seen.set(identity);
			return new StatusCode(StatusCodes.Bad_CertificateRevoked);
		});
		try {
			c.connect();
			fail();
		} catch (ServiceException e) {
			assertEquals("Invalid server certificate", e.getMessage());
			assertEquals(StatusCodes.Bad_CertificateRevoked, e.getServiceResult().getValue());
			assertEquals(ts.server.getApplicationIdentity().getCertificate(), seen.get().getCertificate());
		}
		// The rejected server certificate leaves the client disconnected.
		assertFalse(c.isConnected());
	}

	@Test
	public void endpointsSecurityModesAndUserTokensAreDiscovered() throws Exception {
		UaClient c = client(SecurityMode.NONE);
		// Two endpoints, one for each security mode the TestServer was started with.
		assertEquals(2, c.discoverEndpoints().length);
		assertEquals(Arrays.asList(SecurityMode.NONE, SECURE), c.getSupportedSecurityModes());
		assertEquals(2, c.getSupportedUserIdentityTokens().length);
		// Discovery alone neither chooses an endpoint nor connects.
		assertNull(c.getEndpoint());
		assertFalse(c.isConnected());

		UaClient nobody = new UaClient("opc.tcp://localhost:4919/Nobody");
		try {
			nobody.discoverEndpoints();
			fail();
		} catch (ConnectException e) {
			// Discovery on its own reports the refused connection as Bad_ConnectionRejected in the
			// cause.
			assertEquals(StatusCodes.Bad_ConnectionRejected, ((ServiceResultException) e.getCause()).getStatusCode()
					.getValue());
		}
	}

	@Test
	public void statusListenersSeeTheStatusAndTheShutdown() throws Exception {
		TestServer other = new TestServer(4915);
		// The listener adds events while the test thread reads them, so a concurrent list is used.
		List<String> events = new CopyOnWriteArrayList<>();
		ServerStatusListener listener = new ServerStatusListener() {
			@Override
			public void onShutdown(UaClient client, long secondsTillShutdown, LocalizedText reason) {
				events.add("shutdown " + secondsTillShutdown + " " + reason.getText());
			}

			@Override
			public void onStateChange(UaClient client, ServerState oldState, ServerState newState) {
				events.add(oldState + "->" + newState);
			}

			@Override
			public void onStatusChange(UaClient client, ServerStatusDataType status) {
				// called on every check
			}
		};
		UaClient c = other.client;
		try {
			// Without auto reconnect the client stays disconnected after the shutdown, which
			// getServerStatus confirms once the server is closed.
			c.setAutoReconnect(false);
			// Checks the server status every 100 ms, so the state change is noticed quickly.
			c.setStatusCheckInterval(100);
			c.addServerStatusListener(listener);
			assertTrue(c.hasServerStatusListener(listener));
			ServerStatusDataType status = c.getServerStatus();
			assertEquals(ServerState.Running, status.getState());
			assertEquals(ServerState.Running, c.getServerState());

			// Shutdown runs on its own thread so the test thread can watch the events while it
			// proceeds.
			Thread shutdown = new Thread(() -> other.server.shutdown(2, "Maintenance"));
			shutdown.start();
			// Waits at most 50 × 100 ms, that is 5 seconds, for the shutdown notice.
			for (int i = 0; i < 50 && !events.contains("shutdown 2 Maintenance"); i++) {
				Thread.sleep(100);
			}
			assertTrue(events.toString(), events.contains("Running->Shutdown"));
			assertTrue(events.toString(), events.contains("shutdown 2 Maintenance"));
			shutdown.join(5000);
		} finally {
			other.close();
		}
		try {
			c.getServerStatus();
			fail();
		} catch (ServerConnectionException e) {
			assertEquals("Not connected to server", e.getMessage());
		}
		// Returns true because the listener was still registered.
		assertTrue(c.removeServerStatusListener(listener));
		try {
			c.hasServerStatusListener(null);
			fail();
		} catch (NullPointerException e) {
			// null listener not allowed
		}
	}

	@Test
	public void lowLevelAsyncAndSessionlessRequests() throws Exception {
		// The server's own client, already connected, so requests need no connect of their own.
		UaClient c = ts.client;
		ReadValueId value = new ReadValueId(temperature(), Attributes.Value, null, null);
		ReadResponse r = (ReadResponse) c.serviceRequest(new ReadRequest(null, 0.0, TimestampsToReturn.Both,
				new ReadValueId[] { value }));
		assertEquals(20.5, r.getResults()[0].getValue().getValue());
		// The async request is waited on for up to 5 seconds.
		r = (ReadResponse) c.serviceRequestAsync(new ReadRequest(null, 0.0, TimestampsToReturn.Both,
				new ReadValueId[] { value })).waitForResult(5, TimeUnit.SECONDS);
		assertEquals(20.5, r.getResults()[0].getValue().getValue());
		r = (ReadResponse) c.readAsync(0.0, TimestampsToReturn.Both, value).waitForResult(5, TimeUnit.SECONDS);
		assertEquals(20.5, r.getResults()[0].getValue().getValue());

		try {
			// A read with no items is refused for the whole request and thrown as a
			// ServiceException; the same code stays as the last service result.
			c.serviceRequest(new ReadRequest(null, 0.0, TimestampsToReturn.Both, new ReadValueId[0]));
			fail();
		} catch (ServiceException e) {
			assertEquals(StatusCodes.Bad_NothingToDo, e.getServiceResult().getValue());
		}
		assertEquals(StatusCodes.Bad_NothingToDo, c.getLastServiceResult().getValue());

		// diagnostics come back only when asked for
		ReadValueId badRange = new ReadValueId(temperature(), Attributes.Value, "no range", null);
		c.read(0.0, TimestampsToReturn.Both, badRange);
		// The diagnostic mask is still empty here, so no operation diagnostics are returned.
		assertNull(c.getLastOperationDiagnostics());
		c.setOperationDiagnosticMask(EnumSet.allOf(UaApplication.DiagnosticMask.class));
		try {
			c.read(0.0, TimestampsToReturn.Both, badRange);
			assertNotNull(c.getLastOperationDiagnostics()[0]);
			// The service result is Good even though the single item carries an error.
			assertTrue(c.getLastServiceResult().isGood());
			assertNotNull(c.getLastResponseTimestamp());
		} finally {
			// Set back to none because this client is shared with the other tests.
			c.setOperationDiagnosticMask(EnumSet.noneOf(UaApplication.DiagnosticMask.class));
		}

		// Never connected, so it has no session.
		UaClient off = client(SecurityMode.NONE);
		try {
			off.serviceRequest(new ReadRequest(null, 0.0, TimestampsToReturn.Both, new ReadValueId[] { value }));
			fail();
		} catch (ServerConnectionException e) {
			// needs a session
		}
		GetEndpointsRequest get = new GetEndpointsRequest();
		get.setEndpointUrl(ts.getUrl());
		// GetEndpoints needs no session and leaves the client unconnected; the server has two
		// endpoints.
		assertEquals(2, ((GetEndpointsResponse) off.sessionlessRequest(get)).getEndpoints().length);
		assertFalse(off.isConnected());
	}

	@Test
	public void httpsSettingsMadeBeforeTheFirstConnectAreKept() throws Exception {
		UaClient c = client(SecurityMode.NONE);
		// Only TLS 1.1 is set before connecting; connect must keep this list and not replace it.
		HttpsSecurityPolicy[] policies = { HttpsSecurityPolicy.TLS_1_1 };
		c.getHttpsSettings().setHttpsSecurityPolicies(policies);
		c.connect();
		try {
			assertEquals(Arrays.asList(policies), Arrays.asList(c.getHttpsSettings().getHttpsSecurityPolicies()));
		} finally {
			c.disconnect();
		}
	}
}
