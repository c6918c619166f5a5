package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReference;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NamingRuleType;

/**
 * Helpers for examining the modelling rules of server nodes.
 */
public final class UaNodeUtils
{
  /**
   * Returns the modelling rule node of an instance declaration, i.e. the
   * target of its forward HasModellingRule reference.
   *
   * @param node the instance declaration
   * @return the modelling rule node, or null if the node has none
   */
  public static UaNode getModellingRule(UaNode node) {
    // false selects the forward direction, from the declaration to its rule.
    UaReference r = node.getReference(Identifiers.HasModellingRule, false);
    if (r == null)
      return null;
    return r.getTargetNode();
  }

  /**
   * Reads the NamingRule property of a modelling rule node. The value is the
   * Int32 of the NamingRuleType enumeration: 1 = Mandatory, 2 = Optional,
   * 3 = Constraint.
   *
   * @param modellingRuleNode the modelling rule
   * @return the naming rule, or null if the node has no valid NamingRule
   */
  public static NamingRuleType getNamingRule(UaNode modellingRuleNode) {
    // The property is looked up by browse name alone, with no namespace index given.
    UaProperty p = modellingRuleNode.getProperty(new QualifiedName("NamingRule"));
    if (p == null)
      return null;
    DataValue dv = p.getValue();
    if (dv == null || dv.getValue() == null)
      return null;
    // The value may arrive as the enumeration itself or as its plain Int32 code, so both forms are
    // accepted; any other type gives null.
    Object v = dv.getValue().getValue();
    if (v instanceof NamingRuleType)
      return (NamingRuleType) v;
    if (v instanceof Number)
      return NamingRuleType.valueOf(((Number) v).intValue());
    return null;
  }

  /**
   * Checks whether the node is a modelling rule, i.e. an instance of
   * ModellingRuleType.
   *
   * @param node the node to check
   * @return true if the type definition of the node is ModellingRuleType
   */
  public static boolean isModellingRule(UaNode node) {
    if (node == null)
      return false;
    // Only the forward type definition counts. A node whose type is missing or unresolvable is not
    // a rule.
    UaReference r = node.getReference(Identifiers.HasTypeDefinition, false);
    if (r == null)
      return false;
    UaNode type = r.getTargetNode();
    return type != null && Identifiers.ModellingRuleType.equals(type.getNodeId());
  }

  /**
   * No instances; all members are static.
   */
  private UaNodeUtils() {
  }
}
