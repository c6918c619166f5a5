/*
 * Tests building node instances from type definitions: a standard FileType through its Java class,
 * a custom ObjectType mapped to its own Java class, and the exceptions and cause messages for bad
 * instantiation arguments. All tests share one test server and its node manager; the manager's
 * namespace index is read once and used for every new node id.
 */
package com.galbevo.ua.server;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.Identifiers;

import com.galbevo.ua.TestServer;
import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactoryException;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.server.nodes.PlainVariable;
import com.galbevo.ua.server.nodes.UaObjectNode;
import com.galbevo.ua.server.nodes.UaServerNodeFactory;
import com.galbevo.ua.types.opcua.server.FileTypeNode;

/** Instantiating nodes from type definitions. */
public class NodeBuilderTest {

	private static TestServer ts;
	private static NodeManagerUaNode nm;
	private static int ns;
	/**
	 * i=61 is the standard FolderType. The error cases use it as a valid type, so only the
	 * argument under test can make them fail.
	 */
	private static final NodeId FOLDER_TYPE = new NodeId(0, 61);

	/** A Java class for a custom ObjectType. */
	public static class PumpNode extends UaObjectNode {
		public PumpNode(NodeManagerUaNode nm, NodeId id, QualifiedName name, LocalizedText displayName) {
			super(nm, id, name, displayName);
		}
	}

	/** Lacks the constructor the node factory needs. */
	public static class BrokenNode extends UaObjectNode {
		/**
		 * With only this two-argument constructor, registerTypeDefinition rejects the class with
		 * UaNodeFactoryException, as customSubtypeWithOwnClass checks.
		 */
		public BrokenNode(NodeManagerUaNode nm, NodeId id) {
			super(nm, id, "Broken", Locale.ENGLISH);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4921);
		nm = ts.nodeManager;
		ns = nm.getNamespaceIndex();
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	@Test
	public void standardTypeGetsMandatoryChildrenAndOptionalOnesByConfiguration() throws Exception {
		// The browse name takes the manager's namespace, and the type definition is the standard
		// FileType (i=11575).
		FileTypeNode file = nm.createInstance(FileTypeNode.class, "Log", new NodeId(ns, "Log"));
		nm.addNodeAndReference(ts.device, file, Identifiers.HasComponent);
		assertEquals(new QualifiedName(ns, "Log"), file.getBrowseName());
		assertEquals(new NodeId(0, 11575), file.getTypeDefinition().getNodeId());
		assertNotNull(file.getSizeNode());
		assertNotNull(file.getOpenCountNode());
		// Generated children are registered in the node manager, so findNode returns the very same
		// object.
		assertSame(file.getSizeNode(), nm.findNode(file.getSizeNode().getNodeId()));
		QualifiedName mimeType = new QualifiedName(0, "MimeType");
		// Without extra configuration the optional MimeType property is not created.
		assertNull(file.getProperty(mimeType));
		assertTrue(ts.client.getAddressSpace().browse(file.getNodeId()).stream()
				.anyMatch(r -> r.getBrowseName().getName().equals("OpenCount")));

		// An empty anonymous subclass, used only to hold one optional declaration.
		NodeBuilderConfiguration optional = new NodeBuilderConfiguration() {
		};
		// Joined with the default configuration, so mandatory children are still created and the
		// MimeType declaration (i=13341) is added too. Log3, made with plain createInstance, shows
		// the option applies only to the builder it was given to.
		optional.addOptional(new NodeId(0, 13341));
		FileTypeNode file2 = nm.createNodeBuilder(FileTypeNode.class,
				new JoinedNodeBuilderConfiguration(new DefaultNodeBuilderConfiguration(), optional)).setName("Log2")
				.build();
		assertNotNull(file2.getProperty(mimeType));
		assertNull(nm.createInstance(FileTypeNode.class, "Log3").getProperty(mimeType));
	}

