/*
 * Runs an in-process test server with its client, fires events on the server with the device as
 * source, and checks what a client event item on the Server object receives. The fire helper
 * creates and triggers one BaseEventTypeNode. The subscribe helper attaches a MonitoredEventItem
 * whose listener pushes each field array into a BlockingQueue, so each test waits with a poll
 * timeout instead of a callback. The select clause of each EventFilter fixes the order of the
 * received fields, which is why the tests read them by index. Each test removes its subscription
 * in finally, so later tests on the shared server see no leftover items.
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
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.FilterOperator;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.LiteralOperand;
import org.opcfoundation.ua.core.MonitoringMode;
import org.opcfoundation.ua.core.SimpleAttributeOperand;

import com.galbevo.ua.ContentFilterBuilder;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.client.MonitoredEventItem;
import com.galbevo.ua.client.Subscription;
import com.galbevo.ua.server.EventManager;

/** Firing events, and event items with their filters on the server and on the client. */
public class BaseEventTypeNodeTest {

	/**
	 * Shared by all tests of the class: started once on its own port and closed after the last
	 * test.
	 */
	private static TestServer ts;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4942);
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	/**
	 * Creates an event of the base type, sets its source, message and severity, and triggers it
	 * with one user byte. Returns the full event id, which the tests compare with the EventId
	 * field the client receives.
	 */
	private static byte[] fire(String message, int severity) {
		BaseEventTypeNode event = ts.nodeManager.createEvent(BaseEventTypeNode.class);
		event.setSource(ts.device);
		event.setMessage(message);
		event.setSeverity(severity);
		return event.triggerEvent(new byte[] { 7 });
	}

	/**
	 * Monitors the Server object, so the item gets the events fired with the device as source. The
	 * queue is unbounded, so add from the listener never blocks or fails.
	 */
	private static Subscription subscribe(EventFilter filter, BlockingQueue<Variant[]> events) throws Exception {
		MonitoredEventItem item = new MonitoredEventItem(Identifiers.Server, filter);
		item.setEventListener((sender, fields) -> events.add(fields));
		Subscription subscription = new Subscription();
		subscription.addItem(item);
		ts.client.addSubscription(subscription);
		return subscription;
	}

	@Test
	public void firedEventsReachTheClientThroughTheFilter() throws Exception {
		// The where clause keeps events with a Severity of at least 500, so only the second of the
		// two fired events (100, then 700) should pass.
		ContentFilterBuilder where = new ContentFilterBuilder(ts.client.getEncoderContext());
		where.add(FilterOperator.GreaterThanOrEqual, field("Severity"), new LiteralOperand(new Variant(500)));
		// The received fields follow this order: 0 EventId, 1 Message, 2 Severity, 3 SourceNode, 4
		// EventType.
		EventFilter filter = new EventFilter(new SimpleAttributeOperand[] { field("EventId"), field("Message"),
				field("Severity"), field("SourceNode"), field("EventType") }, where.getContentFilter());
		BlockingQueue<Variant[]> events = new LinkedBlockingQueue<>();
		Subscription subscription = subscribe(filter, events);
		try {
			// The low event is fired first. If it passed the filter, it would be the first one
			// polled and the event id check would fail.
			fire("low", 100);
			byte[] eventId = fire("high", 700);
			Variant[] fields = events.poll(5, TimeUnit.SECONDS);
			assertNotNull("no event arrived", fields);
			assertArrayEquals(eventId, (byte[]) fields[0].getValue());
			assertEquals("high", ((LocalizedText) fields[1].getValue()).getText());
			// Severity arrives as an UnsignedShort, so it is compared with
			// UnsignedShort.valueOf(700) and not with a plain int.
			assertEquals(UnsignedShort.valueOf(700), fields[2].getValue());
			assertEquals(ts.device.getNodeId(), fields[3].getValue());
			assertEquals(Identifiers.BaseEventType, fields[4].getValue());
			// The event id is 8 bytes of sequence plus the user's bytes
			assertArrayEquals(new byte[] { 7 }, EventManager.extractUserEventId(eventId));
			// Waits a short while for a second event. Getting one here means the low-severity
			// event got through the where clause.
			assertNull("the low-severity event passed the where clause", events.poll(1500, TimeUnit.MILLISECONDS));
		} finally {
			ts.client.removeSubscription(subscription);
		}
	}

	@Test
	public void eventsAreOfTheTypeTheyWereCreatedAs() throws Exception {
		// The same type id goes into the OfType clause and into createEvent, so the EventType
		// field received must equal it.
		NodeId systemEventType = new NodeId(0, 2130);
		ContentFilterBuilder where = new ContentFilterBuilder(ts.client.getEncoderContext());
		where.add(FilterOperator.OfType, new LiteralOperand(new Variant(systemEventType)));
		BlockingQueue<Variant[]> events = new LinkedBlockingQueue<>();
		Subscription subscription = subscribe(
				new EventFilter(new SimpleAttributeOperand[] { field("EventType") }, where.getContentFilter()), events);
		try {
			BaseEventTypeNode event = ts.nodeManager.createEvent(systemEventType);
			// Triggered with no user bytes and no source set, unlike the fire helper.
			event.triggerEvent(null);
			Variant[] fields = events.poll(5, TimeUnit.SECONDS);
			assertNotNull("no SystemEventType arrived", fields);
			assertEquals(systemEventType, fields[0].getValue());
		} finally {
			ts.client.removeSubscription(subscription);
		}
	}

	@Test
	public void samplingEventItemReportsOnlyAfterSwitchToReporting() throws Exception {
		BlockingQueue<Variant[]> events = new LinkedBlockingQueue<>();
		MonitoredEventItem item = new MonitoredEventItem(Identifiers.Server,
				new EventFilter(new SimpleAttributeOperand[] { field("Message") }, null));
		item.setEventListener((sender, fields) -> events.add(fields));
		Subscription subscription = new Subscription();
		subscription.addItem(item);
		ts.client.addSubscription(subscription);
		try {
			// Switched to Sampling after the subscription exists, so the event fired next is kept
			// but not reported.
			item.setMonitoringMode(MonitoringMode.Sampling);
			fire("sampled", 100);
			assertNull("a Sampling item reported", events.poll(1500, TimeUnit.MILLISECONDS));
			// Switching back to Reporting must deliver the event kept while sampling, which the
			// next poll checks.
			item.setMonitoringMode(MonitoringMode.Reporting);
			Variant[] fields = events.poll(5, TimeUnit.SECONDS);
			assertNotNull("the sampled event was not kept", fields);
			assertEquals("sampled", ((LocalizedText) fields[0].getValue()).getText());
		} finally {
			ts.client.removeSubscription(subscription);
		}
	}

	@Test
	public void setSourceNullThrows() {
		// Created but never triggered; the test only checks the default source, the null check in
		// setSource and the NodeId.
		BaseEventTypeNode event = ts.nodeManager.createEvent(BaseEventTypeNode.class);
		// The Server object is the default source
		assertEquals(Identifiers.Server, event.getSourceNode());
		try {
			event.setSource(null);
			fail();
		} catch (NullPointerException e) {
			// expected
		}
		// One-shot events have no NodeId of their own, so the NodeId field of the default filter is null
		assertEquals(NodeId.NULL, event.getNodeId());
	}

	@Test
	public void clientEventItemChecks() {
		// The path string splits at '/'. An 'n:' prefix sets the namespace index, and a segment
		// without a prefix gets namespace 0.
		assertArrayEquals(new QualifiedName[] { new QualifiedName(0, "Limits"), new QualifiedName(2, "High") },
				MonitoredEventItem.createBrowsePath(new QualifiedName("Limits/2:High")));
		try {
			// A prefix that is not a number throws NumberFormatException.
			MonitoredEventItem.createBrowsePath(new QualifiedName("Limits/x:High"));
			fail();
		} catch (NumberFormatException e) {
			// expected
		}
		// The item takes one listener: after setEventListener, adding another one with
		// addEventListener must throw.
		MonitoredEventItem item = new MonitoredEventItem(Identifiers.Server);
		item.setEventListener((sender, fields) -> { });
		try {
			item.addEventListener((sender, fields) -> { });
			fail();
		} catch (RuntimeException e) {
			// expected
		}
	}
}
