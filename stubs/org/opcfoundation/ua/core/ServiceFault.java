// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;

public class ServiceFault implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ServiceFault);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 397));
  /**
   * No getXmlEncodeId here, unlike the stack's class.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 396));

  private ResponseHeader responseHeader;

  public ServiceFault() {
  }

  public ServiceFault(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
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
  public ServiceFault clone() {
    ServiceFault result = new ServiceFault();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    return result;
  }

  /**
   * Makes a service fault from an error: a ServiceFaultException gives its own fault, a
   * ServiceResultException its status code, anything else Bad_UnexpectedError. The message of
   * the error goes into the diagnostics.
   *
   * @return the fault, or null when t is null
   */
  public static ServiceFault toServiceFault(Throwable t) {
    if (t == null) {
      return null;
    }
    if (t instanceof ServiceFaultException && ((ServiceFaultException) t).getServiceFault() != null) {
      return ((ServiceFaultException) t).getServiceFault();
    }
    StatusCode code = t instanceof ServiceResultException
        ? ((ServiceResultException) t).getStatusCode()
        : new StatusCode(StatusCodes.Bad_UnexpectedError);
    DiagnosticInfo diagnostics = new DiagnosticInfo();
    diagnostics.setAdditionalInfo(t.getMessage() != null ? t.getMessage() : t.toString());
    ResponseHeader header = new ResponseHeader();
    header.setTimestamp(DateTime.currentTime());
    header.setServiceResult(code);
    header.setServiceDiagnostics(diagnostics);
    return new ServiceFault(header);
  }
}
