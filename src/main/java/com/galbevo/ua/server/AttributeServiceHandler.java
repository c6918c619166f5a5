package com.galbevo.ua.server;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;

import java.util.Map;
import java.util.TreeMap;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.ServiceResult;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AttributeServiceSetHandler;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.HistoryReadDetails;
import org.opcfoundation.ua.core.HistoryReadRequest;
import org.opcfoundation.ua.core.HistoryReadResponse;
import org.opcfoundation.ua.core.HistoryReadResult;
import org.opcfoundation.ua.core.HistoryReadValueId;
import org.opcfoundation.ua.core.HistoryUpdateDetails;
import org.opcfoundation.ua.core.HistoryUpdateRequest;
import org.opcfoundation.ua.core.HistoryUpdateResponse;
import org.opcfoundation.ua.core.HistoryUpdateResult;
import org.opcfoundation.ua.core.ReadRequest;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.WriteRequest;
import org.opcfoundation.ua.core.WriteResponse;
import org.opcfoundation.ua.core.WriteValue;
import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.transport.endpoint.EndpointServiceRequest;
import org.opcfoundation.ua.utils.NumericRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes the Read, Write, HistoryRead and HistoryUpdate services to NodeManagers, grouped by the
 * namespace index of each node. Every operation keeps the same order: map the namespaces, call
 * begin once per NodeManager, process the nodes in request order, then call end once per
 * NodeManager.
 */
