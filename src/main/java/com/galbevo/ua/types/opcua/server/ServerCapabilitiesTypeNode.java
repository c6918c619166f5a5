package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.core.EndpointConfiguration;
import org.opcfoundation.ua.core.Identifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The capabilities supported by the server.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2013")
public class ServerCapabilitiesTypeNode extends ServerCapabilitiesTypeNodeBase {
  private static final Logger logger = LoggerFactory.getLogger(ServerCapabilitiesTypeNode.class);

  protected ServerCapabilitiesTypeNode(
    NodeManagerUaNode nodeManager,
    NodeId nodeId,
    QualifiedName browseName,
    LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * Adds <code>Organizes</code> references from
   * {@link ServerCapabilitiesTypeNode#getModellingRulesNode()} to all nodes
   * whose type definition is {@link Identifiers#ModellingRuleType}.
   * <p>
   * Then sets the ServerProfileArray to a predefined list of profiles,
   * initializes the locale, sample rate and continuation point values and
   * finally calls {@link OperationLimitsTypeNode#afterCreate()} for
   * {@link ServerCapabilitiesTypeNode#getOperationLimitsNode()}.
   */
  @Override
  public void afterCreate() {
    super.afterCreate();

    try {
      // Initialize references to the ModellingRules
      UaType modellingRuleType = getNodeManager()
        .getNodeManagerTable().getType(Identifiers.ModellingRuleType);
      // Each incoming HasTypeDefinition reference has an instance of ModellingRuleType as its
      // source. Each such instance is organized under ModellingRules.
      for (UaReference r : modellingRuleType.getReferences(Identifiers.HasTypeDefinition, true)) {
        UaNode n = r.getSourceNode();
        getModellingRulesNode().addReference(n, Identifiers.Organizes, false);
      }
    } catch (Exception e) {
      // A failure while linking the modelling rules is only logged, so the profile and limit
      // settings below are still applied.
      logger.warn("Could not initialize references to ModellingRules", e);
    }

    // The current server profiles.
    setServerProfileArray(new String[]{
      "Standard UA Server Profile",
      "Embedded UA Server Profile",
      "Micro Embedded Device Server Profile",
      "Nano Embedded Device Server Profile"
    });

    // The current locales supported by the server
    setLocaleIdArray(new String[]{
      LocalizedText.NO_LOCALE.getLanguage()
    });

    // 0 indicates that there is no minimum sampling interval.
    setMinSupportedSampleRate(0.0);

    // A value of 0 for these continuation point limits means that no limit is declared.
    setMaxBrowseContinuationPoints(UnsignedShort.ZERO);
    setMaxQueryContinuationPoints(UnsignedShort.ZERO);
    setMaxHistoryContinuationPoints(UnsignedShort.ZERO);

    /**
     * Always call afterCreate on nodes that are not dynamically added through
     * addNodes call.
     */
    getOperationLimitsNode().afterCreate();
  }

  /**
   * Sets the relevant fields in the standard endpoint configuration.
   *
   * @param config the endpoint configuration whose array and string length
   *          limits are copied, when defined
   */
  public void setFieldsFromEndpointConfiguration(
    EndpointConfiguration config) {
    if (config.getMaxArrayLength() != null) {
      // The limits are copied only when they are defined, and an undefined limit keeps its current
      // value. intValue() is used for the conversion, so a value outside the int range would not
      // be preserved.
      setMaxArrayLength(UnsignedInteger.valueOf(config.getMaxArrayLength().intValue()));
    }
    if (config.getMaxStringLength() != null) {
      setMaxStringLength(UnsignedInteger.valueOf(config.getMaxStringLength().intValue()));
    }
  }
};
