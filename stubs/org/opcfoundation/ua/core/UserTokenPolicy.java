// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class UserTokenPolicy implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.UserTokenPolicy);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 306));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 305));

  /** Anonymous access. */
  public static final UserTokenPolicy ANONYMOUS =
      new UserTokenPolicy("anonymous", UserTokenType.Anonymous, null, null, null);

  /** User name and password, the password encrypted with Basic128Rsa15. */
  public static final UserTokenPolicy SECURE_USERNAME_PASSWORD = new UserTokenPolicy(
      "username_basic128rsa15", UserTokenType.UserName, null, null,
      "http://opcfoundation.org/UA/SecurityPolicy#Basic128Rsa15");

  /** User name and password, the password encrypted with Basic256. */
  public static final UserTokenPolicy SECURE_USERNAME_PASSWORD_BASIC256 = new UserTokenPolicy(
      "username_basic256", UserTokenType.UserName, null, null,
      "http://opcfoundation.org/UA/SecurityPolicy#Basic256");

  /** User name and password, the password encrypted with Basic256Sha256. */
  public static final UserTokenPolicy SECURE_USERNAME_PASSWORD_BASIC256SHA256 = new UserTokenPolicy(
      "username_basic256sha256", UserTokenType.UserName, null, null,
      "http://opcfoundation.org/UA/SecurityPolicy#Basic256Sha256");

  /** An X.509 certificate, signed with Basic256Sha256. */
  public static final UserTokenPolicy SECURE_CERTIFICATE = new UserTokenPolicy(
      "certificate_basic256sha256", UserTokenType.Certificate, null, null,
      "http://opcfoundation.org/UA/SecurityPolicy#Basic256Sha256");

  private String policyId;
  private UserTokenType tokenType;
  private String issuedTokenType;
  private String issuerEndpointUrl;
  private String securityPolicyUri;

  public UserTokenPolicy() {
  }

  public UserTokenPolicy(
      String policyId,
      UserTokenType tokenType,
      String issuedTokenType,
      String issuerEndpointUrl,
      String securityPolicyUri) {
    this.policyId = policyId;
    this.tokenType = tokenType;
    this.issuedTokenType = issuedTokenType;
    this.issuerEndpointUrl = issuerEndpointUrl;
    this.securityPolicyUri = securityPolicyUri;
  }

  public String getPolicyId() {
    return policyId;
  }

  public void setPolicyId(String policyId) {
    this.policyId = policyId;
  }

  public UserTokenType getTokenType() {
    return tokenType;
  }

  public void setTokenType(UserTokenType tokenType) {
    this.tokenType = tokenType;
  }

  public String getIssuedTokenType() {
    return issuedTokenType;
  }

  public void setIssuedTokenType(String issuedTokenType) {
    this.issuedTokenType = issuedTokenType;
  }

  public String getIssuerEndpointUrl() {
    return issuerEndpointUrl;
  }

  public void setIssuerEndpointUrl(String issuerEndpointUrl) {
    this.issuerEndpointUrl = issuerEndpointUrl;
  }

  public String getSecurityPolicyUri() {
    return securityPolicyUri;
  }

  public void setSecurityPolicyUri(String securityPolicyUri) {
    this.securityPolicyUri = securityPolicyUri;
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
  public UserTokenPolicy clone() {
    UserTokenPolicy result = new UserTokenPolicy();
    result.policyId = policyId;
    result.tokenType = tokenType;
    result.issuedTokenType = issuedTokenType;
    result.issuerEndpointUrl = issuerEndpointUrl;
    result.securityPolicyUri = securityPolicyUri;
    return result;
  }
}
