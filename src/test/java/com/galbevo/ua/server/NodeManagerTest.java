/*
 * Exercises a server NodeManager from two sides through a TestServer and its client AddressSpace.
 * A NodeManagerAdapter listener logs add and delete events into the shared seen list, vetoes adds
 * named Forbidden and monitoring of the Secret variable, and drops Secret from browse results. It
 * is registered only inside listenerObservesAndVetoes, so the other tests see the address space
 * unfiltered. MeterNodeManager serves a Meters folder and its variables straight from a map of
 * names to doubles, answering node class, names, references, type definitions and value I/O
 * without any UaNode objects. start must run first, since the listener and browsesSecret read the
 * static secret and as.
 */
package com.galbevo.ua.server;

import static com.galbevo.ua.TestServer.assertStatus;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.utils.NumericRange;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.AggregateFilterResult;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.DeleteNodesItem;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.MonitoringFilter;
import org.opcfoundation.ua.core.MonitoringParameters;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ObjectAttributes;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.ViewDescription;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.client.MonitoredDataItem;
import com.galbevo.ua.client.Subscription;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaReferenceType;
import com.galbevo.ua.nodes.UaValueNode;
import com.galbevo.ua.server.nodes.PlainVariable;

/**
 * Observing and vetoing NodeManager operations with a NodeManagerListener; a virtual address
 * space served by a NodeManager of its own, without UaNode objects.
 */
public class NodeManagerTest {

	private static TestServer ts;
	private static AddressSpace as;
	private static int ns;
	/**
	 * Variable with current value 7, added under ts.device in start; the listener compares browse
	 * targets and monitored nodes against it, so it must exist before the listener is registered.
	 */
	private static PlainVariable<Integer> secret;
	/**
	 * Event log appended by the listener in call order; the test compares its toString with an
	 * exact list, so any extra or missing listener call breaks that assert.
	 */
	private static final List<String> seen = new ArrayList<String>();

	/** Refuses nodes named "Forbidden", hides and refuses to monitor "Secret", records what it sees. */
	private static final NodeManagerListener listener = new NodeManagerAdapter() {
		// Logging comes before the veto, so a refused add still shows up in seen; the thrown
		// StatusException stops the add, and the client's addNode call fails with that code.
		@Override
		public void onAddNode(ServiceContext context, NodeId parentId, UaNode parent, NodeId nodeId, UaNode node,
				NodeClass nodeClass, QualifiedName browseName, NodeAttributes attributes,
				UaReferenceType referenceType, ExpandedNodeId typeDefinitionId, UaNode typeDefinition)
				throws StatusException {
			seen.add("add " + browseName.getName() + " under " + parent.getBrowseName().getName());
			if (browseName.getName().equals("Forbidden"))
				throw new StatusException(StatusCodes.Bad_UserAccessDenied);
		}

		// Returning false drops just this reference from the browse result and lets every other
		// one through; the Secret id is wrapped so two ExpandedNodeIds are compared.
		@Override
		public boolean onBrowseNode(ServiceContext context, ViewDescription view, NodeId nodeId, UaNode node,
				UaReference reference) {
			return !reference.getTargetId().equals(new ExpandedNodeId(secret.getNodeId()));
		}

		// Compared by identity with the UaNode the server resolved for the item; throwing refuses
		// the monitored item, while plain reads of Secret still succeed.
		@Override
		public void onCreateMonitoredDataItem(ServiceContext context, com.galbevo.ua.server.Subscription subscription, NodeId nodeId,
				UaNode node, UnsignedInteger attributeId, NumericRange indexRange, MonitoringParameters parameters,
				MonitoringFilter filter, AggregateFilterResult result) throws StatusException {
			if (node == secret)
				throw new StatusException(StatusCodes.Bad_UserAccessDenied);
		}

		// Only logs and throws nothing, so deletions are never vetoed.
		@Override
		public void onDeleteNode(ServiceContext context, NodeId nodeId, UaNode node, boolean deleteTargetReferences) {
			seen.add("delete " + node.getBrowseName().getName());
		}
	};

