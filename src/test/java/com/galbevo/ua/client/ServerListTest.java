/*
 * Tests finding applications, first through the discovery service of a plain server and then
 * through a server that exposes its applications as nodes. One TestServer on port 4916 is shared
 * by both tests; it is started before them and closed after. The second test first gets rejected,
 * then alters the server's build info product URI and builds an Applications folder tree in a new
 * namespace. It restores the product URI in a finally block so later checks see the original
 * server again.
 */
package com.galbevo.ua.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.Identifiers;

import com.galbevo.ua.TestServer;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.nodes.PlainProperty;
import com.galbevo.ua.server.nodes.UaObjectNode;
import com.galbevo.ua.types.opcua.BuildInfoType;
import com.galbevo.ua.types.opcua.FolderType;

/**
 * Find servers at a discovery server and in a GDS.
 */
public class ServerListTest {

	/**
	 * Namespace URI of the node manager that holds the Applications folder and the application
	 * nodes built by the second test.
	 */
	private static final String GDS = "http://opcfoundation.org/UA/GDS/";
	private static TestServer ts;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4916);
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	@Test
	public void serverListFindsTheServersOfADiscoveryServer() throws Exception {
		// Removes the "/TestServer" path from the server URL, so the list queries the endpoint by
		// its bare address.
		String discoveryUrl = ts.getUrl().replace("/TestServer", "");
		ServerList list = new ServerList(discoveryUrl);
		List<ApplicationDescription> servers = list.getServers();
		assertEquals(1, servers.size());
		assertEquals(ts.server.getApplicationIdentity().getApplicationDescription().getApplicationUri(),
				servers.get(0).getApplicationUri());
		assertEquals(ApplicationType.Server, servers.get(0).getApplicationType());
		assertTrue(servers.get(0).getDiscoveryUrls().length > 0);
		// Discovering the same URL again grows the list from one to two entries, so discover adds
		// to the existing list instead of replacing it.
		list.discover(discoveryUrl);
		assertEquals(2, list.getServers().size());

		try {
			// Nothing listens on port 4919, so the constructor itself fails with the message
			// checked below.
			new ServerList("opc.tcp://localhost:4919");
			fail();
		} catch (ServerListException e) {
			assertEquals("Cannot discover applications from opc.tcp://localhost:4919", e.getMessage());
		}
	}

	@Test
	public void globalServerListReadsTheServersOfAGds() throws Exception {
		try {
			// The unmodified test server is refused before any Applications node is searched for.
			new GlobalServerList(ts.getUrl());
			fail();
		} catch (ServerListException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("The server is not a GDS server"));
		}

		NodeManagerUaNode nm = new NodeManagerUaNode(ts.server, GDS);
		int ns = nm.getNamespaceIndex();
		BuildInfoType buildInfo = ts.server.getNodeManagerRoot().getServerData().getServerStatusNode()
				.getBuildInfoNode();
		String productUri = buildInfo.getProductUri();
		// The original product URI was saved just above. With this one the server passes the first
		// check, and the next failure is the missing Applications node instead.
		buildInfo.setProductUri("http://opcfoundation.org/UA/GDS/v1.0");
		try {
			try {
				new GlobalServerList(ts.getUrl());
				fail();
			} catch (ServerListException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith(" - Cannot find 'Applications' Node"));
			}

			FolderType applications = nm.createFolder("Applications", new NodeId(ns, 586));
			// The Applications folder hangs under the Objects folder by Organizes; the host folder
			// and the applications sit below it the same way.
			nm.addNodeAndReference((UaNode) ts.server.getNodeManagerRoot().getObjectsFolder(), applications,
					Identifiers.Organizes);
			FolderType host = nm.createFolder("Host", new NodeId(ns, "Host"));
			nm.addNodeAndReference(applications, host, Identifiers.Organizes);
			// Plant is a Server, Hmi is a Client and Broken has no properties at all. The single
			// result below shows that both the client and the property-less node are left out.
			application(nm, host, "Plant", "Server", "opc.tcp://plant:4840");
			application(nm, host, "Hmi", "Client", "opc.tcp://hmi:4840");
			nm.addNodeAndReference(host, new UaObjectNode(nm, new NodeId(ns, "Broken"), "Broken", Locale.ENGLISH),
					Identifiers.Organizes);

			List<ApplicationDescription> servers = new GlobalServerList(ts.getUrl()).getServers();
			assertEquals(1, servers.size());
			assertEquals("urn:Plant", servers.get(0).getApplicationUri());
			assertEquals("Plant", servers.get(0).getApplicationName().getText());
			assertArrayEquals(new String[] { "opc.tcp://plant:4840" }, servers.get(0).getDiscoveryUrls());
		} finally {
			buildInfo.setProductUri(productUri);
		}

		try {
			// An unreachable URL gives the same message format as ServerList does.
			new GlobalServerList("foo://nowhere");
			fail();
		} catch (ServerListException e) {
			assertEquals("Cannot discover applications from foo://nowhere", e.getMessage());
		}
	}

	/**
	 * Builds one application object under the host folder, with four properties derived from the
	 * name. For "Plant" that gives node id "Plant", ApplicationUri "urn:Plant", MachineName
	 * "plant" and the one DiscoveryUrl passed in.
	 */
	private static void application(NodeManagerUaNode nm, UaNode host, String name, String type, String url)
			throws Exception {
		int ns = nm.getNamespaceIndex();
		UaObjectNode app = new UaObjectNode(nm, new NodeId(ns, name), name, Locale.ENGLISH);
		nm.addNodeAndReference(host, app, Identifiers.Organizes);
		property(nm, app, name + ".ApplicationType", "ApplicationType", type);
		property(nm, app, name + ".ApplicationUri", "ApplicationUri", "urn:" + name);
		property(nm, app, name + ".MachineName", "MachineName", name.toLowerCase());
		property(nm, app, name + ".DiscoveryUrls", "DiscoveryUrls", new String[] { url });
	}

	/**
	 * Property ids join the application name and the property name, such as
	 * "Plant.ApplicationUri", so the same property name can be used on several applications. The
	 * value is set before the node is added and attached to the application.
	 */
	private static <T> void property(NodeManagerUaNode nm, UaObjectNode app, String id, String name, T value)
			throws Exception {
		PlainProperty<T> p = new PlainProperty<T>(nm, new NodeId(nm.getNamespaceIndex(), id), name, Locale.ENGLISH);
		p.setCurrentValue(value);
		nm.addNode(p);
		app.addProperty(p);
	}
}
