// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;

public class RepublishResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.RepublishResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 835));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 834));

  private ResponseHeader responseHeader;
  private NotificationMessage notificationMessage;

  /**
   * Only the no-argument constructor is given; the stack's RepublishResponse also has one taking
   * the response header and notification message.
   */
  public RepublishResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public NotificationMessage getNotificationMessage() {
    return notificationMessage;
  }

  public void setNotificationMessage(NotificationMessage notificationMessage) {
    this.notificationMessage = notificationMessage;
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
  public RepublishResponse clone() {
    RepublishResponse result = new RepublishResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.notificationMessage = notificationMessage == null ? null : notificationMessage.clone();
    return result;
  }
}
