// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class ReadProcessedDetails extends HistoryReadDetails {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ReadProcessedDetails);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 652));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 651));

  private DateTime startTime;
  private DateTime endTime;
  private Double processingInterval;
  private NodeId[] aggregateType;
  private AggregateConfiguration aggregateConfiguration;

  public ReadProcessedDetails() {
  }

  public ReadProcessedDetails(
      DateTime startTime,
      DateTime endTime,
      Double processingInterval,
      NodeId[] aggregateType,
      AggregateConfiguration aggregateConfiguration) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.processingInterval = processingInterval;
    this.aggregateType = aggregateType;
    this.aggregateConfiguration = aggregateConfiguration;
  }

  public DateTime getStartTime() {
    return startTime;
  }

  public void setStartTime(DateTime startTime) {
    this.startTime = startTime;
  }

  public DateTime getEndTime() {
    return endTime;
  }

  public void setEndTime(DateTime endTime) {
    this.endTime = endTime;
  }

  public Double getProcessingInterval() {
    return processingInterval;
  }

  public void setProcessingInterval(Double processingInterval) {
    this.processingInterval = processingInterval;
  }

  public NodeId[] getAggregateType() {
    return aggregateType;
  }

  public void setAggregateType(NodeId[] aggregateType) {
    this.aggregateType = aggregateType;
  }

  public AggregateConfiguration getAggregateConfiguration() {
    return aggregateConfiguration;
  }

  public void setAggregateConfiguration(AggregateConfiguration aggregateConfiguration) {
    this.aggregateConfiguration = aggregateConfiguration;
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
  public ReadProcessedDetails clone() {
    ReadProcessedDetails result = new ReadProcessedDetails();
    result.startTime = startTime;
    result.endTime = endTime;
    result.processingInterval = processingInterval;
    result.aggregateType = aggregateType == null ? null : aggregateType.clone();
    result.aggregateConfiguration = aggregateConfiguration == null ? null : aggregateConfiguration.clone();
    return result;
  }
}
