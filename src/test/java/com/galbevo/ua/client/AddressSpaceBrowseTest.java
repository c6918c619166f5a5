/*
 * Drives the client's browse, translate, register and query calls against a TestServer started
 * once for the class, with an extra folder of five Int32 variables and a second node manager.
 * Several tests lower server or client limits to force paging or exhaustion, and they set those
 * limits back in finally blocks because every test in the class shares the same server and client.
 */
package com.galbevo.ua.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.BrowseDescription;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.BrowsePathResult;
import org.opcfoundation.ua.core.BrowsePathTarget;
import org.opcfoundation.ua.core.BrowseResult;
import org.opcfoundation.ua.core.BrowseResultMask;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.NodeTypeDescription;
import org.opcfoundation.ua.core.QueryDataSet;
import org.opcfoundation.ua.core.QueryFirstRequest;
import org.opcfoundation.ua.core.QueryFirstResponse;
import org.opcfoundation.ua.core.QueryNextRequest;
import org.opcfoundation.ua.core.QueryNextResponse;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.opcfoundation.ua.core.RelativePath;
import org.opcfoundation.ua.core.RelativePathElement;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.ViewDescription;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.server.NodeManagerTableListener;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;
import com.galbevo.ua.server.UaServer;
import com.galbevo.ua.server.nodes.PlainVariable;
import com.galbevo.ua.server.nodes.UaObjectNode;

/**
 * Browse, BrowseNext, TranslateBrowsePathsToNodeIds, Register/UnregisterNodes and
 * QueryFirst/QueryNext: the client's AddressSpace served by the server's
 * NodeManagementServiceHandler.
 */
public class AddressSpaceBrowseTest {

	/**
	 * Asks for every field of each reference description.
	 */
	private static final UnsignedInteger ALL_RESULTS = BrowseResultMask.getMask(BrowseResultMask.ALL);
	/**
	 * Query over BaseObjectType and its subtypes, with no attributes requested.
	 */
	private static final NodeTypeDescription[] TYPES = {
			new NodeTypeDescription(new ExpandedNodeId(Identifiers.BaseObjectType), true, null) };

	private static TestServer ts;
	private static AddressSpace as;
	private static int ns;
	private static UaObjectNode folder;
	private static AliasNodeManager aliases;

	/** Registers its nodes under aliases and records what is unregistered. */
	private static class AliasNodeManager extends NodeManagerUaNode {
		/**
		 * Filled by unregisterNode in call order, for the register test to inspect.
		 */
		final List<NodeId> unregistered = new ArrayList<NodeId>();

		AliasNodeManager(UaServer server) {
			super(server, "urn:galbevo:test:alias");
		}

		@Override
		protected NodeId registerNode(ServiceContext context, NodeId nodeId) throws StatusException {
			// The parent call comes first; if it throws, no alias is returned and the client keeps
			// the original id.
			super.registerNode(context, nodeId);
			// For example, Pump in this namespace becomes alias:Pump in the same namespace.
			return new NodeId(getNamespaceIndex(), "alias:" + nodeId.getValue());
		}

		@Override
		protected void unregisterNode(ServiceContext context, NodeId nodeId) {
			// Only records the id; the parent method isn't called.
			unregistered.add(nodeId);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4931);
		as = ts.client.getAddressSpace();
		ns = ts.nodeManager.getNamespaceIndex();
		folder = new UaObjectNode(ts.nodeManager, new NodeId(ns, "Folder"), "Folder", Locale.ENGLISH);
		ts.nodeManager.addNodeAndReference(ts.device, folder, Identifiers.Organizes);
		// Five children V0..V4 with values 0..4, so at two references a page the folder takes
		// three pages.
		for (int i = 0; i < 5; i++) {
			PlainVariable<Integer> v = new PlainVariable<Integer>(ts.nodeManager, new NodeId(ns, "V" + i), "V" + i,
					Locale.ENGLISH);
			v.setDataTypeId(Identifiers.Int32);
			v.setCurrentValue(i);
			ts.nodeManager.addNodeAndReference(folder, v, Identifiers.HasComponent);
		}
		aliases = new AliasNodeManager(ts.server);
		// Added without a reference, so Pump is reachable by id only, not by browsing.
		aliases.addNode(new UaObjectNode(aliases, new NodeId(aliases.getNamespaceIndex(), "Pump"), "Pump",
				Locale.ENGLISH));
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	/**
	 * Compares StatusCode objects, with the actual code as the failure message.
	 */
	private static void assertCode(UnsignedInteger expected, StatusCode actual) {
		assertEquals(actual.toString(), new StatusCode(expected), actual);
	}

