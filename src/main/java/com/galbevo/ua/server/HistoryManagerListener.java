package com.galbevo.ua.server;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.AggregateConfiguration;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.HistoryData;
import org.opcfoundation.ua.core.HistoryEvent;
import org.opcfoundation.ua.core.HistoryModifiedData;
import org.opcfoundation.ua.core.HistoryReadDetails;
import org.opcfoundation.ua.core.HistoryReadValueId;
import org.opcfoundation.ua.core.HistoryUpdateDetails;
import org.opcfoundation.ua.core.HistoryUpdateResult;
import org.opcfoundation.ua.core.PerformUpdateType;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.utils.NumericRange;

/**
 * Implement this to serve the history of the nodes of a NodeManager.
 * <p>
 * The read callbacks fill in the result structure and return a continuation point of their own
 * (any object), or null when all data was returned. The node can be null, when the NodeManager
 * does not keep UaNode objects. The handle is the object returned from the begin callback.
 *
 * @see HistoryManager#setListener(HistoryManagerListener)
 */
public interface HistoryManagerListener {
	/**
	 * Called once per NodeManager at the start of a HistoryRead.
	 *
	 * @return a handle that is passed to the other callbacks of the same request
	 */
	public Object onBeginHistoryRead(ServiceContext serviceContext,
			HistoryReadDetails details, TimestampsToReturn timestampsToReturn,
			HistoryReadValueId[] nodesToRead, HistoryContinuationPoint[] continuationPoints,
			HistoryResult[] results) throws ServiceException;

	/**
	 * Called once per NodeManager at the start of a HistoryUpdate.
	 *
	 * @return a handle that is passed to the other callbacks of the same request
	 */
	public Object onBeginHistoryUpdate(ServiceContext serviceContext,
			HistoryUpdateDetails[] details, HistoryUpdateResult[] results,
			DiagnosticInfo[] diagnosticInfos) throws ServiceException;

	/**
	 * Deletes the values at each requested time. The status of each time goes into
	 * operationResults and operationDiagnostics. operationContext is the handle from
	 * onBeginHistoryUpdate.
	 */
	public void onDeleteAtTimes(ServiceContext serviceContext, Object operationContext,
			NodeId nodeId, UaNode node, DateTime[] reqTimes, StatusCode[] operationResults,
			DiagnosticInfo[] operationDiagnostics) throws StatusException;

	/**
	 * Deletes the events with the given eventIds. The status of each event goes into
	 * operationResults and operationDiagnostics.
	 */
	public void onDeleteEvents(ServiceContext serviceContext, Object operationContext,
			NodeId nodeId, UaNode node, byte[][] eventIds, StatusCode[] operationResults,
			DiagnosticInfo[] operationDiagnostics) throws StatusException;

	/**
	 * Deletes the modified values between startTime and endTime. There is no per-value result
	 * array, so a failure is reported by throwing StatusException.
	 */
	public void onDeleteModified(ServiceContext serviceContext, Object operationContext,
			NodeId nodeId, UaNode node, DateTime startTime, DateTime endTime)
			throws StatusException;

	/**
	 * Deletes the raw values between startTime and endTime. Failure is reported by throwing
	 * StatusException.
	 */
	public void onDeleteRaw(ServiceContext serviceContext, Object operationContext,
			NodeId nodeId, UaNode node, DateTime startTime, DateTime endTime)
			throws StatusException;

	/**
	 * Called once per NodeManager at the end of a HistoryRead.
	 */
	public void onEndHistoryRead(ServiceContext serviceContext, Object operationContext,
			HistoryReadDetails details, TimestampsToReturn timestampsToReturn,
			HistoryReadValueId[] nodesToRead, HistoryContinuationPoint[] continuationPoints,
			HistoryResult[] results) throws ServiceException;

	/**
	 * Called once per NodeManager at the end of a HistoryUpdate.
	 */
	public void onEndHistoryUpdate(ServiceContext serviceContext, Object operationContext,
			HistoryUpdateDetails[] details, HistoryUpdateResult[] results,
			DiagnosticInfo[] diagnosticInfos) throws ServiceException;

