/*
 * Adds a historizing Double variable "Level" under the test device, backs its history with an
 * in-memory MemoryHistory, and drives HistoryRead and HistoryUpdate through the client. The tests
 * check successful paging, whole-request and per-node error codes, the continuation point
 * lifecycle, and trimming under a session-wide limit on stored points. The history list is static
 * and shared by all tests, so each test that relies on its content clears it first, and the one
 * test that lowers the limit restores it in a finally block.
 */
package com.galbevo.ua.server;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.HistoryData;
import org.opcfoundation.ua.core.HistoryReadDetails;
import org.opcfoundation.ua.core.HistoryReadResult;
import org.opcfoundation.ua.core.HistoryReadValueId;
import org.opcfoundation.ua.core.HistoryUpdateDetails;
import org.opcfoundation.ua.core.HistoryUpdateResult;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.PerformUpdateType;
import org.opcfoundation.ua.core.ReadProcessedDetails;
import org.opcfoundation.ua.core.ReadRawModifiedDetails;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.utils.NumericRange;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.client.UaClient;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.nodes.PlainVariable;

/**
 * HistoryRead and HistoryUpdate from UaClient through the server's AttributeServiceHandler into a
 * HistoryManager that keeps values in memory and returns them in pages of NumValuesPerNode.
 */
public class HistoryManagerTest {

	/** Serves stored values page by page; its continuation point is the next index. */
	static class MemoryHistory extends HistoryManager {
		/**
		 * Kept in insertion order, and tests also fill it directly to skip HistoryUpdate.
		 */
		final List<DataValue> values = new ArrayList<DataValue>();

		MemoryHistory(NodeManager nm) {
			super(nm);
		}

		@Override
		protected Object readRaw(ServiceContext context, Object handle, TimestampsToReturn ttr,
				NodeId nodeId, UaNode node, Object continuePoint, DateTime startTime,
				DateTime endTime, UnsignedInteger max, Boolean returnBounds, NumericRange range,
				HistoryData data) throws StatusException {
			// A null point starts at the first value, and any other point is the Integer index
			// returned by the previous page.
			int from = continuePoint == null ? 0 : (Integer) continuePoint;
			// Math.min keeps subList inside the list on the last page: with 5 values and max 2,
			// pages run 0..2, 2..4 and 4..5.
			int to = Math.min(values.size(), from + max.intValue());
			data.setDataValues(values.subList(from, to).toArray(new DataValue[0]));
			// A non-null return asks for a continuation point, and null ends paging; in the
			// 5-value example the returns are 2, 4, then null.
			return to < values.size() ? to : null;
		}

		@Override
		protected void updateData(ServiceContext context, Object handle, NodeId nodeId,
				UaNode node, DataValue[] updateValues, PerformUpdateType type,
				StatusCode[] errors, DiagnosticInfo[] diagnostics) throws StatusException {
			// A Remove fails the whole node with a status exception, which the client helper
			// rethrows as a StatusException.
			if (type == PerformUpdateType.Remove) {
				throw new StatusException(StatusCodes.Bad_HistoryOperationUnsupported);
			}
			// Every value is appended whatever the update type, and each gets a Good result, so
			// the results match the input count.
			for (int i = 0; i < updateValues.length; i++) {
				values.add(updateValues[i]);
				errors[i] = StatusCode.GOOD;
			}
		}

		@Override
		protected void deleteRaw(ServiceContext context, Object handle, NodeId nodeId,
				UaNode node, DateTime startTime, DateTime endTime) throws StatusException {
			// Clears all values and ignores the requested time range.
			values.clear();
		}
	}

	/** AggregateFunction_Average */
	private static final NodeId AVERAGE = new NodeId(0, 2342);

	private static TestServer ts;
	private static UaClient client;
	private static MemoryHistory history;
	private static NodeId level;

	@BeforeClass
	public static void setUp() throws Exception {
		// Each test class uses its own port, so their servers do not collide.
		ts = new TestServer(4950);
		client = ts.client;
		history = new MemoryHistory(ts.nodeManager);
		level = new NodeId(ts.nodeManager.getNamespaceIndex(), "Level");
		PlainVariable<Double> v = new PlainVariable<Double>(ts.nodeManager, level, "Level", Locale.ENGLISH);
		v.setDataTypeId(Identifiers.Double);
		// HistoryRead and HistoryWrite must be in both the access level and the user access level,
		// and without HistoryRead a read fails with Bad_NotReadable, as the Temperature case
		// shows.
		v.setAccessLevel(EnumSet.of(AccessLevel.CurrentRead, AccessLevel.HistoryRead, AccessLevel.HistoryWrite));
		v.setUserAccessLevel(EnumSet.of(AccessLevel.CurrentRead, AccessLevel.HistoryRead, AccessLevel.HistoryWrite));
		v.setHistorizing(true);
		ts.nodeManager.addNodeAndReference(ts.device, v, Identifiers.HasComponent);
	}

