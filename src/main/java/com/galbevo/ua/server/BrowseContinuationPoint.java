package com.galbevo.ua.server;

import java.util.EnumSet;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.BrowseResultMask;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ViewDescription;
import org.opcfoundation.ua.utils.ObjectUtils;

/**
 * Saves the state of a browse that has more results than were returned, so the next call can
 * resume.
 */
public class BrowseContinuationPoint extends AbstractContinuationPoint {
  private BrowseDirection browseDirection;
  /**
   * An extra data that was attached to the continuation point.
   */
  private Object data;
  /**
   * Whether subtypes of the reference type are also followed.
   */
  private boolean includeSubtypes;
  /**
   * the index at which the next result should be appended
   */
  private int index;
  /**
   * Limit on results per response for the resumed browse.
   */
  private int maxResultsToReturn;
  private EnumSet<NodeClass> nodeClassMask;

  /**
   * Node whose references are being browsed.
   */
  private NodeId nodeId;

  private NodeId referenceTypeId;

  private EnumSet<BrowseResultMask> resultMask;

  private ViewDescription view;

  public BrowseContinuationPoint(ServiceContext context) {
    super(context);
  }

  /**
   * @return the browseDirection
   */
  public BrowseDirection getBrowseDirection() {
    return browseDirection;
  }

  /**
   * Returns the extra data that was attached to this continuation point.
   */
  public Object getData() {
    return data;
  }

  /**
   * The index at which the next result should be appended
   */
  public int getIndex() {
    return index;
  }

  /**
   * @return the maxResultsToReturn
   */
  public int getMaxResultsToReturn() {
    return maxResultsToReturn;
  }

  /**
   * @return the nodeClassMask
   */
  public EnumSet<NodeClass> getNodeClassMask() {
    return nodeClassMask;
  }

  /**
   * @return the nodeId
   */
  public NodeId getNodeId() {
    return nodeId;
  }

  /**
   * @return the referenceTypeId
   */
  public NodeId getReferenceTypeId() {
    return referenceTypeId;
  }

  /**
   * @return the resultMask
   */
  public EnumSet<BrowseResultMask> getResultMask() {
    return resultMask;
  }

  /**
   * @return the view
   */
  public ViewDescription getView() {
    return view;
  }

  /**
   * @return the includeSubtypes
   */
  public boolean isIncludeSubtypes() {
    return includeSubtypes;
  }

  /**
   * @param browseDirection
   *          the browseDirection to set
   */
  public void setBrowseDirection(BrowseDirection browseDirection) {
    this.browseDirection = browseDirection;
  }

  /**
   * Sets extra data that will be attached to this continuation point. It can be
   * retrieved with {@link #getData()}.
   */
  public void setData(Object data) {
    this.data = data;
  }

  /**
   * @param includeSubtypes
   *          the includeSubtypes to set
   */
  public void setIncludeSubtypes(boolean includeSubtypes) {
    this.includeSubtypes = includeSubtypes;
  }

  /*
   * The index at which the next result should be appended
   */
  public void setIndex(int index) {
    this.index = index;
  }

  /**
   * @param maxResultsToReturn
   *          the maxResultsToReturn to set
   */
  public void setMaxResultsToReturn(int maxResultsToReturn) {
    this.maxResultsToReturn = maxResultsToReturn;
  }

  /**
   * @param nodeId
   *          the nodeId to set
   */
  public void setNode(NodeId nodeId) {
    // Records the node being browsed; getNodeId returns it.
    this.nodeId = nodeId;
  }

  /**
   * @param nodeClassMask
   *          the nodeClassMask to set
   */
  public void setNodeClassMask(EnumSet<NodeClass> nodeClassMask) {
    this.nodeClassMask = nodeClassMask;
  }

  /**
   * @param referenceTypeId
   *          the referenceTypeId to set
   */
  public void setReferenceTypeId(NodeId referenceTypeId) {
    this.referenceTypeId = referenceTypeId;
  }

  /**
   * @param resultMask
   *          the resultMask to set
   */
  public void setResultMask(EnumSet<BrowseResultMask> resultMask) {
    this.resultMask = resultMask;
  }

  /**
   * @param view
   *          the view to set
   */
  public void setView(ViewDescription view) {
    this.view = view;
  }

  @Override
  public String toString() {
    return "ContinuationPoint " + ObjectUtils.printFields(this);
  }

}
