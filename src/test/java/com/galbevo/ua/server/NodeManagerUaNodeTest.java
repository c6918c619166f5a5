/*
 * Builds nodes on the server side with the test server's NodeManagerUaNode and checks them through
 * the client: folders, objects, components and properties linked by references, value reads and
 * writes, and deletion. The other tests check how addNode treats null, duplicate and
 * foreign-namespace ids, and how references and properties reject bad arguments. All tests share
 * one TestServer started in start and the namespace index ns taken from its node manager.
 */
package com.galbevo.ua.server;

import static com.galbevo.ua.TestServer.assertStatus;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.opcfoundation.ua.core.StatusCodes;

import com.galbevo.ua.TestServer;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.nodes.PlainProperty;
import com.galbevo.ua.server.nodes.PlainVariable;
import com.galbevo.ua.server.nodes.UaObjectNode;
import com.galbevo.ua.types.opcua.FolderType;

/** Building the address space in a namespace of one's own. */
public class NodeManagerUaNodeTest {

	private static TestServer ts;
	private static NodeManagerUaNode nm;
	private static int ns;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4920);
		nm = ts.nodeManager;
		ns = nm.getNamespaceIndex();
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	@Test
	public void nodesBuiltOnServerAreSeenByClient() throws Exception {
		// Plant goes under ObjectsFolder and Pump under Plant, both by Organizes; the browse
		// asserts below walk this path.
		FolderType folder = nm.createFolder("Plant", new NodeId(ns, "Plant"));
		nm.addNodeAndReference((UaNode) ts.server.getNodeManagerRoot().getObjectsFolder(), folder,
				Identifiers.Organizes);
		UaObjectNode pump = new UaObjectNode(nm, new NodeId(ns, "Pump"), "Pump", Locale.ENGLISH);
		nm.addNodeAndReference(folder, pump, Identifiers.Organizes);
		PlainVariable<Integer> speed = new PlainVariable<Integer>(nm, new NodeId(ns, "Speed"), "Speed",
				Locale.ENGLISH);
		// The data type is set explicitly, and the client later reads 1500 back as an int.
		speed.setDataTypeId(Identifiers.Int32);
		speed.setCurrentValue(1500);
		nm.addComponent(pump, speed);
		PlainProperty<String> maker = new PlainProperty<String>(nm, new NodeId(ns, "Maker"), "Maker",
				Locale.ENGLISH);
		maker.setCurrentValue("ACME");
		// Added to the manager first and then attached to Pump, so getPropertyValue and
		// setPropertyValue can find it by its QualifiedName in ns.
		nm.addNode(maker);
		pump.addProperty(maker);

		List<ReferenceDescription> refs = ts.client.getAddressSpace().browse(folder.getNodeId());
		// Only Pump hangs off Plant; Speed and Maker sit under Pump, not under the folder.
		assertEquals(1, refs.size());
		assertEquals("Pump", refs.get(0).getBrowseName().getName());
		assertTrue(ts.client.getAddressSpace().browse(Identifiers.ObjectsFolder).stream()
				.anyMatch(r -> r.getBrowseName().getName().equals("Plant")
						&& r.getTypeDefinition().getValue().equals(new UnsignedInteger(61))));
		assertEquals(1500, ts.client.readValue(speed.getNodeId()).getValue().intValue());
		assertEquals("ACME", pump.getPropertyValue(new QualifiedName(ns, "Maker")).getValue().getValue());
		// Setting the value through the parent changes what the client reads on the property's own
		// id, so both access one value.
		pump.setPropertyValue(new QualifiedName(ns, "Maker"), "Other");
		assertEquals("Other", ts.client.readValue(maker.getNodeId()).getValue().getValue());

		// Afterwards the manager no longer finds Speed, reads of it fail with Bad_NodeIdUnknown,
		// and browsing Pump no longer lists it.
		nm.deleteNode(speed, true, true);
		assertNull(nm.findNode(speed.getNodeId()));
		assertStatus(StatusCodes.Bad_NodeIdUnknown, () -> ts.client.readAttribute(speed.getNodeId(), Attributes.Value));
		assertTrue(ts.client.getAddressSpace().browse(pump.getNodeId()).stream()
				.noneMatch(r -> r.getBrowseName().getName().equals("Speed")));
	}

	@Test
	public void addNodeRejectsBadIds() throws Exception {
		UaObjectNode noId = new UaObjectNode(nm, NodeId.NULL, "NoId", Locale.ENGLISH);
		// NodeId.NULL is refused outright with Bad_NodeIdInvalid.
		assertStatus(StatusCodes.Bad_NodeIdInvalid, () -> nm.addNode(noId));
		UaObjectNode a = new UaObjectNode(nm, new NodeId(ns, "Twin"), "Twin", Locale.ENGLISH);
		nm.addNode(a);
		// Adding the same instance again returns it without error.
		assertSame(a, nm.addNode(a));
		UaObjectNode b = new UaObjectNode(nm, new NodeId(ns, "Twin"), "Twin", Locale.ENGLISH);
		// A second instance with an id already taken fails with Bad_UnexpectedError, and the first
		// node stays registered.
		assertStatus(StatusCodes.Bad_UnexpectedError, () -> nm.addNode(b));
		assertSame(a, nm.findNode(new NodeId(ns, "Twin")));
		UaObjectNode other = new UaObjectNode(nm, new NodeId(ns + 1, "Elsewhere"), "Elsewhere", Locale.ENGLISH);
		// ns + 1 is not nm's namespace, so an id there is refused with Bad_NodeIdRejected.
		assertStatus(StatusCodes.Bad_NodeIdRejected, () -> nm.addNode(other));
	}

	@Test
	public void referenceAndPropertyRules() throws Exception {
		UaObjectNode obj = new UaObjectNode(nm, new NodeId(ns, "Rules"), "Rules", Locale.ENGLISH);
		nm.addNode(obj);
		try {
			// A null reference type throws a NullPointerException whose message is referenceType.
			nm.addReference(obj.getNodeId(), ts.device.getNodeId(), null, false);
			fail();
		} catch (NullPointerException e) {
			assertEquals("referenceType", e.getMessage());
		}
		int references = obj.getReferences().length;
		// A target whose namespace URI the server does not know is skipped without an exception,
		// so obj's reference count does not change.
		nm.addReference(obj.getNodeId(), new ExpandedNodeId(UnsignedInteger.ZERO, "urn:galbevo:unknown", "X"),
				Identifiers.Organizes, false);
		assertEquals(references, obj.getReferences().length);
		try {
			// HasProperty accepts only UaProperty targets; ts.temperature is not one, so
			// addReference throws.
			obj.addReference(ts.temperature, Identifiers.HasProperty, false);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Target of HasProperty reference must be a UaProperty", e.getMessage());
		}
		PlainProperty<Integer> p = new PlainProperty<Integer>(nm, new NodeId(ns, "P1"), "P1", Locale.ENGLISH);
		PlainProperty<Integer> q = new PlainProperty<Integer>(nm, new NodeId(ns, "P2"), "P2", Locale.ENGLISH);
		try {
			// A property cannot have properties of its own.
			p.addProperty(q);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("Cannot add property nodes to a Property node"));
		}
		try {
			// Getting or setting a property name that obj lacks throws IllegalArgumentException
			// rather than returning null or adding one.
			obj.getPropertyValue(new QualifiedName(ns, "Missing"));
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().endsWith("does not exist."));
		}
		try {
			obj.setPropertyValue(new QualifiedName(ns, "Missing"), 1);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().endsWith("does not exist."));
		}
		PlainVariable<Integer> empty = new PlainVariable<Integer>(nm, new NodeId(ns, "Empty"), "Empty",
				Locale.ENGLISH);
		try {
			// A variable with neither value nor data type set has no value class to report, and
			// getValueClass throws NullPointerException.
			empty.getValueClass();
			fail();
		} catch (NullPointerException e) {
		}
	}
}
