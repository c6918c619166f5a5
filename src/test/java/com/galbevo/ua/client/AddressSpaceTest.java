/*
 * Runs the client AddressSpace against a TestServer started once for the class. start() adds a
 * Serial property on the device, a FileType instance, an instance of a test-defined PumpType, and
 * a view. Static fields hold the server, the address space and the node ids the tests reuse, so
 * changes one test makes stay for the rest: the temperature value, the cache age and the
 * registered classes. The tests cover cached and typed nodes, audit fields going from server node
 * to client proxy, NodeCache permanence, lookup errors, property removal and view attributes.
 */
package com.galbevo.ua.client;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.Identifiers;

import com.galbevo.ua.TestServer;
import com.galbevo.ua.client.nodes.UaClientNodeFactory;
import com.galbevo.ua.client.nodes.UaNodeImpl;
import com.galbevo.ua.client.nodes.UaObjectImpl;
import com.galbevo.ua.client.nodes.UaVariableImpl;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactoryException;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.nodes.UaView;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.nodes.PlainProperty;
import com.galbevo.ua.server.nodes.UaViewNode;
import com.galbevo.ua.types.opcua.AuditChannelEventType;
import com.galbevo.ua.types.opcua.FileType;
import com.galbevo.ua.types.opcua.client.FileTypeImpl;
import com.galbevo.ua.types.opcua.server.FileTypeNode;

/** Server nodes as cached Java objects on the client, typed by their type definitions. */
public class AddressSpaceTest {

	/** Client class for the test's own PumpType. */
	public static class PumpImpl extends UaObjectImpl {
		/**
		 * Lets the node factory build a PumpImpl once it is registered for PumpType.
		 */
		public PumpImpl(AddressSpace as, NodeId id, QualifiedName name, LocalizedText displayName) {
			super(as, id, name, displayName);
		}
	}

	/** Lacks the constructor the node factory needs. */
	public static class BrokenImpl extends UaObjectImpl {
		/**
		 * Only a two-argument constructor exists, so registerTypeDefinition rejects this class
		 * with UaNodeFactoryException.
		 */
		public BrokenImpl(AddressSpace as, NodeId id) {
			super(as, id, "Broken", Locale.ENGLISH);
		}
	}

