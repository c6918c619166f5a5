/*
 * Tests that loading a NodeSet2 XML into the node manager table creates served, instantiable
 * nodes, and that ignore sets, nodes with two parent folders and bad input are handled. One test
 * server is started for the whole class, and its table is shared, so models loaded by one test
 * stay in the address space for the next. The inline documents all declare the same namespace URI,
 * so each test looks its index up in the server's namespace table instead of assuming a number.
 */
package com.galbevo.ua.server;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.Identifiers;
import org.xml.sax.SAXException;

import com.galbevo.ua.ModelException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.nodes.UaInstance;

/** Loading a NodeSet2 XML into the server. */
public class ModelParserTest {

	private static TestServer ts;
	private static NodeManagerTable table;

	@BeforeClass
	public static void start() throws Exception {
		// Each test class in this package starts its server on a different port.
		ts = new TestServer(4924);
		table = ts.nodeManager.getNodeManagerTable();
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	@Test
	public void loadedModelIsServedAndInstantiable() throws Exception {
		// The namespace URI declared in the file is added to the server's namespace table on load,
		// and its index is read back on the next line.
		table.loadModel(ModelParserTest.class.getResource("Pumps.NodeSet2.xml").toURI());
		int ns = ts.server.getNamespaceTable().getIndex("urn:galbevo:test2:pumps");
		// In OPC UA, index 0 is the standard namespace and index 1 is the server's own URI, so a
		// loaded URI must land above 1.
		assertTrue(ns > 1);
		// Reading the loaded variables 2001 and 2002 through the client shows the values are
		// served over the wire, not only stored in the table.
		assertEquals(12.5, ts.client.readValue(new NodeId(ns, 2001)).getValue().getValue());
		assertEquals("ACME", ts.client.readValue(new NodeId(ns, 2002)).getValue().getValue());
		assertTrue(ts.client.getAddressSpace().browse(Identifiers.ObjectsFolder).stream()
				.anyMatch(r -> r.getBrowseName().equals(new QualifiedName(ns, "Pump1"))));

		// Type 1000 from the file is instantiated like any built-in type, and its Speed component
		// appears on the new instance.
		UaInstance pump2 = ts.nodeManager.createInstance(new NodeId(ns, 1000), "Pump2");
		assertEquals(new NodeId(ns, 1000), pump2.getTypeDefinition().getNodeId());
		assertNotNull(pump2.getComponent(new QualifiedName(ns, "Speed")));

		// The same nodes again: every node exists already, the errors are collected
		try {
			// loadModel does not stop at the first rejected node; it raises a single
			// ModelException at the end whose error list holds all 5 collected failures.
			table.loadModel(ModelParserTest.class.getResource("Pumps.NodeSet2.xml").toURI());
			fail();
		} catch (ModelException e) {
			assertEquals(5, e.getErrorList().size());
		}
	}

	@Test
	public void ignoredNodesAreNotCreated() throws Exception {
		// The document-local index 1 maps to the inline URI through NamespaceUris, so both objects
		// go into that namespace.
		String xml = nodeSet("<UAObject NodeId=\"ns=1;i=1\" BrowseName=\"1:Kept\"><DisplayName>Kept</DisplayName></UAObject>"
				+ "<UAObject NodeId=\"ns=1;i=2\" BrowseName=\"1:Skipped\"><DisplayName>Skipped</DisplayName></UAObject>");
		// The set holds nodes to skip, given by namespace URI with no index so that the server's
		// table resolves it; i=2 matches Skipped, while Kept (i=1) is still created.
		table.loadModel(stream(xml), Collections.singleton(new ExpandedNodeId(null, "urn:galbevo:test2:inline", 2)), false);
		int ns = ts.server.getNamespaceTable().getIndex("urn:galbevo:test2:inline");
		assertNotNull(table.getNodeManager(ns).findNode(new NodeId(ns, 1)));
		assertNull(table.getNodeManager(ns).findNode(new NodeId(ns, 2)));
	}

	@Test
	public void nodeOrganizedByTwoFoldersIsInBoth() throws Exception {
		// An inverse Organizes (i=35) reference to the standard Objects folder (i=85) places each
		// of A and B under that folder.
		String folder = "<References><Reference ReferenceType=\"i=35\" IsForward=\"false\">i=85</Reference></References>";
		// Shared declares two inverse Organizes references, one to A and one to B; browsing each
		// folder must list it, so both parents get a forward reference.
		table.loadModel(stream(nodeSet("<UAObject NodeId=\"ns=1;i=11\" BrowseName=\"1:A\"><DisplayName>A</DisplayName>" + folder
				+ "</UAObject><UAObject NodeId=\"ns=1;i=12\" BrowseName=\"1:B\"><DisplayName>B</DisplayName>" + folder
				+ "</UAObject><UAObject NodeId=\"ns=1;i=13\" BrowseName=\"1:Shared\"><DisplayName>Shared</DisplayName><References>"
				+ "<Reference ReferenceType=\"i=35\" IsForward=\"false\">ns=1;i=11</Reference>"
				+ "<Reference ReferenceType=\"i=35\" IsForward=\"false\">ns=1;i=12</Reference></References></UAObject>")));
		int ns = ts.server.getNamespaceTable().getIndex("urn:galbevo:test2:inline");
		for (int folderId : new int[] { 11, 12 }) {
			assertTrue(ts.client.getAddressSpace().browse(new NodeId(ns, folderId)).stream()
					.anyMatch(r -> r.getBrowseName().equals(new QualifiedName(ns, "Shared"))));
		}
	}

	@Test
	public void parseErrors() throws Exception {
		try {
			table.loadModel(stream("<UANodeSet><Aliases>"));
			fail();
		} catch (SAXException e) {
		}
		// The first object has no NodeId; the second uses ns=5, which the document's NamespaceUris
		// does not define, since only index 1 is mapped.
		String bad = nodeSet("<UAObject BrowseName=\"1:NoId\"><DisplayName>NoId</DisplayName></UAObject>\n"
				+ "<UAObject NodeId=\"ns=5;i=7\" BrowseName=\"1:WrongNs\"><DisplayName>WrongNs</DisplayName></UAObject>");
		try {
			table.loadModel(stream(bad));
			fail();
		} catch (ModelException e) {
			assertEquals(2, e.getErrorList().size());
			assertTrue(e.getMessage().contains("createNode: NodeId should not be null"));
			assertTrue(e.getMessage().contains("Invalid NamespaceIndex for nodeId=ns=5;i=7"));
		}
		ModelParser parser = new ModelParser(table);
		parser.setFailOnFirstError(true);
		try {
			parser.parseFile(stream(bad));
			fail();
		} catch (SAXException e) {
			assertTrue(e.getCause() instanceof ModelException);
			assertTrue(e.getCause().getMessage().contains("(near line 4)"));
		}
	}

	private static String nodeSet(String nodes) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<UANodeSet xmlns=\"http://opcfoundation.org/UA/2011/03/UANodeSet.xsd\">\n"
				+ "<NamespaceUris><Uri>urn:galbevo:test2:inline</Uri></NamespaceUris>\n" + nodes + "\n</UANodeSet>";
	}

	/**
	 * Encodes as UTF-8 to match the encoding the header declares.
	 */
	private static ByteArrayInputStream stream(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}
}
