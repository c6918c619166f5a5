package com.galbevo.ua.server;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaVariable;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.AggregateConfiguration;
import org.opcfoundation.ua.core.DeleteAtTimeDetails;
import org.opcfoundation.ua.core.DeleteEventDetails;
import org.opcfoundation.ua.core.DeleteRawModifiedDetails;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.HistoryData;
import org.opcfoundation.ua.core.HistoryEvent;
import org.opcfoundation.ua.core.HistoryEventFieldList;
import org.opcfoundation.ua.core.HistoryModifiedData;
import org.opcfoundation.ua.core.HistoryReadDetails;
import org.opcfoundation.ua.core.HistoryReadValueId;
import org.opcfoundation.ua.core.HistoryUpdateDetails;
import org.opcfoundation.ua.core.HistoryUpdateResult;
import org.opcfoundation.ua.core.PerformUpdateType;
import org.opcfoundation.ua.core.ReadAtTimeDetails;
import org.opcfoundation.ua.core.ReadEventDetails;
import org.opcfoundation.ua.core.ReadProcessedDetails;
import org.opcfoundation.ua.core.ReadRawModifiedDetails;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.UpdateDataDetails;
import org.opcfoundation.ua.core.UpdateEventDetails;
import org.opcfoundation.ua.core.UpdateStructureDataDetails;
import org.opcfoundation.ua.utils.NumericRange;

public class HistoryManager extends ServiceManagerBase {
    /**
     * This listener does nothing and returns null from every read and begin hook. With it
     * installed, all history work falls to the overridable methods of this class. Its methods are
     * final, so the default cannot be changed by subclassing.
     */
    private static final HistoryManagerListener defaultListener =
            new HistoryManagerListener() {

                @Override
                public final Object onBeginHistoryRead(ServiceContext context,
                        HistoryReadDetails details, TimestampsToReturn ttr,
                        HistoryReadValueId[] nodesToRead,
                        HistoryContinuationPoint[] points, HistoryResult[] results)
                        throws ServiceException {
                    return null;
                }

                @Override
                public final Object onBeginHistoryUpdate(ServiceContext context,
                        HistoryUpdateDetails[] detailsArray,
                        HistoryUpdateResult[] resultsArray,
                        DiagnosticInfo[] diagnosticsArray) throws ServiceException {
                    return null;
                }

                @Override
                public final void onDeleteAtTimes(ServiceContext context, Object h,
                        NodeId nodeId, UaNode node, DateTime[] reqTimes,
                        StatusCode[] errors, DiagnosticInfo[] diagnostics)
                        throws StatusException {
                }

                @Override
                public final void onDeleteEvents(ServiceContext context, Object h,
                        NodeId nodeId, UaNode node, byte[][] eventIds,
                        StatusCode[] errors, DiagnosticInfo[] diagnostics)
                        throws StatusException {
                }

                @Override
                public final void onDeleteModified(ServiceContext context, Object h,
                        NodeId nodeId, UaNode node, DateTime startTime, DateTime endTime)
                        throws StatusException {
                }

                @Override
                public final void onDeleteRaw(ServiceContext context, Object h,
                        NodeId nodeId, UaNode node, DateTime startTime, DateTime endTime)
                        throws StatusException {
                }

                @Override
                public final void onEndHistoryRead(ServiceContext context, Object handle,
                        HistoryReadDetails details, TimestampsToReturn ttr,
                        HistoryReadValueId[] nodesToRead,
                        HistoryContinuationPoint[] points, HistoryResult[] results)
                        throws ServiceException {
                }

                @Override
                public final void onEndHistoryUpdate(ServiceContext context, Object handle,
                        HistoryUpdateDetails[] detailsArray,
                        HistoryUpdateResult[] resultArray,
                        DiagnosticInfo[] diagnosticsArray) throws ServiceException {
                }

                @Override
                public final Object onReadAtTimes(ServiceContext context, Object handle,
                        TimestampsToReturn ttr, NodeId nodeId, UaNode node,
                        Object historyHandle, DateTime[] reqTimes, NumericRange range,
                        HistoryData result) throws StatusException {
                    return null;
                }

                @Override
                public final Object onReadEvents(ServiceContext context, Object h,
                        NodeId nodeId, UaNode node, Object historyHandle,
                        DateTime startTime, DateTime endTime, UnsignedInteger maxValues,
                        EventFilter filter, HistoryEvent result) throws StatusException {
                    return null;
                }

                @Override
                public final Object onReadModified(ServiceContext context, Object h,
                        TimestampsToReturn ttr, NodeId nodeId, UaNode node,
                        Object historyHandle, DateTime startTime, DateTime endTime,
                        UnsignedInteger maxValues, NumericRange range,
                        HistoryModifiedData result) throws StatusException {
                    return null;
                }

                @Override
                public final Object onReadProcessed(ServiceContext context, Object h,
                        TimestampsToReturn ttr, NodeId nodeId, UaNode node,
                        Object historyHandle, DateTime startTime, DateTime endTime,
                        Double interval, NodeId aggregateType,
                        AggregateConfiguration aggregateConfiguration,
                        NumericRange range, HistoryData result) throws StatusException {
                    return null;
                }

                @Override
                public final Object onReadRaw(ServiceContext context, Object h,
                        TimestampsToReturn ttr, NodeId nodeId, UaNode node,
                        Object historyHandle, DateTime startTime, DateTime endTime,
                        UnsignedInteger maxValues, Boolean returnBounds,
                        NumericRange range, HistoryData result) throws StatusException {
                    return null;
                }

                @Override
                public final void onUpdateData(ServiceContext context, Object h,
                        NodeId nodeId, UaNode node, DataValue[] updateValues,
                        PerformUpdateType performInsertReplace, StatusCode[] errors,
                        DiagnosticInfo[] diagnostics) throws StatusException {
                }

                @Override
                public final void onUpdateEvent(ServiceContext context, Object h,
                        NodeId nodeId, UaNode node, Variant[] eventFields,
                        EventFilter eventFilter,
                        PerformUpdateType performInsertReplace, StatusCode[] errors,
                        DiagnosticInfo[] diagnostics) throws StatusException {
                }

                // Unlike the other hooks, this one declares no StatusException.
                @Override
                public final void onUpdateStructureData(ServiceContext context, Object h,
                        NodeId nodeId, UaNode node, DataValue[] updateValues,
                        PerformUpdateType performInsertReplace, StatusCode[] errors,
                        DiagnosticInfo[] diagnostics) {
                }
            };

