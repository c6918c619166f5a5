package com.galbevo.ua.server;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.RequestHeader;

/**
 * The context for service calls
 * 
 */
public class ServiceContext {

	/**
	 * Shared context for operations the server runs itself; it has no request header, so the
	 * header getters below throw on it.
	 */
	public static final ServiceContext INTERNAL_OPERATION_CONTEXT = new ServiceContext(
			Session.INTERNAL_SESSION, null);

	private RequestHeader requestHeader = null;
	private Session session = null;

	public ServiceContext(Session session, RequestHeader requestHeader) {
		this.session = session;
		this.requestHeader = requestHeader;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ServiceContext)) {
			return false;
		}
		ServiceContext other = (ServiceContext) obj;
		// Two contexts with null headers are equal whatever their sessions, which is what makes
		// isInternal true for any header-less context.
		if (this.requestHeader == null) {
			return other.requestHeader == null ? true : false;
		} else if (other.requestHeader == null) {
			return false;
		}
		// Compare according to either RequestHandle or Timestamps:
		if (this.requestHeader.getRequestHandle() != null
				&& this.requestHeader.getRequestHandle().getValue() != 0) {
			return this.requestHeader.getRequestHandle().equals(
					other.requestHeader.getRequestHandle());
		} else if (this.requestHeader.getRequestHandle() != null
				&& this.requestHeader.getTimestamp() != null) {
			return this.requestHeader.getTimestamp().equals(
					other.requestHeader.getTimestamp());
		}
		return false;
	}

	/**
	 * @see org.opcfoundation.ua.core.RequestHeader#getAuditEntryId()
	 */
	public String getAuditEntryId() {
		return requestHeader.getAuditEntryId();
	}

	/**
	 * @see org.opcfoundation.ua.core.RequestHeader#getReturnDiagnostics()
	 */
	public UnsignedInteger getReturnDiagnostics() {
		return requestHeader.getReturnDiagnostics();
	}

	/**
	 * @return Session associated with this ServiceContext
	 */
	public Session getSession() {
		return session;
	}

	/**
	 * @see org.opcfoundation.ua.core.RequestHeader#getTimeoutHint()
	 */
	public UnsignedInteger getTimeoutHint() {
		return requestHeader.getTimeoutHint();
	}

	/**
	 * @see org.opcfoundation.ua.core.RequestHeader#getTimestamp()
	 */
	public DateTime getTimestamp() {
		return requestHeader.getTimestamp();
	}

	/**
	 * Hashes include the session while equality ignores it, so equal contexts from different
	 * sessions can hash differently.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ (requestHeader == null ? 0 : requestHeader.hashCode());
		result = prime * result + (session == null ? 0 : session.hashCode());
		return result;
	}

	/**
	 * @return true, if the context is for internal operations
	 */
	public boolean isInternal() {
		return this.equals(INTERNAL_OPERATION_CONTEXT);
	}

	/**
	 * @return true, if the timeoutHint has already expired.
	 */
	public boolean isTimeout() {
		// Example: timestamp 1000 ms and timeout hint 500 give a timeout once the clock passes
		// 1500 ms; a hint of 0 means no timeout. A null timestamp or hint throws.
		if (getTimeoutHint().getValue() != 0
				&& System.currentTimeMillis() > getTimestamp().getTimeInMillis()
				+ getTimeoutHint().getValue()) {
			return true;
		}
		return false;
	}

}
