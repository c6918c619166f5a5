/*
 * Exercises the subscription manager of one TestServer started for the whole class on port 4941.
 * It covers how requested publishing, lifetime and keep-alive values are revised, the per-session
 * subscription limit, lookups of unknown ids and rejected limit settings. It also covers a
 * discard-oldest queue that overflows, an absolute deadband filter, and a blocked publish lookup
 * that closing the session must release. Tests that add subscriptions to the shared client remove
 * them in finally blocks, so a failing test leaves nothing behind to count against the limits
 * checked elsewhere.
 */
package com.galbevo.ua.server;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.DataChangeFilter;
import org.opcfoundation.ua.core.DataChangeTrigger;
import org.opcfoundation.ua.core.DeadbandType;
import org.opcfoundation.ua.core.RequestHeader;
import org.opcfoundation.ua.core.StatusCodes;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.client.MonitoredDataItem;
import com.galbevo.ua.client.Subscription;
import com.galbevo.ua.client.UaClient;

/** The server's revision rules, limits, queues and filters for subscriptions. */
public class SubscriptionManagerTest {

	private static TestServer ts;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4941);
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	@Test
	public void parametersAreRevised() throws Exception {
		SubscriptionManager manager = ts.server.getSubscriptionManager();
		// The 100000 ms request of slow is expected back as 5000, this cap.
		manager.setMaxPublishingInterval(5000);
		// The assertions below expect fast's lifetime count revised to 3 and its keep-alive count
		// to 1, while slow keeps its lifetime of 100.
		Subscription fast = new Subscription(true, 1.0, 2, 0, 0, 0);
		Subscription slow = new Subscription(true, 100000.0, 100, 10, 0, 0);
		ts.client.addSubscription(fast);
		ts.client.addSubscription(slow);
		try {
			// A 1 ms request is below the manager's minimum, so the revised interval equals that
			// minimum.
			assertEquals(manager.getMinPublishingInterval(), fast.getPublishingInterval(), 0);
			assertEquals(1, fast.getMaxKeepAliveCount());
			assertEquals(3, fast.getLifetimeCount());
			assertEquals(5000, slow.getPublishingInterval(), 0);
			assertEquals(100, slow.getLifetimeCount());
			// assertSame passes only if both sides hold the identical id object, not merely an
			// equal one.
			assertSame(fast.getSubscriptionId(),
					manager.getSubscription(fast.getSubscriptionId()).getSubscriptionId());

			// The session holds two subscriptions now
			manager.setMaxSubscriptionCount(2);
			try {
				// A third subscription in this session goes over the limit of 2 and must be
				// refused with Bad_TooManySubscriptions.
				ts.client.addSubscription(new Subscription());
				fail("third subscription");
			} catch (ServiceException e) {
				assertEquals(StatusCodes.Bad_TooManySubscriptions, e.getServiceResult().getValue());
			}
		} finally {
			// The limit is restored before removal, and in finally, so other tests do not run with
			// a limit of 2.
			manager.setMaxSubscriptionCount(1000);
			ts.client.removeSubscription(fast);
			ts.client.removeSubscription(slow);
		}
		try {
			// Id 0 is expected to name no subscription once both test subscriptions are gone.
			manager.getSubscription(UnsignedInteger.valueOf(0));
			fail();
		} catch (ServiceException e) {
			assertEquals(StatusCodes.Bad_SubscriptionIdInvalid, e.getServiceResult().getValue());
		}
		try {
			// A minimum publishing interval of 0 is refused with IllegalArgumentException, as is a
			// queue size of 0 below.
			manager.setMinPublishingInterval(0);
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
		try {
			MonitoredItem.setMaxQueueSize(0);
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void queueOverflowAndDeadband() throws Exception {
		// Blocking queues let the test wait for each value the listeners deliver, with a timeout
		// instead of a fixed sleep.
		BlockingQueue<DataValue> queued = new LinkedBlockingQueue<>();
		BlockingQueue<DataValue> banded = new LinkedBlockingQueue<>();
		// The 2000 ms publishing interval is long enough that the four changes made 20 ms apart
		// below reach the client in one publish.
		Subscription subscription = new Subscription(true, 2000.0, 60, 20, 0, 0);
		MonitoredDataItem queue = new MonitoredDataItem(ts.temperature.getNodeId());
		// A queue of 2 with discard-oldest and a 1 ms sampling interval, so every change is
		// sampled and the oldest samples are dropped on overflow.
		queue.setQueueSize(2);
		queue.setSamplingInterval(1.0);
		queue.setDiscardOldest(true);
		queue.setDataChangeListener((sender, prev, value) -> queued.add(value));
		MonitoredDataItem deadband = new MonitoredDataItem(ts.temperature.getNodeId());
		// Absolute deadband of 1.0: a value is reported only when it differs from the last
		// reported one by more than 1.0.
		deadband.setDataChangeFilter(new DataChangeFilter(DataChangeTrigger.StatusValue,
				UnsignedInteger.valueOf(DeadbandType.Absolute.getValue()), 1.0));
		deadband.setDataChangeListener((sender, prev, value) -> banded.add(value));
		subscription.addItem(queue);
		subscription.addItem(deadband);
		// Set before subscribing, so the first notification of both items carries 10.0.
		ts.temperature.setCurrentValue(10.0);
		ts.client.addSubscription(subscription);
		try {
			assertEquals(10.0, queued.poll(5, TimeUnit.SECONDS).getValue().getValue());
			assertEquals(10.0, banded.poll(5, TimeUnit.SECONDS).getValue().getValue());
			// Four samples within one publishing interval into a queue of two: the oldest go,
			// and the oldest kept one carries the overflow bit
			for (double v = 10.5; v <= 12.0; v += 0.5) {
				// v takes 10.5, 11.0, 11.5 and 12.0, steps that are exact in double, and the 20 ms
				// pause lets each value be sampled on its own.
				Thread.sleep(20);
				ts.temperature.setCurrentValue(v);
			}
			List<Object> values = new ArrayList<>();
			DataValue first = queued.poll(5, TimeUnit.SECONDS);
			values.add(first.getValue().getValue());
			values.add(queued.poll(5, TimeUnit.SECONDS).getValue().getValue());
			assertEquals(List.of(11.5, 12.0), values);
			assertTrue(first.getStatusCode().isOverflow());
			// Only 11.5 moved more than the deadband of 1.0 from the last accepted 10.0
			assertEquals(11.5, banded.poll(5, TimeUnit.SECONDS).getValue().getValue());
			// 12.0 is only 0.5 from the newly reported 11.5, so nothing more may arrive within a
			// second.
			assertNull(banded.poll(1000, TimeUnit.MILLISECONDS));
		} finally {
			ts.client.removeSubscription(subscription);
		}
	}

	@Test
	public void closingTheSessionReleasesAWaitingPublish() throws Exception {
		UaClient c = ts.newClient();
		c.setSessionName("publisher");
		c.setPublishRequestFactor(0);
		c.connect();
		// A 60000 ms publishing interval keeps this subscription from becoming due while the test
		// runs, so the lookup below stays blocked.
		c.addSubscription(new Subscription(true, 60000.0, 300, 100, 0, 0));
		// The context is bound to the server-side session named publisher, the one the client
		// above opened.
		ServiceContext context = new ServiceContext(ts.session("publisher"), new RequestHeader());
		// With no timeout hint the call waits until a subscription is due
		Thread publisher = new Thread(() -> {
			try {
				ts.server.getSubscriptionManager().getNextSubscriptionToPublish(context, 0);
			} catch (ServiceException e) {
				// Runnable cannot throw checked exceptions, so a failure is wrapped in an
				// AssertionError.
				throw new AssertionError(e);
			}
		});
		// Daemon, so a thread that is still blocked does not keep the JVM alive.
		publisher.setDaemon(true);
		publisher.start();
		// Gives the thread time to start waiting before the session is closed.
		Thread.sleep(500);
		c.disconnect();
		publisher.join(5000);
		// If the thread is still alive after five seconds, disconnecting did not release the
		// waiting call.
		assertFalse(publisher.isAlive());
	}
}
