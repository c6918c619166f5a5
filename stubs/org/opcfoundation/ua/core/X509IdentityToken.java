// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class X509IdentityToken extends UserIdentityToken {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.X509IdentityToken);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 327));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 326));

  private byte[] certificateData;

  /**
   * Only this constructor exists here; the Java stack also has one taking the policy id and
   * certificate data.
   */
  public X509IdentityToken() {
  }

  @Override
  public String getPolicyId() {
    return policyId;
  }

  public byte[] getCertificateData() {
    return certificateData;
  }

  public void setCertificateData(byte[] certificateData) {
    this.certificateData = certificateData;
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
  public X509IdentityToken clone() {
    X509IdentityToken result = new X509IdentityToken();
    result.policyId = policyId;
    result.certificateData = certificateData == null ? null : certificateData.clone();
    return result;
  }
}