	/**
	 * Turns on node management in the NodeManagerTable, which the client add and delete calls go
	 * through, then builds Secret in the test namespace and links it by HasComponent under
	 * ts.device, where browsesSecret looks for it.
	 */
	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4927);
		as = ts.client.getAddressSpace();
		ns = ts.nodeManager.getNamespaceIndex();
		ts.server.getNodeManagerRoot().getNodeManagerTable().setNodeManagementEnabled(true);
		secret = new PlainVariable<Integer>(ts.nodeManager, new NodeId(ns, "Secret"), "Secret", Locale.ENGLISH);
		secret.setCurrentValue(7);
		ts.nodeManager.addNodeAndReference(ts.device, secret, Identifiers.HasComponent);
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	/**
	 * Adds an Object named name under ts.device through the client, using the same string as
	 * NodeId value, browse name and display name in ns, and returns the id the server reports.
	 * Masks and event notifier are zero and the description null; a veto comes back as a
	 * StatusException from as.addNode.
	 */
	private static NodeId add(String name) throws Exception {
		ObjectAttributes attributes = new ObjectAttributes(UnsignedInteger.ZERO, new LocalizedText(name), null,
				UnsignedInteger.ZERO, UnsignedInteger.ZERO, UnsignedByte.valueOf(0));
		return as.addNode(ts.device.getNodeId(), Identifiers.HasComponent, new NodeId(ns, name),
				new QualifiedName(ns, name), NodeClass.Object, attributes, Identifiers.BaseObjectType);
	}

	@Test
	public void listenerObservesAndVetoes() throws Exception {
		// The same listener is added twice, yet seen holds one entry per event and a single
		// removeListener clears it, so a repeated add does not register it again.
		ts.nodeManager.addListener(listener);
		ts.nodeManager.addListener(listener);
		try {
			// Creates and deletes Allowed in one step with deleteTargetReferences true; the
			// listener logs both.
			as.deleteNode(new DeleteNodesItem(add("Allowed"), true));
			try {
				add("Forbidden");
				fail();
			} catch (StatusException e) {
				assertEquals(StatusCodes.Bad_UserAccessDenied, e.getStatusCode().getValue());
			}
			// The veto left no node behind, but onAddNode had already logged the attempt, which is
			// why the expected list ends with add Forbidden.
			assertNull(ts.nodeManager.findNode(new NodeId(ns, "Forbidden")));
			assertEquals("[add Allowed under Device, delete Allowed, add Forbidden under Device]", seen.toString());

			// Secret is hidden from browsing but still readable: the listener filters references,
			// not attribute reads.
			assertFalse(browsesSecret());
			assertEquals(7, ts.client.readValue(secret.getNodeId()).getValue().intValue());
			Subscription subscription = new Subscription();
			ts.client.addSubscription(subscription);
			try {
				// Refused when the item is created, and reported to the client as a
				// StatusException.
				subscription.addItem(new MonitoredDataItem(secret.getNodeId()));
				fail();
			} catch (StatusException e) {
				assertEquals(StatusCodes.Bad_UserAccessDenied, e.getStatusCode().getValue());
			}
		} finally {
			// Removed in finally so a failed assert does not leave the veto and the browse filter
			// active for the other tests, which share ts.
			ts.nodeManager.removeListener(listener);
		}
		assertFalse(ts.nodeManager.hasListener(listener));
		// With the listener gone, browsing Device returns Secret again.
		assertTrue(browsesSecret());
	}

	/**
	 * addListener and hasListener both reject null with a NullPointerException carrying the same
	 * message; wrapping each call in a Runnable lets one loop check both.
	 */
	@Test
	public void nullListener() {
		for (Runnable r : new Runnable[] { () -> ts.nodeManager.addListener(null),
				() -> ts.nodeManager.hasListener(null) }) {
			try {
				r.run();
				fail();
			} catch (NullPointerException e) {
				assertEquals("null listener not allowed", e.getMessage());
			}
		}
	}

	/** A reference between virtual nodes, kept as ids only. */
	static class VirtualReference extends UaReference {
		private final NodeId type;
		private final ExpandedNodeId source;
		private final ExpandedNodeId target;

		/**
		 * Source and target are stored as ExpandedNodeIds, so the getters return them as they are
		 * and getIsInverse compares against them directly.
		 */
		VirtualReference(NodeId type, NodeId source, NodeId target) {
			this.type = type;
			this.source = new ExpandedNodeId(source);
			this.target = new ExpandedNodeId(target);
		}

		/**
		 * Nothing to remove: getReferences builds a new instance on each call and stores none.
		 */
		@Override
		public void delete() {
		}

		/**
		 * Any node other than the source counts as the inverse end: for Organizes from
		 * ObjectsFolder to Meters, asking with Meters gives true and with ObjectsFolder false; a
		 * node that is neither end also gives true.
		 */
		@Override
		public boolean getIsInverse(NodeId nodeId) {
			return !source.equals(new ExpandedNodeId(nodeId));
		}

		@Override
		public boolean getIsInverse(UaNode node) {
			return getIsInverse(node.getNodeId());
		}

		/**
		 * No UaReferenceType or UaNode objects back these references, so this and both node
		 * getters return null and callers get only the ids.
		 */
		@Override
		public UaReferenceType getReferenceType() {
			return null;
		}

		@Override
		public NodeId getReferenceTypeId() {
			return type;
		}

		@Override
		public ExpandedNodeId getSourceId() {
			return source;
		}

		@Override
		public UaNode getSourceNode() {
			return null;
		}

		@Override
		public ExpandedNodeId getTargetId() {
			return target;
		}

		@Override
		public UaNode getTargetNode() {
			return null;
		}
	}

	/** Folder "Meters" with Double variables whose values live in a map. */
	static class MeterNodeManager extends NodeManager {
		/**
		 * Backing store for the variable values, keyed by the string value of each NodeId. The
		 * TreeMap keeps keys sorted, so the folder lists M1 before M2 and the browse assert can
		 * expect [M1, M2].
		 */
		final Map<String, Double> meters = new TreeMap<String, Double>();
		/**
		 * Id of Meters, the only Object node here; every other id this manager serves is a meter
		 * variable.
		 */
		final NodeId folder;

		/**
		 * folder is set only after the super call, since id reads getNamespaceIndex.
		 */
		MeterNodeManager(UaServer server) {
			super(server, "urn:galbevo:test2:meters");
			folder = id("Meters");
			meters.put("M1", 1.5);
			meters.put("M2", 2.5);
			// Routes attribute I/O to the map: readNonValue answers only AccessLevel and
			// BrowseName, readValue reads the map and writeValue stores into it.
			setIoManager(new IoManager(this) {
				@Override
				protected void readNonValue(ServiceContext context, Object operation, NodeId nodeId, UaNode node,
						UnsignedInteger attributeId, DataValue value) {
					// Any other non-value attribute leaves the DataValue as it was passed in;
					// AccessLevel reports every meter as readable and writable.
					if (attributeId.equals(Attributes.AccessLevel))
						value.setValue(new Variant(AccessLevel.getMask(AccessLevel.READWRITE)));
					else if (attributeId.equals(Attributes.BrowseName))
						value.setValue(new Variant(getBrowseName(new ExpandedNodeId(nodeId), null)));
				}

				@Override
				protected void readValue(ServiceContext context, Object operation, NodeId nodeId, UaValueNode node,
						NumericRange indexRange, TimestampsToReturn timestamps, DateTime maxAge, DataValue value) {
					// The id's string value is the map key, so reading M2 gives 2.5 until it is
					// written.
					value.setValue(new Variant(meters.get(nodeId.getValue())));
					value.setStatusCode(StatusCode.GOOD);
				}

				@Override
				protected boolean writeValue(ServiceContext context, Object operation, NodeId nodeId, UaValueNode node,
						NumericRange indexRange, DataValue value) {
					// Casts to a String key and a Double value; the test writes 4.0 to M2 and then
					// finds 4.0 in the map. Returning true reports the write as done.
					meters.put((String) nodeId.getValue(), (Double) value.getValue().getValue());
					return true;
				}
			});
		}

		NodeId id(String name) {
			return new NodeId(getNamespaceIndex(), name);
		}

		/**
		 * Every variable is declared Double, whatever its id.
		 */
		@Override
		public NodeId getVariableDataType(NodeId nodeId, UaValueNode node) {
			return Identifiers.Double;
		}

		/**
		 * The folder must match as a whole NodeId; a meter needs both this namespace index and a
		 * map key, so M3 here and M1 in namespace 99 are both unknown.
		 */
		@Override
		public boolean hasNode(NodeId nodeId) {
			return nodeId.equals(folder) || (nodeId.getNamespaceIndex() == getNamespaceIndex()
					&& meters.containsKey(nodeId.getValue()));
		}

		/**
		 * Names come straight from the id's string value, so the folder is Meters and each
		 * variable is named by its map key.
		 */
		@Override
		protected QualifiedName getBrowseName(ExpandedNodeId nodeId, UaNode node) {
			return new QualifiedName(getNamespaceIndex(), (String) nodeId.getValue());
		}

		@Override
		protected LocalizedText getDisplayName(ExpandedNodeId nodeId, UaNode node, Locale locale) {
			return new LocalizedText((String) nodeId.getValue());
		}

		/**
		 * Only the folder is an Object; any other id is reported as a Variable.
		 */
		@Override
		protected NodeClass getNodeClass(NodeId nodeId, UaNode node) {
			return nodeId.equals(folder) ? NodeClass.Object : NodeClass.Variable;
		}

		/**
		 * Rebuilt from the map on each call. The folder gets the inverse Organizes from
		 * ObjectsFolder plus one HasComponent per meter in key order; a meter gets only the
		 * inverse HasComponent from the folder.
		 */
		@Override
		protected UaReference[] getReferences(NodeId nodeId, UaNode node) {
			List<UaReference> refs = new ArrayList<UaReference>();
			if (nodeId.equals(folder)) {
				refs.add(new VirtualReference(Identifiers.Organizes, Identifiers.ObjectsFolder, folder));
				for (String m : meters.keySet())
					refs.add(new VirtualReference(Identifiers.HasComponent, folder, id(m)));
			} else {
				refs.add(new VirtualReference(Identifiers.HasComponent, folder, nodeId));
			}
			return refs.toArray(new UaReference[0]);
		}

		/**
		 * Chosen by the id's string value: Meters gets namespace 0 id 61, everything else
		 * BaseDataVariableType.
		 */
		@Override
		protected ExpandedNodeId getTypeDefinition(ExpandedNodeId nodeId, UaNode node) {
			return new ExpandedNodeId(nodeId.getValue().equals("Meters") ? new NodeId(0, 61)
					: Identifiers.BaseDataVariableType);
		}
	}

	@Test
	public void virtualAddressSpace() throws Exception {
		// The Organizes reference added from the ObjectsFolder UaNode makes Meters reachable from
		// there; MeterNodeManager supplies the reverse side through getReferences.
		MeterNodeManager meters = new MeterNodeManager(ts.server);
		((UaNode) ts.server.getNodeManagerRoot().getObjectsFolder()).addReference(meters.folder,
				Identifiers.Organizes, false);
		// Found through that reference, with node class Object coming from getNodeClass.
		assertTrue(as.browse(Identifiers.ObjectsFolder).stream()
				.anyMatch(r -> r.getBrowseName().getName().equals("Meters") && r.getNodeClass() == NodeClass.Object));
		assertEquals("[M1, M2]", as.browse(meters.folder).stream().map(r -> r.getBrowseName().getName())
				.collect(Collectors.toList()).toString());
		// Both go through the IoManager: 2.5 is the constructor's entry, and the 4.0 write lands
		// in meters.meters.
		assertEquals(2.5, ts.client.readValue(meters.id("M2")).getValue().getValue());
		assertTrue(ts.client.writeValue(meters.id("M2"), 4.0));
		assertEquals(4.0, meters.meters.get("M2"), 0);

		// M3 is not in the map and namespace 99 is not this manager's, so hasNode is false for
		// both and the reads fail with Bad_NodeIdUnknown.
		assertStatus(StatusCodes.Bad_NodeIdUnknown, () -> ts.client.readValue(meters.id("M3")));
		assertStatus(StatusCodes.Bad_NodeIdUnknown, () -> ts.client.readValue(new NodeId(99, "M1")));
		// This manager keeps no UaNode objects, and adding one is refused with Bad_NotSupported.
		assertStatus(StatusCodes.Bad_NotSupported,
				() -> meters.addNode(new PlainVariable<Double>(ts.nodeManager, new NodeId(ns, "X"), "X", Locale.ENGLISH)));
		// An ExpandedNodeId whose namespace URI the server does not know gives
		// Bad_ServerIndexInvalid from getNode.
		assertStatus(StatusCodes.Bad_ServerIndexInvalid,
				() -> meters.getNode(new ExpandedNodeId(UnsignedInteger.ZERO, "urn:galbevo:test2:unknown", "M1")));
		// Claiming supportsUaNode without overriding findNode makes the base findNode throw an
		// Error with the message asserted below.
		NodeManager broken = new MeterNodeManager(ts.server) {
			@Override
			public boolean supportsUaNode() {
				return true;
			}
		};
		try {
			broken.findNode(meters.id("M1"));
			fail();
		} catch (Error e) {
			assertTrue(e.getMessage().startsWith("NodeManager findNode(NodeId) not implemented"));
		}
	}

	@Test
	public void typesAreOfTheirSupertypesAcrossLevels() throws Exception {
		NodeManagerRoot root = ts.server.getNodeManagerRoot();
		NodeId analogItemType = new NodeId(0, 2368);
		assertTrue(root.isOfType(analogItemType, root.getType(analogItemType), Identifiers.BaseVariableType, null));
	}

	/**
	 * True when browsing Device returns a reference named Secret; while the listener is
	 * registered, onBrowseNode drops that reference.
	 */
	private static boolean browsesSecret() throws Exception {
		return as.browse(ts.device.getNodeId()).stream().anyMatch(r -> r.getBrowseName().getName().equals("Secret"));
	}
}