	/**
	 * Follows hierarchical references and their subtypes forward, for all node classes, with all
	 * result fields.
	 */
	private static BrowseDescription forward(NodeId id) {
		return new BrowseDescription(id, BrowseDirection.Forward, Identifiers.HierarchicalReferences, true,
				NodeClass.getMask(NodeClass.ALL), ALL_RESULTS);
	}

	/**
	 * Forward rather than inverse, subtypes included, matched by browse name in the given
	 * namespace.
	 */
	private static RelativePathElement child(int namespace, String name) {
		return new RelativePathElement(Identifiers.HierarchicalReferences, false, true,
				new QualifiedName(namespace, name));
	}

	private static List<String> names(List<ReferenceDescription> refs) {
		List<String> names = new ArrayList<String>();
		for (ReferenceDescription r : refs) {
			names.add(r.getBrowseName().getName());
		}
		return names;
	}

	@Test
	public void browsesPagesAndTranslatesPaths() throws Exception {
		assertTrue(names(as.browse(Identifiers.ObjectsFolder)).contains("Device"));
		assertEquals("[Device]", names(as.browseUp(ts.temperature.getNodeId())).toString());

		// the server pages by the client's maximum; the client follows the continuation points
		as.setMaxReferencesPerNode(2);
		try {
			// With a maximum of 2, the raw call returns only the first two references and a
			// continuation point.
			BrowseResult first = as.browse(null, 2, forward(folder.getNodeId()))[0];
			assertEquals(2, first.getReferences().length);
			assertTrue(first.getContinuationPoint().length > 0);
			// Passing true releases the point so it doesn't stay held by the session.
			as.browseNext(true, first.getContinuationPoint());
			// The plain browse follows continuation points itself: five references at two a page
			// take three requests.
			assertEquals("[V0, V1, V2, V3, V4]", names(as.browse(folder.getNodeId())).toString());
		} finally {
			// Set back in finally so that other tests aren't paged by two.
			as.setMaxReferencesPerNode(1000);
		}
		// the server's own cap applies when it is below the client's maximum
		ts.server.getNodeManagementServiceHandler().setMaxReferencesPerNode(3);
		try {
			// The client allows 1000 and the server caps at 3, so 3 come back.
			assertEquals(3, as.browse(null, 1000, forward(folder.getNodeId()))[0].getReferences().length);
		} finally {
			ts.server.getNodeManagementServiceHandler().setMaxReferencesPerNode(10000);
		}
		// reference type, direction and node class filters
		List<ReferenceDescription> refs = as.browse(ts.device.getNodeId(), BrowseDirection.Forward,
				Identifiers.HasComponent, false, NodeClass.Variable);
		assertEquals("[Temperature]", names(refs).toString());
		// References carry expanded ids; the namespace table turns them back into index-based ids.
		assertEquals(ts.temperature.getNodeId(), as.getNamespaceTable().toNodeId(refs.get(0).getNodeId()));

		// Objects, then Device, Folder and V3 in turn, one element per step.
		BrowsePathTarget[] targets = as.translateBrowsePathToNodeId(Identifiers.ObjectsFolder, child(ns, "Device"),
				child(ns, "Folder"), child(ns, "V3"));
		assertEquals(new NodeId(ns, "V3"), as.getNamespaceTable().toNodeId(targets[0].getTargetId()));
		// The server's own address space translates the same way, without going through the
		// client.
		targets = ts.server.getAddressSpace().translateBrowsePathToNodeIds(ts.device.getNodeId(),
				new RelativePath(new RelativePathElement[] { child(ns, "Temperature") }));
		assertEquals(new ExpandedNodeId(ts.temperature.getNodeId()), targets[0].getTargetId());
	}

