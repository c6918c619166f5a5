/*
 * Tests server-side alarms and conditions against one TestServer on port 4944. Start turns on two
 * optional nodes in the node builder before creating the alarm. It then adds the alarm and a plain
 * condition under the test device, with the device as their source. The tests call condition
 * methods on these nodes both by raw method id and through the client's typed classes, and check
 * ConditionRefresh through event subscriptions whose select clauses fix each event's field order.
 * The alarm and the plain condition are shared by all tests, so states such as retain, enabled and
 * shelving carry from one test to the next.
 */
package com.galbevo.ua.types.opcua.server;

import static com.galbevo.ua.TestServer.field;
import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.SimpleAttributeOperand;
import org.opcfoundation.ua.core.StatusCodes;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.client.MonitoredEventItem;
import com.galbevo.ua.client.Subscription;
import com.galbevo.ua.server.NodeBuilderConfiguration;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.types.opcua.client.AcknowledgeableConditionTypeImpl;
import com.galbevo.ua.types.opcua.client.ConditionTypeImpl;
import com.galbevo.ua.types.opcua.client.ShelvedStateMachineTypeImpl;

/** Condition methods and alarm state, ConditionRefresh, shelving and limit states. */
public class AlarmConditionTypeNodeTest {

	/**
	 * Method ids passed to call; assertCallFails always calls them on the alarm's node.
	 */
	private static final NodeId ACKNOWLEDGE = new NodeId(0, 9111);
	private static final NodeId CONFIRM = new NodeId(0, 9113);
	private static final NodeId DISABLE = new NodeId(0, 9028);