    /**
     * The listener is held in an AtomicReference so it can be replaced while service calls are
     * running. Each call reads whichever listener is current at that moment, so one operation may
     * reach an old listener and a later one the new listener.
     */
    private final AtomicReference<HistoryManagerListener> listener = new AtomicReference<HistoryManagerListener>(
            defaultListener);

    /**
     * @param nm the node manager that this history manager is registered to
     */
    public HistoryManager(NodeManager nm) {
        // The manager registers itself with the node manager during construction. The node manager
        // therefore holds this instance before any subclass constructor has finished.
        super(nm.getServer());
        nm.setHistoryManager(this);
    }

    /**
     * @return the listener
     */
    public HistoryManagerListener getListener() {
        return listener.get();
    }

    /**
     * The Listener will receive notifications on the method calls to this
     * HistoryManager.
     *
     * @param listener the listener to set
     */
    public void setListener(HistoryManagerListener listener) {
        this.listener.set(listener);
    }

    @Override
    protected boolean requireUaNode() {
        // Returning false lets history calls go ahead for node ids that have no UaNode. This means
        // the node passed to every hook and read or update method may be null.
        return false;
    }

    /**
     * This method is called in historyRead service to notify the root manager, if
     * the actual reads are handled asynchronously.
     *
     * @param context the service context for the HistoryRead.
     * @param details the details of the HistoryRead operation (read raw, read
     *            processed, read modified, read events).
     * @param timestampsToReturn the timestamps to return from the request.
     * @param nodesToRead the value identifier of the item to read history.
     * @param continuationPoints the continuation point given for each read value
     *            identifier.
     * @param results the results for each given read value identifier.
     * @throws ServiceException if the service call will fail.
     */
    protected Object beginHistoryRead(ServiceContext context,
            HistoryReadDetails details, TimestampsToReturn timestampsToReturn,
            HistoryReadValueId[] nodesToRead,
            HistoryContinuationPoint[] continuationPoints, HistoryResult[] results)
            throws ServiceException {
        // The object returned here is the handle that is later passed to each per-node read and to
        // endHistoryRead. The default listener returns null, which means the handle is null.
        return getListener().onBeginHistoryRead(context, details, timestampsToReturn,
                nodesToRead, continuationPoints, results);
    }

