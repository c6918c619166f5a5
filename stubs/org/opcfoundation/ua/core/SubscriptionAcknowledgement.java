// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class SubscriptionAcknowledgement implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.SubscriptionAcknowledgement);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 823));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 822));

  private UnsignedInteger subscriptionId;
  private UnsignedInteger sequenceNumber;

  public SubscriptionAcknowledgement() {
  }

  public SubscriptionAcknowledgement(
      UnsignedInteger subscriptionId,
      UnsignedInteger sequenceNumber) {
    this.subscriptionId = subscriptionId;
    this.sequenceNumber = sequenceNumber;
  }

  public UnsignedInteger getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(UnsignedInteger subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public UnsignedInteger getSequenceNumber() {
    return sequenceNumber;
  }

  public void setSequenceNumber(UnsignedInteger sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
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
  public SubscriptionAcknowledgement clone() {
    SubscriptionAcknowledgement result = new SubscriptionAcknowledgement();
    result.subscriptionId = subscriptionId;
    result.sequenceNumber = sequenceNumber;
    return result;
  }
}