	@Test
	public void browseErrors() throws Exception {
		BrowseDescription noDirection = forward(folder.getNodeId());
		noDirection.setBrowseDirection(null);
		BrowseDescription badType = forward(folder.getNodeId());
		// A variable's id stands in place of a reference type.
		badType.setReferenceTypeId(ts.temperature.getNodeId());
		// One request with four descriptions: each gets its own status, and the good one still
		// returns all five references.
		BrowseResult[] r = as.browse(null, 0, noDirection, forward(new NodeId(ns, "Nothing")), badType,
				forward(folder.getNodeId()));
		assertCode(StatusCodes.Bad_BrowseDirectionInvalid, r[0].getStatusCode());
		assertCode(StatusCodes.Bad_NodeIdUnknown, r[1].getStatusCode());
		assertCode(StatusCodes.Bad_ReferenceTypeIdInvalid, r[2].getStatusCode());
		// A maximum of 0 set no client limit here, so all five come back.
		assertEquals(5, r[3].getReferences().length);
		try {
			// An unknown view fails the whole service call rather than one result.
			as.browse(new ViewDescription(new NodeId(ns, "View"), null, UnsignedInteger.ZERO), 0,
					forward(folder.getNodeId()));
			fail("unknown view browsed");
		} catch (ServiceException e) {
			assertCode(StatusCodes.Bad_ViewIdUnknown, e.getServiceResult());
		}
		try {
			// A call with no descriptions also fails as a whole.
			as.browse(null, 0);
			fail("empty browse accepted");
		} catch (ServiceException e) {
			assertCode(StatusCodes.Bad_NothingToDo, e.getServiceResult());
		}
		try {
			// The single-node browse turns a bad result code into a StatusException.
			as.browse(new NodeId(ns, "Nothing"));
			fail("unknown node browsed");
		} catch (StatusException e) {
			assertCode(StatusCodes.Bad_NodeIdUnknown, e.getStatusCode());
		}
		// This namespace URI is not in the server's table.
		ExpandedNodeId unknownNamespace = new ExpandedNodeId(UnsignedInteger.ZERO, "urn:nowhere", "Device");
		try {
			as.browse(unknownNamespace);
			fail("unknown namespace browsed");
		} catch (StatusException e) {
			// expected
		}
		try {
			// The async form reports the same failure as a ServiceException.
			as.browseAsync(unknownNamespace);
			fail("unknown namespace browsed");
		} catch (ServiceException e) {
			// expected
		}
		try {
			as.browse((NodeId) null);
			fail("null node browsed");
		} catch (NullPointerException e) {
			assertEquals("nodeId", e.getMessage());
		}
	}

	@Test
	public void continuationPointsAreCheckedAndLimited() throws Exception {
		// A maximum of 1 makes a continuation point after the first child.
		byte[] cp = as.browse(null, 1, forward(folder.getNodeId()))[0].getContinuationPoint();
		// false keeps paging, and the next call returns one more reference.
		assertEquals(1, as.browseNext(false, cp)[0].getReferences().length);
		// All are rejected: cp, already used by the call above, two made-up arrays, and null.
		BrowseResult[] r = as.browseNext(false, cp, new byte[] { 1, 2 }, new byte[8], null);
		for (BrowseResult result : r) {
			assertCode(StatusCodes.Bad_ContinuationPointInvalid, result.getStatusCode());
		}
		// a released point is gone
		cp = as.browse(null, 1, forward(folder.getNodeId()))[0].getContinuationPoint();
		r = as.browseNext(true, cp);
		assertCode(StatusCodes.Good, r[0].getStatusCode());
		assertNull(r[0].getReferences());
		assertCode(StatusCodes.Bad_ContinuationPointInvalid, as.browseNext(false, cp)[0].getStatusCode());

		int max = ts.server.getSessionManager().getMaxBrowseContinuationPoints();
		// One point per session forces eviction and exhaustion below.
		ts.server.getSessionManager().setMaxBrowseContinuationPoints(1);
		try {
			// the oldest point of an earlier call makes room for new ones
			byte[] oldest = as.browse(null, 1, forward(folder.getNodeId()))[0].getContinuationPoint();
			// This call's point evicts the oldest one, and the next call's point evicts this one.
			as.browse(null, 1, forward(folder.getNodeId()));
			byte[] newest = as.browse(null, 1, forward(folder.getNodeId()))[0].getContinuationPoint();
			assertCode(StatusCodes.Bad_ContinuationPointInvalid, as.browseNext(false, oldest)[0].getStatusCode());
			assertCode(StatusCodes.Good, as.browseNext(true, newest)[0].getStatusCode());
			// points of the current call are never evicted: the call runs out of points
			r = as.browse(null, 1, forward(folder.getNodeId()), forward(folder.getNodeId()),
					forward(folder.getNodeId()));
			assertCode(StatusCodes.Good, r[0].getStatusCode());
			// With room for one point, the third description gets none; the second isn't checked.
			assertCode(StatusCodes.Bad_NoContinuationPoints, r[2].getStatusCode());
		} finally {
			// Restores the saved limit for the other tests.
			ts.server.getSessionManager().setMaxBrowseContinuationPoints(max);
		}
	}

