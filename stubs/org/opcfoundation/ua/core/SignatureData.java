// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class SignatureData implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.SignatureData);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 458));
  /**
   * Unlike the stack's class, which returns XML from getXmlEncodeId, this stub has no such method.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 457));

  private String algorithm;
  private byte[] signature;

  public SignatureData() {
  }

  public SignatureData(String algorithm, byte[] signature) {
    this.algorithm = algorithm;
    this.signature = signature;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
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
  public SignatureData clone() {
    SignatureData result = new SignatureData();
    result.algorithm = algorithm;
    result.signature = signature == null ? null : signature.clone();
    return result;
  }
}
