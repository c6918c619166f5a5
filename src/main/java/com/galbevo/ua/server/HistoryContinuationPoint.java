package com.galbevo.ua.server;

import org.opcfoundation.ua.core.HistoryReadDetails;
import org.opcfoundation.ua.core.TimestampsToReturn;

/**
 * Saves the state of a history read that has more results than were returned, so the next call
 * can resume with the details and timestamps of the first call.
 */
public class HistoryContinuationPoint extends AbstractContinuationPoint {
  /**
   * Both values are kept from the first call, because the next HistoryRead resumes with them.
   */
  private final HistoryReadDetails details;
  private final TimestampsToReturn timestampsToReturn;
  /**
   * The continuation point returned by the HistoryManager (or its listener) for the read.
   */
  private final Object userContinuationPoint;

  /**
   * userContinuationPoint is opaque here and is handed back to the listener unchanged. Null means
   * the listener has nothing more to return.
   */
  public HistoryContinuationPoint(ServiceContext context, Object userContinuationPoint,
      HistoryReadDetails details, TimestampsToReturn timestampsToReturn) {
    super(context);
    this.userContinuationPoint = userContinuationPoint;
    this.details = details;
    this.timestampsToReturn = timestampsToReturn;
  }

  /**
   * @return the details of the history read
   */
  public HistoryReadDetails getDetails() {
    return details;
  }

  /**
   * @return the timestampsToReturn of the history read
   */
  public TimestampsToReturn getTimestampsToReturn() {
    return timestampsToReturn;
  }

  /**
   * @return the continuation point that the HistoryManager returned for the read
   */
  public Object getUserContinuationPoint() {
    return userContinuationPoint;
  }

  @Override
  public String toString() {
    // The user continuation point is printed through its own toString.
    return "HistoryContinuationPoint [details=" + details + ", timestampsToReturn="
        + timestampsToReturn + ", userContinuationPoint=" + userContinuationPoint + "]";
  }
}
