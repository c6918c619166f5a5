package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.DataChangeListener;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.ServerDiagnosticsType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A ServerDiagnosticsType node: the diagnostics of the server, collected while EnabledFlag is true.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2020")
public class ServerDiagnosticsTypeNode extends BaseObjectTypeNode implements ServerDiagnosticsType {

  protected ServerDiagnosticsTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * Runs the after-create step of the three diagnostics components and starts with the
   * diagnostics disabled when EnabledFlag has no value yet.
   */
  @Override
  public void afterCreate() {
    super.afterCreate();
    // callAfterCreateIfExists skips a component that was not created, so a missing component does
    // not stop creation.
    callAfterCreateIfExists(getServerDiagnosticsSummaryNode());
    callAfterCreateIfExists(getSubscriptionDiagnosticsArrayNode());
    callAfterCreateIfExists(getSessionsDiagnosticsSummaryNode());
    final UaProperty enabledFlag = getEnabledFlagNode();
    // An existing value, for example true from the address space, is kept. Only a missing
    // DataValue or a null value gets the false default. Both checks are needed because getValue
    // itself can return null.
    if (enabledFlag != null && (enabledFlag.getValue() == null || enabledFlag.getValue().isNull())) {
      // After this default, isEnabledFlag reads FALSE instead of null or failing on an unset flag.
      setEnabledFlag(Boolean.FALSE);
    }
  }

  /**
   * Adds a listener that is told when EnabledFlag changes, whether by the server or by a client
   * write.
   */
  public void addEnabledChangeListener(DataChangeListener listener) {
    // Precondition: EnabledFlag must exist. There is no null check here, unlike in setEnabledFlag,
    // so a missing node fails with NullPointerException.
    getEnabledFlagNode().addDataChangeListener(listener);
  }

  /**
   * @return true if the diagnostics are enabled (EnabledFlag is true)
   */
  public boolean isEnabled() {
    // TRUE.equals treats a null flag as disabled instead of failing on unboxing.
    return Boolean.TRUE.equals(isEnabledFlag());
  }

  /**
   * Enables or disables the diagnostics by setting EnabledFlag.
   */
  public void setEnabled(boolean enabled) {
    setEnabledFlag(Boolean.valueOf(enabled));
  }

  @Mandatory
  public ServerDiagnosticsSummaryTypeNode getServerDiagnosticsSummaryNode() {
    return (ServerDiagnosticsSummaryTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ServerDiagnosticsSummary"));
  }

  @Override
  @Mandatory
  public SubscriptionDiagnosticsArrayTypeNode getSubscriptionDiagnosticsArrayNode() {
    return (SubscriptionDiagnosticsArrayTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SubscriptionDiagnosticsArray"));
  }

  @Mandatory
  public SessionsDiagnosticsSummaryTypeNode getSessionsDiagnosticsSummaryNode() {
    return (SessionsDiagnosticsSummaryTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SessionsDiagnosticsSummary"));
  }

  @Override
  @Mandatory
  public UaProperty getEnabledFlagNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "EnabledFlag"));
  }

  @Override
  @Mandatory
  public Boolean isEnabledFlag() {
    final UaVariable node = getEnabledFlagNode();
    if (node == null)
      throw new RuntimeException("Mandatory node EnabledFlag does not exist");
    // Reads the DataValue, then its Variant, then the Java object. An unset DataValue fails here,
    // and a value of another type fails with ClassCastException.
    return (Boolean) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setEnabledFlag(Boolean value) {
    final UaVariable node = getEnabledFlagNode();
    if (node == null)
      throw new RuntimeException("Setting EnabledFlag failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      // StatusException is wrapped, so setEnabled and other callers need not declare a checked
      // exception.
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting EnabledFlag failed unexpectedly", e);
    }
  }
}
