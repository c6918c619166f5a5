/*
 * Switches the server's diagnostics on by writing true to the EnabledFlag variable from the
 * client. It then reads counters, summaries and the per-session and per-subscription diagnostics
 * back through the client and compares them with the server's own objects. Every test writes the
 * flag back to false in finally, because all tests share one server and the last test shows that
 * disabling empties the session array. The session helper expects the client's session to be the
 * only one, so a test that connects a second client disconnects it before calling the helper
 * again.
 */
package com.galbevo.ua.types.opcua.server;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.ServerDiagnosticsSummaryDataType;
import org.opcfoundation.ua.core.ServiceCounterDataType;
import org.opcfoundation.ua.core.SessionDiagnosticsDataType;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.SubscriptionDiagnosticsDataType;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.client.Subscription;
import com.galbevo.ua.client.UaClient;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.NodeManager;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.server.Session;
import com.galbevo.ua.server.UaServerException;
import com.galbevo.ua.server.UaServerListener;

/**
 * Server, session and subscription diagnostics, switched on by a client through
 * Server.ServerDiagnostics.EnabledFlag and read back by the client.
 */
public class ServerDiagnosticsTypeNodeTest {

	/**
	 * Namespace-0 ids of the diagnostics variables named by the constants, so the client can read
	 * them without browsing.
	 */
	private static final NodeId ENABLED_FLAG = new NodeId(0, 2294);
	private static final NodeId CURRENT_SESSION_COUNT = new NodeId(0, 2277);
	private static final NodeId CUMULATED_SESSION_COUNT = new NodeId(0, 2278);
	private static final NodeId CURRENT_SUBSCRIPTION_COUNT = new NodeId(0, 2285);
	private static final NodeId SESSION_DIAGNOSTICS_ARRAY = new NodeId(0, 3707);
	private static final NodeId SERVER_DIAGNOSTICS_SUMMARY = new NodeId(0, 2275);

	private static TestServer ts;
	private static UaClient client;

	@BeforeClass
	public static void setUp() throws Exception {
		ts = new TestServer(4954);
		client = ts.client;
	}

	@AfterClass
	public static void tearDown() {
		ts.close();
	}

	/**
	 * Unwraps the DataValue to the plain value so the tests can cast it. Each call goes through
	 * the client's Read service, so it also counts as a read request.
	 */
	private static Object read(NodeId id) throws Exception {
		return client.readValue(id).getValue().getValue();
	}

	/** The only session, that of the client. */
	private static Session session() {
		// Fails the test instead of returning an arbitrary session if another client is still
		// connected.
		assertEquals(1, ts.server.getSessionManager().getSessions().size());
		return ts.server.getSessionManager().getSessions().iterator().next();
	}

	/** Enabling fills the counters and arrays; sessions, requests and subscriptions are counted. */
	@Test
	public void sessionAndSubscriptionDiagnostics() throws Exception {
		// Enabling is done by a client write, so the test also checks that the write reaches the
		// server's diagnostics.
		client.writeValue(ENABLED_FLAG, Boolean.TRUE);
		try {
			assertTrue(ts.server.getSessionManager().getServerDiagnostics().isEnabled());
			// Only this test's own client is connected here, so the current session count is 1.
			assertEquals(UnsignedInteger.valueOf(1), read(CURRENT_SESSION_COUNT));
			SessionDiagnosticsDataType[] sessions = (SessionDiagnosticsDataType[]) read(SESSION_DIAGNOSTICS_ARRAY);
			assertEquals(1, sessions.length);

			NodeId readCount = session().getDiagnostics().getSessionDiagnosticsNode().getReadCountNode().getNodeId();
			long before = ((ServiceCounterDataType) read(readCount)).getTotalCount().longValue();
			read(ts.temperature.getNodeId());
			// The total rises by 2: one read for the temperature and one for the read that fetches
			// the counter again, so the counter includes the read that returns it.
			assertEquals(before + 2, ((ServiceCounterDataType) read(readCount)).getTotalCount().longValue());

			Subscription s = new Subscription();
			// Creating a subscription adds one diagnostics component to the session's subscription
			// array.
			client.addSubscription(s);
			assertEquals(UnsignedInteger.valueOf(1), read(CURRENT_SUBSCRIPTION_COUNT));
			// the session lists a diagnostics variable per subscription
			UaNode[] nodes = session().getDiagnostics().getSubscriptionDiagnosticsArrayNode().getComponents();
			assertEquals(1, nodes.length);
			assertEquals(s.getSubscriptionId(), ((SubscriptionDiagnosticsDataType) read(nodes[0].getNodeId())).getSubscriptionId());
			client.removeSubscription(s);

			// A second client raises the current count to 2. The order of the array is not fixed,
			// so its session id is looked for at either index.
			UaClient other = ts.newClient();
			other.connect();
			assertEquals(UnsignedInteger.valueOf(2), read(CURRENT_SESSION_COUNT));
			sessions = (SessionDiagnosticsDataType[]) read(SESSION_DIAGNOSTICS_ARRAY);
			assertEquals(2, sessions.length);
			assertTrue(other.getSession().getSessionId().equals(sessions[0].getSessionId())
					|| other.getSession().getSessionId().equals(sessions[1].getSessionId()));
			// After the disconnect the current count goes back to 1, while the cumulated count
			// keeps the closed session and stays at 2.
			other.disconnect();
			assertEquals(UnsignedInteger.valueOf(1), read(CURRENT_SESSION_COUNT));
			assertEquals(UnsignedInteger.valueOf(2), read(CUMULATED_SESSION_COUNT));
		} finally {
			client.writeValue(ENABLED_FLAG, Boolean.FALSE);
		}
	}

