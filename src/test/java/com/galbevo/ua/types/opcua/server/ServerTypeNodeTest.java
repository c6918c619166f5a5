/*
 * Checks typed method calls on standard object types. Server-side subclasses override the dispatch
 * hooks of the generated base classes and record each call in the shared calls list, while the
 * client's typed wrappers call the methods. Program and Export are registered in setUp, so the
 * node manager builds these classes for instances of their type ids. A second client, connected in
 * setUp, shows that monitored item lists and file handles are bound to the calling session. A
 * temporary file of three bytes backs the trust list, which the client reads through the TrustList
 * methods.
 */
package com.galbevo.ua.types.opcua.server;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.StatusCodes;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.client.MonitoredDataItem;
import com.galbevo.ua.client.Subscription;
import com.galbevo.ua.client.UaClient;
import com.galbevo.ua.server.NodeBuilderConfiguration;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.types.opcua.client.AddressSpaceFileTypeImpl;
import com.galbevo.ua.types.opcua.client.ProgramStateMachineTypeImpl;
import com.galbevo.ua.types.opcua.client.ServerTypeImpl;
import com.galbevo.ua.types.opcua.client.TrustListTypeImpl;

/**
 * The methods of the standard object types: Server.GetMonitoredItems, and the dispatch of
 * ProgramStateMachine, AddressSpaceFile and TrustList calls from the client
 * wrappers to the server's handlers.
 */
public class ServerTypeNodeTest {

	/**
	 * Filled by the handlers in call order. typedMethods clears it first and compares the whole
	 * list at the end.
	 */
	static final List<String> calls = new ArrayList<String>();

	/**
	 * Bound to the type id in the annotation, so the server creates this class for instances of
	 * that type once it is registered.
	 */
	@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2391")
	public static class Program extends ProgramStateMachineTypeNodeBase {
		public Program(NodeManagerUaNode nm, NodeId id, QualifiedName bn, LocalizedText dn) {
			super(nm, id, bn, dn);
		}

		@Override
		protected void onStart(ServiceContext c) throws StatusException {
			calls.add("start");
		}

		@Override
		protected void onSuspend(ServiceContext c) throws StatusException {
			calls.add("suspend");
		}

		@Override
		protected void onResume(ServiceContext c) throws StatusException {
			calls.add("resume");
		}

		/**
		 * Halt always fails, so the test can see that a status thrown in a handler reaches the
		 * client as the call's status.
		 */
		@Override
		protected void onHalt(ServiceContext c) throws StatusException {
			throw new StatusException(StatusCodes.Bad_InvalidState);
		}

		@Override
		protected void onReset(ServiceContext c) throws StatusException {
			calls.add("reset");
		}
	}

	/**
	 * Records the export call so typedMethods can check that the client's exportNamespace reached
	 * this handler.
	 */
	@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=11595")
	public static class Export extends AddressSpaceFileTypeNodeBase {
		public Export(NodeManagerUaNode nm, NodeId id, QualifiedName bn, LocalizedText dn) {
			super(nm, id, bn, dn);
		}

		@Override
		protected void onExportNamespace(ServiceContext c) throws StatusException {
			calls.add("export");
		}
	}

	private static TestServer ts;
	private static UaClient other;
	private static File trust;

	@BeforeClass
	public static void setUp() throws Exception {
		ts = new TestServer(4952);
		// Registration must come before any instance of these types is created, or the base
		// classes would be built instead.
		ts.server.registerClass(Program.class);
		ts.server.registerClass(Export.class);
		// A second session, used to call methods on objects and handles that belong to the first
		// client.
		other = ts.newClient();
		other.connect();
		// Three known bytes, compared with what the trust list read returns.
		trust = File.createTempFile("trust", ".der");
		Files.write(trust.toPath(), new byte[] { 1, 2, 3 });
	}

	@AfterClass
	public static void tearDown() {
		other.disconnect();
		ts.close();
		trust.delete();
	}

	/**
	 * Creates an instance of the class under the device, so the client can reach it, and returns
	 * its NodeId.
	 */
	private static <T extends com.galbevo.ua.nodes.UaInstance> NodeId add(Class<T> c, String name) throws Exception {
		T node = ts.nodeManager.createInstance(c, name);
		ts.nodeManager.addNodeAndReference(ts.device, node, Identifiers.HasComponent);
		return node.getNodeId();
	}

	private static void assertStatus(UnsignedInteger expected, StatusException e) {
		assertEquals(new StatusCode(expected), e.getStatusCode());
	}

