/*
 * Tests node management requests sent from a client: adding and deleting nodes and references,
 * loading a NodeSet2 file through the client's AddressSpace, and the status codes for rejected
 * items. Node management is enabled once on the shared table. itemErrors turns it off only briefly
 * and restores it in a finally block, so the other tests still find it enabled. Each test that
 * adds a node or a reference to the shared server deletes it again before it ends, so later tests
 * see the starting address space.
 */
package com.galbevo.ua.server;

import static com.galbevo.ua.TestServer.assertStatus;
import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.AddNodesItem;
import org.opcfoundation.ua.core.AddReferencesItem;
import org.opcfoundation.ua.core.DeleteNodesItem;
import org.opcfoundation.ua.core.DeleteReferencesItem;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ObjectAttributes;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.VariableAttributes;

import com.galbevo.ua.ModelException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaInstance;

/** Clients adding and deleting nodes and references; a NodeSet loaded through a client. */
public class NodeManagementServiceHandlerTest {

	private static TestServer ts;
	private static AddressSpace as;
	private static int ns;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4926);
		as = ts.client.getAddressSpace();
		ns = ts.nodeManager.getNamespaceIndex();
		// With this off, the server refuses the whole service with Bad_ServiceUnsupported, as
		// itemErrors checks.
		ts.server.getNodeManagerRoot().getNodeManagerTable().setNodeManagementEnabled(true);
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	private static ObjectAttributes objectAttributes(String name) {
		// Zero masks and write masks; only the English display name is set, and the description
		// stays null.
		return new ObjectAttributes(UnsignedInteger.ZERO, new LocalizedText(name, Locale.ENGLISH), null,
				UnsignedInteger.ZERO, UnsignedInteger.ZERO, UnsignedByte.valueOf(0));
	}

	/**
	 * Builds a raw request item for the error cases. The attributes are binary-encoded into an
	 * ExtensionObject with the client's encoder context, since that is how an AddNodes item
	 * carries them. The browse name is always "N" in the new id's namespace.
	 */
	private static AddNodesItem objectItem(NodeId parent, NodeId id, NodeClass nodeClass, NodeId type) throws Exception {
		return new AddNodesItem(new ExpandedNodeId(parent), Identifiers.HasComponent, new ExpandedNodeId(id),
				new QualifiedName(id.getNamespaceIndex(), "N"), nodeClass,
				ExtensionObject.binaryEncode(objectAttributes("N"), as.getEncoderContext()), new ExpandedNodeId(type));
	}

	@Test
	public void clientAddsAndDeletesNodesAndReferences() throws Exception {
		// addNode returns the id the server assigned, which must equal the requested one.
		NodeId tank = as.addNode(ts.device.getNodeId(), Identifiers.HasComponent, new NodeId(ns, "Tank"),
				new QualifiedName(ns, "Tank"), NodeClass.Object, objectAttributes("Tank"), Identifiers.BaseObjectType);
		// Value 3.0 as a Double, scalar ValueRank -1, and read-write access for both the access
		// level and the user access level.
		VariableAttributes level = new VariableAttributes(UnsignedInteger.ZERO, new LocalizedText("Level"), null,
				UnsignedInteger.ZERO, UnsignedInteger.ZERO, new Variant(3.0), Identifiers.Double, -1, null,
				AccessLevel.getMask(AccessLevel.READWRITE), AccessLevel.getMask(AccessLevel.READWRITE), 0.0, false);
		NodeId levelId = as.addNode(tank, Identifiers.HasComponent, new NodeId(ns, "Tank.Level"),
				new QualifiedName(ns, "Level"), NodeClass.Variable, level, Identifiers.BaseDataVariableType);
		assertEquals(new NodeId(ns, "Tank"), tank);
		// The value from the attributes becomes the node's value, and the requested type
		// definition is kept.
		assertEquals(3.0, ts.client.readValue(levelId).getValue().getValue());
		assertEquals(Identifiers.BaseDataVariableType,
				((UaInstance) ts.nodeManager.findNode(levelId)).getTypeDefinition().getNodeId());

		// A forward Organizes reference from Tank to the existing Temperature node; Temperature
		// then shows up when browsing Tank.
		as.addReference(new AddReferencesItem(tank, Identifiers.Organizes, true, null,
				new ExpandedNodeId(ts.temperature.getNodeId()), NodeClass.Variable));
		assertTrue(as.browse(tank).stream().anyMatch(r -> r.getBrowseName().getName().equals("Temperature")));
		// The final true deletes both directions, so browsing Tank no longer lists Temperature.
		as.deleteReference(new DeleteReferencesItem(tank, Identifiers.Organizes, true,
				new ExpandedNodeId(ts.temperature.getNodeId()), true));
		assertFalse(as.browse(tank).stream().anyMatch(r -> r.getBrowseName().getName().equals("Temperature")));

		// Deleting with target references removes the node and also Device's HasComponent
		// reference to it.
		as.deleteNode(new DeleteNodesItem(tank, true));
		assertNull(ts.nodeManager.findNode(tank));
		assertFalse(as.browse(ts.device.getNodeId()).stream().anyMatch(r -> r.getBrowseName().getName().equals("Tank")));
	}

	@Test
	public void clientLoadsNodeSetIntoServer() throws Exception {
		// After loading through the client, the model's namespace gets an index above the node
		// manager's own.
		as.loadModel(NodeManagementServiceHandlerTest.class.getResource("Pumps.NodeSet2.xml").toURI());
		int pumpNs = ts.server.getNamespaceTable().getIndex("urn:galbevo:test2:pumps");
		assertTrue(pumpNs > ns);
		assertEquals(12.5, ts.client.readValue(new NodeId(pumpNs, 2001)).getValue().getValue());
		assertTrue(as.browse(Identifiers.ObjectsFolder).stream()
				.anyMatch(r -> r.getBrowseName().getName().equals("Pump1")));
		// Again: each node is refused as existing, and the failures are collected
		try {
			// Each entry ends with the status name and its hex code, for example Bad_NodeIdExists
			// (0x805E0000).
			as.loadModel(NodeManagementServiceHandlerTest.class.getResource("Pumps.NodeSet2.xml").toURI());
			fail();
		} catch (ModelException e) {
			assertEquals(5, e.getErrorList().size());
			assertTrue(e.getErrorList().get(0).endsWith("Error: Bad_NodeIdExists (0x805E0000)"));
		}
	}

	@Test
	public void itemErrors() throws Exception {
		NodeId bad = new NodeId(ns, "Bad");
		// The cases in order: Device already exists; the parent does not exist; an ObjectType item
		// with a type definition; and an id in standard namespace 0, which a client is denied.
		assertAddStatus(StatusCodes.Bad_NodeIdExists,
				objectItem(Identifiers.ObjectsFolder, ts.device.getNodeId(), NodeClass.Object, Identifiers.BaseObjectType));
		assertAddStatus(StatusCodes.Bad_ParentNodeIdInvalid,
				objectItem(new NodeId(ns, "NoParent"), bad, NodeClass.Object, Identifiers.BaseObjectType));
		assertAddStatus(StatusCodes.Bad_TypeDefinitionInvalid,
				objectItem(ts.device.getNodeId(), bad, NodeClass.ObjectType, Identifiers.BaseObjectType));
		assertAddStatus(StatusCodes.Bad_UserAccessDenied,
				objectItem(Identifiers.ObjectsFolder, new NodeId(0, 99999), NodeClass.Object, Identifiers.BaseObjectType));
		assertNull(ts.nodeManager.findNode(bad));

		// A client may not delete the standard Server object. The reference cases use a missing
		// source, a missing target, and BaseObjectType, which is not a reference type.
		assertStatus(StatusCodes.Bad_UserAccessDenied, () -> as.deleteNode(new DeleteNodesItem(Identifiers.Server, true)));
		assertStatus(StatusCodes.Bad_SourceNodeIdInvalid, () -> as.addReference(new AddReferencesItem(bad,
				Identifiers.Organizes, true, null, new ExpandedNodeId(ts.device.getNodeId()), NodeClass.Object)));
		assertStatus(StatusCodes.Bad_TargetNodeIdInvalid, () -> as.addReference(new AddReferencesItem(
				ts.device.getNodeId(), Identifiers.Organizes, true, null, new ExpandedNodeId(bad), NodeClass.Object)));
		assertStatus(StatusCodes.Bad_ReferenceTypeIdInvalid, () -> as.addReference(new AddReferencesItem(
				ts.device.getNodeId(), Identifiers.BaseObjectType, true, null,
				new ExpandedNodeId(ts.temperature.getNodeId()), NodeClass.Variable)));

		NodeManagerTable table = ts.server.getNodeManagerRoot().getNodeManagerTable();
		// With the service disabled, the failure is a ServiceException for the whole request, not
		// a per-item status. The finally block re-enables it even when an assertion fails.
		table.setNodeManagementEnabled(false);
		try {
			as.addNode(objectItem(ts.device.getNodeId(), bad, NodeClass.Object, Identifiers.BaseObjectType));
			fail();
		} catch (ServiceException e) {
			assertEquals(StatusCodes.Bad_ServiceUnsupported, e.getServiceResult().getValue());
		} finally {
			table.setNodeManagementEnabled(true);
		}
	}

	@Test
	public void clientChangesOnlyReferencesThatReachItsOwnNodes() throws Exception {
		NodeId t = ts.temperature.getNodeId();
		// A reference from the Objects folder to Temperature, a node of this server's manager, is
		// accepted.
		as.addReference(new AddReferencesItem(Identifiers.ObjectsFolder, Identifiers.Organizes, true, null,
				new ExpandedNodeId(t), NodeClass.Variable));
		assertTrue(as.browse(Identifiers.ObjectsFolder).stream().anyMatch(r -> r.getBrowseName().getName().equals("Temperature")));
		// Deleted from the Temperature end as an inverse reference; bidirectional deletion also
		// removes the forward reference from the Objects folder.
		as.deleteReference(new DeleteReferencesItem(t, Identifiers.Organizes, false,
				new ExpandedNodeId(Identifiers.ObjectsFolder), true));
		assertFalse(as.browse(Identifiers.ObjectsFolder).stream().anyMatch(r -> r.getBrowseName().getName().equals("Temperature")));
		// References between two standard nodes, such as Objects folder to TypesFolder or to
		// Server, are denied for both add and delete.
		assertStatus(StatusCodes.Bad_UserAccessDenied, () -> as.addReference(new AddReferencesItem(
				Identifiers.ObjectsFolder, Identifiers.Organizes, true, null, new ExpandedNodeId(Identifiers.TypesFolder),
				NodeClass.Object)));
		assertStatus(StatusCodes.Bad_UserAccessDenied, () -> as.deleteReference(new DeleteReferencesItem(
				Identifiers.ObjectsFolder, Identifiers.Organizes, true, new ExpandedNodeId(Identifiers.Server), true)));
	}

	/**
	 * Applies assertStatus to the AddNodes call for one item.
	 */
	private static void assertAddStatus(UnsignedInteger code, AddNodesItem item) throws Exception {
		assertStatus(code, () -> as.addNode(item));
	}
}