	@AfterClass
	public static void tearDown() {
		ts.close();
	}

	private static DataValue[] values(double... d) {
		DataValue[] r = new DataValue[d.length];
		for (int i = 0; i < d.length; i++) {
			r[i] = new DataValue(new Variant(d[i]));
		}
		return r;
	}

	private static HistoryReadValueId node(NodeId id, byte[] continuationPoint) {
		HistoryReadValueId r = new HistoryReadValueId();
		r.setNodeId(id);
		r.setContinuationPoint(continuationPoint);
		return r;
	}

	/**
	 * Reads from the earliest time up to now, with max as the number of values per node per call.
	 */
	private static ReadRawModifiedDetails raw(boolean modified, long max, Boolean bounds) {
		return new ReadRawModifiedDetails(modified, DateTime.MIN_VALUE, DateTime.currentTime(),
				UnsignedInteger.valueOf(max), bounds);
	}

	/**
	 * Wrapping the expected code lets assertEquals compare whole StatusCode objects.
	 */
	private static void assertStatus(UnsignedInteger expected, StatusCode actual) {
		assertEquals(new StatusCode(expected), actual);
	}

	/** Update, then a read that the client gathers from three pages, then delete. */
	@Test
	public void updateReadAndDeleteHistory() throws Exception {
		history.values.clear();
		// Five values give five operation results, one per value.
		HistoryUpdateResult r = client.historyUpdateData(level, PerformUpdateType.Insert, values(1, 2, 3, 4, 5));
		assertTrue(r.getStatusCode().isGood());
		assertEquals(5, r.getOperationResults().length);

		// With at most 2 values per call, the client follows continuation points through pages of
		// 2, 2 and 1 and returns all 5 in insertion order.
		DataValue[] read = client.historyReadRaw(level, DateTime.MIN_VALUE, DateTime.currentTime(), 2, false, null,
				TimestampsToReturn.Both);
		assertEquals(5, read.length);
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 1.0, read[i].getValue().getValue());
		}

		client.historyDeleteRaw(level, DateTime.MIN_VALUE, DateTime.currentTime());
		// Checked on the server's list directly, since deleteRaw clears it.
		assertEquals(0, history.values.size());
	}

	/** The whole-request and per-node errors of HistoryRead. */
	@Test
	public void historyReadErrors() throws Exception {
		try {
			// TimestampsToReturn.Neither rejects the whole request, so the client throws a
			// ServiceException instead of returning per-node results.
			client.historyRead(raw(false, 1, false), TimestampsToReturn.Neither, false, node(level, null));
			fail();
		} catch (ServiceException e) {
			assertStatus(StatusCodes.Bad_InvalidTimestampArgument, e.getServiceResult());
		}
		// Temperature has no HistoryRead access level
		try {
			client.historyReadRaw(ts.temperature.getNodeId(), DateTime.MIN_VALUE, DateTime.currentTime(), 1, false,
					null, TimestampsToReturn.Source);
			fail();
		} catch (StatusException e) {
			assertStatus(StatusCodes.Bad_NotReadable, e.getStatusCode());
		}
		// Asking for modified values together with bounds is expected to fail for the node, not
		// for the request.
		HistoryReadResult[] r = client.historyRead(raw(true, 1, true), TimestampsToReturn.Source, false,
				node(level, null));
		assertStatus(StatusCodes.Bad_InvalidArgument, r[0].getStatusCode());
		DateTime t = DateTime.currentTime();
		// Equal start and end times for a processed read are expected to give Bad_InvalidArgument
		// on the node.
		r = client.historyRead(new ReadProcessedDetails(t, t, 1000.0, new NodeId[] { AVERAGE }, null),
				TimestampsToReturn.Source, false, node(level, null));
		assertStatus(StatusCodes.Bad_InvalidArgument, r[0].getStatusCode());
		// one aggregate for two nodes
		r = client.historyRead(new ReadProcessedDetails(DateTime.MIN_VALUE, t, 1000.0,
				new NodeId[] { AVERAGE }, null), TimestampsToReturn.Source, false,
				node(level, null), node(level, null));
		// Only the first node has a matching aggregate, and the second is reported
		// Bad_AggregateListMismatch while the first still succeeds.
		assertTrue(r[0].getStatusCode().isGood());
		assertStatus(StatusCodes.Bad_AggregateListMismatch, r[1].getStatusCode());
		// The base details type is none of the known read kinds, so the node gets
		// Bad_HistoryOperationInvalid.
		r = client.historyRead(new HistoryReadDetails(), TimestampsToReturn.Source, false, node(level, null));
		assertStatus(StatusCodes.Bad_HistoryOperationInvalid, r[0].getStatusCode());
		try {
			// The client rejects null details itself, naming the parameter in the exception
			// message.
			client.historyRead(null, TimestampsToReturn.Source, false, node(level, null));
			fail();
		} catch (NullPointerException e) {
			assertEquals("details", e.getMessage());
		}
		try {
			// The cast picks the array overload so the null reaches the nodesToRead check.
			client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, false, (HistoryReadValueId[]) null);
			fail();
		} catch (NullPointerException e) {
			assertEquals("nodesToRead", e.getMessage());
		}
	}

	/**
	 * A continuation point resumes a read once with the first call's details; unknown points fail, also
	 * when released; a released point is gone; old ones are trimmed.
	 */
	@Test
	public void continuationPoints() throws Exception {
		history.values.clear();
		for (DataValue v : values(1, 2, 3, 4)) {
			history.values.add(v);
		}
		// With 4 stored values and max 1, the first read leaves 3 and returns a point.
		HistoryReadResult[] r = client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, false,
				node(level, null));
		byte[] cp1 = r[0].getContinuationPoint();
		assertNotNull(cp1);
		// Continues with the same details as the first call and yields the second stored value.
		r = client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, false, node(level, cp1));
		assertTrue(r[0].getStatusCode().isGood());
		HistoryData data = r[0].getHistoryData().decode(null);
		assertEquals(2.0, data.getDataValues()[0].getValue().getValue());
		byte[] cp2 = r[0].getContinuationPoint();
		// used once already, unknown bytes, too short
		r = client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, false, node(level, cp1),
				node(level, new byte[] { 0, 0, 0, 0, 0, 0, 0x7f, 0 }), node(level, new byte[] { 1 }));
		// One result comes back for each node, in request order.
		for (HistoryReadResult result : r) {
			assertStatus(StatusCodes.Bad_ContinuationPointInvalid, result.getStatusCode());
		}
		// Releasing a point that was already used still reports it as invalid.
		r = client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, true, node(level, cp1));
		assertStatus(StatusCodes.Bad_ContinuationPointInvalid, r[0].getStatusCode());
		r = client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, false, node(level, cp2));
		assertTrue(r[0].getStatusCode().isGood());
		byte[] cp3 = r[0].getContinuationPoint();
		// Releasing a live point succeeds, and afterwards that point is gone.
		r = client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, true, node(level, cp3));
		assertTrue(r[0].getStatusCode().isGood());
		r = client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, false, node(level, cp3));
		assertStatus(StatusCodes.Bad_ContinuationPointInvalid, r[0].getStatusCode());

		// The limit is session-wide, so it is saved here and restored in finally for the other
		// tests.
		int max = ts.server.getSessionManager().getMaxHistoryContinuationPoints();
		ts.server.getSessionManager().setMaxHistoryContinuationPoints(1);
		try {
			byte[][] cps = new byte[3][];
			// Each read of 4 values with max 1 leaves a point, so three points are created under a
			// limit of one.
			for (int i = 0; i < 3; i++) {
				cps[i] = client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, false,
						node(level, null))[0].getContinuationPoint();
			}
			r = client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, false, node(level, cps[0]),
					node(level, cps[2]));
			// The oldest point has been trimmed while the newest still resumes.
			assertStatus(StatusCodes.Bad_ContinuationPointInvalid, r[0].getStatusCode());
			assertTrue(r[1].getStatusCode().isGood());
			// continuing a read stores one point, so an older point survives within the limit
			byte[] older = client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, false,
					node(level, null))[0].getContinuationPoint();
			byte[] newer = client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, false,
					node(level, null))[0].getContinuationPoint();
			client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, false, node(level, newer));
			r = client.historyRead(raw(false, 1, false), TimestampsToReturn.Source, false, node(level, older));
			assertTrue(r[0].getStatusCode().isGood());
		} finally {
			ts.server.getSessionManager().setMaxHistoryContinuationPoints(max);
		}
	}

	/** The errors of HistoryUpdate, on the server and in the client helpers. */
	@Test
	public void historyUpdateErrors() throws Exception {
		// The base update details type is not a known update kind, so the node gets
		// Bad_HistoryOperationInvalid.
		HistoryUpdateResult[] r = client.historyUpdate(new HistoryUpdateDetails(level));
		assertStatus(StatusCodes.Bad_HistoryOperationInvalid, r[0].getStatusCode());
		try {
			// Reaches updateData, whose Remove rejection comes back as a StatusException from the
			// helper.
			client.historyUpdateData(level, PerformUpdateType.Remove, values(1));
			fail();
		} catch (StatusException e) {
			assertStatus(StatusCodes.Bad_HistoryOperationUnsupported, e.getStatusCode());
		}
		try {
			// A null array is rejected in the client with the parameter name as the message.
			client.historyUpdate((HistoryUpdateDetails[]) null);
			fail();
		} catch (NullPointerException e) {
			assertEquals("details", e.getMessage());
		}
		try {
			// The cast picks the single-details overload, which rejects null with
			// IllegalArgumentException instead.
			client.historyUpdate((HistoryUpdateDetails) null);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