	private static TestServer ts;
	private static AlarmConditionTypeNode alarm;
	private static ConditionTypeNode plain;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4944);
		// Optional nodes must be enabled before createInstance, so the alarm is built with a
		// confirmed state and a shelving state machine.
		NodeBuilderConfiguration conf = (NodeBuilderConfiguration) ts.nodeManager.getNodeBuilderConfiguration();
		conf.addOptional(new NodeId(0, 9102)); // ConfirmedState
		conf.addOptional(new NodeId(0, 9178)); // ShelvingState
		int ns = ts.nodeManager.getNamespaceIndex();
		// The alarm and the plain condition both report the test device as their source.
		alarm = ts.nodeManager.createInstance(AlarmConditionTypeNode.class, "Alarm", new NodeId(ns, "Alarm"));
		alarm.setSource(ts.device);
		ts.nodeManager.addNodeAndReference(ts.device, alarm, Identifiers.HasComponent);
		// The client has no typed class for AlarmConditionType; it has one for ConditionType
		plain = ts.nodeManager.createInstance(ConditionTypeNode.class, "Condition", new NodeId(ns, "Condition"));
		plain.setSource(ts.device);
		ts.nodeManager.addNodeAndReference(ts.device, plain, Identifiers.HasComponent);
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	/**
	 * Wraps each argument in a Variant, calls the method on the alarm and expects a
	 * MethodCallStatusException with the given code; the AssertionError from fail is not caught.
	 */
	private static void assertCallFails(UnsignedInteger code, NodeId methodId, Object... args) throws Exception {
		Variant[] inputs = new Variant[args.length];
		for (int i = 0; i < args.length; i++) {
			inputs[i] = new Variant(args[i]);
		}
		try {
			ts.client.call(alarm.getNodeId(), methodId, inputs);
			fail("call did not fail");
		} catch (MethodCallStatusException e) {
			assertEquals(code, e.getStatusCode().getValue());
		}
	}

	@Test
	public void clientHandlesAlarm() throws Exception {
		// The alarm is enabled, retained and active before its event is triggered; triggerEvent
		// returns that event's id.
		alarm.setEnabledState(new LocalizedText("Enabled"));
		alarm.getEnabledStateNode().setId(true, null);
		alarm.setRetain(true);
		alarm.setActive(true);
		byte[] eventId = alarm.triggerEvent(null);
		assertTrue(alarm.isActive());

		// Wrong event id, then acknowledge and confirm from the client
		assertCallFails(StatusCodes.Bad_EventIdUnknown, ACKNOWLEDGE, new byte[] { 1 }, new LocalizedText("x"));
		// The right event id acknowledges, and the comment text is stored on the alarm.
		ts.client.call(alarm.getNodeId(), ACKNOWLEDGE, new Variant(eventId), new Variant(new LocalizedText("seen")));
		assertTrue(alarm.isAcked());
		assertEquals("seen", alarm.getComment().getText());
		// The current event id is read again; with it, a second acknowledge reports
		// Bad_ConditionBranchAlreadyAcked rather than an unknown id.
		eventId = alarm.getEventId();
		assertCallFails(StatusCodes.Bad_ConditionBranchAlreadyAcked, ACKNOWLEDGE, eventId, new LocalizedText("y"));
		ts.client.call(alarm.getNodeId(), CONFIRM, new Variant(eventId), new Variant(new LocalizedText("done")));
		assertTrue(alarm.isConfirmed());

		// Disable takes no arguments and also clears retain.
		ts.client.call(alarm.getNodeId(), DISABLE);
		assertFalse(alarm.isEnabled());
		assertFalse(alarm.isRetain());
		assertCallFails(StatusCodes.Bad_ConditionAlreadyDisabled, DISABLE);
		// Once disabled, the alarm refuses another disable and any acknowledge.
		assertCallFails(StatusCodes.Bad_ConditionDisabled, ACKNOWLEDGE, alarm.getEventId(), new LocalizedText("z"));
	}

	@Test
	public void clientConditionMethods() throws Exception {
		plain.getEnabledStateNode().setId(true, null);
		plain.triggerEvent(null);
		// The client resolves the plain condition to its typed ConditionTypeImpl, whose methods
		// call the server.
		ConditionTypeImpl condition = (ConditionTypeImpl) ts.client.getAddressSpace().getNode(plain.getNodeId());
		condition.addComment(plain.getEventId(), new LocalizedText("note"));
		assertEquals("note", plain.getComment().getText());
		condition.disable();
		assertFalse(plain.isEnabled());
		// A disabled condition refuses comments.
		try {
			condition.addComment(plain.getEventId(), new LocalizedText("ignored"));
			fail();
		} catch (MethodCallStatusException e) {
			assertEquals(StatusCodes.Bad_ConditionDisabled, e.getStatusCode().getValue());
		}
		condition.enable();
		assertTrue(plain.isEnabled());
		// Enabling an enabled condition fails with Bad_ConditionAlreadyEnabled.
		try {
			condition.enable();
			fail();
		} catch (MethodCallStatusException e) {
			assertEquals(StatusCodes.Bad_ConditionAlreadyEnabled, e.getStatusCode().getValue());
		}
	}

	/** The client's classes of an acknowledgeable condition and of an alarm's shelving state call the server's handlers. */
	@Test
	public void typedClientAcknowledgesAndShelves() throws Exception {
		// A new acknowledgeable condition for this test, enabled and then triggered so the typed
		// client can acknowledge it.
		AcknowledgeableConditionTypeNode acked = ts.nodeManager.createInstance(AcknowledgeableConditionTypeNode.class, "Acked");
		acked.setSource(ts.device);
		ts.nodeManager.addNodeAndReference(ts.device, acked, Identifiers.HasComponent);
		acked.getEnabledStateNode().setId(true, null);
		AddressSpace as = ts.client.getAddressSpace();
		AcknowledgeableConditionTypeImpl condition = (AcknowledgeableConditionTypeImpl) as.getNode(acked.getNodeId());
		// The event id returned by triggerEvent is passed straight to acknowledge.
		condition.acknowledge(acked.triggerEvent(null), new LocalizedText("seen"));
		assertTrue(acked.isAcked());
		condition.confirm(acked.getEventId(), new LocalizedText("done"));
		assertTrue(acked.isConfirmed());

		ShelvedStateMachineTypeNode shelvingNode = alarm.getShelvingStateNode();
		ShelvedStateMachineTypeImpl shelving = (ShelvedStateMachineTypeImpl) as.getNode(shelvingNode.getNodeId());
		// Shelved for 60000 ms through the client and then unshelved, so the alarm leaves this
		// test unshelved.
		shelving.timedShelve(60000.0);
		assertTrue(shelvingNode.isShelved());
		shelving.unshelve();
		assertFalse(shelvingNode.isShelved());
	}

	@Test
	public void conditionRefreshResendsRetainedConditions() throws Exception {
		// Retained, so ConditionRefresh must send this alarm's state again to the new
		// subscription.
		alarm.setRetain(true);
		alarm.setMessage("refresh me");
		alarm.triggerEvent(null);
		BlockingQueue<Variant[]> events = new LinkedBlockingQueue<>();
		Subscription subscription = subscribe(events);
		try {
			// ConditionRefresh is called on the ConditionType object, as the standard has it
			try {
				// A subscription id that does not exist: the call as a whole fails with
				// Bad_InvalidArgument, and the result for that argument is
				// Bad_SubscriptionIdInvalid.
				ts.client.call(Identifiers.ConditionType, Identifiers.ConditionType_ConditionRefresh,
						new Variant(UnsignedInteger.valueOf(9999)));
				fail();
			} catch (MethodCallStatusException e) {
				assertEquals(StatusCodes.Bad_InvalidArgument, e.getStatusCode().getValue());
				assertEquals(StatusCodes.Bad_SubscriptionIdInvalid, e.getInputArgumentResults()[0].getValue());
			}
			ts.client.call(Identifiers.ConditionType, Identifiers.ConditionType_ConditionRefresh,
					new Variant(subscription.getSubscriptionId()));
			// Field 0 is the EventType, field 1 the Message and field 2 the NodeId, in the order
			// of the select clauses in subscribe.
			assertEquals(new NodeId(0, 2787), poll(events)[0].getValue()); // RefreshStartEventType
			Variant[] fields = poll(events);
			assertEquals("refresh me", ((LocalizedText) fields[1].getValue()).getText());
			// The NodeId field of a condition's event is the condition itself
			assertEquals(alarm.getNodeId(), fields[2].getValue());
			assertEquals(new NodeId(0, 2788), poll(events)[0].getValue()); // RefreshEndEventType
		} finally {
			ts.client.removeSubscription(subscription);
		}
	}

	@Test
	public void typedConditionRefresh() throws Exception {
		BlockingQueue<Variant[]> events = new LinkedBlockingQueue<>();
		Subscription subscription = subscribe(events);
		try {
			ConditionTypeImpl condition = (ConditionTypeImpl) ts.client.getAddressSpace().getNode(plain.getNodeId());
			// One synchronous and one asynchronous refresh; the async result is awaited for up to
			// five seconds.
			condition.conditionRefresh(subscription.getSubscriptionId());
			condition.conditionRefreshAsync(subscription.getSubscriptionId()).waitForResult(5, TimeUnit.SECONDS);
			// Each refresh ends with a RefreshEndEventType
			for (int ends = 0; ends < 2;) {
				// Other events are skipped until two end events have been seen; poll fails after
				// five seconds without an event, so the loop cannot run forever.
				if (new NodeId(0, 2788).equals(poll(events)[0].getValue())) {
					ends++;
				}
			}
		} finally {
			ts.client.removeSubscription(subscription);
		}
	}

	/** A subscription to the Server's events, selecting EventType, Message and the condition's NodeId. */
	private static Subscription subscribe(BlockingQueue<Variant[]> events) throws Exception {
		// Monitors the Server object. The three select clauses fix the index of each field in the
		// Variant[] given to the listener, and the third selects the NodeId attribute of
		// ConditionType rather than a browse path; there is no where clause.
		MonitoredEventItem item = new MonitoredEventItem(Identifiers.Server, new EventFilter(
				new SimpleAttributeOperand[] { field("EventType"), field("Message"),
						new SimpleAttributeOperand(Identifiers.ConditionType, null, Attributes.NodeId, null) },
				null));
		item.setEventListener((sender, fields) -> events.add(fields));
		Subscription subscription = new Subscription();
		subscription.addItem(item);
		ts.client.addSubscription(subscription);
		return subscription;
	}

	private static Variant[] poll(BlockingQueue<Variant[]> events) throws InterruptedException {
		// Fails the test rather than returning null when nothing arrives within five seconds.
		Variant[] fields = events.poll(5, TimeUnit.SECONDS);
		assertNotNull("no event arrived", fields);
		return fields;
	}

	@Test
	public void shelvingStateMachine() throws Exception {
		ShelvedStateMachineTypeNode shelving = alarm.getShelvingStateNode();
		// The alarm is made active so the one-shot shelve below can end when it goes inactive.
		alarm.setActive(true);
		shelving.timedShelve(60000.0);
		assertTrue(shelving.isShelved());
		assertEquals(Identifiers.ShelvedStateMachineType_UnshelvedToTimedShelved, shelving.getLastTransitionNode().getId());
		// The unshelve time counts down from the 60000 ms requested, so it is above 50000 right
		// after shelving.
		assertTrue(shelving.getUnshelveTime() > 50000);
		try {
			// A timed shelve while shelved is refused with Bad_ConditionAlreadyShelved, but moving
			// on to a one-shot shelve is allowed.
			shelving.timedShelve(1000.0);
			fail();
		} catch (StatusException e) {
			assertEquals(StatusCodes.Bad_ConditionAlreadyShelved, e.getStatusCode().getValue());
		}
		shelving.oneShotShelve();
		assertTrue(shelving.isOneshotShelved());
		assertEquals(Identifiers.ShelvedStateMachineType_TimedShelvedToOneShotShelved,
				shelving.getLastTransitionNode().getId());
		// The alarm going inactive ends a one-shot shelve
		alarm.setActive(false);
		assertFalse(shelving.isShelved());
		assertEquals(Identifiers.ShelvedStateMachineType_OneShotShelvedToUnshelved,
				shelving.getLastTransitionNode().getId());
		// A timed shelve ends by itself
		shelving.timedShelve(50.0);
		// The 500 ms sleep gives the 50 ms shelve's timer time to run out and unshelve.
		Thread.sleep(500);
		assertEquals(Identifiers.ShelvedStateMachineType_Unshelved, shelving.getCurrentStateNode().getId());
		assertEquals(Identifiers.ShelvedStateMachineType_TimedShelvedToUnshelved,
				shelving.getLastTransitionNode().getId());
		try {
			// A negative time is refused and leaves the state unshelved.
			shelving.timedShelve(-1.0);
			fail();
		} catch (StatusException e) {
			assertEquals(StatusCodes.Bad_ShelvingTimeOutOfRange, e.getStatusCode().getValue());
		}
		assertFalse(shelving.isShelved());
		// Unshelving an unshelved alarm does not throw.
		shelving.unshelve();
		assertFalse(shelving.isShelved());
	}

	@Test
	public void limitStateMachine() throws Exception {
		// A standalone instance, never added to the address space.
		ExclusiveLimitStateMachineTypeNode limits = ts.nodeManager
				.createInstance(ExclusiveLimitStateMachineTypeNode.class, "Limits");
		limits.setCurrentLimitState(ExclusiveLimitState.High);
		assertEquals(ExclusiveLimitState.High.getNodeId(), limits.getCurrentStateNode().getId());
		limits.setCurrentLimitState(ExclusiveLimitState.HighHigh);
		assertEquals(ExclusiveLimitState.HighHigh.getNodeId(), limits.getCurrentStateNode().getId());
		// The last transition node names the move between the two states.
		assertEquals(new NodeId(0, 9340), limits.getLastTransitionNode().getId()); // HighToHighHigh
		limits.setCurrentLimitState(ExclusiveLimitState.Low);
		// There is no transition straight from HighHigh to Low, so the last transition id is null.
		assertNull(limits.getLastTransitionNode().getId());
		limits.setCurrentLimitState(ExclusiveLimitState.LowLow);
		assertEquals(new NodeId(0, 9338), limits.getLastTransitionNode().getId()); // LowToLowLow
	}
}