    /**
     * This method is called in historyUpdate service to notify the root manager, if
     * the actual updates are handled asynchronously.
     *
     *
     * @param context the service context for the HistoryUpdate.
     * @param detailsArray the details of the HistoryUpdate operations.
     * @param resultArray the result of the HistoryUpdate operations.
     * @param diagnosticsArray the diagnostics for the HistoryUpdate operations.
     * @return the handle given for this beginHistoryUpdate operation. The handle will
     *     be given to endHistoryUpdate once the operation is done.
     * @throws ServiceException if the service call will fail.
     */
    protected Object beginHistoryUpdate(ServiceContext context,
            HistoryUpdateDetails[] detailsArray, HistoryUpdateResult[] resultArray,
            DiagnosticInfo[] diagnosticsArray) throws ServiceException {
        // The handle returned here is passed to each per-node update and to endHistoryUpdate. With
        // the default listener it is null.
        return getListener().onBeginHistoryUpdate(context, detailsArray, resultArray,
                diagnosticsArray);
    }

    /**
     * This method is called in historyRead service to notify the root manager if the
     * actual reads where handled asynchronously. The method is called before
     * DataValues are transferred or exceptions in reads are handled. This can be used
     * to cleanup handles given in beginRead.
     *
     * @param context the service context for the HistoryRead.
     * @param handle the handle which was given for the beginHistoryRead.
     * @param details the details of the HistoryRead operation (read raw, read
     *            processed, read modified, read events).
     * @param timestampsToReturn the timestamps to return from the request.
     * @param nodesToRead the value identifier of the item to read history.
     * @param continuationPoints the continuation point given for each read value
     *            identifier.
     * @param results the results for each given read value identifier.
     * @throws ServiceException if the service call will fail.
     */
    protected void endHistoryRead(ServiceContext context, Object handle,
            HistoryReadDetails details, TimestampsToReturn timestampsToReturn,
            HistoryReadValueId[] nodesToRead,
            HistoryContinuationPoint[] continuationPoints, HistoryResult[] results)
            throws ServiceException {
        // This is the point where the listener can release whatever it set up in beginHistoryRead.
        getListener().onEndHistoryRead(context, handle, details, timestampsToReturn,
                nodesToRead, continuationPoints, results);
    }

    /**
     * This method is called in historyUpdate service to notify the root manager if
     * the actual updates where handled asynchronously.
     *
     * @param context the service context for the HistoryUpdate.
     * @param handle the handle which was given for the beginHistoryUpdate.
     * @param detailsArray the details of the HistoryUpdate operations.
     * @param resultArray the result of the HistoryUpdate operations.
     * @param diagnosticsArray the diagnostics for the HistoryUpdate operations.
     * @throws ServiceException if the service call will fail.
     */
    protected void endHistoryUpdate(ServiceContext context, Object handle,
            HistoryUpdateDetails[] detailsArray, HistoryUpdateResult[] resultArray,
            DiagnosticInfo[] diagnosticsArray) throws ServiceException {
        // This is the point where the listener can release whatever it set up in
        // beginHistoryUpdate.
        getListener().onEndHistoryUpdate(context, handle, detailsArray, resultArray,
                diagnosticsArray);
    }

