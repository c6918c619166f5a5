/*
 * Exposes the six fields of a server status variable (start time, current time, state, build info,
 * seconds till shutdown and shutdown reason) as component variables found by browse name in the
 * standard OPC UA namespace. Each field has three accessors: one returns the component node, one
 * reads and casts its value, and one writes it. Reads give null when the component is absent,
 * while writes throw a RuntimeException in that case. afterCreate must run once the node and its
 * components exist, so that each component also gets its own after-create step.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.ServerStatusType;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.BuildInfo;
import org.opcfoundation.ua.core.ServerState;

/**
 * Generated part of the ServerStatusType nodes: one component variable per field of the status.
 */
public abstract class ServerStatusTypeNodeBase extends BaseDataVariableTypeNode implements ServerStatusType {

  protected ServerStatusTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * Runs the parent's after-create step first and then each of the six components in field order;
   * a component that was not created is passed on as null from its getter, so this must not assume
   * all six exist.
   */
  @Override
  public void afterCreate() {
    super.afterCreate();
    callAfterCreateIfExists(getStartTimeNode());
    callAfterCreateIfExists(getCurrentTimeNode());
    callAfterCreateIfExists(getStateNode());
    callAfterCreateIfExists(getBuildInfoNode());
    callAfterCreateIfExists(getSecondsTillShutdownNode());
    callAfterCreateIfExists(getShutdownReasonNode());
  }

  /**
   * Looks the component up again on every call instead of caching it, so a component added or
   * removed later is seen by the next call; a null result passes the cast unchanged.
   */
  @Override
  @Mandatory
  public BaseDataVariableTypeNode getStartTimeNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "StartTime"));
  }

  /**
   * Unlike the RedundancySupport getter, the value getters here return null when the component is
   * absent, so a caller cannot tell a missing node from a node whose value is null.
   */
  @Override
  @Mandatory
  public DateTime getStartTime() {
    final UaVariable node = getStartTimeNode();
    if (node == null)
      return null;
    return (DateTime) node.getValue().getValue().getValue();
  }

  /**
   * Writes fail loudly where reads return null: an absent component gives a RuntimeException
   * telling the caller to configure the optional node in the builder.
   */
  @Override
  @Mandatory
  public void setStartTime(DateTime value) {
    final UaVariable node = getStartTimeNode();
    if (node == null)
      throw new RuntimeException("Setting StartTime failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      // setValue declares the checked StatusException, so it is turned into an unchecked one below
      // and callers of this setter need no throws clause.
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting StartTime failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public BaseDataVariableTypeNode getCurrentTimeNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "CurrentTime"));
  }

  @Override
  @Mandatory
  public DateTime getCurrentTime() {
    final UaVariable node = getCurrentTimeNode();
    if (node == null)
      return null;
    return (DateTime) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setCurrentTime(DateTime value) {
    final UaVariable node = getCurrentTimeNode();
    if (node == null)
      throw new RuntimeException("Setting CurrentTime failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting CurrentTime failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public BaseDataVariableTypeNode getStateNode() {
    // The browse name "State" picks the server state component; its value is read back as the
    // ServerState enumeration.
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "State"));
  }

  @Override
  @Mandatory
  public ServerState getState() {
    final UaVariable node = getStateNode();
    if (node == null)
      return null;
    // A state stored as a plain integer rather than a ServerState would make this cast throw
    // ClassCastException.
    return (ServerState) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setState(ServerState value) {
    final UaVariable node = getStateNode();
    if (node == null)
      throw new RuntimeException("Setting State failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting State failed unexpectedly", e);
    }
  }

  /**
   * BuildInfo is the one component held as a BuildInfoTypeNode rather than a
   * BaseDataVariableTypeNode, so a component of another class found under that name makes the cast
   * throw.
   */
  @Override
  @Mandatory
  public BuildInfoTypeNode getBuildInfoNode() {
    return (BuildInfoTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "BuildInfo"));
  }

  @Override
  @Mandatory
  public BuildInfo getBuildInfo() {
    final UaVariable node = getBuildInfoNode();
    if (node == null)
      return null;
    // Returns the whole BuildInfo structure as a single value, read from the composite component
    // rather than from its own children.
    return (BuildInfo) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setBuildInfo(BuildInfo value) {
    final UaVariable node = getBuildInfoNode();
    if (node == null)
      throw new RuntimeException("Setting BuildInfo failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting BuildInfo failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public BaseDataVariableTypeNode getSecondsTillShutdownNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SecondsTillShutdown"));
  }

  /**
   * The count is returned as the stack's UnsignedInteger, not as a Java int, so a value stored as
   * Integer would fail this cast.
   */
  @Override
  @Mandatory
  public UnsignedInteger getSecondsTillShutdown() {
    final UaVariable node = getSecondsTillShutdownNode();
    if (node == null)
      return null;
    return (UnsignedInteger) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setSecondsTillShutdown(UnsignedInteger value) {
    final UaVariable node = getSecondsTillShutdownNode();
    if (node == null)
      throw new RuntimeException("Setting SecondsTillShutdown failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SecondsTillShutdown failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public BaseDataVariableTypeNode getShutdownReasonNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ShutdownReason"));
  }

  @Override
  @Mandatory
  public LocalizedText getShutdownReason() {
    final UaVariable node = getShutdownReasonNode();
    if (node == null)
      return null;
    // The reason comes back as LocalizedText, carrying locale and text together, or null when the
    // component or its value is absent.
    return (LocalizedText) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setShutdownReason(LocalizedText value) {
    final UaVariable node = getShutdownReasonNode();
    if (node == null)
      throw new RuntimeException("Setting ShutdownReason failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ShutdownReason failed unexpectedly", e);
    }
  }
}