	/** The values of the structure and array variables follow the diagnostics they collect. */
	@Test
	public void structureValuesFollowTheDiagnostics() throws Exception {
		client.writeValue(ENABLED_FLAG, Boolean.TRUE);
		try {
			ServerDiagnosticsSummaryDataType summary = (ServerDiagnosticsSummaryDataType) read(SERVER_DIAGNOSTICS_SUMMARY);
			assertNotNull("no summary", summary);
			// Only the client's own session is open, so the summary's current session count is 1.
			assertEquals(UnsignedInteger.valueOf(1), summary.getCurrentSessionCount());
			// the server lists a diagnostics variable per subscription too
			SubscriptionDiagnosticsArrayTypeNode array = ts.server.getSessionManager().getServerDiagnostics()
					.getSubscriptionDiagnosticsArrayNode();
			Subscription s = new Subscription();
			client.addSubscription(s);
			// One subscription also gives one component on the server-wide array.
			assertEquals(1, array.getComponents().length);
			assertEquals(s.getSubscriptionId(),
					((SubscriptionDiagnosticsDataType) read(array.getComponents()[0].getNodeId())).getSubscriptionId());
			// the session's entry in SessionDiagnosticsArray follows the session
			assertEquals(UnsignedInteger.valueOf(1),
					((SessionDiagnosticsDataType[]) read(SESSION_DIAGNOSTICS_ARRAY))[0].getCurrentSubscriptionsCount());
			client.removeSubscription(s);
			// Removing the subscription removes its component from the server-wide array again.
			assertEquals(0, array.getComponents().length);
		} finally {
			client.writeValue(ENABLED_FLAG, Boolean.FALSE);
		}
	}

	/** Security diagnostics are readable only when the server's listener allows it; diagnostics are read-only. */
	@Test
	public void securityDiagnosticsNeedPermission() throws Exception {
		client.writeValue(ENABLED_FLAG, Boolean.TRUE);
		try {
			SessionDiagnosticsObjectTypeNode d = session().getDiagnostics();
			NodeId security = d.getSessionSecurityDiagnosticsNode().getNodeId();
			NodeId securitySessionId = d.getSessionSecurityDiagnosticsNode().getSessionIdNode().getNodeId();
			// Both the security structure and one of its fields are refused with
			// Bad_UserAccessDenied while no listener allows reading them.
			for (NodeId id : new NodeId[] { security, securitySessionId }) {
				try {
					read(id);
					fail();
				} catch (StatusException e) {
					assertEquals(new StatusCode(StatusCodes.Bad_UserAccessDenied), e.getStatusCode());
				}
			}
			try {
				// Writing a counter is refused. Only badness is checked, not the exact code.
				client.writeValue(d.getSessionDiagnosticsNode().getReadCountNode().getNodeId(), new ServiceCounterDataType());
				fail();
			} catch (StatusException e) {
				assertTrue(e.getStatusCode().isBad());
			}

			// A listener that allows security diagnostics. Its other callbacks do nothing or
			// return null or false.
			ts.server.setListener(new UaServerListener() {
				@Override
				public boolean onAllowReadSecurityDiagnostics(ServiceContext serviceContext) {
					return true;
				}

				@Override
				public NodeManager onCreateNewNodeManager(ServiceContext serviceContext, String namespaceUri) {
					return null;
				}

				@Override
				public void onRegisterServer(String discoveryServerUrl, boolean isOnline) {
				}

				@Override
				public boolean onRegisterServerError(String discoveryServerUrl, boolean isOnline, UaServerException e) {
					return false;
				}
			});
			try {
				assertEquals(session().getSessionId(), read(securitySessionId));
			} finally {
				// Removed in finally, so later tests run without the permission.
				ts.server.setListener(null);
			}
		} finally {
			client.writeValue(ENABLED_FLAG, Boolean.FALSE);
		}
	}

	/**
	 * Closed sessions and deleted subscriptions leave the diagnostics, and disabling empties them.
	 */
	@Test
	public void closedSessionsAndSubscriptionsLeaveDiagnostics() throws Exception {
		client.writeValue(ENABLED_FLAG, Boolean.TRUE);
		try {
			Subscription s = new Subscription();
			client.addSubscription(s);
			client.removeSubscription(s);
			assertEquals(UnsignedInteger.ZERO, read(new NodeId(0, 2285))); // CurrentSubscriptionCount
			// Removing the subscription also emptied the session's subscription diagnostics array.
			assertEquals(0, session().getDiagnostics().getSubscriptionDiagnosticsArrayNode().getComponents().length);
			// A second session that opens and closes leaves only the client's own entry in the
			// session array.
			UaClient other = ts.newClient();
			other.connect();
			other.disconnect();
			assertEquals(1, ((SessionDiagnosticsDataType[]) read(SESSION_DIAGNOSTICS_ARRAY)).length);
		} finally {
			client.writeValue(ENABLED_FLAG, Boolean.FALSE);
		}
		// Read after disabling: the array is then empty, even though the client's session is still
		// open.
		assertEquals(0, ((SessionDiagnosticsDataType[]) read(SESSION_DIAGNOSTICS_ARRAY)).length);
	}
}
