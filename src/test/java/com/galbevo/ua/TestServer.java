package com.galbevo.ua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.SimpleAttributeOperand;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.transport.security.SecurityMode;

import com.galbevo.ua.client.UaClient;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.Session;
import com.galbevo.ua.server.UaServer;
import com.galbevo.ua.server.nodes.PlainVariable;
import com.galbevo.ua.server.nodes.UaObjectNode;

/**
 * A server with a namespace of its own (object "Device" under Objects, holding the Double variable
 * "Temperature") and a client connected to it, joined as the example program joins them. Test
 * classes start one in {@code @BeforeClass} with a port of their own and close it in
 * {@code @AfterClass}.
 */
public class TestServer {

	/**
	 * The namespace URI of the test nodes.
	 */
	public static final String NAMESPACE = "urn:galbevo:test";
	/** Certificates are made once and shared by all test classes. */
	public static final File PKI = new File("target/test-pki");

	public final UaServer server;
	public final NodeManagerUaNode nodeManager;
	public final UaObjectNode device;
	public final PlainVariable<Double> temperature;
	public final UaClient client;

	public TestServer(int port) throws Exception {
		// By default only security mode NONE is offered.
		this(port, new SecurityMode[] { SecurityMode.NONE });
	}

	public TestServer(int port, SecurityMode[] modes) throws Exception {
		server = new UaServer();
		server.setApplicationIdentity(identity("TestServer", ApplicationType.Server));
		server.setPort(port);
		server.setServerName("TestServer");
		server.setUseLocalhost(true);
		server.setSecurityModes(modes);
		server.addUserTokenPolicy(UserTokenPolicy.ANONYMOUS);
		// Both anonymous and user name logins are allowed for tests that connect as a user.
		server.addUserTokenPolicy(UserTokenPolicy.SECURE_USERNAME_PASSWORD);
		// The order matters: init() comes before the node manager is made, nodes are added before
		// start(), and the client connects only after start().
		server.init();

		nodeManager = new NodeManagerUaNode(server, NAMESPACE);
		// The namespace index is known only once the manager is registered, so the ids are built
		// from it.
		int ns = nodeManager.getNamespaceIndex();
		device = new UaObjectNode(nodeManager, new NodeId(ns, "Device"), "Device", Locale.ENGLISH);
		nodeManager.addNodeAndReference((UaNode) server.getNodeManagerRoot().getObjectsFolder(), device,
				Identifiers.Organizes);
		temperature = new PlainVariable<Double>(nodeManager, new NodeId(ns, "Temperature"), "Temperature",
				Locale.ENGLISH);
		// Set explicitly so the variable is typed Double.
		temperature.setDataTypeId(Identifiers.Double);
		temperature.setAccessLevel(AccessLevel.READWRITE);
		temperature.setCurrentValue(20.5);
		nodeManager.addNodeAndReference(device, temperature, Identifiers.HasComponent);
		server.start();

		client = newClient();
		client.connect();
	}

	/** A client of this server with the identity "TestClient" and no security, not connected. */
	public UaClient newClient() throws Exception {
		UaClient c = new UaClient(getUrl());
		c.setApplicationIdentity(identity("TestClient", ApplicationType.Client));
		c.setSecurityMode(SecurityMode.NONE);
		return c;
	}

	public String getUrl() {
		// Tests use the URL of the first endpoint.
		return server.getEndpoints()[0].getEndpointUrl();
	}

	public static ApplicationIdentity identity(String name, ApplicationType type) throws Exception {
		ApplicationDescription description = new ApplicationDescription();
		description.setApplicationName(new LocalizedText(name, Locale.ENGLISH));
		description.setApplicationUri("urn:localhost:galbevo:" + name);
		description.setProductUri("urn:galbevo:" + name);
		description.setApplicationType(type);
		// Certificates go to PKI, so they are made once and then reused by every test class.
		return ApplicationIdentity.loadOrCreateCertificate(description, "Galbevo", null, PKI, true);
	}

	/** The server's session with the name, or null. */
	public Session session(String name) {
		// name must not be null. Sessions without a name never match.
		for (Session s : server.getSessionManager().getSessions()) {
			if (name.equals(s.getSessionName())) {
				return s;
			}
		}
		return null;
	}

	/** The operand of an event field of BaseEventType, by browse name. */
	public static SimpleAttributeOperand field(String name) {
		// One browse name, the Value attribute and no index range.
		return new SimpleAttributeOperand(Identifiers.BaseEventType, new QualifiedName[] { new QualifiedName(name) },
				Attributes.Value, null);
	}

	/**
	 * Unlike Runnable, run() may throw checked exceptions.
	 */
	public interface Call {
		void run() throws Exception;
	}

	/** Runs the call and checks that it throws a StatusException with the code. */
	public static void assertStatus(UnsignedInteger code, Call call) throws Exception {
		// Only StatusException is caught, so any other exception fails the test through the throws
		// clause.
		try {
			call.run();
			fail("expected status " + code);
		} catch (StatusException e) {
			assertEquals(code, e.getStatusCode().getValue());
		}
	}

	public void close() {
		// The client disconnects before the server shuts down, with no delay.
		client.disconnect();
		server.shutdown(0, "Test done");
	}
}
