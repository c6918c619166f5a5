/*
 * Exposes properties of a Motor bean as variables through ReflectiveVariable and
 * ReflectiveInstanceVariable on a TestServer at port 4922, then reads and writes them over the
 * client. The Motor accessors each supply one case: a read-write value, a read-only one, a getter
 * and a setter that throw, and boxed return types.
 */
package com.galbevo.ua.server.nodes;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.StatusCodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.server.NodeManagerUaNode;

/** Java bean properties as OPC UA variables. */
public class ReflectiveVariableTest {

	public static class Motor {
		private int speed = 100;

		public int getSpeed() {
			return speed;
		}

		public void setSpeed(int speed) {
			this.speed = speed;
		}

		public String getSerial() {
			return "M-1";
		}

		public double getBroken() {
			throw new IllegalStateException("sensor failed");
		}

		public int getLimit() {
			return 5;
		}

		public void setLimit(int limit) {
			throw new IllegalArgumentException("fixed");
		}

		public Integer getHours() {
			return 12;
		}

		public Boolean getRunning() {
			return true;
		}
	}

	private static TestServer ts;
	private static NodeManagerUaNode nm;
	private static int ns;
	/**
	 * Shared by the tests; only the Speed test changes its state.
	 */
	private static final Motor motor = new Motor();

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4922);
		nm = ts.nodeManager;
		ns = nm.getNamespaceIndex();
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	/**
	 * Builds a variable for one property of the shared motor with the node id Motor.<property> and
	 * adds it under the test device.
	 */
	private static NodeId expose(String property) throws Exception {
		ReflectiveVariable v = new ReflectiveVariable(nm, new NodeId(ns, "Motor." + property), motor, property,
				Locale.ENGLISH);
		nm.addNodeAndReference(ts.device, v, Identifiers.HasComponent);
		return v.getNodeId();
	}

	@Test
	public void clientReadsGetterAndWritesSetter() throws Exception {
		NodeId speed = expose("Speed");
		assertEquals(100, ts.client.readValue(speed).getValue().intValue());
		assertTrue(ts.client.writeValue(speed, 250));
		assertEquals(250, motor.getSpeed());
		// Changed directly on the bean, the new value shows in the next read, so reads call the
		// getter each time.
		motor.setSpeed(300);
		assertEquals(300, ts.client.readValue(speed).getValue().intValue());
	}

	@Test
	public void accessorFailures() throws Exception {
		// No setter gives Bad_NotWritable, and a setter that throws IllegalArgumentException gives
		// Bad_InvalidArgument; a throwing getter makes the read return Bad_NotReadable as a
		// status, not an exception.
		assertWriteStatus(StatusCodes.Bad_NotWritable, expose("Serial"), "M-2");
		assertWriteStatus(StatusCodes.Bad_InvalidArgument, expose("Limit"), 6);
		assertEquals(StatusCodes.Bad_NotReadable,
				ts.client.readAttributes(expose("Broken"), Attributes.Value)[0].getStatusCode().getValue());
		try {
			// Without a getter the constructor throws NoSuchMethodException.
			new ReflectiveVariable(nm, new NodeId(ns, "Motor.Nothing"), motor, "Nothing", Locale.ENGLISH);
			fail();
		} catch (NoSuchMethodException e) {
		}
		// With the static LAZY_INIT flag set, construction succeeds and the missing getter shows
		// up on read as Bad_UnexpectedError; the flag is reset in finally so other tests build
		// eagerly.
		ReflectionCallback.LAZY_INIT = true;
		try {
			NodeId lazy = expose("Nothing");
			assertEquals(StatusCodes.Bad_UnexpectedError,
					ts.client.readAttributes(lazy, Attributes.Value)[0].getStatusCode().getValue());
		} finally {
			ReflectionCallback.LAZY_INIT = false;
		}
	}

	@Test
	public void dataTypeComesFromTheGetter() throws Exception {
		// The DataType attribute follows the getter's boxed return type: Integer maps to Int32 and
		// Boolean to Boolean.
		assertEquals(Identifiers.Int32, ts.client.readAttribute(expose("Hours"), Attributes.DataType).getValue().getValue());
		assertEquals(Identifiers.Boolean, ts.client.readAttribute(expose("Running"), Attributes.DataType).getValue().getValue());
	}

	@Test
	public void instanceVariableTakesDefinitionAttributes() throws Exception {
		// A fresh Motor, so its speed is the initial 100 whatever the shared one holds; the browse
		// name is taken from the temperature node passed as the definition.
		ReflectiveInstanceVariable v = new ReflectiveInstanceVariable(nm, new NodeId(ns, "Motor2.Speed"), new Motor(),
				"Speed", ts.temperature);
		nm.addNodeAndReference(ts.device, v, Identifiers.HasComponent);
		assertEquals(ts.temperature.getBrowseName(), v.getBrowseName());
		assertEquals(100, ts.client.readValue(v.getNodeId()).getValue().intValue());
	}

	private static void assertWriteStatus(UnsignedInteger code, NodeId id, Object value) throws Exception {
		try {
			// A refused write surfaces as a StatusException carrying the status code.
			ts.client.writeValue(id, value);
			fail("expected " + code);
		} catch (StatusException e) {
			assertEquals(code, e.getStatusCode().getValue());
		}
	}
}
