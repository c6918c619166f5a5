// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class UserIdentityToken implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.UserIdentityToken);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 318));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 317));

  protected String policyId;

  /**
   * This stub offers only this constructor; the Java stack also has one taking the policy id.
   */
  public UserIdentityToken() {
  }

  public String getPolicyId() {
    return policyId;
  }

  public void setPolicyId(String policyId) {
    this.policyId = policyId;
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
  public UserIdentityToken clone() {
    UserIdentityToken result = new UserIdentityToken();
    result.policyId = policyId;
    return result;
  }
}