	@Test
	public void translateErrors() throws Exception {
		NodeId objects = Identifiers.ObjectsFolder;
		// An element with an empty browse name.
		RelativePathElement unnamed = new RelativePathElement(Identifiers.HierarchicalReferences, false, true,
				new QualifiedName(ns, ""));
		// A variable's id used as a reference type gives no match here, where browse reported it
		// as invalid.
		RelativePathElement badType = new RelativePathElement(ts.temperature.getNodeId(), false, true,
				new QualifiedName(ns, "Device"));
		// Four paths in one request, each with its own result: an empty path, an unnamed step, a
		// missing child and a bad reference type.
		BrowsePathResult[] r = as.translateBrowsePathsToNodeIds(objects, new RelativePath(new RelativePathElement[0]),
				new RelativePath(new RelativePathElement[] { child(ns, "Device"), unnamed }),
				new RelativePath(new RelativePathElement[] { child(ns, "Device"), child(ns, "Nothing") }),
				new RelativePath(new RelativePathElement[] { badType }));
		assertCode(StatusCodes.Bad_NothingToDo, r[0].getStatusCode());
		assertCode(StatusCodes.Bad_BrowseNameInvalid, r[1].getStatusCode());
		assertCode(StatusCodes.Bad_NoMatch, r[2].getStatusCode());
		assertCode(StatusCodes.Bad_NoMatch, r[3].getStatusCode());
		try {
			// The single-path form throws when nothing matches.
			as.translateBrowsePathToNodeId(objects, child(ns, "Nothing"));
			fail("path without target translated");
		} catch (StatusException e) {
			assertCode(StatusCodes.Bad_NoMatch, e.getStatusCode());
		}
	}

	@Test
	public void registersAndUnregistersNodes() throws Exception {
		// nothing registered yet: no request is sent
		assertEquals(0, as.unregisterAllNodes().length);
		NodeId pump = new NodeId(aliases.getNamespaceIndex(), "Pump");
		NodeId unknown = new NodeId(aliases.getNamespaceIndex(), "Nothing");
		NodeId temperature = ts.temperature.getNodeId();
		// Temperature, the alias manager's Pump, and an id that no manager knows.
		NodeId[] registered = as.registerNodes(temperature, pump, unknown);
		// the default manager keeps the id, a custom one gives an alias, a failure returns the id
		NodeId alias = new NodeId(aliases.getNamespaceIndex(), "alias:Pump");
		assertArrayEquals(new NodeId[] { temperature, alias, unknown }, registered);
		// The registered id still reads the 20.5 set by TestServer.
		assertEquals(20.5, ts.client.readValue(registered[0]).getValue().getValue());
		// unregistering reaches the node managers; failures are not reported
		assertArrayEquals(registered, as.unregisterAllNodes());
		assertTrue(aliases.unregistered.toString(), aliases.unregistered.contains(alias));
		// The client forgets ids once they are unregistered, so a second call sends nothing.
		assertEquals(0, as.unregisterAllNodes().length);
		try {
			// An explicit empty registration is sent, and the server answers NothingToDo.
			as.registerNodes();
			fail("empty registration accepted");
		} catch (ServiceException e) {
			assertCode(StatusCodes.Bad_NothingToDo, e.getServiceResult());
		}
	}

	@Test
	public void queryWithoutListenerIsNotImplemented() throws Exception {
		try {
			// With no table listener the server answers Bad_NotImplemented.
			as.query(TYPES, null);
			fail("query served without a listener");
		} catch (ServiceResultException e) {
			assertCode(StatusCodes.Bad_NotImplemented, e.getStatusCode());
		}
	}

	@Test
	public void queriesGoToTheTableListener() throws Exception {
		// the listener answers two data sets per page, the client follows the continuation points
		ts.server.getAddressSpace().setListener(new NodeManagerTableListener() {
			@Override
			public void queryFirst(ServiceContext context, QueryFirstRequest request, QueryFirstResponse response) {
				// Page 0 holds values 1 and 2 and the continuation point {1}.
				response.setQueryDataSets(new QueryDataSet[] { dataSet(1), dataSet(2) });
				response.setContinuationPoint(new byte[] { 1 });
			}

			@Override
			public void queryNext(ServiceContext context, QueryNextRequest request, QueryNextResponse response) {
				// The point's byte is the page number: page 1 gives 3 and 4 with point {2}; page 2
				// gives 5 and 6 with no point, which ends the paging.
				int page = request.getContinuationPoint()[0];
				response.setQueryDataSets(new QueryDataSet[] { dataSet(2 * page + 1), dataSet(2 * page + 2) });
				response.setRevisedContinuationPoint(page < 2 ? new byte[] { (byte) (page + 1) } : null);
			}
		});
		try {
			QueryDataSet[] sets = as.query(TYPES, null);
			// Three pages of two sets each, in order, so value i+1 sits at index i.
			assertEquals(6, sets.length);
			for (int i = 0; i < sets.length; i++) {
				assertEquals(new Variant(i + 1), sets[i].getValues()[0]);
			}
		} finally {
			// Removed in finally because the no-listener test may run after this one.
			ts.server.getAddressSpace().setListener(null);
		}
	}

	private static QueryDataSet dataSet(int value) {
		// Each data set holds one value under the Server node and BaseObjectType.
		return new QueryDataSet(new ExpandedNodeId(Identifiers.Server), new ExpandedNodeId(Identifiers.BaseObjectType),
				new Variant[] { new Variant(value) });
	}
}
