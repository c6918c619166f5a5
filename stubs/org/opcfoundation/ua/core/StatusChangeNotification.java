// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;

public class StatusChangeNotification extends NotificationData {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.StatusChangeNotification);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 820));
  /**
   * Unlike the stack's class, which returns XML from getXmlEncodeId, this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 819));

  private StatusCode status;
  private DiagnosticInfo diagnosticInfo;

  public StatusChangeNotification() {
  }

  public StatusCode getStatus() {
    return status;
  }

  public void setStatus(StatusCode status) {
    this.status = status;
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
  public StatusChangeNotification clone() {
    StatusChangeNotification result = new StatusChangeNotification();
    result.status = status;
    result.diagnosticInfo = diagnosticInfo;
    return result;
  }
}
