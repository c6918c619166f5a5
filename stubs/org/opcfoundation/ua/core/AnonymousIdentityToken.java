// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class AnonymousIdentityToken extends UserIdentityToken {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.AnonymousIdentityToken);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 321));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 320));

  public AnonymousIdentityToken() {
  }

  public AnonymousIdentityToken(String policyId) {
    this.policyId = policyId;
  }

  @Override
  public String getPolicyId() {
    return policyId;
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
  public AnonymousIdentityToken clone() {
    AnonymousIdentityToken result = new AnonymousIdentityToken();
    result.policyId = policyId;
    return result;
  }
}
