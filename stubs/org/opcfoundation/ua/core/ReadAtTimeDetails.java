// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;

public class ReadAtTimeDetails extends HistoryReadDetails {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ReadAtTimeDetails);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 655));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 654));

  private DateTime[] reqTimes;
  private Boolean useSimpleBounds;

  public ReadAtTimeDetails() {
  }

  public ReadAtTimeDetails(DateTime[] reqTimes, Boolean useSimpleBounds) {
    this.reqTimes = reqTimes;
    this.useSimpleBounds = useSimpleBounds;
  }

  public DateTime[] getReqTimes() {
    return reqTimes;
  }

  public void setReqTimes(DateTime[] reqTimes) {
    this.reqTimes = reqTimes;
  }

  public Boolean getUseSimpleBounds() {
    return useSimpleBounds;
  }

  public void setUseSimpleBounds(Boolean useSimpleBounds) {
    this.useSimpleBounds = useSimpleBounds;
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
  public ReadAtTimeDetails clone() {
    ReadAtTimeDetails result = new ReadAtTimeDetails();
    result.reqTimes = reqTimes == null ? null : reqTimes.clone();
    result.useSimpleBounds = useSimpleBounds;
    return result;
  }
}
