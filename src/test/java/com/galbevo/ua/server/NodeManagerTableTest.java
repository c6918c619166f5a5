/*
 * Tests loading a ModelDesign XML together with a CSV that gives each symbolic name a numeric id,
 * in lines of the form "name,id,NodeClass". The nodes go into a separate design namespace,
 * registered once in start(), and an optional map can attach a symbolic name to a given parent
 * through a given reference type. The tests also check that a failed parse creates no nodes, and
 * that standard base types, output arguments and abstract variable types are handled.
 */
package com.galbevo.ua.server;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.Identifiers;

import com.galbevo.ua.TestServer;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.server.NodeManagerTable.ModelParserForUaDefinedTypes;
import com.galbevo.ua.server.NodeManagerTable.ModelParserForUaDefinedTypes.ParentDefinition;

/** Loading nodes from a ModelDesign XML with CSV node ids. */
public class NodeManagerTableTest {

	private static final String DESIGN_NS = "urn:galbevo:test2:design";
	private static TestServer ts;
	private static NodeManagerTable table;
	private static int ns;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4925);
		table = ts.nodeManager.getNodeManagerTable();
		// Creating a second node manager registers the design namespace, so CSV ids resolve to
		// this index.
		ns = new NodeManagerUaNode(ts.server, DESIGN_NS).getNamespaceIndex();
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	@Test
	public void modelDesignNodesGetCsvIds() throws Exception {
		// Makes BurnerType a HasSubtype child of node 1001, the id the CSV gives BoilerType, so
		// its supertype is boilerType.
		Map<String, ParentDefinition> parents = Collections.singletonMap("tns:BurnerType",
				new ParentDefinition(new NodeId(ns, 1001), Identifiers.HasSubtype));
		table.loadNodesFromXml(resource("Boilers.ModelDesign.xml"), resource("Boilers.csv"), parents);
		UaType boilerType = table.getType(new NodeId(ns, 1001));
		assertEquals("A boiler", boilerType.getDescription().getText());
		assertSame(table.getType(Identifiers.BaseObjectType), boilerType.getSuperType());
		// The component's browse name is compared as a QualifiedName with no namespace, i.e. index
		// 0.
		assertEquals(new QualifiedName("Start"), boilerType.getComponent(new QualifiedName("Start")).getBrowseName());
		assertEquals(new NodeId(ns, 1002), boilerType.getComponent(new QualifiedName("Start")).getNodeId());
		// BurnerType is looked up by its string symbolic name rather than a numeric id.
		UaType burnerType = table.getType(new NodeId(ns, "BurnerType"));
		assertTrue(burnerType.getIsAbstract());
		assertSame(boilerType, burnerType.getSuperType());
		assertEquals(Identifiers.BaseEventType,
				boilerType.getForwardReferences(Identifiers.GeneratesEvent)[0].getTargetNode().getNodeId());
		// A CSV line with an unknown NodeClass is rejected
		try {
			// "Thing" is not a NodeClass name, so getCsvIds throws IllegalArgumentException.
			ModelParserForUaDefinedTypes.getCsvIds(file("A,1,Thing\n"));
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void nothingIsCreatedWhenParsingFails() throws Exception {
		// BoilerType_Start has no id: the other nodes are not created either
		table.loadNodesFromXml(resource("Boilers.ModelDesign.xml"), file("BoilerType,2001,ObjectType\nBurnerType,2003,ObjectType\n"),
				null);
		assertNull(table.getNodeManager(ns).findNode(new NodeId(ns, 2001)));
		assertNull(table.getNodeManager(ns).findNode(new NodeId(ns, 2003)));
		// An unknown element stops the parse: nothing of the part before it is created
		table.loadNodesFromXml(file("<ModelDesign TargetNamespace=\"" + DESIGN_NS + "\">"
				+ "<ObjectType SymbolicName=\"tns:BoilerType\" IsAbstract=\"false\"/><Bogus/></ModelDesign>"),
				file("BoilerType,3001,ObjectType\n"), null);
		assertNull(table.getNodeManager(ns).findNode(new NodeId(ns, 3001)));
	}

	@Test
	public void standardBaseTypesOutputArgumentsAndAbstractVariableTypes() throws Exception {
		// Base types with the ua: prefix resolve to the standard types. The Ignite method's output
		// arguments become a variable with CSV id 4003, and LevelType keeps its IsAbstract flag.
		table.loadNodesFromXml(file("<ModelDesign TargetNamespace=\"" + DESIGN_NS + "\">"
				+ "<ObjectType SymbolicName=\"tns:HeaterType\" BaseType=\"ua:BaseObjectType\"><Children>"
				+ "<Method SymbolicName=\"tns:Ignite\"><OutputArguments><Argument Name=\"Ok\" DataType=\"ua:Boolean\"/>"
				+ "</OutputArguments></Method></Children></ObjectType>"
				+ "<VariableType SymbolicName=\"tns:LevelType\" BaseType=\"ua:BaseDataVariableType\" IsAbstract=\"true\"/>"
				+ "</ModelDesign>"),
				file("HeaterType,4001,ObjectType\nHeaterType_Ignite,4002,Method\n"
						+ "HeaterType_Ignite_OutputArguments,4003,Variable\nLevelType,4004,VariableType\n"), null);
		UaType heaterType = table.getType(new NodeId(ns, 4001));
		assertSame(table.getType(Identifiers.BaseObjectType), heaterType.getSuperType());
		assertNotNull(table.getNodeManager(ns).findNode(new NodeId(ns, 4003)));
		assertTrue(table.getType(new NodeId(ns, 4004)).getIsAbstract());
	}

	private static URL resource(String name) {
		// Loads a class-path resource next to this test class.
		return NodeManagerTableTest.class.getResource(name);
	}

	private static URL file(String content) throws Exception {
		// Writes the content to a temporary file that is deleted when the JVM exits, and returns
		// its URL because loadNodesFromXml and getCsvIds take URLs.
		File f = File.createTempFile("test2", ".tmp");
		f.deleteOnExit();
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f.toURI().toURL();
	}
}
