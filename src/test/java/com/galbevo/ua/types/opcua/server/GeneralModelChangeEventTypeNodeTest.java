/*
 * Checks how NodeManagerRoot gathers address-space changes made between begin and end calls into
 * model change and semantic change events, as seen by one client event item on the Server object.
 * setUp subscribes once with a 50 ms publishing interval and an event filter selecting EventType
 * plus the Changes field of two event types, so each received array has three fields. All tests
 * share the queue and clear it first. The tests also cover nested brackets, empty brackets,
 * changes made outside a bracket and too many end calls.
 */
package com.galbevo.ua.types.opcua.server;

import static org.junit.Assert.*;

import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.ModelChangeStructureDataType;
import org.opcfoundation.ua.core.SemanticChangeStructureDataType;
import org.opcfoundation.ua.core.SimpleAttributeOperand;

import com.galbevo.ua.TestServer;
import com.galbevo.ua.client.MonitoredEventItem;
import com.galbevo.ua.client.Subscription;
import com.galbevo.ua.server.ModelChangeType;
import com.galbevo.ua.server.NodeManagerRoot;
import com.galbevo.ua.server.nodes.UaObjectNode;

/**
 * Address-space changes announced as GeneralModelChangeEvents and SemanticChangeEvents, received by
 * a client that monitors events of the Server object.
 */
public class GeneralModelChangeEventTypeNodeTest {

	private static TestServer ts;
	private static NodeManagerRoot root;
	private static Subscription subscription;
	/**
	 * Filled by the client's listener and shared by all tests, which clear it first because events
	 * from earlier tests may still be in it.
	 */
	private static final BlockingQueue<Variant[]> events = new LinkedBlockingQueue<Variant[]>();

	@BeforeClass
	public static void setUp() throws Exception {
		ts = new TestServer(4953);
		root = ts.server.getNodeManagerRoot();
		// Index 0 is EventType, 1 the Changes field of the type with id 2133, and 2 that of the
		// type with id 2738. The tests read Changes at the index of the event they expect.
		SimpleAttributeOperand[] select = {
				new SimpleAttributeOperand(Identifiers.BaseEventType, new QualifiedName[] { new QualifiedName("EventType") },
						Attributes.Value, null),
				new SimpleAttributeOperand(new NodeId(0, 2133), new QualifiedName[] { new QualifiedName("Changes") },
						Attributes.Value, null),
				new SimpleAttributeOperand(new NodeId(0, 2738), new QualifiedName[] { new QualifiedName("Changes") },
						Attributes.Value, null) };
		MonitoredEventItem item = new MonitoredEventItem(Identifiers.Server, new EventFilter(select, null));
		item.setEventListener((sender, fields) -> events.add(fields));
		subscription = new Subscription();
		// A short publishing interval, so events arrive well inside the poll timeouts used below.
		subscription.setPublishingInterval(50, TimeUnit.MILLISECONDS);
		subscription.addItem(item);
		ts.client.addSubscription(subscription);
	}

	@AfterClass
	public static void tearDown() {
		ts.close();
	}

	/**
	 * Builds an object node in the test namespace whose NodeId identifier is its name. With
	 * version set it gets a NodeVersion, and the model change test shows that only such nodes are
	 * listed.
	 */
	private static UaObjectNode object(String name, boolean version) throws Exception {
		UaObjectNode node = new UaObjectNode(ts.nodeManager, new NodeId(ts.nodeManager.getNamespaceIndex(), name), name,
				Locale.ENGLISH);
		if (version) {
			node.initNodeVersion();
		}
		return node;
	}

	/**
	 * Changes arrive as an array whose elements may still be ExtensionObjects. Each one is decoded
	 * in place so the tests can cast it to the structure types.
	 */
	private static Object[] changes(Variant field) throws Exception {
		Object[] changes = (Object[]) field.getValue();
		for (int i = 0; i < changes.length; i++) {
			if (changes[i] instanceof ExtensionObject) {
				changes[i] = ((ExtensionObject) changes[i]).decode(null);
			}
		}
		return changes;
	}