    protected HistoryResult historyRead(ServiceContext context, Object handle,
            TimestampsToReturn timestampsToReturn, NodeId nodeId, NumericRange range,
            HistoryContinuationPoint continuationPoint, HistoryReadDetails details,
            int aggregate) throws StatusException {
        HistoryData rawData = null;
        HistoryEvent events = null;
        HistoryModifiedData modifiedData = null;
        Object continuePoint = null;
        // User continuation point passed in from a previous read, if any
        Object userContinuationPoint = null;
        // AccessLevel
        UaNode node = getNode(nodeId);
        // The HistoryRead access level is checked only for variables. Other nodes, such as ones
        // read for events, and ids with no node at all, get no access check here.
        if (node instanceof UaVariable) {
            UaVariable ov = (UaVariable) node;
            // The access check is made through the IO manager of the node's own node manager, so
            // that manager's rules govern history access.
            getNodeManagerTable().getIoManager(nodeId).checkAccessLevel(context,
                    handle, nodeId, ov, AccessLevel.HistoryRead);
        }

        // On a follow-up read the stored continuation point replaces the request's details and
        // timestamps, so a resumed read keeps the parameters of the first call. The stored user
        // continuation point is handed back to the listener and read methods so they can pick up
        // where they stopped.
        if (continuationPoint != null) {
            details = continuationPoint.getDetails();
            timestampsToReturn = continuationPoint.getTimestampsToReturn();
            userContinuationPoint = continuationPoint.getUserContinuationPoint();
        }
        // Event
        if (details instanceof ReadEventDetails) {
            events = new HistoryEvent();
            ReadEventDetails eventDetails = (ReadEventDetails) details;
            continuePoint = getListener().onReadEvents(context, handle, nodeId, node,
                    userContinuationPoint, eventDetails.getStartTime(),
                    eventDetails.getEndTime(), eventDetails.getNumValuesPerNode(),
                    eventDetails.getFilter(), events);
            // A null result from the listener means it supplied no continuation point, and the
            // overridable read method then runs with the same result object. A non-null result
            // skips that method. The default listener always returns null, so without a custom
            // listener the protected read methods always run.
            if (continuePoint == null) {
                continuePoint = readEvents(context, handle, handle, nodeId, node,
                        userContinuationPoint, eventDetails.getStartTime(),
                        eventDetails.getEndTime(), eventDetails.getNumValuesPerNode(),
                        eventDetails.getFilter(), events);
            }
            // Raw Data
        } else if (details instanceof ReadRawModifiedDetails) {
            ReadRawModifiedDetails rawModifiedDetails = (ReadRawModifiedDetails) details;
            if (rawModifiedDetails.getIsReadModified()) {
                modifiedData = new HistoryModifiedData();
                // ReturnBounds is a boxed Boolean, so null counts as false. A true value is always
                // rejected for modified reads, and this happens before the listener is called.
                if (rawModifiedDetails.getReturnBounds() != null
                        && rawModifiedDetails.getReturnBounds()) {
                    // As we don't support READ_BOUNDS for MODIFIED, for modified
                    // this is always bad invalid
                    throw new StatusException(StatusCodes.Bad_InvalidArgument);
                }
                continuePoint = getListener()
                        .onReadModified(context, handle, timestampsToReturn, nodeId,
                                node, userContinuationPoint, rawModifiedDetails.getStartTime(),
                                rawModifiedDetails.getEndTime(),
                                rawModifiedDetails.getNumValuesPerNode(), range,
                                modifiedData);
                if (continuePoint == null) {
                    continuePoint = readModified(context, handle, timestampsToReturn,
                            nodeId, node, userContinuationPoint,
                            rawModifiedDetails.getStartTime(),
                            rawModifiedDetails.getEndTime(),
                            rawModifiedDetails.getNumValuesPerNode(), range,
                            modifiedData);
                }
            } else {
                rawData = new HistoryData();
                continuePoint = getListener().onReadRaw(context, handle,
                        timestampsToReturn, nodeId, node, userContinuationPoint,
                        rawModifiedDetails.getStartTime(),
                        rawModifiedDetails.getEndTime(),
                        rawModifiedDetails.getNumValuesPerNode(),
                        rawModifiedDetails.getReturnBounds(), range, rawData);
                if (continuePoint == null) {
                    continuePoint = readRaw(context, handle, timestampsToReturn, nodeId,
                            node, userContinuationPoint, rawModifiedDetails.getStartTime(),
                            rawModifiedDetails.getEndTime(),
                            rawModifiedDetails.getNumValuesPerNode(),
                            rawModifiedDetails.getReturnBounds(), range, rawData);
                }
            }

            // Aggregates
        } else if (details instanceof ReadProcessedDetails) {
            ReadProcessedDetails processedDetails = (ReadProcessedDetails) details;
            // A ReadProcessed request whose start time equals its end time is rejected before any
            // listener or read method is called. This check assumes the start time is not null.
            if (processedDetails.getStartTime()
                    .equals(processedDetails.getEndTime())) {
                throw new StatusException(
                        "StartTime must not equal EndTime for a ReadProcessed request.",
                        StatusCodes.Bad_InvalidArgument);
            }

            // The result object is created before the aggregate is looked up, but it is discarded
            // if the lookup throws.
            rawData = new HistoryData();
            NodeId aggregateId = null;
            try {
                // The aggregate argument picks one entry from the request's aggregate type list.
                // An index past the end, such as index 2 when only two aggregates were sent,
                // becomes Bad_AggregateListMismatch instead of an unchecked array exception.
                aggregateId = processedDetails.getAggregateType()[aggregate];
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new StatusException(StatusCodes.Bad_AggregateListMismatch);
            }
            continuePoint = getListener().onReadProcessed(context, handle,
                    timestampsToReturn, nodeId, node, userContinuationPoint,
                    processedDetails.getStartTime(), processedDetails.getEndTime(),
                    processedDetails.getProcessingInterval(), aggregateId,
                    processedDetails.getAggregateConfiguration(), range, rawData);
            if (continuePoint == null) {
                continuePoint = readProcessed(context, handle, timestampsToReturn,
                        nodeId, node, userContinuationPoint, processedDetails.getStartTime(),
                        processedDetails.getEndTime(),
                        processedDetails.getProcessingInterval(), aggregateId,
                        processedDetails.getAggregateConfiguration(), range, rawData);
            }
            // Get values at specified times
        } else if (details instanceof ReadAtTimeDetails) {
            ReadAtTimeDetails atTimeDetails = (ReadAtTimeDetails) details;
            rawData = new HistoryData();
            continuePoint = getListener().onReadAtTimes(context, handle,
                    timestampsToReturn, nodeId, node, userContinuationPoint,
                    atTimeDetails.getReqTimes(), range, rawData);
            if (continuePoint == null) {
                continuePoint = readAtTimes(context, handle, timestampsToReturn, nodeId,
                        node, userContinuationPoint, atTimeDetails.getReqTimes(), range,
                        rawData);
            }
        } else {
            // Any read detail type other than event, raw or modified, processed, or at-time fails
            // with Bad_HistoryOperationInvalid.
            throw new StatusException(StatusCodes.Bad_HistoryOperationInvalid);
        }

        // Only one of these three objects is ever set, because each branch above creates exactly
        // one of them. The order here only chooses which of them becomes the returned structure.
        Structure data;
        if (rawData != null) {
            data = rawData;
        } else if (events != null) {
            data = events;
        } else if (modifiedData != null) {
            data = modifiedData;
        } else {
            data = null;
        }
        // The continuation point is whatever the listener or read method returned. A null
        // continuation point means no further data is pending for this node.
        return new HistoryResult(data, continuePoint);
    }

