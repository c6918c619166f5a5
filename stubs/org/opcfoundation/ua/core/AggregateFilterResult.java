// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class AggregateFilterResult extends MonitoringFilterResult {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AggregateFilterResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 739));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 738));

  private DateTime revisedStartTime;
  private Double revisedProcessingInterval;
  private AggregateConfiguration revisedAggregateConfiguration;

  public AggregateFilterResult() {
  }

  public AggregateFilterResult(
      DateTime revisedStartTime,
      Double revisedProcessingInterval,
      AggregateConfiguration revisedAggregateConfiguration) {
    this.revisedStartTime = revisedStartTime;
    this.revisedProcessingInterval = revisedProcessingInterval;
    this.revisedAggregateConfiguration = revisedAggregateConfiguration;
  }

  public DateTime getRevisedStartTime() {
    return revisedStartTime;
  }

  public void setRevisedStartTime(DateTime revisedStartTime) {
    this.revisedStartTime = revisedStartTime;
  }

  public Double getRevisedProcessingInterval() {
    return revisedProcessingInterval;
  }

  public void setRevisedProcessingInterval(Double revisedProcessingInterval) {
    this.revisedProcessingInterval = revisedProcessingInterval;
  }

  public AggregateConfiguration getRevisedAggregateConfiguration() {
    return revisedAggregateConfiguration;
  }

  public void setRevisedAggregateConfiguration(AggregateConfiguration revisedAggregateConfiguration) {
    this.revisedAggregateConfiguration = revisedAggregateConfiguration;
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
  public ExpandedNodeId getXmlEncodeId() {
    return XML;
  }

  @Override
  public AggregateFilterResult clone() {
    AggregateFilterResult result = new AggregateFilterResult();
    result.revisedStartTime = revisedStartTime;
    result.revisedProcessingInterval = revisedProcessingInterval;
    result.revisedAggregateConfiguration = revisedAggregateConfiguration == null ? null : revisedAggregateConfiguration.clone();
    return result;
  }
}
