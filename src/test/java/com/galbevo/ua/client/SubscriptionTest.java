/*
 * Tests client subscriptions and their monitored data items against the shared TestServer on port
 * 4940. Each test makes its own Subscription on the server's client and removes it in a finally
 * block, so a failed assertion does not leave it active. Data changes reach the test through a
 * listener that fills a blocking queue, and the test takes them with a 5-second poll. Items the
 * server must reject are checked by expecting addItem to throw a StatusException with a given
 * code.
 */
package com.galbevo.ua.client;

import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.DataChangeFilter;
import org.opcfoundation.ua.core.DataChangeTrigger;
import org.opcfoundation.ua.core.DeadbandType;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TestServer;

/** Client subscriptions with monitored data items, against the server's subscriptions. */
public class SubscriptionTest {

	private static TestServer ts;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4940);
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	/**
	 * Every notified value goes into the queue and the previous value is ignored. The queue has no
	 * set capacity, so add does not fail for lack of room.
	 */
	private static MonitoredDataItem item(NodeId nodeId, BlockingQueue<DataValue> values) {
		MonitoredDataItem item = new MonitoredDataItem(nodeId);
		item.setDataChangeListener((sender, prevValue, value) -> values.add(value));
		return item;
	}

	/**
	 * Waits up to 5 seconds and fails with a message instead of a NullPointerException when
	 * nothing comes. It returns the plain Java value inside the Variant.
	 */
	private static Object next(BlockingQueue<DataValue> values) throws InterruptedException {
		DataValue value = values.poll(5, TimeUnit.SECONDS);
		assertNotNull("no data change arrived", value);
		return value.getValue().getValue();
	}

	/**
	 * Builds an item with a percent deadband filter that triggers on status or value. The
	 * attribute is a parameter, so the same filter can be tried on an attribute other than Value.
	 */
	private static MonitoredDataItem percent(NodeId nodeId, UnsignedInteger attributeId, double deadband)
			throws Exception {
		MonitoredDataItem item = new MonitoredDataItem(nodeId, attributeId);
		item.setDataChangeFilter(new DataChangeFilter(DataChangeTrigger.StatusValue,
				UnsignedInteger.valueOf(DeadbandType.Percent.getValue()), deadband));
		return item;
	}

	/**
	 * The item must be refused inside addItem; only the numeric value of the status code is
	 * compared.
	 */
	private static void assertBad(Subscription subscription, MonitoredItem item, UnsignedInteger code)
			throws Exception {
		try {
			subscription.addItem(item);
			fail("item was created");
		} catch (StatusException e) {
			assertEquals(code, e.getStatusCode().getValue());
		}
	}

	@Test
	public void dataChangesArriveForEveryWrite() throws Exception {
		BlockingQueue<DataValue> values = new LinkedBlockingQueue<>();
		Subscription subscription = new Subscription();
		// Both timestamps are requested so the server timestamp of the last sample can be checked
		// at the end.
		subscription.setTimestampsToReturn(TimestampsToReturn.Both);
		MonitoredDataItem item = item(ts.temperature.getNodeId(), values);
		subscription.addItem(item);
		ts.client.addSubscription(subscription);
		try {
			// The first notification carries the value the variable already has, before anything
			// is written.
			assertEquals(20.5, next(values));
			assertTrue(ts.client.writeValue(ts.temperature.getNodeId(), 22.0));
			assertEquals(22.0, next(values));
			// A change made on the server side, not through the client, is also reported.
			ts.temperature.setCurrentValue(23.0);
			// Polled directly instead of through next so that the whole DataValue, with its
			// timestamps, stays available.
			DataValue last = values.poll(5, TimeUnit.SECONDS);
			assertEquals(23.0, last.getValue().getValue());
			// The item itself keeps the latest value, in addition to notifying the listener.
			assertEquals(23.0, item.getValue().getValue().getValue());
			// Both timestamps were asked for, so the server stamps the sample
			assertTrue(last.getServerTimestamp().compareTo(DateTime.MIN_VALUE) > 0);
		} finally {
			ts.client.removeSubscription(subscription);
		}
	}

	@Test
	public void badItemsAndParameters() throws Exception {
		Subscription subscription = new Subscription();
		// The subscription is added to the client before any item, so each addItem below goes to a
		// subscription already on the client.
		ts.client.addSubscription(subscription);
		try {
			assertBad(subscription, new MonitoredDataItem(new NodeId(ts.nodeManager.getNamespaceIndex(), "NoSuchNode")),
					StatusCodes.Bad_NodeIdUnknown);
			assertBad(subscription, percent(ts.temperature.getNodeId(), Attributes.Value, 10.0),
					StatusCodes.Bad_MonitoredItemFilterUnsupported); // no EURange property
			// A percent deadband of 150 is outside the 0 to 100 range of a percentage.
			assertBad(subscription, percent(ts.temperature.getNodeId(), Attributes.Value, 150.0),
					StatusCodes.Bad_DeadbandFilterInvalid);
			// A deadband filter on DisplayName, an attribute other than Value, is refused
			// outright.
			assertBad(subscription, percent(ts.device.getNodeId(), Attributes.DisplayName, 10.0),
					StatusCodes.Bad_FilterNotAllowed);
			// 99 is not a valid attribute id.
			assertBad(subscription, new MonitoredDataItem(ts.temperature.getNodeId(), UnsignedInteger.valueOf(99)),
					StatusCodes.Bad_AttributeIdInvalid);
			MonitoredDataItem item = item(ts.temperature.getNodeId(), new LinkedBlockingQueue<>());
			try {
				// item() already gave this item a listener, so adding another one throws.
				item.addChangeListener((sender, prevValue, value) -> { });
				fail("second listener");
			} catch (RuntimeException e) {
				// expected
			}
			try {
				// A timeout detection factor of 1 is refused before anything reaches the server.
				subscription.setTimeoutDetectionFactor(1);
				fail("factor 1");
			} catch (IllegalArgumentException e) {
				// expected
			}
		} finally {
			ts.client.removeSubscription(subscription);
		}
	}
}
