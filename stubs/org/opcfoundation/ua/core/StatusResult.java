// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;

public class StatusResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.StatusResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 301));
  /**
   * Unlike the stack's class, which returns XML from getXmlEncodeId, this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 300));

  private StatusCode statusCode;
  private DiagnosticInfo diagnosticInfo;

  public StatusResult() {
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }

  public DiagnosticInfo getDiagnosticInfo() {
    return diagnosticInfo;
  }

  public void setDiagnosticInfo(DiagnosticInfo diagnosticInfo) {
    this.diagnosticInfo = diagnosticInfo;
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
  public StatusResult clone() {
    StatusResult result = new StatusResult();
    result.statusCode = statusCode;
    result.diagnosticInfo = diagnosticInfo;
    return result;
  }
}
