// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class SignedSoftwareCertificate implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.SignedSoftwareCertificate);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 346));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 345));

  private byte[] certificateData;
  private byte[] signature;

  public SignedSoftwareCertificate() {
  }

  public SignedSoftwareCertificate(byte[] certificateData, byte[] signature) {
    this.certificateData = certificateData;
    this.signature = signature;
  }

  public byte[] getCertificateData() {
    return certificateData;
  }

  public void setCertificateData(byte[] certificateData) {
    this.certificateData = certificateData;
  }

  public byte[] getSignature() {
    return signature;
  }

  public void setSignature(byte[] signature) {
    this.signature = signature;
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
  public ExpandedNodeId getXmlEncodeId() {
    return XML;
  }

  @Override
  public SignedSoftwareCertificate clone() {
    SignedSoftwareCertificate result = new SignedSoftwareCertificate();
    result.certificateData = certificateData == null ? null : certificateData.clone();
    result.signature = signature == null ? null : signature.clone();
    return result;
  }
}
