/*
 * Checked exception carrying a StatusCode and optional DiagnosticInfo. It works like
 * ServiceException, but message-only errors default to Bad_UnexpectedError, and constructors given
 * no message use the status code's text as the message. The static toDiagnosticInfo pulls
 * diagnostics out of a service fault's response header and serves the constructors that wrap a
 * fault or a throwable cause.
 */
package com.galbevo.ua;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ServiceFault;
import org.opcfoundation.ua.core.StatusCodes;

/**
 * Exception that has StatusCode and DiagnosticInfo.
 */
public class StatusException extends Exception {

	/**
	 * Get the DiagnosticInfo of a ServiceFault
	 *
	 * @param serviceFault
	 * @see {@link DiagnosticInfo}, {@link ServiceFault}
	 * @return the service diagnostics of the response header, or null if
	 *         serviceFault is null
	 */
	public static DiagnosticInfo toDiagnosticInfo(ServiceFault serviceFault) {
		if (serviceFault == null)
			return null;
		// Only the fault itself is checked for null; its response header is assumed present.
		return serviceFault.getResponseHeader().getServiceDiagnostics();
	}

	private final DiagnosticInfo diagnosticInfo;

	private final StatusCode statusCode;

	public StatusException(ServiceFaultException cause) {
		this(cause.getMessage(), cause);
	}

	public StatusException(ServiceResultException cause) {
		this(cause.getMessage(), cause);
	}

	public StatusException(StatusCode statusCode) {
		super(statusCode.toString());
		this.statusCode = statusCode;
		this.diagnosticInfo = null;
	}

	public StatusException(StatusCode statusCode, DiagnosticInfo diagnosticInfo) {
		// The status text becomes the message and no cause is attached.
		this(statusCode.toString(), statusCode, diagnosticInfo, null);
	}

	public StatusException(StatusCode statusCode, Throwable cause) {
		super(statusCode.toString(), cause);
		this.statusCode = statusCode;
		// Diagnostics are recovered when ServiceFault.toServiceFault yields a fault for the cause;
		// a null there gives null diagnostics.
		this.diagnosticInfo = toDiagnosticInfo(ServiceFault
				.toServiceFault(cause));
	}

	public StatusException(String message) {
		// Message-only errors get Bad_UnexpectedError rather than a null code.
		this(message, StatusCodes.Bad_UnexpectedError);
	}

	public StatusException(String message, ServiceFaultException cause) {
		this(message, cause.getStatusCode(), toDiagnosticInfo(cause
				.getServiceFault()), cause);
	}

	public StatusException(String message, ServiceResultException cause) {
		this(message, cause.getStatusCode(), null, cause);
	}

	public StatusException(String message, StatusCode statusCode) {
		super(message);
		this.statusCode = statusCode;
		// The message is also wrapped as diagnostics, so it appears in both parts of toString.
		this.diagnosticInfo = new DiagnosticInfo(message, null, null, null,
				null, null, null);
	}

	public StatusException(String message, StatusCode statusCode,
			DiagnosticInfo diagnosticInfo, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
		this.diagnosticInfo = diagnosticInfo;
	}

	public StatusException(String message, UnsignedInteger statusCode) {
		this(message, new StatusCode(statusCode));
	}

	public StatusException(String message, UnsignedInteger statusCode,
			DiagnosticInfo diagnosticInfo, Throwable cause) {
		this(message, new StatusCode(statusCode), diagnosticInfo, cause);
	}

	public StatusException(UnsignedInteger statusCode) {
		this(new StatusCode(statusCode));
	}

	public StatusException(UnsignedInteger statusCode,
			DiagnosticInfo diagnosticInfo) {
		// The message is the UnsignedInteger's own text, not the text of a StatusCode built from
		// it.
		this(statusCode.toString(), statusCode, diagnosticInfo, null);
	}

	public StatusException(UnsignedInteger statusCode, Throwable cause) {
		this(new StatusCode(statusCode), cause);
	}

	public DiagnosticInfo getDiagnosticInfo() {
		return this.diagnosticInfo;
	}

	public StatusCode getStatusCode() {
		return this.statusCode;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Throwable#toString()
	 */
	@Override
	public String toString() {
		String d = (this.diagnosticInfo == null) ? "" : this.diagnosticInfo
				.toString();
		if (d.length() > 0)
			d = " Diagnostics=" + d;

		// Unlike ServiceException, the StatusCode part is always printed, showing null when no
		// code was set.
		return String.format("%s StatusCode=%s%s", super.toString(),
				this.statusCode, d);
	}

}
