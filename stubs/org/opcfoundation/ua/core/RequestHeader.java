// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Objects;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class RequestHeader implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.RequestHeader);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 391));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 390));

  private NodeId authenticationToken;
  private DateTime timestamp;
  private UnsignedInteger requestHandle;
  private UnsignedInteger returnDiagnostics;
  private String auditEntryId;
  private UnsignedInteger timeoutHint;

  /**
   * Only a no-argument constructor is given, unlike the stack's RequestHeader, which also has one
   * taking every field. This stub also has no additionalHeader field, which the stack's class
   * carries, so that header is never set, cloned, compared or hashed here.
   */
  public RequestHeader() {
  }

  public NodeId getAuthenticationToken() {
    return authenticationToken;
  }

  public void setAuthenticationToken(NodeId authenticationToken) {
    this.authenticationToken = authenticationToken;
  }

  public DateTime getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(DateTime timestamp) {
    this.timestamp = timestamp;
  }

  public UnsignedInteger getRequestHandle() {
    return requestHandle;
  }

  public void setRequestHandle(UnsignedInteger requestHandle) {
    this.requestHandle = requestHandle;
  }

  public UnsignedInteger getReturnDiagnostics() {
    return returnDiagnostics;
  }

  public void setReturnDiagnostics(UnsignedInteger returnDiagnostics) {
    this.returnDiagnostics = returnDiagnostics;
  }

  public String getAuditEntryId() {
    return auditEntryId;
  }

  public void setAuditEntryId(String auditEntryId) {
    this.auditEntryId = auditEntryId;
  }

  public UnsignedInteger getTimeoutHint() {
    return timeoutHint;
  }

  public void setTimeoutHint(UnsignedInteger timeoutHint) {
    this.timeoutHint = timeoutHint;
  }

  @Override
  public ExpandedNodeId getTypeId() {
    return ID;
  }

  @Override
  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  @Override
  public RequestHeader clone() {
    RequestHeader result = new RequestHeader();
    result.authenticationToken = authenticationToken;
    result.timestamp = timestamp;
    result.requestHandle = requestHandle;
    result.returnDiagnostics = returnDiagnostics;
    result.auditEntryId = auditEntryId;
    result.timeoutHint = timeoutHint;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    RequestHeader other = (RequestHeader) obj;
    return Objects.equals(authenticationToken, other.authenticationToken)
        && Objects.equals(timestamp, other.timestamp)
        && Objects.equals(requestHandle, other.requestHandle)
        && Objects.equals(returnDiagnostics, other.returnDiagnostics)
        && Objects.equals(auditEntryId, other.auditEntryId)
        && Objects.equals(timeoutHint, other.timeoutHint);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Objects.hashCode(authenticationToken);
    result = 31 * result + Objects.hashCode(timestamp);
    result = 31 * result + Objects.hashCode(requestHandle);
    result = 31 * result + Objects.hashCode(returnDiagnostics);
    result = 31 * result + Objects.hashCode(auditEntryId);
    result = 31 * result + Objects.hashCode(timeoutHint);
    return result;
  }
}
