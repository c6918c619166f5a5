// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class ServerStatusDataType implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ServerStatusDataType);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 864));
  /**
   * No getXmlEncodeId here, unlike the stack's class.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 863));

  private DateTime startTime;
  private DateTime currentTime;
  private ServerState state;
  private BuildInfo buildInfo;
  private UnsignedInteger secondsTillShutdown;
  private LocalizedText shutdownReason;

  public ServerStatusDataType() {
  }

  public ServerStatusDataType(
      DateTime startTime,
      DateTime currentTime,
      ServerState state,
      BuildInfo buildInfo,
      UnsignedInteger secondsTillShutdown,
      LocalizedText shutdownReason) {
    this.startTime = startTime;
    this.currentTime = currentTime;
    this.state = state;
    this.buildInfo = buildInfo;
    this.secondsTillShutdown = secondsTillShutdown;
    this.shutdownReason = shutdownReason;
  }

  public DateTime getStartTime() {
    return startTime;
  }

  public void setStartTime(DateTime startTime) {
    this.startTime = startTime;
  }

  public DateTime getCurrentTime() {
    return currentTime;
  }

  public void setCurrentTime(DateTime currentTime) {
    this.currentTime = currentTime;
  }

  public ServerState getState() {
    return state;
  }

  public void setState(ServerState state) {
    this.state = state;
  }

  public BuildInfo getBuildInfo() {
    return buildInfo;
  }

  public void setBuildInfo(BuildInfo buildInfo) {
    this.buildInfo = buildInfo;
  }

  public UnsignedInteger getSecondsTillShutdown() {
    return secondsTillShutdown;
  }

  public void setSecondsTillShutdown(UnsignedInteger secondsTillShutdown) {
    this.secondsTillShutdown = secondsTillShutdown;
  }

  public LocalizedText getShutdownReason() {
    return shutdownReason;
  }

  public void setShutdownReason(LocalizedText shutdownReason) {
    this.shutdownReason = shutdownReason;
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
  public ServerStatusDataType clone() {
    ServerStatusDataType result = new ServerStatusDataType();
    result.startTime = startTime;
    result.currentTime = currentTime;
    result.state = state;
    result.buildInfo = buildInfo == null ? null : buildInfo.clone();
    result.secondsTillShutdown = secondsTillShutdown;
    result.shutdownReason = shutdownReason;
    return result;
  }
}
