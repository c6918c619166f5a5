/*
 * Drives a UaServer through configuration, startup, shutdown, discovery registration and service
 * limits. The shared TestServer on port 4910 offers no security and Basic128Rsa15
 * sign-and-encrypt, and it acts both as the running server and as the discovery server. Tests that
 * need a fresh or failing server build their own on ports 4911, 4912 and 4917 and shut it down
 * themselves. Limits changed on shared objects are restored in finally blocks. The helpers read
 * status values over the shared client, list the servers a discovery endpoint knows, and assert
 * the exact messages of configuration changes refused while running.
 */
package com.galbevo.ua.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.EndpointConfiguration;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.ReadRequest;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.transport.security.SecurityMode;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.UaApplication;
import com.galbevo.ua.client.ConnectException;
import com.galbevo.ua.client.ServerConnectionException;
import com.galbevo.ua.client.ServerList;
import com.galbevo.ua.client.UaClient;

/**
 * Configuring, starting and shutting down a server, the discovery server and registration,
 * service limits and capabilities.
 */
public class UaServerTest {

	private static TestServer ts;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4910, new SecurityMode[] { SecurityMode.NONE,
				SecurityMode.BASIC128RSA15_SIGN_ENCRYPT });
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	@Test
	public void startedServerOffersAnEndpointPerSecurityMode() throws Exception {
		assertTrue(ts.server.isRunning());
		EndpointDescription[] endpoints = ts.server.getEndpoints();
		// One endpoint per configured security mode.
		assertEquals(2, endpoints.length);
		List<MessageSecurityMode> modes = new ArrayList<>();
		for (EndpointDescription e : endpoints) {
			// Any host, then the port, with the server name as path.
			assertTrue(e.getEndpointUrl(), e.getEndpointUrl().matches("opc\\.tcp://.+:4910/TestServer"));
			// Each endpoint carries the same two user identity token policies.
			assertEquals(2, e.getUserIdentityTokens().length);
			modes.add(e.getSecurityMode());
		}
		assertTrue(modes.contains(MessageSecurityMode.None));
		assertTrue(modes.contains(MessageSecurityMode.SignAndEncrypt));
		// The first server URI is the test server's own URL.
		assertEquals(ts.getUrl(), ts.server.getServerUris()[0]);
		assertEquals(ServerState.Running, state(ts.client));
		// Security levels rank the modes: no security gets 0, signing with Basic128Rsa15 gets 3
		// and sign-and-encrypt with Basic256 gets 12.
		assertEquals(0, UaServer.getEndpointSecurityLevel(SecurityMode.NONE).intValue());
		assertEquals(3, UaServer.getEndpointSecurityLevel(SecurityMode.BASIC128RSA15_SIGN).intValue());
		assertEquals(12, UaServer.getEndpointSecurityLevel(SecurityMode.BASIC256_SIGN_ENCRYPT).intValue());
	}

	@Test
	public void configurationIsChecked() throws Exception {
		// A fresh, unconfigured server; the checks run in the order the configuration needs,
		// identity before init and init before endpoint hosts.
		UaServer s = new UaServer();
		// nothing to shut down yet
		s.shutdown(0, "not started");
		try {
			s.setApplicationIdentity(null);
			fail();
		} catch (NullPointerException e) {
			assertEquals("identity must be defined", e.getMessage());
		}
		try {
			// init without an identity is refused with a NullPointerException naming the
			// requirement.
			s.init();
			fail();
		} catch (NullPointerException e) {
			assertEquals("ApplicationIdentity must be defined before calling init or start", e.getMessage());
		}
		try {
			// Endpoint hosts can only be added after init.
			s.addEndpointHost("localhost");
			fail();
		} catch (RuntimeException e) {
			assertEquals("Cannot call addEndpointHost() before UaServer.init() is called", e.getMessage());
		}
		s.setApplicationIdentity(TestServer.identity("TestServer", ApplicationType.Server));
		s.setPort(4911);
		try {
			// With identity and port set, init still fails because no user token policy was added.
			s.init();
			fail();
		} catch (UaServerException e) {
			assertEquals("No UserTokenPolicies defined", e.getMessage());
		}

		// Each change to the running shared server must throw UaServerException with exactly the
		// given message.
		assertChangeRejected(() -> ts.server.setPort(4919), "Cannot change Port when running");
		assertChangeRejected(() -> ts.server.setSecurityModes(SecurityMode.ALL),
				"Cannot change SecurityModes when running");
		assertChangeRejected(() -> ts.server.addEndpoint("opc.tcp://localhost:4919/X", SecurityMode.NONE),
				"Cannot define endpoints when running");
		assertChangeRejected(() -> ts.server.addUserTokenPolicy(UserTokenPolicy.SECURE_CERTIFICATE),
				"Cannot configure UserTokenPolicies after the server is initialized.");
		assertChangeRejected(() -> ts.server.addLocale(Locale.GERMAN),
				"Cannot configure Locales after the server is initialized.");
	}

	@Test
	public void portInUseFailsTheStartUnlessBindErrorsAreAllowed() throws Exception {
		UaServer s = new UaServer();
		s.setApplicationIdentity(TestServer.identity("TestServer", ApplicationType.Server));
		// Port 4910 is already bound by the shared server, so the start must fail.
		s.setPort(4910);
		s.setServerName("Other");
		s.setSecurityModes(SecurityMode.NON_SECURE);
		s.addUserTokenPolicy(UserTokenPolicy.ANONYMOUS);
		try {
			s.start();
			fail();
		} catch (UaServerException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to initialize server endpoint: "));
		}
		// A failed start leaves the server stopped.
		assertFalse(s.isRunning());

		// With bind errors allowed, the failed opc.tcp bind no longer stops the start, and an
		// HTTPS port is added for an endpoint that can bind.
		s.setFailOnBindError(false);
		s.setPort(UaApplication.Protocol.Https, 4917);
		s.start();
		try {
			assertTrue(s.isRunning());
			// only the HTTPS endpoint is bound, and it has no message security
			EndpointDescription[] endpoints = s.getEndpoints();
			// Only the HTTPS endpoint exists, on 4917 with the server name as path.
			assertEquals(1, endpoints.length);
			assertTrue(endpoints[0].getEndpointUrl(), endpoints[0].getEndpointUrl().matches("https://.+:4917/Other"));
			assertEquals(MessageSecurityMode.None, endpoints[0].getSecurityMode());
		} finally {
			s.shutdown(0, "done");
		}
		assertFalse(s.isRunning());
	}

	@Test
	public void shutdownAnnouncesTheStateThenClosesSessionsAndEndpoints() throws Exception {
		// A server of its own, so shutting it down does not touch the shared one.
		TestServer other = new TestServer(4911);
		String url = other.getUrl();
		// shutdown(1, ...) is still in progress after announcing the Shutdown state, so it runs on
		// its own thread and the state is read 300 ms in, while the session still answers.
		Thread shutdown = new Thread(() -> other.server.shutdown(1, "Maintenance"));
		shutdown.start();
		Thread.sleep(300);
		assertEquals(ServerState.Shutdown, state(other.client));
		assertEquals("Maintenance", other.client.readValue(Identifiers.Server_ServerStatus_ShutdownReason)
				.getValue().toString());
		// Once shutdown returns, the server is stopped and has no endpoints.
		shutdown.join(5000);
		assertFalse(other.server.isRunning());
		assertEquals(0, other.server.getEndpoints().length);
		try {
			// Either the closed session gives a ServiceException or the closed channel gives a
			// ServerConnectionException.
			other.client.readValue(Identifiers.Server_ServerStatus_State);
			fail();
		} catch (ServiceException | ServerConnectionException e) {
			// the session or the channel is gone
		}
		other.client.disconnect();
		// A new client to the same URL cannot connect, since the endpoint is no longer bound.
		UaClient late = new UaClient(url);
		late.setSecurityMode(SecurityMode.NONE);
		try {
			late.connect();
			fail();
		} catch (ConnectException e) {
			// nothing is bound any more
		}
	}

	@Test
	public void serviceLimitsAreEnforcedAndAdvertised() throws Exception {
		// Cast to the concrete handler to set its own read limit.
		AttributeServiceHandler attributes = (AttributeServiceHandler) ts.server.getAttributeServiceHandler();
		// Three reads of the same node, one more than the limit set next.
		ReadValueId[] three = new ReadValueId[3];
		for (int i = 0; i < 3; i++) {
			three[i] = new ReadValueId(Identifiers.Server_ServerStatus_State, Attributes.Value, null, null);
		}
		attributes.setMaxNodesPerRead(2);
		try {
			// The limit is published in the address space: this node reads back 2.
			assertEquals(2, readInt(new NodeId(0, 11705)));
			try {
				ts.client.serviceRequest(new ReadRequest(null, 0.0, TimestampsToReturn.Neither, three));
				fail();
			} catch (ServiceException e) {
				assertEquals(StatusCodes.Bad_TooManyOperations, e.getServiceResult().getValue());
			}
			try {
				// An empty list of nodes is refused with Bad_NothingToDo.
				ts.client.serviceRequest(new ReadRequest(null, 0.0, TimestampsToReturn.Neither, new ReadValueId[0]));
				fail();
			} catch (ServiceException e) {
				assertEquals(StatusCodes.Bad_NothingToDo, e.getServiceResult().getValue());
			}
		} finally {
			// 0 clears the handler's own limit; done in finally, so a failure leaves no limit of
			// 2.
			attributes.setMaxNodesPerRead(0);
		}
		// 0 means no limit of its own: the global default applies
		ts.client.serviceRequest(new ReadRequest(null, 0.0, TimestampsToReturn.Neither, three));
		// The global limit is static, so it is restored to 10000 in finally for the other tests.
		ServiceHandler.setMaxOperationsPerRequest(2);
		try {
			ts.client.serviceRequest(new ReadRequest(null, 0.0, TimestampsToReturn.Neither, three));
			fail();
		} catch (ServiceException e) {
			assertEquals(StatusCodes.Bad_TooManyOperations, e.getServiceResult().getValue());
		} finally {
			ServiceHandler.setMaxOperationsPerRequest(10000);
		}

		// Session manager settings and server data are published as well: each value set here
		// reads back from its node.
		ts.server.getSessionManager().setMaxBrowseContinuationPoints(7);
		assertEquals(7, readInt(new NodeId(0, 2735)));
		ts.server.getNodeManagerRoot().getServerData().setServiceLevel(200);
		assertEquals(200, readInt(new NodeId(0, 2267)));
		// This node reports the default maximum array length of the endpoint configuration.
		assertEquals(EndpointConfiguration.defaults().getMaxArrayLength().intValue(),
				readInt(new NodeId(0, 11702)));
	}

	@Test
	public void serverRegistersAtADiscoveryServer() throws Exception {
		// A thread-safe list for the events the listener records.
		List<String> events = new CopyOnWriteArrayList<>();
		UaServer other = new UaServer();
		other.setApplicationIdentity(TestServer.identity("RegisteredServer", ApplicationType.Server));
		other.setPort(4912);
		other.setServerName("Registered");
		other.setSecurityModes(SecurityMode.NON_SECURE);
		other.addUserTokenPolicy(UserTokenPolicy.ANONYMOUS);
		// The shared server is the discovery server this one registers with.
		other.setDiscoveryServerUrl(ts.getUrl());
		// Only the two registration callbacks record anything, each as registered or error with
		// the online flag.
		other.setListener(new UaServerListener() {
			@Override
			public boolean onAllowReadSecurityDiagnostics(ServiceContext context) {
				return false;
			}

			@Override
			public NodeManager onCreateNewNodeManager(ServiceContext context, String namespaceUri) {
				return null;
			}

			@Override
			public void onRegisterServer(String url, boolean isOnline) {
				events.add("registered " + isOnline);
			}

			@Override
			public boolean onRegisterServerError(String url, boolean isOnline, UaServerException e) {
				events.add("error " + isOnline + ": " + e.getMessage());
				return true;
			}
		});
		other.start();
		String uri = other.getApplicationIdentity().getApplicationDescription().getApplicationUri();
		// The discovery endpoint is the shared server's URL without its /TestServer path.
		String discoveryUrl = ts.getUrl().replace("/TestServer", "");
		try {
			// Starting produced an offline registration followed by an online one.
			assertEquals(Arrays.asList("registered false", "registered true"), events);
			// foundServers sorts the URIs, so this order holds only if the new server's URI sorts
			// first.
			assertEquals(Arrays.asList(uri, ts.server.getApplicationIdentity().getApplicationDescription()
					.getApplicationUri()), foundServers(discoveryUrl));
		} finally {
			other.shutdown(0, "done");
		}
		// Shutdown registers the server offline once more.
		assertEquals("registered false", events.get(2));
		// kept, but no longer found
		assertEquals(2, ts.server.getDiscoveryServer().getRegisteredServers().length);
		assertFalse(foundServers(discoveryUrl).contains(uri));

		events.clear();
		// Nothing listens on port 4919, so registering fails: registerServer returns false and the
		// error callback gets the message.
		other.setDiscoveryServerUrl("opc.tcp://localhost:4919");
		assertFalse(other.registerServer(true));
		assertEquals(Arrays.asList("error true: Could not register server (online) to Discovery Server at "
				+ "opc.tcp://localhost:4919"), events);
		try {
			// An unknown scheme throws instead of reaching the error callback, as the event count
			// below shows.
			other.registerServer("foo://nowhere", true);
			fail();
		} catch (UaServerException e) {
			assertEquals("Invalid URI", e.getMessage());
		}
		// null is stored as an empty URL, and with no URL registerServer returns false without any
		// callback, so the list still holds the one error.
		other.setDiscoveryServerUrl(null);
		assertEquals("", other.getDiscoveryServerUrl());
		assertFalse(other.registerServer(true));
		assertEquals(1, events.size());
	}

	/**
	 * Asks a discovery endpoint for its servers; the URIs are sorted so comparisons do not depend
	 * on the order returned.
	 */
	private static List<String> foundServers(String discoveryUrl) throws Exception {
		List<String> uris = new ArrayList<>();
		for (ApplicationDescription d : new ServerList(discoveryUrl).getServers()) {
			uris.add(d.getApplicationUri());
		}
		Collections.sort(uris);
		return uris;
	}

	/**
	 * The State value may arrive as a plain number or as a ServerState; both are mapped to
	 * ServerState.
	 */
	private static ServerState state(UaClient client) throws Exception {
		Object v = client.readValue(Identifiers.Server_ServerStatus_State).getValue().getValue();
		return v instanceof Number ? ServerState.valueOf(((Number) v).intValue()) : (ServerState) v;
	}

	/**
	 * Reads any numeric value as an int.
	 */
	private static int readInt(NodeId id) throws Exception {
		return ((Number) ts.client.readValue(id).getValue().getValue()).intValue();
	}

	/**
	 * Like Runnable, but allowed to throw checked exceptions.
	 */
	private interface Change {
		void run() throws Exception;
	}

	/**
	 * fail throws an AssertionError, which the catch for UaServerException lets through, so a
	 * change that is accepted fails the test with the message.
	 */
	private static void assertChangeRejected(Change change, String message) throws Exception {
		try {
			change.run();
			fail(message);
		} catch (UaServerException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
