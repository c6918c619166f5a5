/*
 * Tests how the server answers reads and writes of attributes, through the client and through the
 * node manager's IoManager. One TestServer on port 4930 is shared; start adds a one-dimensional
 * Int32 array under the device. Each test adds more variables through variable(), which makes them
 * readable and writable and places them under the device. Item errors are checked either as status
 * codes returned in the results or as StatusExceptions from the single-value helpers. The listener
 * tests register node, chain and type listeners on the shared IoManager; the limits test sets
 * operation limits on the handler and resets them in finally.
 */
package com.galbevo.ua.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.WriteValue;
import org.opcfoundation.ua.utils.NumericRange;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.client.UaClient;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaValueNode;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.io.IoManagerListener;
import com.galbevo.ua.server.io.UaTypeIoListener;
import com.galbevo.ua.server.io.UaVariableIoListener;
import com.galbevo.ua.server.nodes.PlainVariable;

/**
 * The client reads and writes attributes served by AttributeServiceHandler and
 * the IoManager of a NodeManagerUaNode, with node, type and chain listeners.
 */
public class AttributeServiceHandlerTest {

	private static TestServer ts;
	/**
	 * Namespace index of the test node manager, used for every node id made here.
	 */
	private static int ns;
	/**
	 * Holds {1, 2, 3} at start; the tests write into it and then read parts of it.
	 */
	private static PlainVariable<Integer[]> array;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4930);
		ns = ts.nodeManager.getNamespaceIndex();
		array = variable("Array", Identifiers.Int32, new Integer[] { 1, 2, 3 });
		// Value rank 1 makes the variable a one-dimensional array, which the index range reads and
		// writes use.
		array.setValueRank(1);
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	/**
	 * Sets the data type, READWRITE access and a starting value, then links the node under the
	 * device by HasComponent. Node ids are the name in the test namespace, so each name is used
	 * once per server.
	 */
	private static <T> PlainVariable<T> variable(String name, NodeId type, T value) throws StatusException {
		PlainVariable<T> v = new PlainVariable<T>(ts.nodeManager, new NodeId(ns, name), name, Locale.ENGLISH);
		v.setDataTypeId(type);
		v.setAccessLevel(AccessLevel.READWRITE);
		v.setCurrentValue(value);
		ts.nodeManager.addNodeAndReference(ts.device, v, Identifiers.HasComponent);
		return v;
	}

	/**
	 * Reads one item with maxAge 0 and returns only that item's status. A fault with the whole
	 * request is thrown as a ServiceException instead.
	 */
	private static StatusCode readStatus(NodeId id, UnsignedInteger attr, String range, QualifiedName encoding)
			throws ServiceException {
		return ts.client.read(0.0, TimestampsToReturn.Both, new ReadValueId(id, attr, range, encoding)).getResults()[0]
				.getStatusCode();
	}

	/**
	 * Compares StatusCode objects built from the code value; the actual code is shown in the
	 * failure message.
	 */
	private static void assertCode(UnsignedInteger expected, StatusCode actual) {
		assertEquals(actual.toString(), new StatusCode(expected), actual);
	}

	/**
	 * A bad item makes writeAttribute throw a StatusException, whose code is compared. Any other
	 * exception fails the test with that exception as its cause. A null range means the whole
	 * value is written.
	 */
	private static void assertWriteFails(UnsignedInteger expected, NodeId id, UnsignedInteger attr, Object value, String range) {
		try {
			ts.client.writeAttribute(id, attr, value, range == null ? null : NumericRange.parse(range));
			fail("written: " + value);
		} catch (StatusException e) {
			assertCode(expected, e.getStatusCode());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void readsAndWritesValuesAndAttributes() throws Exception {
		NodeId t = ts.temperature.getNodeId();
		assertEquals(20.5, ts.client.readValue(t).getValue().getValue());
		assertTrue(ts.client.writeValue(t, 22.0));
		assertEquals(22.0, ts.client.readValue(t).getValue().getValue());
		// The client write reached the server node.
		assertEquals(Double.valueOf(22.0), ts.temperature.getCurrentValue());
		// Results come back in the order the attributes were asked for.
		DataValue[] attrs = ts.client.readAttributes(t, Attributes.BrowseName, Attributes.DataType,
				Attributes.AccessLevel);
		assertEquals(new QualifiedName(ns, "Temperature"), attrs[0].getValue().getValue());
		assertEquals(Identifiers.Double, attrs[1].getValue().getValue());
		// AccessLevel comes back as a bit mask, not as an EnumSet.
		assertEquals(AccessLevel.getMask(AccessLevel.READWRITE), attrs[2].getValue().getValue());

		// server-side access through the IoManager
		ts.nodeManager.getIoManager().writeAttribute(t, Attributes.Value, null, new DataValue(new Variant(23.0)));
		// DateTime.MIN_VALUE as the oldest acceptable timestamp makes no age restriction on the
		// read.
		assertEquals(23.0, ts.nodeManager.getIoManager().readAttribute(t, Attributes.Value, null, DateTime.MIN_VALUE)
				.getValue().getValue());

		// index ranges: reading a part, writing a part merges into the current array
		assertArrayEquals(new Integer[] { 2, 3 },
				(Integer[]) ts.client.readValue(array.getNodeId(), NumericRange.parse("1:2")).getValue().getValue());
		// Writing {9} at index 1 changes only that element: {1, 2, 3} becomes {1, 9, 3}.
		assertTrue(ts.client.writeValue(array.getNodeId(), new Integer[] { 9 }, NumericRange.parse("1")));
		assertArrayEquals(new Integer[] { 1, 9, 3 }, array.getCurrentValue());
		// an attribute id equal to, but not the same object as, Attributes.Value
		assertArrayEquals(new Integer[] { 9 }, (Integer[]) ts.client.read(0.0, TimestampsToReturn.Both,
				new ReadValueId(array.getNodeId(), UnsignedInteger.valueOf(13), "1", null)).getResults()[0].getValue().getValue());
		// a String takes the written characters into the range
		PlainVariable<String> text = variable("Text", Identifiers.String, "abcdef");
		// Indices 1 to 3 of "abcdef" hold "bcd"; they become "xyz", which gives "axyzef".
		assertTrue(ts.client.writeValue(text.getNodeId(), "xyz", NumericRange.parse("1:3")));
		assertEquals("axyzef", text.getCurrentValue());

		// a non-Value attribute in the WriteMask is written to the node
		PlainVariable<Double> named = variable("Named", Identifiers.Double, 1.0);
		// Both the write mask and the user write mask allow everything, so the DisplayName write
		// below passes both checks.
		named.setWriteMask(WriteAccess.ALL);
		named.setUserWriteMask(WriteAccess.ALL);
		LocalizedText name = new LocalizedText("Renamed", Locale.ENGLISH);
		assertTrue(ts.client.writeAttribute(named.getNodeId(), Attributes.DisplayName, name));
		assertEquals(name, ts.client.readAttribute(named.getNodeId(), Attributes.DisplayName).getValue().getValue());
		// NodeClass cannot be written even with a full write mask.
		assertWriteFails(StatusCodes.Bad_WriteNotSupported, named.getNodeId(), Attributes.NodeClass, 2, null);
	}

	/**
	 * Returns the item status instead of throwing, so codes for invalid node ids and attribute ids
	 * can be compared.
	 */
	private static StatusCode writeStatus(NodeId id, UnsignedInteger attr, Object value) throws ServiceException {
		return ts.client.write(new WriteValue(id, attr, null, new DataValue(new Variant(value)))).getResults()[0];
	}

	@Test
	public void readRequestAndItemErrors() throws Exception {
		NodeId t = ts.temperature.getNodeId();
		try {
			// A negative maxAge is a fault with the request as a whole, so the whole call throws
			// instead of an item failing.
			ts.client.read(-1.0, TimestampsToReturn.Both, new ReadValueId(t, Attributes.Value, null, null));
			fail("negative maxAge accepted");
		} catch (ServiceException e) {
			assertCode(StatusCodes.Bad_MaxAgeInvalid, e.getServiceResult());
		}
		try {
			ts.client.read(0.0, null, new ReadValueId(t, Attributes.Value, null, null));
			fail("null TimestampsToReturn accepted");
		} catch (ServiceException e) {
			assertCode(StatusCodes.Bad_TimestampsToReturnInvalid, e.getServiceResult());
		}
		NodeId device = ts.device.getNodeId();
		assertCode(StatusCodes.Bad_NodeIdUnknown, readStatus(new NodeId(ns, "Nothing"), Attributes.Value, null, null));
		// An unknown node gives the same code whether it is in the test namespace or in namespace
		// 99.
		assertCode(StatusCodes.Bad_NodeIdUnknown, readStatus(new NodeId(99, "Nothing"), Attributes.Value, null, null));
		// The device is an object, so the variable attributes Value and AccessLevel are invalid
		// for it; Executable is likewise invalid on a variable.
		assertCode(StatusCodes.Bad_AttributeIdInvalid, readStatus(device, Attributes.Value, null, null));
		assertCode(StatusCodes.Bad_AttributeIdInvalid, readStatus(device, Attributes.AccessLevel, null, null));
		assertCode(StatusCodes.Bad_AttributeIdInvalid, readStatus(t, Attributes.Executable, null, null));
		assertCode(StatusCodes.Bad_AttributeIdInvalid, readStatus(t, UnsignedInteger.valueOf(99), null, null));
		// An index range on DisplayName, which is not an array, finds no data.
		assertCode(StatusCodes.Bad_IndexRangeNoData, readStatus(t, Attributes.DisplayName, "1", null));
		// "x:" is not a valid range, while "2:4" is valid but ends past index 2, the last index of
		// the three-element array.
		assertCode(StatusCodes.Bad_IndexRangeInvalid, readStatus(array.getNodeId(), Attributes.Value, "x:", null));
		assertCode(StatusCodes.Bad_IndexRangeNoData, readStatus(array.getNodeId(), Attributes.Value, "2:4", null));
		// A data encoding is refused both on DisplayName and on the plain Double value.
		assertCode(StatusCodes.Bad_DataEncodingInvalid,
				readStatus(t, Attributes.DisplayName, null, new QualifiedName("Default Binary")));
		assertCode(StatusCodes.Bad_DataEncodingInvalid, readStatus(t, Attributes.Value, null, new QualifiedName("Default Binary")));
		// Server.ServerStatus holds a structure: only its default binary encoding is served
		NodeId status = new NodeId(0, 2256);
		assertTrue(readStatus(status, Attributes.Value, null, QualifiedName.DEFAULT_BINARY_ENCODING).isGood());
		assertCode(StatusCodes.Bad_DataEncodingUnsupported,
				readStatus(status, Attributes.Value, null, QualifiedName.DEFAULT_XML_ENCODING));
		PlainVariable<Double> hidden = variable("Hidden", Identifiers.Double, 1.0);
		// Only CurrentWrite is set, without CurrentRead, so the value cannot be read.
		hidden.setAccessLevel(EnumSet.of(AccessLevel.CurrentWrite));
		assertCode(StatusCodes.Bad_NotReadable, readStatus(hidden.getNodeId(), Attributes.Value, null, null));
		// the single-value helper turns a bad item into a StatusException
		try {
			ts.client.readValue(new NodeId(ns, "Nothing"));
			fail("unknown node read");
		} catch (StatusException e) {
			assertCode(StatusCodes.Bad_NodeIdUnknown, e.getStatusCode());
		}
	}

	@Test
	public void writeErrors() throws Exception {
		NodeId t = ts.temperature.getNodeId();
		// A String cannot be written to a Double variable.
		assertWriteFails(StatusCodes.Bad_TypeMismatch, t, Attributes.Value, "hot", null);
		PlainVariable<Double> fixed = variable("Fixed", Identifiers.Double, 1.0);
		fixed.setAccessLevel(AccessLevel.READONLY);
		assertWriteFails(StatusCodes.Bad_NotWritable, fixed.getNodeId(), Attributes.Value, 2.0, null);
		// Temperature's write mask does not include DisplayName.
		assertWriteFails(StatusCodes.Bad_NotWritable, t, Attributes.DisplayName, new LocalizedText("x"), null);
		assertWriteFails(StatusCodes.Bad_AttributeIdInvalid, t, Attributes.Executable, true, null);
		// "2:3" reaches past the last index of the three-element array.
		assertWriteFails(StatusCodes.Bad_IndexRangeNoData, array.getNodeId(), Attributes.Value, new Integer[] { 7, 8 },
				"2:3");
		// A null node id is invalid, not merely unknown.
		assertCode(StatusCodes.Bad_NodeIdInvalid, writeStatus(NodeId.NULL, Attributes.Value, 1.0));
		assertCode(StatusCodes.Bad_AttributeIdInvalid, writeStatus(t, UnsignedInteger.valueOf(99), 1.0));
		// writeValues gives the codes without throwing
		StatusCode[] codes = ts.client.writeValues(new NodeId[] { t, fixed.getNodeId() }, new Object[] { 21.0, 3.0 });
		assertCode(StatusCodes.Good, codes[0]);
		assertCode(StatusCodes.Bad_NotWritable, codes[1]);
		assertEquals(Double.valueOf(1.0), fixed.getCurrentValue());
	}

	@Test
	public void listenersGiveValuesAndUserRights() throws Exception {
		IoManagerUaNode io = ts.nodeManager.getIoManager();
		// a node listener restricts the user to reading
		PlainVariable<Double> guarded = variable("Guarded", Identifiers.Double, 1.0);
		// VariableListener returns null or false from every other callback, so only the user
		// access level is changed.
		io.addNodeListener(guarded, new VariableListener() {
			@Override
			public EnumSet<AccessLevel> onGetUserAccessLevel(ServiceContext serviceContext) {
				return AccessLevel.READONLY;
			}
		});
		// The node's AccessLevel is READWRITE, but the user access level from the listener is
		// READONLY, so the write is denied; UserAccessLevel reads as that READONLY mask.
		assertWriteFails(StatusCodes.Bad_UserAccessDenied, guarded.getNodeId(), Attributes.Value, 2.0, null);
		assertEquals(AccessLevel.getMask(AccessLevel.READONLY),
				ts.client.readAttribute(guarded.getNodeId(), Attributes.UserAccessLevel).getValue().getValue());

		// a listener added to the chain does the same for the nodes it knows
		PlainVariable<Double> locked = variable("Locked", Identifiers.Double, 1.0);
		// Returns NONE for Locked and null for every other node id.
		io.addListeners(new ChainListener() {
			@Override
			public EnumSet<AccessLevel> onGetUserAccessLevel(ServiceContext c, NodeId nodeId, UaVariable node) {
				return nodeId.equals(locked.getNodeId()) ? AccessLevel.NONE : null;
			}
		});
		assertWriteFails(StatusCodes.Bad_UserAccessDenied, locked.getNodeId(), Attributes.Value, 2.0, null);
		// A user access level of NONE also blocks reading.
		try {
			ts.client.readValue(locked.getNodeId());
			fail("read without user rights");
		} catch (StatusException e) {
			assertCode(StatusCodes.Bad_UserAccessDenied, e.getStatusCode());
		}

		// a type listener serves the values of instances of a type (DataItemType) and of its subtypes (AnalogItemType)
		PlainVariable<Double> analog = variable("Analog", Identifiers.Double, 1.0);
		// The type definition is set to the subtype whose values the listener below should serve.
		analog.setTypeDefinitionId(new NodeId(0, 2368));
		// A one-element array, so the anonymous listener can store the written value.
		final double[] written = new double[1];
		io.addTypeListener(new NodeId(0, 2365), new TypeListener() {
			@Override
			public boolean onReadValue(ServiceContext c, NodeId nodeId, UaValueNode node, NumericRange range,
					TimestampsToReturn ttr, DateTime minTimestamp, DataValue value) {
				// Replaces the value and returns true to mark the read as handled, so the reader
				// gets 42.0 instead of the node's 1.0.
				value.setValue(new Variant(42.0));
				return true;
			}

			@Override
			public boolean onWriteValue(ServiceContext c, NodeId nodeId, UaValueNode node, NumericRange range,
					DataValue value) {
				// Records the value and returns true to mark the write as handled.
				written[0] = (Double) value.getValue().getValue();
				return true;
			}
		});
		assertEquals(42.0, ts.client.readValue(analog.getNodeId()).getValue().getValue());
		assertTrue(ts.client.writeValue(analog.getNodeId(), 5.0));
		assertEquals(5.0, written[0], 0);
		// The handled write never reached the node, so it still holds 1.0.
		assertEquals(Double.valueOf(1.0), analog.getCurrentValue());
	}

	@Test
	public void operationLimits() throws Exception {
		// Cast to the concrete handler to reach the limit setters.
		AttributeServiceHandler handler = (AttributeServiceHandler) ts.server.getAttributeServiceHandler();
		// above the 22 attributes the client reads of one node when it connects
		handler.setMaxNodesPerRead(30);
		// At most 2 writes per request.
		handler.setMaxNodesPerWrite(2);
		// a client reads the limits when it connects
		UaClient client = ts.newClient();
		client.connect();
		try {
			NodeId t = ts.temperature.getNodeId();
			// 31 items against a limit of 30, so the client must send more than one read; all 31
			// results still come back.
			ReadValueId[] items = new ReadValueId[31];
			Arrays.fill(items, new ReadValueId(t, Attributes.Value, null, null));
			// the client splits by the server's limits
			assertEquals(31, client.read(0.0, TimestampsToReturn.Both, items).getResults().length);
			WriteValue w = new WriteValue(t, Attributes.Value, null, new DataValue(new Variant(20.5)));
			// Three writes against a limit of 2 likewise come back as three results.
			assertEquals(3, client.write(w, w, w).getResults().length);
		} finally {
			client.disconnect();
			// Set back to 0 so the limits of 30 and 2 do not carry over into the other tests.
			handler.setMaxNodesPerRead(0);
			handler.setMaxNodesPerWrite(0);
		}
	}

	@Test
	public void unhandledWriteCompletesAsynchronously() throws Exception {
		// an IoManager whose writeValue handles nothing: the service answers Good_CompletesAsynchronously
		NodeManagerUaNode plain = new NodeManagerUaNode(ts.server, "urn:galbevo:test:plainio");
		PlainVariable<Double> v = new PlainVariable<Double>(plain, new NodeId(plain.getNamespaceIndex(), "V"), "V",
				Locale.ENGLISH);
		v.setDataTypeId(Identifiers.Double);
		v.setAccessLevel(AccessLevel.READWRITE);
		v.setCurrentValue(1.0);
		plain.addNode(v);
		// The instance is not kept in a variable; writes to V still reach its writeValue through
		// the node manager.
		new IoManagerUaNode(plain) {
			@Override
			protected boolean writeValue(ServiceContext c, Object operation, NodeId nodeId, UaValueNode node,
					NumericRange range, DataValue value) {
				// Returning false reports the write as not handled.
				return false;
			}
		};
		// writeValue returns false because the result is Good_CompletesAsynchronously, not plain
		// Good.
		assertFalse(ts.client.writeValue(v.getNodeId(), 2.0));
		assertCode(StatusCodes.Good_CompletesAsynchronously,
				writeStatus(v.getNodeId(), Attributes.Value, 3.0));
		// Neither write changed the node.
		assertEquals(Double.valueOf(1.0), v.getCurrentValue());
	}

	/**
	 * Answers no to every callback except onGetUserAccessLevel, which it leaves abstract for each
	 * node listener to supply.
	 */
	private abstract static class VariableListener implements UaVariableIoListener {
		@Override
		public EnumSet<WriteAccess> onGetUserWriteMask(ServiceContext serviceContext) {
			return null;
		}

		@Override
		public boolean onReadNonValue(ServiceContext c, UnsignedInteger attributeId, DataValue value) {
			return false;
		}

		@Override
		public boolean onWriteNonValue(ServiceContext c, UnsignedInteger attributeId, DataValue value) {
			return false;
		}

		@Override
		public boolean onReadValue(ServiceContext c, NumericRange range, TimestampsToReturn ttr, DateTime minTimestamp,
				DataValue value) {
			return false;
		}

		@Override
		public boolean onWriteValue(ServiceContext c, NumericRange range, DataValue value) {
			return false;
		}
	}

	/**
	 * Every callback returns null or false; subclasses override only the ones a test needs.
	 */
	private static class ChainListener implements IoManagerListener {
		@Override
		public EnumSet<AccessLevel> onGetUserAccessLevel(ServiceContext c, NodeId nodeId, UaVariable node) {
			return null;
		}

		@Override
		public Boolean onGetUserExecutable(ServiceContext c, NodeId nodeId, UaMethod node) {
			return null;
		}

		@Override
		public EnumSet<WriteAccess> onGetUserWriteMask(ServiceContext c, NodeId nodeId, UaNode node) {
			return null;
		}

		@Override
		public boolean onReadNonValue(ServiceContext c, NodeId nodeId, UaNode node, UnsignedInteger attributeId,
				DataValue value) throws StatusException {
			return false;
		}

		@Override
		public boolean onReadValue(ServiceContext c, NodeId nodeId, UaValueNode node, NumericRange range,
				TimestampsToReturn ttr, DateTime minTimestamp, DataValue value) throws StatusException {
			return false;
		}

		@Override
		public boolean onWriteNonValue(ServiceContext c, NodeId nodeId, UaNode node, UnsignedInteger attributeId,
				DataValue value) throws StatusException {
			return false;
		}

		@Override
		public boolean onWriteValue(ServiceContext c, NodeId nodeId, UaValueNode node, NumericRange range,
				DataValue value) throws StatusException {
			return false;
		}
	}

	/**
	 * Has no members of its own; ChainListener's methods also satisfy UaTypeIoListener, so one
	 * instance can be passed to addTypeListener.
	 */
	private static class TypeListener extends ChainListener implements UaTypeIoListener {
	}
}