    protected void historyUpdate(ServiceContext context, Object handle,
            HistoryUpdateDetails historyUpdateDetail, HistoryUpdateResult result)
            throws StatusException {
        NodeId nodeId = historyUpdateDetail.getNodeId();
        UaNode node = getNode(nodeId);
        StatusCode[] operationResult = null;
        DiagnosticInfo[] dias = null;
        if (historyUpdateDetail instanceof DeleteAtTimeDetails) {
            DeleteAtTimeDetails details = (DeleteAtTimeDetails) historyUpdateDetail;
            DateTime[] reqTimes = details.getReqTimes();
            operationResult = new StatusCode[reqTimes.length];
            dias = new DiagnosticInfo[operationResult.length];
            // The result and diagnostic arrays are sized to match the request, so slot i belongs
            // to reqTimes[i]. The listener is called first and the overridable method second, and
            // both write into the same arrays, so the method sees any entries the listener has
            // filled in.
            getListener().onDeleteAtTimes(context, handle, details.getNodeId(), node,
                    reqTimes, operationResult, dias);
            deleteAtTimes(context, handle, details.getNodeId(), node, reqTimes,
                    operationResult, dias);
        } else if (historyUpdateDetail instanceof DeleteEventDetails) {
            DeleteEventDetails detail = (DeleteEventDetails) historyUpdateDetail;
            byte[][] eventIds = detail.getEventIds();
            // There is one status and one diagnostic slot for each event id, in the same order as
            // the event ids.
            operationResult = new StatusCode[eventIds.length];
            dias = new DiagnosticInfo[operationResult.length];
            getListener().onDeleteEvents(context, handle, detail.getNodeId(), node,
                    eventIds, operationResult, dias);
            deleteEvents(context, handle, detail.getNodeId(), node, eventIds,
                    operationResult, dias);
        } else if (historyUpdateDetail instanceof DeleteRawModifiedDetails) {
            DeleteRawModifiedDetails details = (DeleteRawModifiedDetails) historyUpdateDetail;
            // Delete raw and delete modified requests carry no per-item list, so the operation
            // results and diagnostics stay null and the result receives null for both.
            if (details.getIsDeleteModified()) {
                getListener().onDeleteModified(context, handle, details.getNodeId(),
                        node, details.getStartTime(), details.getEndTime());
                deleteModified(context, handle, details.getNodeId(), node,
                        details.getStartTime(), details.getEndTime());
            } else {
                getListener().onDeleteRaw(context, handle, details.getNodeId(), node,
                        details.getStartTime(), details.getEndTime());
                deleteRaw(context, handle, details.getNodeId(), node,
                        details.getStartTime(), details.getEndTime());
            }
        } else if (historyUpdateDetail instanceof UpdateDataDetails) {
            UpdateDataDetails details = (UpdateDataDetails) historyUpdateDetail;
            DataValue[] updateValues = details.getUpdateValues();
            // There is one status and one diagnostic slot for each update value, so errors[i]
            // reports on updateValues[i].
            operationResult = new StatusCode[updateValues.length];
            dias = new DiagnosticInfo[updateValues.length];
            getListener().onUpdateData(context, handle, details.getNodeId(), node,
                    updateValues, details.getPerformInsertReplace(), operationResult,
                    dias);
            updateData(context, handle, details.getNodeId(), node, updateValues,
                    details.getPerformInsertReplace(), operationResult, dias);
        } else if (historyUpdateDetail instanceof UpdateStructureDataDetails) {
            UpdateStructureDataDetails details = (UpdateStructureDataDetails) historyUpdateDetail;
            DataValue[] updateValues = details.getUpdateValues();
            operationResult = new StatusCode[updateValues.length];
            dias = new DiagnosticInfo[updateValues.length];
            getListener().onUpdateStructureData(context, handle, details.getNodeId(),
                    node, updateValues, details.getPerformInsertReplace(),
                    operationResult, dias);
            updateStructureData(context, handle, details.getNodeId(), node, updateValues,
                    details.getPerformInsertReplace(), operationResult, dias);
        } else if (historyUpdateDetail instanceof UpdateEventDetails) {
            UpdateEventDetails details = (UpdateEventDetails) historyUpdateDetail;
            // For each event field list, new arrays are sized to its fields. A null entry produces
            // a null field array and zero-length result arrays.
            for (HistoryEventFieldList eventData : details.getEventData()) {
                Variant[] eventFields = eventData == null ? null
                        : eventData.getEventFields();
                StatusCode[] errors = new StatusCode[eventFields == null ? 0
                        : eventFields.length];
                DiagnosticInfo[] eventDias = new DiagnosticInfo[errors.length];
                getListener().onUpdateEvent(context, handle, details.getNodeId(), node,
                        eventFields, details.getFilter(),
                        details.getPerformInsertReplace(), errors, eventDias);
                updateEvent(context, handle, details.getNodeId(), node, eventFields,
                        details.getFilter(), details.getPerformInsertReplace(),
                        errors, eventDias);
                operationResult = append(operationResult, errors);
                dias = append(dias, eventDias);
            }
        } else {
            // Any update detail type not handled above fails the whole operation with
            // Bad_HistoryOperationInvalid, and no results are set.
            throw new StatusException(StatusCodes.Bad_HistoryOperationInvalid);
        }
        // The arrays are attached to the result only after both the listener and the overridable
        // method have returned. If either one throws, the result is left untouched.
        result.setOperationResults(operationResult);
        result.setDiagnosticInfos(dias);
    }

