/*
 * Represents a modelling rule as a node id plus a naming rule. Six predefined constants cover the
 * standard rules and are listed in values. A lookup by rule node first matches a constant by node
 * id and otherwise builds a new instance from the node, so only the standard rules are shared
 * instances. byInstanceDeclaration finds the rule node attached to a declaration and resolves it
 * the same way.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaNode;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NamingRuleType;

public final class ModellingRule
{
  public static final ModellingRule ExposesItsArray = new ModellingRule(
      Identifiers.ModellingRule_ExposesItsArray, NamingRuleType.Constraint);
  public static final ModellingRule Mandatory = new ModellingRule(Identifiers.ModellingRule_Mandatory,
      NamingRuleType.Mandatory);
  public static final ModellingRule MandatoryPlaceholder = new ModellingRule(
      Identifiers.ModellingRule_MandatoryPlaceholder, NamingRuleType.Constraint);
  public static final ModellingRule MandatoryShared = new ModellingRule(Identifiers.ModellingRule_MandatoryShared,
      NamingRuleType.Mandatory);
  public static final ModellingRule Optional = new ModellingRule(Identifiers.ModellingRule_Optional,
      NamingRuleType.Optional);
  public static final ModellingRule OptionalPlaceholder = new ModellingRule(
      Identifiers.ModellingRule_OptionalPlaceholder, NamingRuleType.Constraint);
  /**
   * This is the search order for findByNodeId, and a constant left out of this array would never
   * be returned by byModellingRuleNode.
   */
  public static final ModellingRule[] values = { Mandatory, Optional, ExposesItsArray, MandatoryShared,
      OptionalPlaceholder, MandatoryPlaceholder };
  
  /**
   * Returns the modelling rule associated with the instance declaration.
   * @param instanceDeclaration
   * @return The modelling rule or null
   */
  public static ModellingRule byInstanceDeclaration(UaNode instanceDeclaration) {
    // A null declaration and a declaration without a rule node both give null rather than an
    // exception.
    if (instanceDeclaration == null)
      return null;
    UaNode modellingRuleDef = UaNodeUtils.getModellingRule(instanceDeclaration);
    if (modellingRuleDef == null)
      return null;
    return byModellingRuleNode(modellingRuleDef);
  }
  
  public static ModellingRule byModellingRuleNode(UaNode modellingRuleNode) {
    // Unlike byInstanceDeclaration, a node that is not a rule is rejected with an exception
    // instead of null.
    if (!UaNodeUtils.isModellingRule(modellingRuleNode))
      throw new IllegalArgumentException ("Node is not a modelling rule");
    
    ModellingRule mrule = findByNodeId(modellingRuleNode.getNodeId());
    if (mrule != null)
      return mrule;
    // For a non-standard rule node, a fresh instance is built with its naming rule read from the
    // node. Because equals is not overridden, two such calls give objects that compare unequal.
    return new ModellingRule(modellingRuleNode);
  }
  
  private static ModellingRule findByNodeId(NodeId nodeId) {
    for (ModellingRule mr: values) {
      if (mr.nodeId.equals(nodeId))
        return mr;
    }
    return null;
  }

  private final NamingRuleType namingRule;
  private final NodeId nodeId;

  private ModellingRule(NodeId nodeId, NamingRuleType namingRule)
  {
    this.nodeId = nodeId;
    this.namingRule = namingRule;
  }
  
  private ModellingRule(UaNode modellingRuleNode) {
    this.nodeId = modellingRuleNode.getNodeId();
    this.namingRule = UaNodeUtils.getNamingRule(modellingRuleNode);
  }


  public final NamingRuleType getNamingRule() {
    return namingRule;
  }

  public final NodeId getNodeId() {
    return nodeId;
  }
 
}