	@Test
	public void customSubtypeWithOwnClass() throws Exception {
		UaType baseObjectType = nm.getNodeManagerTable().getType(Identifiers.BaseObjectType);
		NodeId pumpTypeId = new NodeId(ns, "PumpType");
		UaType pumpType = nm.addType(pumpTypeId, "PumpType", baseObjectType);
		PlainVariable<Double> flow = new PlainVariable<Double>(nm, new NodeId(ns, "PumpType/Flow"), "Flow",
				Locale.ENGLISH);
		flow.setDataTypeId(Identifiers.Double);
		flow.setCurrentValue(1.5);
		// A Mandatory modelling rule on the declaration makes instantiation copy Flow into every
		// PumpType instance.
		flow.addReference(Identifiers.ModellingRule_Mandatory, Identifiers.HasModellingRule, false);
		nm.addNodeAndReference(pumpType, flow, Identifiers.HasComponent);
		((UaServerNodeFactory) nm.getNodeFactory()).registerTypeDefinition(pumpTypeId, PumpNode.class);

		// With PumpType registered to PumpNode, the factory builds a PumpNode; its Flow is a new
		// node that carries the declaration's value 1.5.
		UaInstance pump = nm.createInstance(pumpTypeId, "Pump1");
		assertTrue(pump instanceof PumpNode);
		assertSame(pumpType, pump.getTypeDefinition());
		UaNode flow1 = pump.getComponent(new QualifiedName(ns, "Flow"));
		assertNotNull(flow1);
		assertNotSame(flow, flow1);
		assertEquals(1.5, ((PlainVariable<?>) flow1).getValue().getValue().getValue());

		try {
			((UaServerNodeFactory) nm.getNodeFactory()).registerTypeDefinition(new NodeId(ns, "X"), BrokenNode.class);
			fail();
		} catch (UaNodeFactoryException e) {
		}
	}

	@Test
	public void instantiationErrors() {
		// Each case checks the top-level message and the cause's message. A null browse name fails
		// on the builder path, while the explicit-id overload reports a missing display name or
		// node id.
		assertCause("Creating the node with builder failed", "Browse name is not set.",
				() -> nm.createInstance(FOLDER_TYPE, null));
		assertCause("Creating the node failed", "Display name is not set.",
				() -> nm.createInstance(FOLDER_TYPE, new NodeId(ns, "F"), new QualifiedName(ns, "F"), null));
		assertCause("Creating the node failed", "Node id is not set.",
				() -> nm.createInstance(FOLDER_TYPE, null, new QualifiedName(ns, "F"), new LocalizedText("F")));
		// HasComponent is a reference type, so it is refused as a type for instantiation; NoType
		// has no node at all.
		assertCause("Invalid type node for instantiation.", null,
				() -> nm.createInstance(Identifiers.HasComponent, "R"));
		assertCause("Could not get type node.", null, () -> nm.createInstance(new NodeId(ns, "NoType"), "N"));
		try {
			// A null configuration fails at once with a NullPointerException, not a
			// UaInstantiationException.
			nm.createNodeBuilder(FOLDER_TYPE, null);
			fail();
		} catch (NullPointerException e) {
			assertEquals("NodeBuilder: configuration", e.getMessage());
		}
		try {
			// The base UaObjectNode class yields no type definition id to read, so instantiation
			// by class fails.
			nm.createInstance(UaObjectNode.class, "Plain");
			fail();
		} catch (UaInstantiationException e) {
			assertTrue(e.getMessage().startsWith("Could not read type definition node identifier"));
		}
	}

	/**
	 * Passes only if call throws UaInstantiationException with exactly message. The cause is
	 * compared only when causeMessage is non-null, and any other exception propagates and fails
	 * the test.
	 */
	private static void assertCause(String message, String causeMessage, Runnable call) {
		try {
			call.run();
			fail("expected " + message);
		} catch (UaInstantiationException e) {
			assertEquals(message, e.getMessage());
			if (causeMessage != null)
				assertEquals(causeMessage, e.getCause().getMessage());
		}
	}
}