public class AttributeServiceHandler extends ServiceHandler implements
		AttributeServiceSetHandler {

	protected static Logger logger = LoggerFactory
			.getLogger(AttributeServiceHandler.class);

	public AttributeServiceHandler(SessionManager sesMng, NodeManagerTable nmt) {
		super(sesMng, nmt);
	}

	/**
	 * The limits are kept in the shared operation limits; these accessors only convert between int
	 * and UnsignedInteger.
	 */
	public int getMaxNodesPerHistoryReadData() {
		return getOperationLimits().getMaxNodesPerHistoryReadData().intValue();
	}

	public int getMaxNodesPerHistoryReadEvents() {
		return getOperationLimits().getMaxNodesPerHistoryReadEvents()
				.intValue();
	}

	public int getMaxNodesPerHistoryUpdateData() {
		return getOperationLimits().getMaxNodesPerHistoryUpdateData()
				.intValue();
	}

	public int getMaxNodesPerHistoryUpdateEvents() {
		return getOperationLimits().getMaxNodesPerHistoryUpdateEvents()
				.intValue();
	}

	public int getMaxNodesPerRead() {
		return getOperationLimits().getMaxNodesPerRead().intValue();
	}

	public int getMaxNodesPerWrite() {
		return getOperationLimits().getMaxNodesPerWrite().intValue();
	}

	/**
	 * The response is always sent, even when validation or the implementation throws a
	 * ServiceException, because the error is folded into the response first. If validateRequest
	 * itself threw, ctx stays null and validateResponse receives that null.
	 */
	@Override
	public final void onHistoryRead(
			EndpointServiceRequest<HistoryReadRequest, HistoryReadResponse> req)
			throws ServiceFaultException {
		final HistoryReadRequest request = req.getRequest();
		final HistoryReadResponse response = new HistoryReadResponse();
		ServiceContext ctx = null;
		try {
			// Validate the request and get the service context.
			ctx = validateRequest(request, req.getChannel());
			// Call the implementation, this may throw an exception.
			historyRead(ctx, request, response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		response.setDiagnosticInfos(validateResponse(request, response, ctx,
				response.getDiagnosticInfos()));
		req.sendResponse(response);

	}

	/**
	 * This follows the same order as onHistoryRead, and the response is sent in every case.
	 */
	@Override
	public final void onHistoryUpdate(
			EndpointServiceRequest<HistoryUpdateRequest, HistoryUpdateResponse> req)
			throws ServiceFaultException {
		final HistoryUpdateRequest request = req.getRequest();
		final HistoryUpdateResponse response = new HistoryUpdateResponse();
		ServiceContext ctx = null;
		try {
			// Validate the request and get the service context.
			ctx = validateRequest(request, req.getChannel());
			// Call the implementation, this may throw an exception.
			historyUpdate(ctx, req.getRequest(), response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		response.setDiagnosticInfos(validateResponse(request, response, ctx,
				response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	/**
	 * This follows the same order as onHistoryRead, and the response is sent in every case.
	 */
	@Override
	public final void onRead(
			EndpointServiceRequest<ReadRequest, ReadResponse> req)
			throws ServiceFaultException {
		final ReadRequest request = req.getRequest();
		final ReadResponse response = new ReadResponse();
		ServiceContext ctx = null;
		try {
			// Validate the request and get the service context.
			ctx = validateRequest(request, req.getChannel());
			// Call the implementation, this may throw an exception.
			read(ctx, request, response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		response.setDiagnosticInfos(validateResponse(request, response, ctx,
				response.getDiagnosticInfos()));
		req.sendResponse(response);

	}

	/**
	 * This follows the same order as onHistoryRead, and the response is sent in every case.
	 */
	@Override
	public final void onWrite(
			EndpointServiceRequest<WriteRequest, WriteResponse> req)
			throws ServiceFaultException {
		final WriteRequest request = req.getRequest();
		final WriteResponse response = new WriteResponse();
		ServiceContext ctx = null;
		try {
			// Validate the request and get the service context.
			ctx = validateRequest(request, req.getChannel());
			// Call the implementation, this may throw an exception.
			write(ctx, request, response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		response.setDiagnosticInfos(validateResponse(request, response, ctx,
				response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	public void setMaxNodesPerHistoryReadData(int maxNodesPerHistoryReadData) {
		getOperationLimits().setMaxNodesPerHistoryReadData(
				UnsignedInteger.valueOf(maxNodesPerHistoryReadData));
	}

	public void setMaxNodesPerHistoryReadEvents(int maxNodesPerHistoryReadEvents) {
		getOperationLimits().setMaxNodesPerHistoryReadEvents(
				UnsignedInteger.valueOf(maxNodesPerHistoryReadEvents));
	}

	public void setMaxNodesPerHistoryUpdateData(
			int maxNodesPerHistoryUpdateData) {
		getOperationLimits().setMaxNodesPerHistoryUpdateData(
				UnsignedInteger.valueOf(maxNodesPerHistoryUpdateData));
	}

	public void setMaxNodesPerHistoryUpdateEvents(
			int maxNodesPerHistoryUpdateEvents) {
		getOperationLimits().setMaxNodesPerHistoryUpdateEvents(
				UnsignedInteger.valueOf(maxNodesPerHistoryUpdateEvents));
	}

	public void setMaxNodesPerRead(int maxNodesPerRead) {
		getOperationLimits().setMaxNodesPerRead(
				UnsignedInteger.valueOf(maxNodesPerRead));
	}

	public void setMaxNodesPerWrite(int maxNodesPerWrite) {
		getOperationLimits().setMaxNodesPerWrite(
				UnsignedInteger.valueOf(maxNodesPerWrite));
	}

	/**
	 * Each NodeManager gets the whole request arrays, not only its own nodes, and may fill result
	 * slots before the per-node loop runs. The object it returns replaces the null placeholder and
	 * is handed back to it for each of its nodes and at end. Replacing the value of an existing
	 * key does not change the TreeMap's structure, so the put inside the keySet loop does not
	 * throw ConcurrentModificationException. A StatusException from one manager leaves its entry
	 * null, and the other managers still run.
	 */
	private void beginHistoryReads(ServiceContext context,
			Map<Integer, Object> nodeManMap, HistoryReadDetails details,
			HistoryReadValueId[] nodesToRead,
			HistoryContinuationPoint[] continuationPoints,
			TimestampsToReturn timestampsToReturn, HistoryResult[] results)
			throws ServiceException {
		// Call the history read begin
		for (final Integer nmId : nodeManMap.keySet()) {
			try {
				final int nodeManagerId = nmId;
				final NodeManager nm = getNodeManagerTable().getNodeManager(
						nodeManagerId);
				nodeManMap.put(nmId, nm.getHistoryManager().beginHistoryRead(
						context, details, timestampsToReturn, nodesToRead,
						continuationPoints, results));
			} catch (final StatusException e) {
				// We continue with others
			}
		}
	}

	/**
	 * This is the same contract as beginHistoryReads, here for history updates.
	 */
	private void beginHistoryUpdates(ServiceContext context,
			Map<Integer, Object> nodeManMap,
			HistoryUpdateDetails[] nodesToUpdate, HistoryUpdateResult[] results,
			DiagnosticInfo[] diagnosticInfos) throws ServiceException {
		// Call the history update begin
		for (final Integer nmId : nodeManMap.keySet()) {
			try {
				final int nodeManagerId = nmId;
				final NodeManager nm = getNodeManagerTable().getNodeManager(
						nodeManagerId);
				nodeManMap.put(nmId, nm.getHistoryManager().beginHistoryUpdate(
						context, nodesToUpdate, results, diagnosticInfos));
			} catch (final StatusException e) {
				// We continue with others
			}
		}
	}

	/**
	 * This is the same contract as beginHistoryReads, here for the Read service.
	 */
	private void beginReads(ServiceContext context,
			Map<Integer, Object> nodeManMap, ReadValueId[] nodesToRead,
			TimestampsToReturn timestampsToReturn, DateTime minTimestamp,
			DataValue[] results, DiagnosticInfo[] diagnosticInfos)
			throws ServiceException {
		// Call the read begin
		for (final Integer nmId : nodeManMap.keySet()) {
			try {
				final int nodeManagerId = nmId;
				final NodeManager nm = getNodeManagerTable().getNodeManager(
						nodeManagerId);
				nodeManMap.put(nmId, nm.getIoManager().beginRead(context,
						nodesToRead, timestampsToReturn, minTimestamp, results,
						diagnosticInfos));
			} catch (final StatusException e) {
				// We continue with others
			}
		}
	}

	/**
	 * This is the same contract as beginHistoryReads, here for the Write service.
	 */
	private void beginWrites(ServiceContext context,
			Map<Integer, Object> nodeManMap, WriteValue[] nodesToWrite,
			StatusCode[] results, DiagnosticInfo[] diagnosticInfos)
			throws ServiceException {
		// Call the write begin
		for (final Integer nmId : nodeManMap.keySet()) {
			try {
				final int nodeManagerId = nmId;
				final NodeManager nm = getNodeManagerTable().getNodeManager(
						nodeManagerId);
				nodeManMap.put(nmId, nm.getIoManager().beginWrite(context,
						nodesToWrite, results, diagnosticInfos));
			} catch (final StatusException e) {
				// We continue with others
			}
		}
	}

	/**
	 * Runs for every mapped NodeManager, including one whose begin call failed; that manager
	 * receives null as its begin object. A StatusException from one end call does not stop the
	 * others.
	 */
	private void endHistoryReads(ServiceContext context,
			Map<Integer, Object> nodeManMap, HistoryReadDetails details,
			TimestampsToReturn timestampsToReturn,
			HistoryReadValueId[] nodesToRead,
			HistoryContinuationPoint[] continuationPoints, HistoryResult[] values)
			throws ServiceException {
		// Call the history read end
		for (final Integer nmId : nodeManMap.keySet()) {
			try {
				final int nodeManagerId = nmId;
				final NodeManager nm = getNodeManagerTable().getNodeManager(
						nodeManagerId);
				nm.getHistoryManager().endHistoryRead(context,
						nodeManMap.get(nmId), details, timestampsToReturn,
						nodesToRead, continuationPoints, values);
			} catch (final StatusException e) {
				// We continue with others
			}
		}
	}

	private void endHistoryUpdates(ServiceContext context,
			Map<Integer, Object> nodeManMap,
			HistoryUpdateDetails[] nodesToUpdate, HistoryUpdateResult[] values,
			DiagnosticInfo[] diagnosticInfos) throws ServiceException {
		// Call the history update end
		for (final Integer nmId : nodeManMap.keySet()) {
			try {
				final int nodeManagerId = nmId;
				final NodeManager nm = getNodeManagerTable().getNodeManager(
						nodeManagerId);
				nm.getHistoryManager().endHistoryUpdate(context,
						nodeManMap.get(nmId), nodesToUpdate, values,
						diagnosticInfos);
			} catch (final StatusException e) {
				// We continue with others
			}
		}
	}

	private void endReads(ServiceContext context,
			Map<Integer, Object> nodeManMap, ReadValueId[] nodesToRead,
			TimestampsToReturn timestampsToReturn, DateTime minTimestamp,
			DataValue[] results, DiagnosticInfo[] diagnosticInfos)
			throws ServiceException {
		// Call the read end
		for (final Integer nmId : nodeManMap.keySet()) {
			try {
				final int nodeManagerId = nmId;
				final NodeManager nm = getNodeManagerTable().getNodeManager(
						nodeManagerId);
				nm.getIoManager().endRead(context, nodeManMap.get(nmId),
						nodesToRead, timestampsToReturn, minTimestamp, results,
						diagnosticInfos);
			} catch (final StatusException e) {
				// We continue with others
			}
		}
	}

	private void endWrites(ServiceContext context,
			Map<Integer, Object> nodeManMap, WriteValue[] nodesToWrite,
			StatusCode[] results, DiagnosticInfo[] diagnosticInfos)
			throws ServiceException {
		// Call the write end
		for (final Integer nmId : nodeManMap.keySet()) {
			try {
				final int nodeManagerId = nmId;
				final NodeManager nm = getNodeManagerTable().getNodeManager(
						nodeManagerId);
				nm.getIoManager().endWrite(context, nodeManMap.get(nmId),
						nodesToWrite, results, diagnosticInfos);
			} catch (final StatusException e) {
				// We continue with others
			}
		}
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	/**
	 * The service parameters have been validated, now execute the service.
	 *
	 * Errors are signalled by throwing an appropriate exception. The propagate
	 * parts of the exception in the response happens in onHistoryRead().
	 *
	 * @param ctx
	 * @param request
	 * @param response
	 * @throws ServiceException
	 *             on failure.
	 */
	protected void historyRead(ServiceContext ctx, HistoryReadRequest request,
			HistoryReadResponse response) throws ServiceException {
		// Neither is not a valid option for history reads
		final TimestampsToReturn timestampsToReturn = request
				.getTimestampsToReturn();
		// Neither fails the whole call before any node is touched, not each node separately.
		if (timestampsToReturn == TimestampsToReturn.Neither) {
			throw new ServiceException(StatusCodes.Bad_InvalidTimestampArgument);
		}

		final Session session = ctx.getSession();

		final HistoryReadValueId[] nodesToRead = request.getNodesToRead();
		// Event history reads are also counted against the data limit here.
		checkRequestLength(nodesToRead, getMaxNodesPerHistoryReadData());

		// require HistoryReadDetails to execute the request
		HistoryReadDetails details = null;
		try {
			details = (HistoryReadDetails) request.getHistoryReadDetails()
					.decode(getEncoderContext());
		} catch (final DecodingException e) {
			throw new ServiceException(e);
		}

		// get Boolean contained in a request object
		final Boolean releaseContinuationPoints = request
				.getReleaseContinuationPoints();

		// Map originating NodeManagers with each NodeToRead
		final Map<Integer, Object> nodeManMap = new TreeMap<Integer, Object>();

		// do a first scan for continuation points, to release as needed, or
		// recover the stored information to continue
		final HistoryContinuationPoint[] continuationPoints = new HistoryContinuationPoint[nodesToRead.length];
		final HistoryResult[] values = new HistoryResult[nodesToRead.length];
		// The first pass either only releases continuation points, or registers each node's
		// namespace and restores its stored continuation point. A failure in this pass fills
		// values[i], and the read loop below only reads nodes whose slot is still null.
		for (int nodeCount = 0; nodeCount < nodesToRead.length; nodeCount++) {
			final HistoryReadValueId nodeToRead = nodesToRead[nodeCount];
			try {
				if (releaseContinuationPoints) {
					releaseHistoryContinuationPoint(ctx,
							nodeToRead.getNodeId(),
							nodeToRead.getContinuationPoint());
					values[nodeCount] = new HistoryResult(StatusCode.GOOD, null);
				} else {
					// Map Node IDs
					final Integer nmId = nodeToRead.getNodeId()
							.getNamespaceIndex();
					// The namespace is registered before the continuation point is checked. A node
					// with a bad continuation point still makes its NodeManager take part in begin
					// and end.
					if (!nodeManMap.containsKey(nmId)) {
						nodeManMap.put(nmId, null);
					}
					if (nodeToRead.getContinuationPoint() != null) {

						// we need to continue from an existing continuation
						// point
						continuationPoints[nodeCount] = session
								.getHistoryContinuationPoint(nodeToRead
										.getContinuationPoint());
						// A stored point without details cannot be resumed, so only this node
						// fails, with Bad_ContinuationPointInvalid.
						if (continuationPoints[nodeCount].getDetails() == null) {
							throw new StatusException(
									StatusCodes.Bad_ContinuationPointInvalid);
						}
					}
				}
			} catch (final StatusException e) {
				logger.debug("historyRead: Invalid continuation point for nodeToRead="
						+ nodeToRead + " error:", e);
				// setting values ensures that every node gets a result:
				values[nodeCount] = new HistoryResult(e.getStatusCode(),
						e.getDiagnosticInfo());
			}
		}
		// skip reading if we are only releasing continuation points
		if (!releaseContinuationPoints) {

			// Call the read begin
			beginHistoryReads(ctx, nodeManMap, details, nodesToRead,
					continuationPoints, timestampsToReturn, values);
			// Read each value
			for (int i = 0; i < nodesToRead.length; i++) {
				// Null means that neither the first pass nor a NodeManager's begin call produced a
				// result for this node.
				if (values[i] == null) {
					final HistoryReadValueId nodeToRead = nodesToRead[i];
					try {
						try {
							// The parsed range is stored on the request item. A malformed range
							// becomes a per-node status instead of failing the call.
							nodeToRead.setParsedIndexRange(NumericRange
									.parse(nodeToRead.getIndexRange()));
						} catch (final ServiceResultException e) {
							throw new StatusException(e);
						}
						// Read the value.
						values[i] = readNodeHistory(ctx,
								nodeManMap.get(nodeToRead.getNodeId()
										.getNamespaceIndex()),
								timestampsToReturn, nodeToRead.getNodeId(),
								nodeToRead.getParsedIndexRange(),
								continuationPoints[i], details, i);
					} catch (final StatusException e) {
						logger.debug("historyRead: Invalid continuation point for nodeToRead="
								+ nodeToRead + " error:", e);
						// setting values ensures that every node gets a result:
						values[i] = new HistoryResult(e.getStatusCode(),
								e.getDiagnosticInfo());
					}
				}
			}
			// Call the read end
			endHistoryReads(ctx, nodeManMap, details, timestampsToReturn,
					nodesToRead, continuationPoints, values);
		}
		final HistoryReadResult[] results = new HistoryReadResult[nodesToRead.length];
		final DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[nodesToRead.length];
		// Collect the results, preserving the order.
		for (int i = 0; i < nodesToRead.length; i++) {
			results[i] = new HistoryReadResult();
			diagnosticInfos[i] = new DiagnosticInfo();

			// constructing the response

			// Default encoding to binary
			final HistoryReadValueId nodeToRead = nodesToRead[i];
			QualifiedName dataEncoding = nodeToRead.getDataEncoding();
			// A null encoding name falls back to the default binary encoding.
			if (QualifiedName.isNull(dataEncoding)) {
				dataEncoding = QualifiedName.DEFAULT_BINARY_ENCODING;
			}

			// Set the encoded data read
			results[i].setHistoryData(toExtensionObject(ctx, values[i]
					.getData(), dataEncoding, getEncoderContext()));
			// Set status code and diagnostic info
			results[i].setStatusCode(values[i].getStatusCode());
			diagnosticInfos[i] = values[i].getDiagnosticInfo();

			// store continuation points to session
			if (values[i].getContinuationPoint() != null) {

				try {
					// store or remove continuation point states by request type
					if (continuationPoints[i] != null) {
						// this is a continuation of a read
						final HistoryContinuationPoint cp = continuationPoints[i];
						// For a continued read, the point is stored with the details and
						// timestamps of the earlier stored point, and its identifier goes back to
						// the client.
						final HistoryContinuationPoint contCP = new HistoryContinuationPoint(
								ctx, values[i].getContinuationPoint(), cp
										.getDetails(), cp
										.getTimestampsToReturn());
						final byte[] contID = session
								.addHistoryContinuationPoint(contCP);
						results[i].setContinuationPoint(contID);
					} else {
					// store new continuation points to session, as a response
					// to a new query
					final HistoryContinuationPoint cp = new HistoryContinuationPoint(
							ctx, values[i].getContinuationPoint(), details,
							timestampsToReturn);

					// Only the identifier assigned by the session goes back to the client; the
					// read state stays in the session.
					final byte[] newID = session
							.addHistoryContinuationPoint(cp);
					results[i].setContinuationPoint(newID);
					}
				} catch (final StatusException e) {
					// setting the status ensures that every node gets a
					// result:
					results[i].setStatusCode(e.getStatusCode());
					diagnosticInfos[i] = e.getDiagnosticInfo();
				}
			}
		}

		// Set the results
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);

	}

	/**
	 * Updates the historical data for a node or the historical events for an
	 * object. The history update request contains an array of
	 * HistoryUpdateDetails structures that describe the how to update specific
	 * nodes.
	 *
	 * @param ctx
	 * @param request
	 * @param response
	 * @throws ServiceException
	 */
	protected void historyUpdate(ServiceContext ctx,
			HistoryUpdateRequest request, HistoryUpdateResponse response)
			throws ServiceException {

		final ExtensionObject[] historyUpdateDetails = request
				.getHistoryUpdateDetails();
		// The history update limit is the larger of the data and event limits, and a limit of zero
		// or less gives way to the other one. For example, data 100 and events 0 gives 100, and
		// data 100 and events 250 gives 250. If both are zero or less, the event limit is passed
		// on.
		checkRequestLength(historyUpdateDetails,
				(getMaxNodesPerHistoryUpdateData() <= 0 ? getMaxNodesPerHistoryUpdateEvents()
						: (getMaxNodesPerHistoryUpdateEvents() <= 0 ? getMaxNodesPerHistoryUpdateData()
								: Math.max(getMaxNodesPerHistoryUpdateData(),
										getMaxNodesPerHistoryUpdateEvents()))));

		// Prepare the results and diagnostic infos
		final HistoryUpdateResult[] results = new HistoryUpdateResult[historyUpdateDetails.length];
		final DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[historyUpdateDetails.length];
		final HistoryUpdateDetails[] decodedDetails = new HistoryUpdateDetails[historyUpdateDetails.length];

		// Decode as early as possible.
		for (int i = 0; i < historyUpdateDetails.length; i++) {
			// Each item is decoded on its own, so a bad item fails only its own slot. Its result
			// and diagnostic are filled here, and the later loops skip it because
			// decodedDetails[i] stays null.
			try {
				decodedDetails[i] = (HistoryUpdateDetails) historyUpdateDetails[i]
						.decode(getEncoderContext());
			} catch (final DecodingException e) {
				logger.debug("DecodingException: ", e);
				results[i] = new HistoryUpdateResult();
				results[i].setStatusCode(e.getStatusCode());
				diagnosticInfos[i] = new DiagnosticInfo();
			}
		}

		// Map NodeIDs
		final Map<Integer, Object> nodeManMap = new TreeMap<Integer, Object>();
		for (final HistoryUpdateDetails historyUpdate : decodedDetails) {
			// Items that failed to decode have no node and are left out of the NodeManager
			// mapping.
			if (historyUpdate == null) {
				continue;
			}
			// Map Node IDs
			final Integer nmId = historyUpdate.getNodeId().getNamespaceIndex();
			if (!nodeManMap.containsKey(nmId)) {
				nodeManMap.put(nmId, null);
			}
		}

		// Call the history update begin
		beginHistoryUpdates(ctx, nodeManMap, decodedDetails, results,
				diagnosticInfos);
		// Process the request
		for (int i = 0; i < decodedDetails.length; i++) {
			if (decodedDetails[i] == null) {
				// The details could not be decoded; the status is already set
				continue;
			}
			results[i] = new HistoryUpdateResult();
			diagnosticInfos[i] = new DiagnosticInfo();

			try {
				updateNodeHistory(ctx,
						nodeManMap.get(decodedDetails[i].getNodeId()
								.getNamespaceIndex()), decodedDetails[i],
						results[i]);
				// A normal return always ends with GOOD, which overwrites any status the
				// NodeManager set on the result.
				results[i].setStatusCode(StatusCode.GOOD);
			} catch (final StatusException e) {
				logger.debug("StatusException: ", e);
				results[i].setStatusCode(e.getStatusCode());
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		// Call the history update end
		endHistoryUpdates(ctx, nodeManMap, decodedDetails, results,
				diagnosticInfos);
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	/**
	 * The service parameters have been validated, now execute the service.
	 *
	 * Errors are signalled by throwing an appropriate exception. The propagate
	 * parts of the exception in the response happens in onRead().
	 *
	 * @param ctx
	 * @param request
	 * @param response
	 * @throws ServiceException
	 *             on failure.
	 */
	protected void read(final ServiceContext ctx, final ReadRequest request,
			final ReadResponse response) throws ServiceException {
		logger.debug("read");
		// Check timestamp requirements.
		DateTime minTimestamp;
		// A null or zero maxAge sets the bound to MAX_VALUE, so no stored value is new enough. A
		// negative maxAge fails the whole call. A maxAge at or above Integer.MAX_VALUE sets the
		// bound to MIN_VALUE, so any stored value is new enough.
		final Double maxAge = request.getMaxAge();
		if ((maxAge == null) || (maxAge.doubleValue() == 0)) {
			minTimestamp = DateTime.MAX_VALUE;
		} else if (maxAge.doubleValue() < 0) {
			throw new ServiceException(StatusCodes.Bad_MaxAgeInvalid);
		} else if (maxAge.doubleValue() >= Integer.MAX_VALUE) {
			minTimestamp = DateTime.MIN_VALUE;
		} else {
			// The factor 10000 scales milliseconds to 100-nanosecond units. For example, a maxAge
			// of 500 puts the bound 5,000,000 units before the current time.
			minTimestamp = new DateTime(
					(long) ((DateTime.currentTime().getMilliSeconds() - maxAge)
							* 10000d));
		}

		// Check timestamp type.
		final TimestampsToReturn timestampsToReturn = request
				.getTimestampsToReturn();
		// This is checked after maxAge, so a negative maxAge is reported even when this value is
		// also missing.
		if (timestampsToReturn == null) {
			throw new ServiceException(StatusCodes.Bad_TimestampsToReturnInvalid);
		}

		// The nodes to read
		final ReadValueId[] nodesToRead = request.getNodesToRead();
		checkRequestLength(nodesToRead, getMaxNodesPerRead());

		// Map Node IDs
		final Map<Integer, Object> nodeManMap = new TreeMap<Integer, Object>();
		// The TreeMap keeps namespace indexes in ascending order, so begin and end reach the
		// NodeManagers in the same order on every call.
		for (final ReadValueId nodeToRead : nodesToRead) {
			// Map Node IDs
			final Integer nmId = nodeToRead.getNodeId().getNamespaceIndex();
			if (!nodeManMap.containsKey(nmId)) {
				nodeManMap.put(nmId, null);
			}
		}
		final DataValue[] results = new DataValue[nodesToRead.length];
		final DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[nodesToRead.length];

		/*
		 * Allow NodeManagers to perform preparations for reading.
		 */
		beginReads(ctx, nodeManMap, nodesToRead, timestampsToReturn,
				minTimestamp, results, diagnosticInfos);
		// Process in order and add all the results.
		for (int i = 0; i < nodesToRead.length; i++) {
			try {
				// A slot already filled by a NodeManager's begin call is kept as it is, and null
				// request items are skipped.
				if ((results[i] == null) && (nodesToRead[i] != null)) {
					// Allocate the result.
					results[i] = new DataValue(StatusCode.GOOD);

					// Read the value.
					final ReadValueId nodeToRead = nodesToRead[i];
					validateEncoding(nodeToRead);
					logger.debug("nodesToRead[{}]{}", i, nodeToRead);
					// A malformed range throws ServiceResultException, which is caught below,
					// where its additional text is kept as diagnostic info.
					final NumericRange indexRange = NumericRange
							.parse(nodeToRead.getIndexRange());
					// Only Value attribute may contain index range.
					if (!Attributes.Value.equals(nodeToRead.getAttributeId())
							&& !indexRange.equals(NumericRange.getEmpty())) {
						throw new StatusException(
								StatusCodes.Bad_IndexRangeNoData);

					}
					final NodeId nodeId = nodeToRead.getNodeId();
					// Read the value.
					readAttribute(ctx,
							nodeManMap.get(nodeId.getNamespaceIndex()), nodeId,
							nodeToRead.getAttributeId(), indexRange,
							timestampsToReturn, minTimestamp, results[i]);
					logger.debug("results[{}]{}", i, results[i]);
					// A missing status counts as bad, so the value is cleared in that case as
					// well.
					if ((results[i].getStatusCode() == null)
							|| results[i].getStatusCode().isBad()) {
						// Clear the data for bad status codes.
						results[i].setValue(null);
					}
					// Clear the timestamps that were not requested.
					final DataValue value = results[i];
					// MIN_VALUE marks a timestamp as not returned. A server timestamp that was
					// requested but left unset gets the current time; a source timestamp is never
					// filled in here.
					switch (timestampsToReturn) {
					case Neither:
						value.setServerTimestamp(DateTime.MIN_VALUE);
						value.setSourceTimestamp(DateTime.MIN_VALUE);
						break;
					case Server:
						value.setSourceTimestamp(DateTime.MIN_VALUE);
						if (value.getServerTimestamp() == null) {
							value.setServerTimestamp(DateTime.currentTime());
						}
						break;
					case Source:
						value.setServerTimestamp(DateTime.MIN_VALUE);
						break;
					case Both:
						if (value.getServerTimestamp() == null) {
							value.setServerTimestamp(DateTime.currentTime());
						}
						break;
					default:
						break;
					}

					// Log the timestamps of Value reads
					if ((nodeToRead.getAttributeId().equals(Attributes.Value))
							&& (logger.isDebugEnabled())) {
						logger.debug("TimestampsToReturn: {} AttributeId: {} Node: {}, Server timestamp: {}, Source timestamp: {}",
								timestampsToReturn,
								nodeToRead.getAttributeId(),
								nodeId.toString(), results[i]
										.getServerTimestamp(), results[i]
										.getSourceTimestamp());
					}

				}

			} catch (final StatusException e) {
				logger.debug("StatusException: ", e);
				results[i].setStatusCode(e.getStatusCode());
				diagnosticInfos[i] = e.getDiagnosticInfo();
			} catch (final ServiceResultException e) {
				logger.debug("ServiceResultException: ", e);
				results[i].setStatusCode(e.getStatusCode());
				final String text = e.getAdditionalTextField();
				if (text != null) {
					diagnosticInfos[i] = new DiagnosticInfo();
					diagnosticInfos[i].setAdditionalInfo(text);
				}
			}
		}
		/*
		 * Allow NodeManagers to perform post operations or release outside
		 * resources or locks taken.
		 */
		endReads(ctx, nodeManMap, nodesToRead, timestampsToReturn, minTimestamp,
				results, diagnosticInfos);
		// Set the results
		response.setResults(results);
		// The diagnostics array is sent only when every entry is non-null, so a single missing
		// entry drops the whole array from the response.
		boolean hasDiagnosticInfos = true;
		for (final DiagnosticInfo info : diagnosticInfos) {
			if (info == null) {
				hasDiagnosticInfos = false;
				break;
			}
		}
		response.setDiagnosticInfos(hasDiagnosticInfos ? diagnosticInfos
				: null);
	}

	/**
	 * The request has been validated and granted access. Do the actual reading
	 * from the Node. Sub-classes may override this to implement custom
	 * behaviour.
	 *
	 * @param context
	 * @param nodeManObj
	 *            the result of beginRead() for this NodeManager
	 * @param nodeId
	 *            the requested nodeId
	 * @param attribute
	 *            attribute requested
	 * @param indexRange
	 *            index range requested
	 * @param timestampsToReturn
	 * @param minTimestamp
	 *            the minimum allowed timestamp
	 * @param value
	 *            the value to which to set the result.
	 * @throws StatusException
	 */
	protected void readAttribute(ServiceContext context, Object nodeManObj,
			NodeId nodeId, UnsignedInteger attribute, NumericRange indexRange,
			TimestampsToReturn timestampsToReturn, DateTime minTimestamp,
			DataValue value) throws StatusException {
		getNodeManagerTable().readAttribute(context, nodeManObj, nodeId,
				attribute, indexRange, timestampsToReturn, minTimestamp, value);
	}

	/**
	 * This is a hook for subclasses; i is the position of the node in the request, and nodeManObj
	 * is the begin result for the node's NodeManager.
	 */
	protected HistoryResult readNodeHistory(ServiceContext ctx,
			Object nodeManObj, TimestampsToReturn timestampsToReturn,
			NodeId nodeId, NumericRange numericRange,
			HistoryContinuationPoint continuationPoint,
			HistoryReadDetails details, int i) throws StatusException {
		return this.getNodeManagerTable().historyRead(ctx, nodeManObj,
				timestampsToReturn, nodeId, numericRange, continuationPoint,
				details, i);
	}

	protected void releaseHistoryContinuationPoint(ServiceContext ctx,
			NodeId nodeId, byte[] continuationPoint) throws StatusException {

		this.getNodeManagerTable().releaseHistoryContinuationPoint(ctx, nodeId,
				continuationPoint);

	}

	protected void updateNodeHistory(ServiceContext ctx, Object object,
			HistoryUpdateDetails historyUpdate, HistoryUpdateResult result)
			throws StatusException {
		getNodeManagerTable().historyUpdate(ctx, object, historyUpdate, result);

	}

	/**
	 * The service parameters have been validated, now execute the service.
	 *
	 * Errors are signalled by throwing an appropriate exception. The propagate
	 * parts of the exception in the response happens in onWrite().
	 *
	 * @param ctx
	 * @param request
	 * @param response
	 * @throws ServiceException
	 */
	protected void write(ServiceContext ctx, WriteRequest request,
			WriteResponse response) throws ServiceException {
		logger.debug("write");
		final WriteValue[] nodesToWrite = request.getNodesToWrite();
		checkRequestLength(nodesToWrite, getMaxNodesPerWrite());
		// Map Node IDs
		final Map<Integer, Object> nodeManMap = new TreeMap<Integer, Object>();
		for (final WriteValue nodeToWrite : nodesToWrite) {
			// Map Node IDs
			final Integer nmId = nodeToWrite.getNodeId().getNamespaceIndex();
			if (!nodeManMap.containsKey(nmId)) {
				nodeManMap.put(nmId, null);
			}
		}

		// Prepare the results and diagnostic infos
		final StatusCode[] results = new StatusCode[nodesToWrite.length];
		final DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[nodesToWrite.length];

		/*
		 * Allow NodeManagers to perform preparations for writing.
		 */
		beginWrites(ctx, nodeManMap, nodesToWrite, results, diagnosticInfos);
		// Process in order and add the results.
		for (int i = 0; i < nodesToWrite.length; i++) {
			// A slot already filled by a NodeManager's begin call is not written again.
			if (results[i] == null) {
				try {
					ServiceResult sr;
					// Validate the write value
					if ((sr = WriteValue.validate(nodesToWrite[i])) != null) {
						if (sr.isBad()) {
							throw new StatusException(sr.getCode());
						}
					}
					final WriteValue nodeToWrite = nodesToWrite[i];
					final NodeId nodeId = nodeToWrite.getNodeId();
					final DataValue value = nodeToWrite.getValue();
					final NumericRange indexRange = NumericRange
							.parse(nodeToWrite.getIndexRange());
					/*
					 * Perform the actual writing.
					 *
					 * If false is returned, the server has delayed invoking of
					 * the operation until the outcome is available (Good...
					 * codes)
					 */
					if (writeAttribute(ctx,
							nodeManMap.get(nodeId.getNamespaceIndex()), nodeId,
							nodeToWrite.getAttributeId(), indexRange, value)) {
						results[i] = StatusCode.GOOD;
					} else {
						results[i] = new StatusCode(
								StatusCodes.Good_CompletesAsynchronously);
					}
				} catch (final StatusException e) {
					logger.debug("Write failed", e);
					diagnosticInfos[i] = e.getDiagnosticInfo();
					results[i] = e.getStatusCode();
				} catch (final ServiceResultException e) {
					// Unlike the StatusException case, nothing is logged here; only the additional
					// text, if there is any, is kept.
					results[i] = e.getStatusCode();
					final String text = e.getAdditionalTextField();
					if (text != null) {
						diagnosticInfos[i] = new DiagnosticInfo();
						diagnosticInfos[i].setAdditionalInfo(text);
					}
				}
			}
		}
		/*
		 * Allow NodeManagers to perform post operations or release outside
		 * resources or locks taken.
		 */
		endWrites(ctx, nodeManMap, nodesToWrite, results, diagnosticInfos);
		// Set the results.
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	/**
	 * The request has been validated and granted access. Do the actual writing
	 * of the attribute value. Sub-classes may override this to implement
	 * custom behaviour.
	 *
	 * @param context
	 * @param nodeManObj
	 *            the result of beginWrite() for this NodeManager
	 * @param nodeId
	 * @param attribute
	 * @param indexRange
	 * @param value
	 * @return true if the write was completed, or false if it continues
	 *         asynchronously
	 * @throws StatusException
	 */
	protected boolean writeAttribute(ServiceContext context, Object nodeManObj,
			NodeId nodeId, UnsignedInteger attribute, NumericRange indexRange,
			DataValue value) throws StatusException {
		return getNodeManagerTable().writeAttribute(context, nodeManObj,
				nodeId, attribute, indexRange, value);
	}

}