	/** GetMonitoredItems lists the items of the caller's own subscription only. */
	@Test
	public void getMonitoredItems() throws Exception {
		Subscription s = new Subscription();
		MonitoredDataItem item = new MonitoredDataItem(ts.temperature.getNodeId());
		s.addItem(item);
		ts.client.addSubscription(s);
		try {
			ServerTypeImpl server = ts.client.getAddressSpace().getNode(Identifiers.Server, ServerTypeImpl.class);
			// Two arrays: index 0 holds the server ids of the items, index 1 their client handles,
			// in the same order.
			UnsignedInteger[][] r = server.getMonitoredItems(s.getSubscriptionId());
			assertArrayEquals(new UnsignedInteger[] { item.getMonitoredItemId() }, r[0]);
			assertArrayEquals(new UnsignedInteger[] { item.getClientHandle() }, r[1]);

			// The other client's session does not own the subscription and is refused.
			ServerTypeImpl otherServer = other.getAddressSpace().getNode(Identifiers.Server, ServerTypeImpl.class);
			try {
				otherServer.getMonitoredItems(s.getSubscriptionId());
				fail();
			} catch (MethodCallStatusException e) {
				assertStatus(StatusCodes.Bad_UserAccessDenied, e);
			}
			try {
				// Id 0 is rejected as an invalid subscription id.
				server.getMonitoredItems(UnsignedInteger.valueOf(0));
				fail();
			} catch (MethodCallStatusException e) {
				assertStatus(StatusCodes.Bad_SubscriptionIdInvalid, e);
			}
			// the local call runs in no session
			try {
				ts.server.getNodeManagerRoot().getServerData().getMonitoredItems(s.getSubscriptionId());
				fail();
			} catch (StatusException e) {
				assertStatus(StatusCodes.Bad_UserAccessDenied, e);
			}
		} finally {
			ts.client.removeSubscription(s);
		}
	}

	/** The client wrappers reach the handlers of the server's dispatch bases, with arguments and results. */
	@Test
	public void typedMethods() throws Exception {
		AddressSpace as = ts.client.getAddressSpace();
		calls.clear();
		ProgramStateMachineTypeImpl program = as.getNode(add(Program.class, "Program"), ProgramStateMachineTypeImpl.class);
		program.start();
		program.suspend();
		program.resume();
		program.reset();
		try {
			program.halt();
			fail();
		} catch (MethodCallStatusException e) {
			assertStatus(StatusCodes.Bad_InvalidState, e);
		}
		// optional methods of the types
		NodeBuilderConfiguration conf = new NodeBuilderConfiguration() {
		};
		conf.addOptional(new NodeId(0, 11615));
		// Built through the node builder with conf, not with createInstance, so the optional
		// method is included.
		Export exportNode = ts.nodeManager.createNodeBuilder(Export.class, conf).setName("Export").build();
		ts.nodeManager.addNodeAndReference(ts.device, exportNode, Identifiers.HasComponent);
		AddressSpaceFileTypeImpl export = as.getNode(exportNode.getNodeId(), AddressSpaceFileTypeImpl.class);
		export.exportNamespace();
		// The handlers ran in the order the client called them; halt added nothing because it
		// throws before recording.
		assertEquals(Arrays.asList("start", "suspend", "resume", "reset", "export"), calls);

		conf.addOptional(new NodeId(0, 12546)); // CloseAndUpdate
		conf.addOptional(new NodeId(0, 12548)); // AddCertificate
		TrustListTypeNode trustNode = ts.nodeManager.createNodeBuilder(TrustListTypeNode.class, conf)
				.setName("TrustList").build();
		ts.nodeManager.addNodeAndReference(ts.device, trustNode, Identifiers.HasComponent);
		// Binds the temp file after the build, so the file methods read its three bytes.
		trustNode.setFile(trust);
		TrustListTypeImpl trustList = as.getNode(trustNode.getNodeId(), TrustListTypeImpl.class);
		// Opens with a mask argument; the returned handle is used for read and closeAndUpdate
		// below.
		UnsignedInteger h = trustList.openWithMasks(UnsignedInteger.valueOf(15));
		// Asking for 10 bytes returns only the 3 in the file.
		assertArrayEquals(new byte[] { 1, 2, 3 }, trustList.read(h, 10));
		// a file handle is valid in its own session only
		try {
			other.getAddressSpace().getNode(trustNode.getNodeId(), TrustListTypeImpl.class).read(h, 10);
			fail();
		} catch (MethodCallStatusException e) {
			assertStatus(StatusCodes.Bad_InvalidArgument, e);
		}
		// Closes the handle and applies it. The false result, the zero open count and a set
		// LastUpdateTime show that the close went through.
		assertEquals(Boolean.FALSE, trustList.closeAndUpdate(h));
		assertEquals(0, trustNode.getCurrentOpenCount());
		assertNotNull(trustNode.getLastUpdateTime());
		try {
			// AddCertificate exists as an optional method, but the call is answered with
			// Bad_NotSupported.
			trustList.addCertificate(new byte[3], true);
			fail();
		} catch (MethodCallStatusException e) {
			assertStatus(StatusCodes.Bad_NotSupported, e);
		}
	}
}
