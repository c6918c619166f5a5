// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class TransferResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.TransferResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 838));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 837));

  private StatusCode statusCode;
  private UnsignedInteger[] availableSequenceNumbers;

  public TransferResult() {
  }

  public StatusCode getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(StatusCode statusCode) {
    this.statusCode = statusCode;
  }

  public UnsignedInteger[] getAvailableSequenceNumbers() {
    return availableSequenceNumbers;
  }

  public void setAvailableSequenceNumbers(UnsignedInteger[] availableSequenceNumbers) {
    this.availableSequenceNumbers = availableSequenceNumbers;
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
  public TransferResult clone() {
    TransferResult result = new TransferResult();
    result.statusCode = statusCode;
    result.availableSequenceNumbers = availableSequenceNumbers == null ? null : availableSequenceNumbers.clone();
    return result;
  }
}