    /**
     * Implementation of the deleteAtTime detail card. Override this method to provide
     * the implementation.
     *
     * @param context The Service Context
     * @param handle The handle given when calling beginHistoryUpdate, NULL if not
     *            using asynchronous mode.
     * @param nodeId The node Id to delete
     * @param node The UA node which contains the data should be deleted
     * @param reqTimes The required times
     * @param errors The operational result for each item should be deleted. It
     *            consists of StatusCode BAD_NoData, if a raw value doesn't exist for
     *            the timestamp or Good, if a non null raw value id available
     * @param diagnostics Diagnostic structure that contains further info about the
     *            status
     * @throws StatusException
     */
    protected void deleteAtTimes(ServiceContext context, Object handle, NodeId nodeId,
            UaNode node, DateTime[] reqTimes, StatusCode[] errors,
            DiagnosticInfo[] diagnostics) throws StatusException {
    }

    /**
     * Implementation of the deleteEvent detail card. Override this method to provide
     * the implementation.
     *
     * @param context The Service Context
     * @param handle The handle given when calling beginHistoryUpdate, NULL if not
     *            using asynchronous mode.
     * @param nodeId The node Id to delete
     * @param node The UA node which contains the data should be deleted
     * @param eventIds The ids of the events which should be deleted
     * @param errors The operational result for each item should be deleted. It
     *            consists of StatusCode BAD_NoData, if a raw value doesn't exist for
     *            the timestamp or Good, if a non null raw value id available
     * @param diagnostics Diagnostic structure that contains further info about the
     *            status
     * @throws StatusException
     */
    protected void deleteEvents(ServiceContext context, Object handle, NodeId nodeId,
            UaNode node, byte[][] eventIds, StatusCode[] errors,
            DiagnosticInfo[] diagnostics) throws StatusException {
    }