	/** Nested brackets give one event listing the changes of versioned nodes, with combined verbs. */
	@Test
	public void modelChangeEvent() throws Exception {
		events.clear();
		UaObjectNode a = object("A", true);
		// The outer bracket is opened before A is added, so A's NodeAdded is recorded.
		root.beginModelChange();
		ts.nodeManager.addNodeAndReference(ts.device, a, Identifiers.Organizes);
		root.beginModelChange();
		// A second verb for the same node inside a nested bracket. The event must merge it with
		// NodeAdded into one entry with both bits set.
		root.addModelChange(a, ModelChangeType.ReferenceAdded);
		// This node has no NodeVersion and must not appear in the event, so the list holds only A.
		ts.nodeManager.addNodeAndReference(ts.device, object("Unversioned", false), Identifiers.Organizes);
		root.endModelChange();
		// Closing the inner bracket fires nothing while the outer one is still open.
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
		root.endModelChange();
		Variant[] fields = events.poll(5, TimeUnit.SECONDS);
		assertNotNull(fields);
		assertEquals(new NodeId(0, 2133), fields[0].getValue());
		Object[] changes = changes(fields[1]);
		assertEquals(1, changes.length);
		ModelChangeStructureDataType change = (ModelChangeStructureDataType) changes[0];
		assertEquals(a.getNodeId(), change.getAffected());
		// The verb is the bitwise OR of the two change values, one byte wide.
		assertEquals(UnsignedByte.valueOf(ModelChangeType.NodeAdded.getValue() | ModelChangeType.ReferenceAdded.getValue()),
				change.getVerb());
		// the event increments the version of the affected node
		assertEquals("2", a.getNodeVersionValue());
	}

	/** A semantic change bracket lists each node once; an empty bracket fires nothing. */
	@Test
	public void semanticChangeEvent() throws Exception {
		events.clear();
		root.beginSemanticChange();
		// An empty bracket returns null and fires no event.
		assertNull(root.endSemanticChange());
		root.beginSemanticChange();
		root.addSemanticChange(ts.temperature);
		// The same node is added twice, but the event must list it only once.
		root.addSemanticChange(ts.temperature);
		assertNotNull(root.endSemanticChange());
		Variant[] fields = events.poll(5, TimeUnit.SECONDS);
		assertNotNull(fields);
		assertEquals(new NodeId(0, 2738), fields[0].getValue());
		Object[] changes = changes(fields[2]);
		assertEquals(1, changes.length);
		assertEquals(ts.temperature.getNodeId(), ((SemanticChangeStructureDataType) changes[0]).getAffected());
		// The single bracket produced exactly one event.
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
	}

	/** Unbalanced end calls fail; changes outside a bracket and empty brackets announce nothing. */
	@Test
	public void unbalancedAndEmptyBrackets() throws Exception {
		events.clear();
		// Both changes are made with no bracket open; the final poll shows that neither is
		// announced.
		root.addModelChange(ts.temperature.getNodeId(), Identifiers.BaseDataVariableType, ModelChangeType.NodeAdded);
		root.addSemanticChange(ts.temperature);
		root.beginModelChange();
		root.endModelChange();
		try {
			// One end call too many must throw with exactly this message.
			root.endModelChange();
			fail();
		} catch (RuntimeException e) {
			assertEquals("endModelChange() called more times than beginModelChange()", e.getMessage());
		} finally {
			// the failed call leaves its count behind
			root.beginModelChange();
		}
		try {
			root.endSemanticChange();
			fail();
		} catch (RuntimeException e) {
		} finally {
			// Rebalances the semantic count after the failed end, as was done for the model count,
			// so later tests start with balanced brackets.
			root.beginSemanticChange();
		}
		// None of the calls above announced anything.
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
	}
}
