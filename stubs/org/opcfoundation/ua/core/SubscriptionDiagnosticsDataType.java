// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class SubscriptionDiagnosticsDataType implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.SubscriptionDiagnosticsDataType);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 876));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 875));

  private NodeId sessionId;
  private UnsignedInteger subscriptionId;
  private UnsignedByte priority;
  private Double publishingInterval;
  private UnsignedInteger maxKeepAliveCount;
  private UnsignedInteger maxLifetimeCount;
  private UnsignedInteger maxNotificationsPerPublish;
  private Boolean publishingEnabled;
  private UnsignedInteger modifyCount;
  private UnsignedInteger enableCount;
  private UnsignedInteger disableCount;
  private UnsignedInteger republishRequestCount;
  private UnsignedInteger republishMessageRequestCount;
  private UnsignedInteger republishMessageCount;
  private UnsignedInteger transferRequestCount;
  private UnsignedInteger transferredToAltClientCount;
  private UnsignedInteger transferredToSameClientCount;
  private UnsignedInteger publishRequestCount;
  private UnsignedInteger dataChangeNotificationsCount;
  private UnsignedInteger eventNotificationsCount;
  private UnsignedInteger notificationsCount;
  private UnsignedInteger latePublishRequestCount;
  private UnsignedInteger currentKeepAliveCount;
  private UnsignedInteger currentLifetimeCount;
  private UnsignedInteger unacknowledgedMessageCount;
  private UnsignedInteger discardedMessageCount;
  private UnsignedInteger monitoredItemCount;
  private UnsignedInteger disabledMonitoredItemCount;
  private UnsignedInteger monitoringQueueOverflowCount;
  private UnsignedInteger nextSequenceNumber;
  private UnsignedInteger eventQueueOverFlowCount;

  public SubscriptionDiagnosticsDataType() {
  }

  public NodeId getSessionId() {
    return sessionId;
  }

  public void setSessionId(NodeId sessionId) {
    this.sessionId = sessionId;
  }

  public UnsignedInteger getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(UnsignedInteger subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public UnsignedByte getPriority() {
    return priority;
  }

  public void setPriority(UnsignedByte priority) {
    this.priority = priority;
  }

  public Double getPublishingInterval() {
    return publishingInterval;
  }

  public void setPublishingInterval(Double publishingInterval) {
    this.publishingInterval = publishingInterval;
  }

  public UnsignedInteger getMaxKeepAliveCount() {
    return maxKeepAliveCount;
  }

  public void setMaxKeepAliveCount(UnsignedInteger maxKeepAliveCount) {
    this.maxKeepAliveCount = maxKeepAliveCount;
  }

  public UnsignedInteger getMaxLifetimeCount() {
    return maxLifetimeCount;
  }

  public void setMaxLifetimeCount(UnsignedInteger maxLifetimeCount) {
    this.maxLifetimeCount = maxLifetimeCount;
  }

  public UnsignedInteger getMaxNotificationsPerPublish() {
    return maxNotificationsPerPublish;
  }

  public void setMaxNotificationsPerPublish(UnsignedInteger maxNotificationsPerPublish) {
    this.maxNotificationsPerPublish = maxNotificationsPerPublish;
  }

  public Boolean getPublishingEnabled() {
    return publishingEnabled;
  }

  public void setPublishingEnabled(Boolean publishingEnabled) {
    this.publishingEnabled = publishingEnabled;
  }

  public UnsignedInteger getModifyCount() {
    return modifyCount;
  }

  public void setModifyCount(UnsignedInteger modifyCount) {
    this.modifyCount = modifyCount;
  }

  public UnsignedInteger getEnableCount() {
    return enableCount;
  }

  public void setEnableCount(UnsignedInteger enableCount) {
    this.enableCount = enableCount;
  }

  public UnsignedInteger getDisableCount() {
    return disableCount;
  }

  public void setDisableCount(UnsignedInteger disableCount) {
    this.disableCount = disableCount;
  }

  public UnsignedInteger getRepublishRequestCount() {
    return republishRequestCount;
  }

  public void setRepublishRequestCount(UnsignedInteger republishRequestCount) {
    this.republishRequestCount = republishRequestCount;
  }

  public UnsignedInteger getRepublishMessageRequestCount() {
    return republishMessageRequestCount;
  }

  public void setRepublishMessageRequestCount(UnsignedInteger republishMessageRequestCount) {
    this.republishMessageRequestCount = republishMessageRequestCount;
  }

  public UnsignedInteger getRepublishMessageCount() {
    return republishMessageCount;
  }

  public void setRepublishMessageCount(UnsignedInteger republishMessageCount) {
    this.republishMessageCount = republishMessageCount;
  }

  public UnsignedInteger getTransferRequestCount() {
    return transferRequestCount;
  }

  public void setTransferRequestCount(UnsignedInteger transferRequestCount) {
    this.transferRequestCount = transferRequestCount;
  }

  public UnsignedInteger getTransferredToAltClientCount() {
    return transferredToAltClientCount;
  }

  public void setTransferredToAltClientCount(UnsignedInteger transferredToAltClientCount) {
    this.transferredToAltClientCount = transferredToAltClientCount;
  }

  public UnsignedInteger getTransferredToSameClientCount() {
    return transferredToSameClientCount;
  }

  public void setTransferredToSameClientCount(UnsignedInteger transferredToSameClientCount) {
    this.transferredToSameClientCount = transferredToSameClientCount;
  }

  public UnsignedInteger getPublishRequestCount() {
    return publishRequestCount;
  }

  public void setPublishRequestCount(UnsignedInteger publishRequestCount) {
    this.publishRequestCount = publishRequestCount;
  }

  public UnsignedInteger getDataChangeNotificationsCount() {
    return dataChangeNotificationsCount;
  }

  public void setDataChangeNotificationsCount(UnsignedInteger dataChangeNotificationsCount) {
    this.dataChangeNotificationsCount = dataChangeNotificationsCount;
  }

  public UnsignedInteger getEventNotificationsCount() {
    return eventNotificationsCount;
  }

  public void setEventNotificationsCount(UnsignedInteger eventNotificationsCount) {
    this.eventNotificationsCount = eventNotificationsCount;
  }

  public UnsignedInteger getNotificationsCount() {
    return notificationsCount;
  }

  public void setNotificationsCount(UnsignedInteger notificationsCount) {
    this.notificationsCount = notificationsCount;
  }

  public UnsignedInteger getLatePublishRequestCount() {
    return latePublishRequestCount;
  }

  public void setLatePublishRequestCount(UnsignedInteger latePublishRequestCount) {
    this.latePublishRequestCount = latePublishRequestCount;
  }

  public UnsignedInteger getCurrentKeepAliveCount() {
    return currentKeepAliveCount;
  }

  public void setCurrentKeepAliveCount(UnsignedInteger currentKeepAliveCount) {
    this.currentKeepAliveCount = currentKeepAliveCount;
  }

  public UnsignedInteger getCurrentLifetimeCount() {
    return currentLifetimeCount;
  }

  public void setCurrentLifetimeCount(UnsignedInteger currentLifetimeCount) {
    this.currentLifetimeCount = currentLifetimeCount;
  }

  public UnsignedInteger getUnacknowledgedMessageCount() {
    return unacknowledgedMessageCount;
  }

  public void setUnacknowledgedMessageCount(UnsignedInteger unacknowledgedMessageCount) {
    this.unacknowledgedMessageCount = unacknowledgedMessageCount;
  }

  public UnsignedInteger getDiscardedMessageCount() {
    return discardedMessageCount;
  }

  public void setDiscardedMessageCount(UnsignedInteger discardedMessageCount) {
    this.discardedMessageCount = discardedMessageCount;
  }

  public UnsignedInteger getMonitoredItemCount() {
    return monitoredItemCount;
  }

  public void setMonitoredItemCount(UnsignedInteger monitoredItemCount) {
    this.monitoredItemCount = monitoredItemCount;
  }

  public UnsignedInteger getDisabledMonitoredItemCount() {
    return disabledMonitoredItemCount;
  }

  public void setDisabledMonitoredItemCount(UnsignedInteger disabledMonitoredItemCount) {
    this.disabledMonitoredItemCount = disabledMonitoredItemCount;
  }

  public UnsignedInteger getMonitoringQueueOverflowCount() {
    return monitoringQueueOverflowCount;
  }

  public void setMonitoringQueueOverflowCount(UnsignedInteger monitoringQueueOverflowCount) {
    this.monitoringQueueOverflowCount = monitoringQueueOverflowCount;
  }

  public UnsignedInteger getNextSequenceNumber() {
    return nextSequenceNumber;
  }

  public void setNextSequenceNumber(UnsignedInteger nextSequenceNumber) {
    this.nextSequenceNumber = nextSequenceNumber;
  }

  public UnsignedInteger getEventQueueOverFlowCount() {
    return eventQueueOverFlowCount;
  }

  public void setEventQueueOverFlowCount(UnsignedInteger eventQueueOverFlowCount) {
    this.eventQueueOverFlowCount = eventQueueOverFlowCount;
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
  public SubscriptionDiagnosticsDataType clone() {
    SubscriptionDiagnosticsDataType result = new SubscriptionDiagnosticsDataType();
    result.sessionId = sessionId;
    result.subscriptionId = subscriptionId;
    result.priority = priority;
    result.publishingInterval = publishingInterval;
    result.maxKeepAliveCount = maxKeepAliveCount;
    result.maxLifetimeCount = maxLifetimeCount;
    result.maxNotificationsPerPublish = maxNotificationsPerPublish;
    result.publishingEnabled = publishingEnabled;
    result.modifyCount = modifyCount;
    result.enableCount = enableCount;
    result.disableCount = disableCount;
    result.republishRequestCount = republishRequestCount;
    result.republishMessageRequestCount = republishMessageRequestCount;
    result.republishMessageCount = republishMessageCount;
    result.transferRequestCount = transferRequestCount;
    result.transferredToAltClientCount = transferredToAltClientCount;
    result.transferredToSameClientCount = transferredToSameClientCount;
    result.publishRequestCount = publishRequestCount;
    result.dataChangeNotificationsCount = dataChangeNotificationsCount;
    result.eventNotificationsCount = eventNotificationsCount;
    result.notificationsCount = notificationsCount;
    result.latePublishRequestCount = latePublishRequestCount;
    result.currentKeepAliveCount = currentKeepAliveCount;
    result.currentLifetimeCount = currentLifetimeCount;
    result.unacknowledgedMessageCount = unacknowledgedMessageCount;
    result.discardedMessageCount = discardedMessageCount;
    result.monitoredItemCount = monitoredItemCount;
    result.disabledMonitoredItemCount = disabledMonitoredItemCount;
    result.monitoringQueueOverflowCount = monitoringQueueOverflowCount;
    result.nextSequenceNumber = nextSequenceNumber;
    result.eventQueueOverFlowCount = eventQueueOverFlowCount;
    return result;
  }
}