	private static TestServer ts;
	private static AddressSpace as;
	private static int ns;
	private static NodeId log;
	private static NodeId pumpType;
	private static NodeId pump;
	private static NodeId view;
	private static final QualifiedName SERIAL = new QualifiedName(2, "Serial");

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4928);
		NodeManagerUaNode nm = ts.nodeManager;
		ns = nm.getNamespaceIndex();
		assertEquals(SERIAL.getNamespaceIndex(), ns);
		as = ts.client.getAddressSpace();
		PlainProperty<String> serial = new PlainProperty<String>(nm, new NodeId(ns, "Serial"), "Serial", Locale.ENGLISH);
		serial.setCurrentValue("D-1");
		nm.addNode(serial);
		ts.device.addProperty(serial);
		FileTypeNode file = nm.createInstance(FileTypeNode.class, "Log");
		nm.addNodeAndReference(ts.device, file, Identifiers.HasComponent);
		log = file.getNodeId();
		pumpType = new NodeId(ns, "PumpType");
		// A subtype of BaseObjectType with no client class at first; a test registers PumpImpl for
		// it later.
		nm.addType(pumpType, "PumpType", nm.getNodeManagerTable().getType(Identifiers.BaseObjectType));
		UaNode p = nm.createInstance(pumpType, "Pump");
		nm.addNodeAndReference(ts.device, p, Identifiers.HasComponent);
		pump = p.getNodeId();
		// ContainsNoLoops is set to true so the view test can read it back both from the node
		// object and straight from the server.
		UaViewNode v = new UaViewNode(nm, new NodeId(ns, "NoLoops"), "NoLoops", Locale.ENGLISH);
		v.setContainsNoLoops(true);
		nm.addNodeAndReference((UaNode) ts.server.getNodeManagerRoot().getViewsFolder(), v, Identifiers.Organizes);
		view = v.getNodeId();
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	@Test
	public void nodesAreReadCachedAndTyped() throws Exception {
		// 60000 ms keeps cached node objects valid for a minute, long enough that the identity
		// checks below see the same objects.
		as.getCache().setNodeMaxAgeInMillis(60000);
		UaNodeImpl device = (UaNodeImpl) as.getNode(ts.device.getNodeId());
		assertEquals("D-1", device.getPropertyValue(SERIAL).getValue().getValue());
		UaVariableImpl temperature = (UaVariableImpl) device.getComponent(new QualifiedName(ns, "Temperature"));
		assertSame(temperature, as.getNode(ts.temperature.getNodeId()));
		assertEquals(Identifiers.Double, temperature.getDataType().getNodeId());
		assertEquals(20.5, temperature.getValue().getValue().getValue());
		// The server value changes to 30.0, but the cached node still reports 20.5 until readValue
		// asks the server.
		ts.temperature.setCurrentValue(30.0);
		assertEquals(20.5, temperature.getValue().getValue().getValue());
		assertEquals(30.0, temperature.readValue().getValue().getValue());
		as.getCache().remove(temperature.getNodeId());
		assertNotSame(temperature, as.getNode(ts.temperature.getNodeId()));

		UaType folderType = as.getType(new NodeId(0, 61));
		assertEquals(Identifiers.BaseObjectType, folderType.getSuperType().getNodeId());
		assertTrue(folderType.inheritsFrom(Identifiers.BaseObjectType));

		FileType file = as.getNode(log, FileType.class);
		assertTrue(file instanceof FileTypeImpl);
		assertNotNull(file.getSizeNode());
		UaMethod getMonitoredItems = (UaMethod) as.getNode(new NodeId(0, 11492));
		assertEquals("SubscriptionId", getMonitoredItems.getInputArguments()[0].getName());
		assertEquals(2, getMonitoredItems.getOutputArguments().length);

		// The node is removed first so the next getNode builds a fresh object with the newly
		// registered PumpImpl, rather than returning the one already cached.
		as.getCache().remove(pump);
		ts.client.registerClass(PumpImpl.class, pumpType);
		assertTrue(as.getNode(pump) instanceof PumpImpl);
	}

	@Test
	public void auditChannelEventFieldsAreTyped() throws Exception {
		// The AuditOpenSecureChannelEventType (i=2060) instance is used through the channel-level
		// interface, which that type's interface extends; its fields are set on the server before
		// it is linked under the device.
		AuditChannelEventType node = (AuditChannelEventType) ts.nodeManager.createInstance(new NodeId(0, 2060),
				"Audit");
		node.setSecureChannelId("7");
		node.setClientUserId("operator");
		ts.nodeManager.addNodeAndReference(ts.device, node, Identifiers.HasComponent);
		// Reading by NodeId on the client yields a proxy of the same interface, whose getters
		// return the values set on the server.
		AuditChannelEventType audit = (AuditChannelEventType) as.getNode(node.getNodeId());
		assertEquals("7", audit.getSecureChannelId());
		assertEquals("operator", audit.getClientUserId());
	}

	@Test
	public void permanentNodeOutlivesItsTimedEntry() throws Exception {
		NodeCache cache = new NodeCache(null, 1, 60000);
		UaNode device = as.getNode(ts.device.getNodeId());
		// The device goes in both as a timed entry and permanently; after another node is added,
		// the cache still returns the same device object.
		cache.addNode(device);
		cache.addPermanently(device);
		cache.addNode(as.getNode(ts.temperature.getNodeId()));
		assertSame(device, cache.getNode(ts.device.getNodeId()));
	}

	@Test
	public void lookupErrors() throws Exception {
		assertNull(as.getNode((NodeId) null));
		try {
			new UaClient(ts.getUrl()).getAddressSpace().getNode(ts.device.getNodeId());
			fail();
		} catch (ServerConnectionException e) {
		}
		try {
			as.getNode(new NodeId(ns, "Nothing"));
			fail();
		} catch (AddressSpaceException e) {
			assertTrue(e.getMessage().startsWith("Cannot determine NodeClass for NodeId"));
		}
		try {
			as.getType(ts.device.getNodeId());
			fail();
		} catch (AddressSpaceException e) {
			assertTrue(e.getMessage().startsWith("The given NodeId is not for a type"));
		}
		UaNodeImpl device = (UaNodeImpl) as.getNode(ts.device.getNodeId());
		try {
			device.getPropertyValue(new QualifiedName(ns, "Missing"));
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			((UaVariable) as.getNode(ts.temperature.getNodeId())).addDataChangeListener(null);
			fail();
		} catch (UnsupportedOperationException e) {
		}
		try {
			new UaClientNodeFactory(as).registerTypeDefinition(pumpType, BrokenImpl.class);
			fail();
		} catch (UaNodeFactoryException e) {
		}
	}

	@Test
	public void removedPropertyCanBeAddedAgain() throws Exception {
		UaNodeImpl server = (UaNodeImpl) as.getNode(Identifiers.Server);
		QualifiedName name = new QualifiedName("NamespaceArray");
		UaProperty namespaces = server.getProperty(name);
		// removeProperty returns the removed object, which is then added back and found again as
		// the same instance.
		assertSame(namespaces, server.removeProperty(name));
		assertNull(server.getProperty(name));
		assertNotNull(server.addProperty(namespaces));
		assertSame(namespaces, server.getProperty(name));
	}

	@Test
	public void viewAttributesAreReadFromTheServer() throws Exception {
		UaView v = (UaView) as.getNode(view);
		assertTrue(v.getContainsNoLoops());
		// readAttribute reads the attribute from the server and agrees with the value the view
		// object reports.
		assertEquals(true, v.readAttribute(Attributes.ContainsNoLoops).getValue().getValue());
	}
}
