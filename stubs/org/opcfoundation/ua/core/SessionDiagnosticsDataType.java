// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class SessionDiagnosticsDataType implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.SessionDiagnosticsDataType);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 867));
  /**
   * No method here returns XML. The stack's generated types also return it from getXmlEncodeId.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 866));

  private NodeId sessionId;
  private String sessionName;
  private ApplicationDescription clientDescription;
  private String serverUri;
  private String endpointUrl;
  private String[] localeIds;
  private Double actualSessionTimeout;
  private UnsignedInteger maxResponseMessageSize;
  private DateTime clientConnectionTime;
  private DateTime clientLastContactTime;
  private UnsignedInteger currentSubscriptionsCount;
  private UnsignedInteger currentMonitoredItemsCount;
  private UnsignedInteger currentPublishRequestsInQueue;
  private ServiceCounterDataType totalRequestCount;
  private UnsignedInteger unauthorizedRequestCount;
  private ServiceCounterDataType readCount;
  private ServiceCounterDataType historyReadCount;
  private ServiceCounterDataType writeCount;
  private ServiceCounterDataType historyUpdateCount;
  private ServiceCounterDataType callCount;
  private ServiceCounterDataType createMonitoredItemsCount;
  private ServiceCounterDataType modifyMonitoredItemsCount;
  private ServiceCounterDataType setMonitoringModeCount;
  private ServiceCounterDataType setTriggeringCount;
  private ServiceCounterDataType deleteMonitoredItemsCount;
  private ServiceCounterDataType createSubscriptionCount;
  private ServiceCounterDataType modifySubscriptionCount;
  private ServiceCounterDataType setPublishingModeCount;
  private ServiceCounterDataType publishCount;
  private ServiceCounterDataType republishCount;
  private ServiceCounterDataType transferSubscriptionsCount;
  private ServiceCounterDataType deleteSubscriptionsCount;
  private ServiceCounterDataType addNodesCount;
  private ServiceCounterDataType addReferencesCount;
  private ServiceCounterDataType deleteNodesCount;
  private ServiceCounterDataType deleteReferencesCount;
  private ServiceCounterDataType browseCount;
  private ServiceCounterDataType browseNextCount;
  private ServiceCounterDataType translateBrowsePathsToNodeIdsCount;
  private ServiceCounterDataType queryFirstCount;
  private ServiceCounterDataType queryNextCount;
  private ServiceCounterDataType registerNodesCount;
  private ServiceCounterDataType unregisterNodesCount;

  /**
   * This stub has only the empty constructor. The stack's generated class also has one that takes
   * every field in declaration order.
   */
  public SessionDiagnosticsDataType() {
  }

  public NodeId getSessionId() {
    return sessionId;
  }

  public void setSessionId(NodeId sessionId) {
    this.sessionId = sessionId;
  }

  public String getSessionName() {
    return sessionName;
  }

  public void setSessionName(String sessionName) {
    this.sessionName = sessionName;
  }

  public ApplicationDescription getClientDescription() {
    return clientDescription;
  }

  public void setClientDescription(ApplicationDescription clientDescription) {
    this.clientDescription = clientDescription;
  }

  public String getServerUri() {
    return serverUri;
  }

  public void setServerUri(String serverUri) {
    this.serverUri = serverUri;
  }

  public String getEndpointUrl() {
    return endpointUrl;
  }

  public void setEndpointUrl(String endpointUrl) {
    this.endpointUrl = endpointUrl;
  }

  public String[] getLocaleIds() {
    return localeIds;
  }

  public void setLocaleIds(String[] localeIds) {
    this.localeIds = localeIds;
  }

  public Double getActualSessionTimeout() {
    return actualSessionTimeout;
  }

  public void setActualSessionTimeout(Double actualSessionTimeout) {
    this.actualSessionTimeout = actualSessionTimeout;
  }

  public UnsignedInteger getMaxResponseMessageSize() {
    return maxResponseMessageSize;
  }

  public void setMaxResponseMessageSize(UnsignedInteger maxResponseMessageSize) {
    this.maxResponseMessageSize = maxResponseMessageSize;
  }

  public DateTime getClientConnectionTime() {
    return clientConnectionTime;
  }

  public void setClientConnectionTime(DateTime clientConnectionTime) {
    this.clientConnectionTime = clientConnectionTime;
  }

  public DateTime getClientLastContactTime() {
    return clientLastContactTime;
  }

  public void setClientLastContactTime(DateTime clientLastContactTime) {
    this.clientLastContactTime = clientLastContactTime;
  }

  public UnsignedInteger getCurrentSubscriptionsCount() {
    return currentSubscriptionsCount;
  }

  public void setCurrentSubscriptionsCount(UnsignedInteger currentSubscriptionsCount) {
    this.currentSubscriptionsCount = currentSubscriptionsCount;
  }

  public UnsignedInteger getCurrentMonitoredItemsCount() {
    return currentMonitoredItemsCount;
  }

  public void setCurrentMonitoredItemsCount(UnsignedInteger currentMonitoredItemsCount) {
    this.currentMonitoredItemsCount = currentMonitoredItemsCount;
  }

  public UnsignedInteger getCurrentPublishRequestsInQueue() {
    return currentPublishRequestsInQueue;
  }

  public void setCurrentPublishRequestsInQueue(UnsignedInteger currentPublishRequestsInQueue) {
    this.currentPublishRequestsInQueue = currentPublishRequestsInQueue;
  }

  public ServiceCounterDataType getTotalRequestCount() {
    return totalRequestCount;
  }

  public void setTotalRequestCount(ServiceCounterDataType totalRequestCount) {
    this.totalRequestCount = totalRequestCount;
  }

  public UnsignedInteger getUnauthorizedRequestCount() {
    return unauthorizedRequestCount;
  }

  public void setUnauthorizedRequestCount(UnsignedInteger unauthorizedRequestCount) {
    this.unauthorizedRequestCount = unauthorizedRequestCount;
  }

  public ServiceCounterDataType getReadCount() {
    return readCount;
  }

  public void setReadCount(ServiceCounterDataType readCount) {
    this.readCount = readCount;
  }

  public ServiceCounterDataType getHistoryReadCount() {
    return historyReadCount;
  }

  public void setHistoryReadCount(ServiceCounterDataType historyReadCount) {
    this.historyReadCount = historyReadCount;
  }

  public ServiceCounterDataType getWriteCount() {
    return writeCount;
  }

  public void setWriteCount(ServiceCounterDataType writeCount) {
    this.writeCount = writeCount;
  }

  public ServiceCounterDataType getHistoryUpdateCount() {
    return historyUpdateCount;
  }

  public void setHistoryUpdateCount(ServiceCounterDataType historyUpdateCount) {
    this.historyUpdateCount = historyUpdateCount;
  }

  public ServiceCounterDataType getCallCount() {
    return callCount;
  }

  public void setCallCount(ServiceCounterDataType callCount) {
    this.callCount = callCount;
  }

  public ServiceCounterDataType getCreateMonitoredItemsCount() {
    return createMonitoredItemsCount;
  }

  public void setCreateMonitoredItemsCount(ServiceCounterDataType createMonitoredItemsCount) {
    this.createMonitoredItemsCount = createMonitoredItemsCount;
  }

  public ServiceCounterDataType getModifyMonitoredItemsCount() {
    return modifyMonitoredItemsCount;
  }

  public void setModifyMonitoredItemsCount(ServiceCounterDataType modifyMonitoredItemsCount) {
    this.modifyMonitoredItemsCount = modifyMonitoredItemsCount;
  }

  public ServiceCounterDataType getSetMonitoringModeCount() {
    return setMonitoringModeCount;
  }

  public void setSetMonitoringModeCount(ServiceCounterDataType setMonitoringModeCount) {
    this.setMonitoringModeCount = setMonitoringModeCount;
  }

  public ServiceCounterDataType getSetTriggeringCount() {
    return setTriggeringCount;
  }

  public void setSetTriggeringCount(ServiceCounterDataType setTriggeringCount) {
    this.setTriggeringCount = setTriggeringCount;
  }

  public ServiceCounterDataType getDeleteMonitoredItemsCount() {
    return deleteMonitoredItemsCount;
  }

  public void setDeleteMonitoredItemsCount(ServiceCounterDataType deleteMonitoredItemsCount) {
    this.deleteMonitoredItemsCount = deleteMonitoredItemsCount;
  }

  public ServiceCounterDataType getCreateSubscriptionCount() {
    return createSubscriptionCount;
  }

  public void setCreateSubscriptionCount(ServiceCounterDataType createSubscriptionCount) {
    this.createSubscriptionCount = createSubscriptionCount;
  }

  public ServiceCounterDataType getModifySubscriptionCount() {
    return modifySubscriptionCount;
  }

  public void setModifySubscriptionCount(ServiceCounterDataType modifySubscriptionCount) {
    this.modifySubscriptionCount = modifySubscriptionCount;
  }

  public ServiceCounterDataType getSetPublishingModeCount() {
    return setPublishingModeCount;
  }

  public void setSetPublishingModeCount(ServiceCounterDataType setPublishingModeCount) {
    this.setPublishingModeCount = setPublishingModeCount;
  }

  public ServiceCounterDataType getPublishCount() {
    return publishCount;
  }

  public void setPublishCount(ServiceCounterDataType publishCount) {
    this.publishCount = publishCount;
  }

  public ServiceCounterDataType getRepublishCount() {
    return republishCount;
  }

  public void setRepublishCount(ServiceCounterDataType republishCount) {
    this.republishCount = republishCount;
  }

  public ServiceCounterDataType getTransferSubscriptionsCount() {
    return transferSubscriptionsCount;
  }

  public void setTransferSubscriptionsCount(ServiceCounterDataType transferSubscriptionsCount) {
    this.transferSubscriptionsCount = transferSubscriptionsCount;
  }

  public ServiceCounterDataType getDeleteSubscriptionsCount() {
    return deleteSubscriptionsCount;
  }

  public void setDeleteSubscriptionsCount(ServiceCounterDataType deleteSubscriptionsCount) {
    this.deleteSubscriptionsCount = deleteSubscriptionsCount;
  }

  public ServiceCounterDataType getAddNodesCount() {
    return addNodesCount;
  }

  public void setAddNodesCount(ServiceCounterDataType addNodesCount) {
    this.addNodesCount = addNodesCount;
  }

  public ServiceCounterDataType getAddReferencesCount() {
    return addReferencesCount;
  }

  public void setAddReferencesCount(ServiceCounterDataType addReferencesCount) {
    this.addReferencesCount = addReferencesCount;
  }

  public ServiceCounterDataType getDeleteNodesCount() {
    return deleteNodesCount;
  }

  public void setDeleteNodesCount(ServiceCounterDataType deleteNodesCount) {
    this.deleteNodesCount = deleteNodesCount;
  }

  public ServiceCounterDataType getDeleteReferencesCount() {
    return deleteReferencesCount;
  }

  public void setDeleteReferencesCount(ServiceCounterDataType deleteReferencesCount) {
    this.deleteReferencesCount = deleteReferencesCount;
  }

  public ServiceCounterDataType getBrowseCount() {
    return browseCount;
  }

  public void setBrowseCount(ServiceCounterDataType browseCount) {
    this.browseCount = browseCount;
  }

  public ServiceCounterDataType getBrowseNextCount() {
    return browseNextCount;
  }

  public void setBrowseNextCount(ServiceCounterDataType browseNextCount) {
    this.browseNextCount = browseNextCount;
  }

  public ServiceCounterDataType getTranslateBrowsePathsToNodeIdsCount() {
    return translateBrowsePathsToNodeIdsCount;
  }

  public void setTranslateBrowsePathsToNodeIdsCount(ServiceCounterDataType translateBrowsePathsToNodeIdsCount) {
    this.translateBrowsePathsToNodeIdsCount = translateBrowsePathsToNodeIdsCount;
  }

  public ServiceCounterDataType getQueryFirstCount() {
    return queryFirstCount;
  }

  public void setQueryFirstCount(ServiceCounterDataType queryFirstCount) {
    this.queryFirstCount = queryFirstCount;
  }

  public ServiceCounterDataType getQueryNextCount() {
    return queryNextCount;
  }

  public void setQueryNextCount(ServiceCounterDataType queryNextCount) {
    this.queryNextCount = queryNextCount;
  }

  public ServiceCounterDataType getRegisterNodesCount() {
    return registerNodesCount;
  }

  public void setRegisterNodesCount(ServiceCounterDataType registerNodesCount) {
    this.registerNodesCount = registerNodesCount;
  }

  public ServiceCounterDataType getUnregisterNodesCount() {
    return unregisterNodesCount;
  }

  public void setUnregisterNodesCount(ServiceCounterDataType unregisterNodesCount) {
    this.unregisterNodesCount = unregisterNodesCount;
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
  public SessionDiagnosticsDataType clone() {
    SessionDiagnosticsDataType result = new SessionDiagnosticsDataType();
    result.sessionId = sessionId;
    result.sessionName = sessionName;
    result.clientDescription = clientDescription == null ? null : clientDescription.clone();
    result.serverUri = serverUri;
    result.endpointUrl = endpointUrl;
    result.localeIds = localeIds == null ? null : localeIds.clone();
    result.actualSessionTimeout = actualSessionTimeout;
    result.maxResponseMessageSize = maxResponseMessageSize;
    result.clientConnectionTime = clientConnectionTime;
    result.clientLastContactTime = clientLastContactTime;
    result.currentSubscriptionsCount = currentSubscriptionsCount;
    result.currentMonitoredItemsCount = currentMonitoredItemsCount;
    result.currentPublishRequestsInQueue = currentPublishRequestsInQueue;
    result.totalRequestCount = totalRequestCount == null ? null : totalRequestCount.clone();
    result.unauthorizedRequestCount = unauthorizedRequestCount;
    result.readCount = readCount == null ? null : readCount.clone();
    result.historyReadCount = historyReadCount == null ? null : historyReadCount.clone();
    result.writeCount = writeCount == null ? null : writeCount.clone();
    result.historyUpdateCount = historyUpdateCount == null ? null : historyUpdateCount.clone();
    result.callCount = callCount == null ? null : callCount.clone();
    result.createMonitoredItemsCount = createMonitoredItemsCount == null ? null : createMonitoredItemsCount.clone();
    result.modifyMonitoredItemsCount = modifyMonitoredItemsCount == null ? null : modifyMonitoredItemsCount.clone();
    result.setMonitoringModeCount = setMonitoringModeCount == null ? null : setMonitoringModeCount.clone();
    result.setTriggeringCount = setTriggeringCount == null ? null : setTriggeringCount.clone();
    result.deleteMonitoredItemsCount = deleteMonitoredItemsCount == null ? null : deleteMonitoredItemsCount.clone();
    result.createSubscriptionCount = createSubscriptionCount == null ? null : createSubscriptionCount.clone();
    result.modifySubscriptionCount = modifySubscriptionCount == null ? null : modifySubscriptionCount.clone();
    result.setPublishingModeCount = setPublishingModeCount == null ? null : setPublishingModeCount.clone();
    result.publishCount = publishCount == null ? null : publishCount.clone();
    result.republishCount = republishCount == null ? null : republishCount.clone();
    result.transferSubscriptionsCount = transferSubscriptionsCount == null ? null : transferSubscriptionsCount.clone();
    result.deleteSubscriptionsCount = deleteSubscriptionsCount == null ? null : deleteSubscriptionsCount.clone();
    result.addNodesCount = addNodesCount == null ? null : addNodesCount.clone();
    result.addReferencesCount = addReferencesCount == null ? null : addReferencesCount.clone();
    result.deleteNodesCount = deleteNodesCount == null ? null : deleteNodesCount.clone();
    result.deleteReferencesCount = deleteReferencesCount == null ? null : deleteReferencesCount.clone();
    result.browseCount = browseCount == null ? null : browseCount.clone();
    result.browseNextCount = browseNextCount == null ? null : browseNextCount.clone();
    result.translateBrowsePathsToNodeIdsCount = translateBrowsePathsToNodeIdsCount == null ? null : translateBrowsePathsToNodeIdsCount.clone();
    result.queryFirstCount = queryFirstCount == null ? null : queryFirstCount.clone();
    result.queryNextCount = queryNextCount == null ? null : queryNextCount.clone();
    result.registerNodesCount = registerNodesCount == null ? null : registerNodesCount.clone();
    result.unregisterNodesCount = unregisterNodesCount == null ? null : unregisterNodesCount.clone();
    return result;
  }
}