    /**
     * Implementation of the deleteModified detail card. Override this method to
     * provide the implementation.
     *
     * @param context the Service Context
     * @param handle The handle given when calling beginHistoryUpdate, NULL if not
     *            using asynchronous mode.
     * @param nodeId The node Id to delete
     * @param node The UA node which contains the data should be deleted
     * @param startTime start time of the delete request
     * @param endTime end time of the delete request
     * @throws StatusException
     */
    protected void deleteModified(ServiceContext context, Object handle, NodeId nodeId,
            UaNode node, DateTime startTime, DateTime endTime) throws StatusException {
    }

    /**
     * Implementation of the deleteRaw detail card. Override this method to provide the
     * implementation.
     *
     * @param context the Service Context
     * @param handle The handle given when calling beginHistoryUpdate, NULL if not
     *            using asynchronous mode.
     * @param nodeId The node Id to delete
     * @param node The UA node which contains the data should be deleted
     * @param startTime start time of the delete request
     * @param endTime end time of the delete request
     * @throws StatusException
     */
    protected void deleteRaw(ServiceContext context, Object handle, NodeId nodeId,
            UaNode node, DateTime startTime, DateTime endTime) throws StatusException {
    }

    /**
     * The default returns null and leaves data empty, so the request gets no values and no
     * continuation point. Override this to read at the requested times.
     */
    protected Object readAtTimes(ServiceContext context, Object handle,
            TimestampsToReturn timestampsToReturn, NodeId nodeId, UaNode node,
            Object continuePoint, DateTime[] reqTimes, NumericRange range,
            HistoryData data) throws StatusException {
        return null;
    }

    /**
     * The default returns null and leaves events empty, which means no events and no continuation
     * point.
     */
    protected Object readEvents(ServiceContext context, Object h, Object handle,
            NodeId nodeId, UaNode node, Object continuePoint, DateTime startTime,
            DateTime endTime, UnsignedInteger maxValues, EventFilter filter,
            HistoryEvent events) throws StatusException {
        return null;
    }

    /**
     * The default returns null and leaves data empty, which means no modified values and no
     * continuation point.
     */
    protected Object readModified(ServiceContext context, Object handle,
            TimestampsToReturn timestampsToReturn, NodeId nodeId, UaNode node,
            Object continuePoint, DateTime startTime, DateTime endTime,
            UnsignedInteger noOfValuesPerNode, NumericRange range,
            HistoryModifiedData data) throws StatusException {
        return null;
    }

