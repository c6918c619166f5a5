package com.galbevo.ua.server;

import java.util.Set;

import org.opcfoundation.ua.core.Identifiers;

/**
 * Instance declaration for a NodeType instance that is constructed in a
 * UANodeSet model. A mandatory modelling rule takes precedence over the
 * other modelling rules that are found.
 */
public class ModelledInstanceDeclaration extends InstanceDeclarationImpl
{
  ModelledInstanceDeclaration(TemporaryInstanceDeclaration source)
  {
    super(source);
  }

  @Override
  public ModellingRule getModellingRule()
  {
    Set<ExternalReferenceDeclaration> externalReferences = this.getExternalReferences();
    ModellingRule result = null;
    // A mandatory rule is returned as soon as it is found; any other rule is kept only if no
    // mandatory one turns up, and the last one seen wins.
    for (ExternalReferenceDeclaration ext : externalReferences)
    {
      ExternalReferenceDeclaration er = ext;

      if (er.getReferenceType().getNodeId().equals(Identifiers.HasModellingRule))
      {
        ModellingRule mr = ModellingRule.byModellingRuleNode(er.getTarget());
        if (mr != ModellingRule.Mandatory && mr != ModellingRule.MandatoryPlaceholder
            && mr != ModellingRule.MandatoryShared)
          result = mr;
        else
          return mr;
      }
    }
    if (result == null)
      throw new RuntimeException("Instance declaration has no modelling rule");
    return result;
  }
}
