package com.galbevo.ua.server;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;

/**
 * The result of a history read of one node: the data read (HistoryData, HistoryModifiedData or
 * HistoryEvent), the continuation point of the HistoryManager, if more data is available, and the
 * status of the operation.
 */
public class HistoryResult {
    /**
     * A result has one of two shapes only. A failed result carries no data and no continuation
     * point. A good result is exactly GOOD and carries no diagnostics.
     */
    private final Object continuationPoint;
    private final Structure data;
    private final DiagnosticInfo diagnosticInfo;
    private final StatusCode statusCode;

    /**
     * Create a failed result.
     *
     * @param statusCode the status of the operation
     * @param diagnosticInfo the diagnostics of the operation, may be null
     */
    public HistoryResult(StatusCode statusCode, DiagnosticInfo diagnosticInfo) {
        // A failed result never carries partial data or a continuation point.
        this.statusCode = statusCode;
        this.diagnosticInfo = diagnosticInfo;
        this.data = null;
        this.continuationPoint = null;
    }

    /**
     * Create a good result.
     *
     * @param data the data read
     * @param continuationPoint the continuation point for the next read, or null when all data
     *        was read
     */
    public HistoryResult(Structure data, Object continuationPoint) {
        this.data = data;
        // A non-null continuation point means more data is available.
        this.continuationPoint = continuationPoint;
        // A good result is always plain GOOD, so a Good status with extra bits cannot be expressed
        // here.
        this.statusCode = StatusCode.GOOD;
        this.diagnosticInfo = null;
    }

    /**
     * @return the continuation point of the HistoryManager, or null
     */
    public Object getContinuationPoint() {
        return continuationPoint;
    }

    /**
     * @return the data read, or null
     */
    public Structure getData() {
        return data;
    }

    public DiagnosticInfo getDiagnosticInfo() {
        return diagnosticInfo;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }
}
