// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Holds a response header, subscription id, available sequence numbers, a more-notifications flag,
 * a notification message, results and diagnostic infos. clone deep-copies the header and the
 * message, but copies only the three arrays themselves, so their elements stay shared with the
 * original.
 */
public class PublishResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.PublishResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 829));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 828));

  private ResponseHeader responseHeader;
  private UnsignedInteger subscriptionId;
  private UnsignedInteger[] availableSequenceNumbers;
  private Boolean moreNotifications;
  private NotificationMessage notificationMessage;
  private StatusCode[] results;
  private DiagnosticInfo[] diagnosticInfos;

  public PublishResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public UnsignedInteger getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(UnsignedInteger subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public UnsignedInteger[] getAvailableSequenceNumbers() {
    return availableSequenceNumbers;
  }

  public void setAvailableSequenceNumbers(UnsignedInteger[] availableSequenceNumbers) {
    this.availableSequenceNumbers = availableSequenceNumbers;
  }

  public Boolean getMoreNotifications() {
    return moreNotifications;
  }

  public void setMoreNotifications(Boolean moreNotifications) {
    this.moreNotifications = moreNotifications;
  }

  public NotificationMessage getNotificationMessage() {
    return notificationMessage;
  }

  public void setNotificationMessage(NotificationMessage notificationMessage) {
    this.notificationMessage = notificationMessage;
  }

  public StatusCode[] getResults() {
    return results;
  }

  public void setResults(StatusCode[] results) {
    this.results = results;
  }

  public DiagnosticInfo[] getDiagnosticInfos() {
    return diagnosticInfos;
  }

  public void setDiagnosticInfos(DiagnosticInfo[] diagnosticInfos) {
    this.diagnosticInfos = diagnosticInfos;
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
  public PublishResponse clone() {
    PublishResponse result = new PublishResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.subscriptionId = subscriptionId;
    result.availableSequenceNumbers = availableSequenceNumbers == null ? null : availableSequenceNumbers.clone();
    result.moreNotifications = moreNotifications;
    result.notificationMessage = notificationMessage == null ? null : notificationMessage.clone();
    result.results = results == null ? null : results.clone();
    result.diagnosticInfos = diagnosticInfos == null ? null : diagnosticInfos.clone();
    return result;
  }
}