	/**
	 * Fills historyData with the values at reqTimes. Returns the listener's own continuation
	 * point, or null when all data was returned. continuationPoint is the value a previous read
	 * returned, to resume from.
	 */
	public Object onReadAtTimes(ServiceContext serviceContext, Object operationContext,
			TimestampsToReturn timestampsToReturn, NodeId nodeId, UaNode node,
			Object continuationPoint, DateTime[] reqTimes, NumericRange indexRange,
			HistoryData historyData) throws StatusException;

	/**
	 * Fills historyEvent with the events between the times, with fields selected by filter and at
	 * most numValuesPerNode events. Returns a continuation point, or null when done.
	 */
	public Object onReadEvents(ServiceContext serviceContext, Object operationContext,
			NodeId nodeId, UaNode node, Object continuationPoint, DateTime startTime,
			DateTime endTime, UnsignedInteger numValuesPerNode, EventFilter filter,
			HistoryEvent historyEvent) throws StatusException;

	/**
	 * Like onReadRaw, but for the modified values, filled into HistoryModifiedData.
	 */
	public Object onReadModified(ServiceContext serviceContext, Object operationContext,
			TimestampsToReturn timestampsToReturn, NodeId nodeId, UaNode node,
			Object continuationPoint, DateTime startTime, DateTime endTime,
			UnsignedInteger numValuesPerNode, NumericRange indexRange,
			HistoryModifiedData historyData) throws StatusException;

	/**
	 * Reads values computed by aggregateType over intervals of resampleInterval, using
	 * aggregateConfiguration. Returns a continuation point, or null when done.
	 */
	public Object onReadProcessed(ServiceContext serviceContext, Object operationContext,
			TimestampsToReturn timestampsToReturn, NodeId nodeId, UaNode node,
			Object continuationPoint, DateTime startTime, DateTime endTime,
			Double resampleInterval, NodeId aggregateType,
			AggregateConfiguration aggregateConfiguration, NumericRange indexRange,
			HistoryData historyData) throws StatusException;

	/**
	 * Reads the stored values between the times, limited by numValuesPerNode. returnBounds asks
	 * for the bounding values as well. Returns a continuation point, or null when done.
	 */
	public Object onReadRaw(ServiceContext serviceContext, Object operationContext,
			TimestampsToReturn timestampsToReturn, NodeId nodeId, UaNode node,
			Object continuationPoint, DateTime startTime, DateTime endTime,
			UnsignedInteger numValuesPerNode, Boolean returnBounds, NumericRange indexRange,
			HistoryData historyData) throws StatusException;

	/**
	 * performInsertReplace selects insert, replace or update. The status of each entry of
	 * updateValues goes into operationResults.
	 */
	public void onUpdateData(ServiceContext serviceContext, Object operationContext,
			NodeId nodeId, UaNode node, DataValue[] updateValues,
			PerformUpdateType performInsertReplace, StatusCode[] operationResults,
			DiagnosticInfo[] operationDiagnostics) throws StatusException;

	/**
	 * eventFields are laid out as the select clauses of filter. The status of each event goes into
	 * operationResults.
	 */
	public void onUpdateEvent(ServiceContext serviceContext, Object operationContext,
			NodeId nodeId, UaNode node, Variant[] eventFields, EventFilter filter,
			PerformUpdateType performInsertReplace, StatusCode[] operationResults,
			DiagnosticInfo[] operationDiagnostics) throws StatusException;

	/**
	 * Same as onUpdateData, for the history of structure data.
	 */
	public void onUpdateStructureData(ServiceContext serviceContext, Object operationContext,
			NodeId nodeId, UaNode node, DataValue[] updateValues,
			PerformUpdateType performInsertReplace, StatusCode[] operationResults,
			DiagnosticInfo[] operationDiagnostics) throws StatusException;
}
