/*
 * Describes a server status variable whose parts are each separate data variable nodes: start and
 * current time, server state, build info, seconds till shutdown and shutdown reason. Each part has
 * a node getter, a value getter and a setter that declares StatusException.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.BuildInfo;
import org.opcfoundation.ua.core.ServerState;

/**
 * The OPC UA ServerStatusType (i=2138).
 */
public interface ServerStatusType extends BaseDataVariableType {

  BaseDataVariableType getStartTimeNode();

  DateTime getStartTime();

  void setStartTime(DateTime value) throws StatusException;

  BaseDataVariableType getCurrentTimeNode();

  DateTime getCurrentTime();

  void setCurrentTime(DateTime value) throws StatusException;

  BaseDataVariableType getStateNode();

  ServerState getState();

  void setState(ServerState value) throws StatusException;

  /**
   * Build info is itself a BuildInfoType node with product URI and name children, yet getBuildInfo
   * returns the whole BuildInfo structure.
   */
  BuildInfoType getBuildInfoNode();

  BuildInfo getBuildInfo();

  void setBuildInfo(BuildInfo value) throws StatusException;

  BaseDataVariableType getSecondsTillShutdownNode();

  UnsignedInteger getSecondsTillShutdown();

  void setSecondsTillShutdown(UnsignedInteger value) throws StatusException;

  BaseDataVariableType getShutdownReasonNode();

  LocalizedText getShutdownReason();

  void setShutdownReason(LocalizedText value) throws StatusException;
}
