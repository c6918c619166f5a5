// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class IssuedIdentityToken extends UserIdentityToken {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.IssuedIdentityToken);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 940));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 939));

  /**
   * Unlike the stack's class, no encryptionAlgorithm field is kept here.
   */
  private byte[] tokenData;

  public IssuedIdentityToken() {
  }

  @Override
  public String getPolicyId() {
    return policyId;
  }

  public byte[] getTokenData() {
    return tokenData;
  }

  public void setTokenData(byte[] tokenData) {
    this.tokenData = tokenData;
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
  public IssuedIdentityToken clone() {
    IssuedIdentityToken result = new IssuedIdentityToken();
    result.policyId = policyId;
    result.tokenData = tokenData == null ? null : tokenData.clone();
    return result;
  }
}
