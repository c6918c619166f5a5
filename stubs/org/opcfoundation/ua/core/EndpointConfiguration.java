// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class EndpointConfiguration implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.EndpointConfiguration);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 333));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 332));

  private Integer operationTimeout;
  private Boolean useBinaryEncoding;
  private Integer maxStringLength;
  private Integer maxByteStringLength;
  private Integer maxArrayLength;
  private Integer maxMessageSize;
  private Integer maxBufferSize;
  private Integer channelLifetime;
  private Integer securityTokenLifetime;

  public EndpointConfiguration() {
  }

  public EndpointConfiguration(
      Integer operationTimeout,
      Boolean useBinaryEncoding,
      Integer maxStringLength,
      Integer maxByteStringLength,
      Integer maxArrayLength,
      Integer maxMessageSize,
      Integer maxBufferSize,
      Integer channelLifetime,
      Integer securityTokenLifetime) {
    this.operationTimeout = operationTimeout;
    this.useBinaryEncoding = useBinaryEncoding;
    this.maxStringLength = maxStringLength;
    this.maxByteStringLength = maxByteStringLength;
    this.maxArrayLength = maxArrayLength;
    this.maxMessageSize = maxMessageSize;
    this.maxBufferSize = maxBufferSize;
    this.channelLifetime = channelLifetime;
    this.securityTokenLifetime = securityTokenLifetime;
  }

  public Integer getOperationTimeout() {
    return operationTimeout;
  }

  public void setOperationTimeout(Integer operationTimeout) {
    this.operationTimeout = operationTimeout;
  }

  public Boolean getUseBinaryEncoding() {
    return useBinaryEncoding;
  }

  public void setUseBinaryEncoding(Boolean useBinaryEncoding) {
    this.useBinaryEncoding = useBinaryEncoding;
  }

  public Integer getMaxStringLength() {
    return maxStringLength;
  }

  public void setMaxStringLength(Integer maxStringLength) {
    this.maxStringLength = maxStringLength;
  }

  public Integer getMaxByteStringLength() {
    return maxByteStringLength;
  }

  public void setMaxByteStringLength(Integer maxByteStringLength) {
    this.maxByteStringLength = maxByteStringLength;
  }

  public Integer getMaxArrayLength() {
    return maxArrayLength;
  }

  public void setMaxArrayLength(Integer maxArrayLength) {
    this.maxArrayLength = maxArrayLength;
  }

  public Integer getMaxMessageSize() {
    return maxMessageSize;
  }

  public void setMaxMessageSize(Integer maxMessageSize) {
    this.maxMessageSize = maxMessageSize;
  }

  public Integer getMaxBufferSize() {
    return maxBufferSize;
  }

  public void setMaxBufferSize(Integer maxBufferSize) {
    this.maxBufferSize = maxBufferSize;
  }

  public Integer getChannelLifetime() {
    return channelLifetime;
  }

  public void setChannelLifetime(Integer channelLifetime) {
    this.channelLifetime = channelLifetime;
  }

  public Integer getSecurityTokenLifetime() {
    return securityTokenLifetime;
  }

  public void setSecurityTokenLifetime(Integer securityTokenLifetime) {
    this.securityTokenLifetime = securityTokenLifetime;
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
  public EndpointConfiguration clone() {
    EndpointConfiguration result = new EndpointConfiguration();
    result.operationTimeout = operationTimeout;
    result.useBinaryEncoding = useBinaryEncoding;
    result.maxStringLength = maxStringLength;
    result.maxByteStringLength = maxByteStringLength;
    result.maxArrayLength = maxArrayLength;
    result.maxMessageSize = maxMessageSize;
    result.maxBufferSize = maxBufferSize;
    result.channelLifetime = channelLifetime;
    result.securityTokenLifetime = securityTokenLifetime;
    return result;
  }

  /**
   * @return a configuration with the usual default limits: 120 s operation timeout, binary
   *         encoding, 1 MB strings and byte strings, 65535 array elements, 4 MB messages
   */
  public static EndpointConfiguration defaults() {
    return new EndpointConfiguration(120000, true, 1048576, 1048576, 65535, 4194304, 65535, 600000,
        3600000);
  }
}
