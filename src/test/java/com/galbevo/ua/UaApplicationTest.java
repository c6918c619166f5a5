/*
 * Checks how Java classes are tied to type definitions, either through a TypeDefinitionId
 * annotation or through an id given at registration, so that nodes created for a type come out as
 * the registered class. One TestServer serves both tests, so classes registered in one test stay
 * registered for the other.
 */
package com.galbevo.ua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeClass;

import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaObjectType;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.UaServer;
import com.galbevo.ua.types.opcua.server.BaseObjectTypeNode;
import com.galbevo.ua.types.opcua.server.ServerTypeNode;

/**
 * Registering typed Java classes.
 */
public class UaApplicationTest {

	/**
	 * Namespace of the test model; PumpNode's annotation names its type by this URI and id 1001,
	 * which is the PumpType added in the test.
	 */
	private static final String MODEL_URI = "urn:test:models";
	private static TestServer ts;
	private static UaServer server;

	/** A class for a type of the test model, found by its annotation. */
	@TypeDefinitionId("nsu=" + MODEL_URI + ";i=1001")
	public static class PumpNode extends BaseObjectTypeNode {
		public PumpNode(NodeManagerUaNode nm, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
			super(nm, nodeId, browseName, displayName);
		}
	}

	/** A class registered for a type id given at registration. */
	public static class ValveNode extends BaseObjectTypeNode {
		public ValveNode(NodeManagerUaNode nm, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
			super(nm, nodeId, browseName, displayName);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 4918 keeps this server apart from other test classes' servers.
		ts = new TestServer(4918);
		server = ts.server;
	}

	@AfterClass
	public static void stopServer() {
		ts.close();
	}

	@Test
	public void registeredClassesAreUsedForNodesOfTheirTypes() throws Exception {
		// the standard model is registered by the server itself
		assertTrue(server.getAddressSpace().getNode(Identifiers.Server) instanceof ServerTypeNode);

		NodeManagerUaNode nm = new NodeManagerUaNode(server, MODEL_URI);
		int ns = nm.getNamespaceIndex();
		UaObjectType base = (UaObjectType) server.getAddressSpace().getType(Identifiers.BaseObjectType);
		nm.addType(new NodeId(ns, 1001), "PumpType", base);
		nm.addType(new NodeId(ns, 1002), "ValveType", base);
		server.registerClass(PumpNode.class);
		server.registerClass(ValveNode.class, new NodeId(ns, 1002));

		PumpNode pump = nm.createInstance(PumpNode.class, "Pump1");
		// The instance's type id is expanded with the namespace URI; the namespace table maps it
		// back to the index-based id.
		assertEquals(new NodeId(ns, 1001), server.getNamespaceTable().toNodeId(pump.getTypeDefinitionId()));
		// Created by type id alone, the node still comes out as the class registered for that id.
		UaInstance valve = nm.createInstance(new NodeId(ns, 1002), "Valve1");
		assertTrue(valve.getClass().getName(), valve instanceof ValveNode);
		// The factory also finds the class by namespace URI, not only by namespace index.
		assertSame(ValveNode.class,
				nm.getNodeFactory().getClassType(NodeClass.Object, new ExpandedNodeId(UnsignedInteger.ZERO, MODEL_URI, UnsignedInteger.valueOf(1002))));
	}

	@Test
	public void registrationErrors() throws Exception {
		try {
			// registerClass without an id needs the annotation, which ValveNode lacks.
			server.registerClass(ValveNode.class);
			fail("class without TypeDefinitionId registered");
		} catch (AnnotationException e) {
			// expected
		}
		try {
			new CodegenModel(null);
			fail("null class list accepted");
		} catch (NullPointerException e) {
			// expected
		}
		// a model registers all its classes with each application
		CodegenModel model = new CodegenModel(Arrays.asList(PumpNode.class));
		// A fresh server, never initialised or started, accepts a model's classes.
		UaServer other = new UaServer();
		other.registerModel(model);
		assertSame(PumpNode.class, other.getRegisteredClasses().getClass(AnnotationUtils.readTypeDefinitionId(PumpNode.class)));
		other.registerClasses(Collections.singletonList(ValveNode.class));
		// registerClasses doesn't throw for the unannotated class; it just records no type id for
		// it.
		assertEquals(null, other.getRegisteredClasses().getTypeDefinitionId(ValveNode.class));
	}
}
