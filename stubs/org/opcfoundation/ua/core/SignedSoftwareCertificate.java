// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class SignedSoftwareCertificate implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.SignedSoftwareCertificate);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 346));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 345));

  /**
   * Unlike the stack's class, which holds certificate data and a signature, this stub has no
   * fields, so clone returns an empty instance.
   */
  public SignedSoftwareCertificate() {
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
  public SignedSoftwareCertificate clone() {
    SignedSoftwareCertificate result = new SignedSoftwareCertificate();
    return result;
  }
}
