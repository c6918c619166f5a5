/*
 * Checked exception for failed service calls that keeps a StatusCode result and optional
 * DiagnosticInfo beside the message and cause. The wrapping constructors copy the status code from
 * a ServiceFaultException or ServiceResultException, but only a fault exception can supply
 * diagnostics. Constructors given only a code pass no message to the superclass, and toString
 * appends the result and diagnostics only when each is present.
 */
package com.galbevo.ua;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;

/**
 * Exception for errors in Service Calls
 */
public class ServiceException extends Exception {

	private final DiagnosticInfo diagnosticInfo;
	private final StatusCode serviceResult;

	public ServiceException(ServiceFaultException cause) {
		// Reuses the cause's own message; diagnostics come from the fault's response header when
		// the fault exists.
		this(cause.getMessage(), cause);
	}

	public ServiceException(ServiceResultException cause) {
		this(cause.getMessage(), cause);
	}

	public ServiceException(StatusCode statusCode) {
		super();
		this.serviceResult = statusCode;
		this.diagnosticInfo = null;
	}

	public ServiceException(StatusCode statusCode, DiagnosticInfo diagnosticInfo) {
		super();
		this.serviceResult = statusCode;
		this.diagnosticInfo = diagnosticInfo;
	}

	public ServiceException(String message) {
		// The cast selects the StatusCode overload, so the result is null, yet a DiagnosticInfo
		// holding the message is still built.
		this(message, (StatusCode)null);
	}

	public ServiceException(String message, ServiceFaultException cause) {
		// Diagnostics are read from the response header only when the fault is present; otherwise
		// they are null.
		this(message, cause.getStatusCode(), ((cause.getServiceFault() == null) ? null : cause
				.getServiceFault().getResponseHeader().getServiceDiagnostics()), cause);
	}

	public ServiceException(String message, ServiceResultException cause) {
		this(message, cause.getStatusCode(), null, cause);
	}

	public ServiceException(String message, StatusCode statusCode) {
		super(message);
		this.serviceResult = statusCode;
		// The message is wrapped as diagnostic text, so message-only exceptions still carry
		// diagnostics.
		this.diagnosticInfo = new DiagnosticInfo(message, null, null, null, null, null, null);
	}

	public ServiceException(
			String message,
			StatusCode statusCode,
			DiagnosticInfo diagnosticInfo,
			Throwable cause) {
		super(message, cause);
		this.serviceResult = statusCode;
		this.diagnosticInfo = diagnosticInfo;
	}

	public ServiceException(String message, UnsignedInteger statusCode) {
		this(message, new StatusCode(statusCode));
	}

	public ServiceException(
			String message,
			UnsignedInteger statusCode,
			DiagnosticInfo diagnosticInfo,
			Throwable cause) {
		this(message, new StatusCode(statusCode), diagnosticInfo, cause);
	}

	public ServiceException(UnsignedInteger statusCode) {
		this(new StatusCode(statusCode));
	}

	public DiagnosticInfo getDiagnosticInfo() {
		return this.diagnosticInfo;
	}

	/**
	 * @return the statusCode
	 */
	public StatusCode getServiceResult() {
		return this.serviceResult;
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#toString()
	 */
	@Override
	public String toString() {
		// Empty parts are dropped: with a null result and no diagnostics, the output is the base
		// toString followed by one space.
		String d = (this.diagnosticInfo == null) ? "" : this.diagnosticInfo.toString();
		if (d.length() > 0)
			d = " Diagnostics=" + d;
		String r =
				(this.serviceResult == null) ? "" : "ServiceResult=" + this.serviceResult;

		return String.format("%s %s%s", super.toString(), r, d);
	}

}
