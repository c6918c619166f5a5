// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ServerDiagnosticsSummaryDataType implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ServerDiagnosticsSummaryDataType);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 861));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 860));

  private UnsignedInteger serverViewCount;
  private UnsignedInteger currentSessionCount;
  private UnsignedInteger cumulatedSessionCount;
  private UnsignedInteger securityRejectedSessionCount;
  private UnsignedInteger rejectedSessionCount;
  private UnsignedInteger sessionTimeoutCount;
  private UnsignedInteger sessionAbortCount;
  private UnsignedInteger currentSubscriptionCount;
  private UnsignedInteger cumulatedSubscriptionCount;
  private UnsignedInteger publishingIntervalCount;
  private UnsignedInteger securityRejectedRequestsCount;
  private UnsignedInteger rejectedRequestsCount;

  /**
   * Only the no-argument constructor is given; the stack's ServerDiagnosticsSummaryDataType also
   * has one taking all twelve counters in field order.
   */
  public ServerDiagnosticsSummaryDataType() {
  }

  public UnsignedInteger getServerViewCount() {
    return serverViewCount;
  }

  public void setServerViewCount(UnsignedInteger serverViewCount) {
    this.serverViewCount = serverViewCount;
  }

  public UnsignedInteger getCurrentSessionCount() {
    return currentSessionCount;
  }

  public void setCurrentSessionCount(UnsignedInteger currentSessionCount) {
    this.currentSessionCount = currentSessionCount;
  }

  public UnsignedInteger getCumulatedSessionCount() {
    return cumulatedSessionCount;
  }

  public void setCumulatedSessionCount(UnsignedInteger cumulatedSessionCount) {
    this.cumulatedSessionCount = cumulatedSessionCount;
  }

  public UnsignedInteger getSecurityRejectedSessionCount() {
    return securityRejectedSessionCount;
  }

  public void setSecurityRejectedSessionCount(UnsignedInteger securityRejectedSessionCount) {
    this.securityRejectedSessionCount = securityRejectedSessionCount;
  }

  public UnsignedInteger getRejectedSessionCount() {
    return rejectedSessionCount;
  }

  public void setRejectedSessionCount(UnsignedInteger rejectedSessionCount) {
    this.rejectedSessionCount = rejectedSessionCount;
  }

  public UnsignedInteger getSessionTimeoutCount() {
    return sessionTimeoutCount;
  }

  public void setSessionTimeoutCount(UnsignedInteger sessionTimeoutCount) {
    this.sessionTimeoutCount = sessionTimeoutCount;
  }

  public UnsignedInteger getSessionAbortCount() {
    return sessionAbortCount;
  }

  public void setSessionAbortCount(UnsignedInteger sessionAbortCount) {
    this.sessionAbortCount = sessionAbortCount;
  }

  public UnsignedInteger getCurrentSubscriptionCount() {
    return currentSubscriptionCount;
  }

  public void setCurrentSubscriptionCount(UnsignedInteger currentSubscriptionCount) {
    this.currentSubscriptionCount = currentSubscriptionCount;
  }

  public UnsignedInteger getCumulatedSubscriptionCount() {
    return cumulatedSubscriptionCount;
  }

  public void setCumulatedSubscriptionCount(UnsignedInteger cumulatedSubscriptionCount) {
    this.cumulatedSubscriptionCount = cumulatedSubscriptionCount;
  }

  public UnsignedInteger getPublishingIntervalCount() {
    return publishingIntervalCount;
  }

  public void setPublishingIntervalCount(UnsignedInteger publishingIntervalCount) {
    this.publishingIntervalCount = publishingIntervalCount;
  }

  public UnsignedInteger getSecurityRejectedRequestsCount() {
    return securityRejectedRequestsCount;
  }

  public void setSecurityRejectedRequestsCount(UnsignedInteger securityRejectedRequestsCount) {
    this.securityRejectedRequestsCount = securityRejectedRequestsCount;
  }

  public UnsignedInteger getRejectedRequestsCount() {
    return rejectedRequestsCount;
  }

  public void setRejectedRequestsCount(UnsignedInteger rejectedRequestsCount) {
    this.rejectedRequestsCount = rejectedRequestsCount;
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
  public ServerDiagnosticsSummaryDataType clone() {
    ServerDiagnosticsSummaryDataType result = new ServerDiagnosticsSummaryDataType();
    result.serverViewCount = serverViewCount;
    result.currentSessionCount = currentSessionCount;
    result.cumulatedSessionCount = cumulatedSessionCount;
    result.securityRejectedSessionCount = securityRejectedSessionCount;
    result.rejectedSessionCount = rejectedSessionCount;
    result.sessionTimeoutCount = sessionTimeoutCount;
    result.sessionAbortCount = sessionAbortCount;
    result.currentSubscriptionCount = currentSubscriptionCount;
    result.cumulatedSubscriptionCount = cumulatedSubscriptionCount;
    result.publishingIntervalCount = publishingIntervalCount;
    result.securityRejectedRequestsCount = securityRejectedRequestsCount;
    result.rejectedRequestsCount = rejectedRequestsCount;
    return result;
  }
}
