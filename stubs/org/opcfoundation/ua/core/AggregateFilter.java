// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.Arrays;
import java.util.Objects;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class AggregateFilter extends MonitoringFilter {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AggregateFilter);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 730));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 729));

  private DateTime startTime;
  private NodeId aggregateType;
  private Double processingInterval;
  private AggregateConfiguration aggregateConfiguration;

  public AggregateFilter() {
  }

  public AggregateFilter(
      DateTime startTime,
      NodeId aggregateType,
      Double processingInterval,
      AggregateConfiguration aggregateConfiguration) {
    this.startTime = startTime;
    this.aggregateType = aggregateType;
    this.processingInterval = processingInterval;
    this.aggregateConfiguration = aggregateConfiguration;
  }

  public DateTime getStartTime() {
    return startTime;
  }

  public void setStartTime(DateTime startTime) {
    this.startTime = startTime;
  }

  public NodeId getAggregateType() {
    return aggregateType;
  }

  public void setAggregateType(NodeId aggregateType) {
    this.aggregateType = aggregateType;
  }

  public Double getProcessingInterval() {
    return processingInterval;
  }

  public void setProcessingInterval(Double processingInterval) {
    this.processingInterval = processingInterval;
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
  public ExpandedNodeId getXmlEncodeId() {
    return XML;
  }

  @Override
  public AggregateFilter clone() {
    AggregateFilter result = new AggregateFilter();
    result.startTime = startTime;
    result.aggregateType = aggregateType;
    result.processingInterval = processingInterval;
    result.aggregateConfiguration = aggregateConfiguration == null ? null : aggregateConfiguration.clone();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    AggregateFilter other = (AggregateFilter) obj;
    return Objects.equals(startTime, other.startTime)
        && Objects.equals(aggregateType, other.aggregateType)
        && Objects.equals(processingInterval, other.processingInterval)
        && Objects.equals(aggregateConfiguration, other.aggregateConfiguration);
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + Objects.hashCode(startTime);
    result = 31 * result + Objects.hashCode(aggregateType);
    result = 31 * result + Objects.hashCode(processingInterval);
    result = 31 * result + Objects.hashCode(aggregateConfiguration);
    return result;
  }
}