    /**
     * The default returns null and leaves data empty. The aggregate id here has already been taken
     * from the request's list by index.
     */
    protected Object readProcessed(ServiceContext context, Object handle,
            TimestampsToReturn timestampsToReturn, NodeId nodeId, UaNode node,
            Object continuePoint, DateTime startTime, DateTime endTime,
            Double processingInterval, NodeId aggregateType,
            AggregateConfiguration aggregateConfiguration, NumericRange range,
            HistoryData data) throws StatusException {
        return null;
    }

    /**
     * The default returns null and leaves data empty. The returnBounds argument may be null.
     */
    protected Object readRaw(ServiceContext context, Object handle,
            TimestampsToReturn timestampsToReturn, NodeId nodeId, UaNode node,
            Object continuePoint, DateTime startTime, DateTime endTime,
            UnsignedInteger noOfValuesPerNode, Boolean returnBounds, NumericRange range,
            HistoryData data) throws StatusException {
        return null;
    }

    private static <T> T[] append(T[] first, T[] second) {
        if (first == null) {
            return second;
        }
        T[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    protected void releaseHistoryContinuationPoint(ServiceContext context,
            NodeId nodeId, byte[] bytes) throws StatusException {
        Session session = context.getSession();
        // This only checks that the session still knows the continuation point. An unknown point
        // gives Bad_ContinuationPointInvalid, and nothing is removed here.
        if (session.getHistoryContinuationPoint(bytes) == null) {
            throw new StatusException(StatusCodes.Bad_ContinuationPointInvalid);
        }
    }

    /**
     * Update the history data of a single UA node, currently in a synchronous manner.
     *
     * @param context the Service Context
     * @param handle The handle given when calling beginHistoryUpdate, NULL if not
     *            using asynchronous mode.
     * @param nodeId The node Id to update
     * @param node The UA node which have the history data should be updated
     * @param updateValues The values need to be updated.
     * @param performInsertReplace The perform update type that define the update
     *            priorities (insert, replace, upsert)
     * @param errors The operational result for each values in updateValues. It
     *            consists of StatusCode GOOD or BAD error
     * @param diagnostics Diagnostic structure that contains further info about the
     *            status
     * @throws StatusException
     */
    protected void updateData(ServiceContext context, Object handle, NodeId nodeId,
            UaNode node, DataValue[] updateValues,
            PerformUpdateType performInsertReplace, StatusCode[] errors,
            DiagnosticInfo[] diagnostics) throws StatusException {
    }

    /**
     * Update the history Event data of a single UA node, currently in a synchronous
     * manner.
     *
     * @param context the Service Context
     * @param handle The handle given when calling beginHistoryUpdate, NULL if not
     *            using asynchronous mode.
     * @param nodeId The node Id to update
     * @param node The UA node which have the history data should be updated
     * @param eventFields The values need to be updated.
     * @param filter The filter used to update the values of the event
     * @param performInsertReplace The perform update type that define the update
     *            priorities (insert, replace, upsert)
     * @param errors The operational result for each values in updateValues. It
     *            consists of StatusCode GOOD or BAD error
     * @param diagnostics Diagnostic structure that contains further info about the
     *            status
     * @throws StatusException
     */
    protected void updateEvent(ServiceContext context, Object handle, NodeId nodeId,
            UaNode node, Variant[] eventFields, EventFilter filter,
            PerformUpdateType performInsertReplace, StatusCode[] errors,
            DiagnosticInfo[] diagnostics) throws StatusException {
    }

    /**
     * Update the history data of a single UA node, currently in a synchronous manner.
     *
     * @param context the Service Context
     * @param handle The handle given when calling beginHistoryUpdate, NULL if not
     *            using asynchronous mode.
     * @param nodeId The node Id to update
     * @param node The UA node which have the history data should be updated
     * @param updateValues The values need to be updated.
     * @param performInsertReplace The perform update type that define the update
     *            priorities (insert, replace, upsert)
     * @param errors The operational result for each values in updateValues. It
     *            consists of StatusCode GOOD or BAD error
     * @param diagnostics Diagnostic structure that contains further info about the
     *            status
     * @throws StatusException
     */
    protected void updateStructureData(ServiceContext context, Object handle,
            NodeId nodeId, UaNode node, DataValue[] updateValues,
            PerformUpdateType performInsertReplace, StatusCode[] errors,
            DiagnosticInfo[] diagnostics) throws StatusException {
    }
}
