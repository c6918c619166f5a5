// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class UserNameIdentityToken extends UserIdentityToken {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.UserNameIdentityToken);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 324));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 323));

  private String userName;
  private byte[] password;
  private String encryptionAlgorithm;

  /**
   * This stub offers only this constructor, unlike the Java stack, which also has one taking the
   * policy id, user name, password and encryption algorithm.
   */
  public UserNameIdentityToken() {
  }

  @Override
  public String getPolicyId() {
    return policyId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public byte[] getPassword() {
    return password;
  }

  public void setPassword(byte[] password) {
    this.password = password;
  }

  public String getEncryptionAlgorithm() {
    return encryptionAlgorithm;
  }

  public void setEncryptionAlgorithm(String encryptionAlgorithm) {
    this.encryptionAlgorithm = encryptionAlgorithm;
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
  public UserNameIdentityToken clone() {
    UserNameIdentityToken result = new UserNameIdentityToken();
    result.policyId = policyId;
    result.userName = userName;
    result.password = password == null ? null : password.clone();
    result.encryptionAlgorithm = encryptionAlgorithm;
    return result;
  }
}
