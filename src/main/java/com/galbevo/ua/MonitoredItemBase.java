package com.galbevo.ua;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.MonitoringFilter;
import org.opcfoundation.ua.core.MonitoringFilterResult;
import org.opcfoundation.ua.core.MonitoringMode;
import org.opcfoundation.ua.utils.AttributesUtil;
import org.opcfoundation.ua.utils.NumericRange;

/**
 * Base for all UA MonitoredItems.
 */
public abstract class MonitoredItemBase {
  /**
   * Upper limit applied by setQueueSize; it is shared by all instances and can be changed by
   * subclasses.
   */
  protected static int maxQueueSize = 1000000;

  private MonitoringFilter filter = null;
  private MonitoringFilterResult filterResult;

  protected final UnsignedInteger attributeId;

  protected UnsignedInteger clientHandle;

  protected final QualifiedName dataEncoding;

  protected boolean discardOldest = false;
  protected UnsignedInteger monitoredItemId;
  /**
   * Volatile so that a mode change made on one thread is seen by threads reading
   * getMonitoringMode.
   */
  protected volatile MonitoringMode monitoringMode = MonitoringMode.Disabled;
  protected final NodeId nodeId;
  protected long queueSize;

  public MonitoredItemBase(UnsignedInteger clientHandle, UnsignedInteger monitoredItemId,
                           NodeId nodeId, UnsignedInteger attributeId, MonitoringMode mode) {
    this.clientHandle = clientHandle;
    this.monitoredItemId = monitoredItemId;
    this.nodeId = nodeId;
    this.attributeId = attributeId;
    dataEncoding = null;
    monitoringMode = mode;
    // Calls the abstract getDefaultQueueSize from the constructor, so a subclass implementation
    // runs before its own fields are initialized.
    queueSize = getDefaultQueueSize();
  }

  public void close() {

  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    // Equality and hashCode use only the item id, node, attribute and client handle; mode, queue
    // and filter settings do not count.
    MonitoredItemBase other = (MonitoredItemBase) obj;
    if (monitoredItemId == null) {
      if (other.monitoredItemId != null) {
        return false;
      }
    } else if (!monitoredItemId.equals(other.monitoredItemId)) {
      return false;
    }
    if (nodeId == null) {
      if (other.nodeId != null) {
        return false;
      }
    } else if (!nodeId.equals(other.nodeId)) {
      return false;
    }
    if (attributeId == null) {
      if (other.attributeId != null) {
        return false;
      }
    } else if (!attributeId.equals(other.attributeId)) {
      return false;
    }
    if (clientHandle == null) {
      if (other.clientHandle != null) {
        return false;
      }
    } else if (!clientHandle.equals(other.clientHandle)) {
      return false;
    }
    return true;
  }

  /**
   * @return the attributeId
   */
  public UnsignedInteger getAttributeId() {
    return attributeId;
  }

  /**
   * The client defined handle for this monitored item.
   *
   * @return the clientHandle
   */
  public UnsignedInteger getClientHandle() {
    return clientHandle;
  }

  public QualifiedName getDataEncoding() {
    return dataEncoding;
  }

  /**
   * @return the filter
   */
  public MonitoringFilter getFilter() {
    return filter;
  }

  /**
   * @return the filterResult
   */
  public MonitoringFilterResult getFilterResult() {
    return filterResult;
  }

  /**
   * Always null here; subclasses may override it.
   */
  public NumericRange getIndexRange() {
    return null;
  }

  /**
   * The id given by the server for this monitored item.
   *
   * @return the monitoredItemId
   */
  public UnsignedInteger getMonitoredItemId() {
    return monitoredItemId;
  }

  /**
   * @return the monitoringMode
   */
  public MonitoringMode getMonitoringMode() {
    return monitoringMode;
  }

  /**
   * The node for this monitored item.
   *
   * @return the nodeId
   */
  public NodeId getNodeId() {
    return nodeId;
  }

  /**
   * @return the queueSize
   */
  public long getQueueSize() {
    return queueSize;
  }

  /**
   * @return the samplingInterval
   */
  public double getSamplingInterval() {
    // -1 is returned when this class has no sampling interval of its own.
    return -1;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + (attributeId == null ? 0 : attributeId.hashCode());
    result = prime * result + (nodeId == null ? 0 : nodeId.hashCode());
    result = prime * result
        + (clientHandle == null ? 0 : clientHandle.hashCode());
    result = prime * result
        + (monitoredItemId == null ? 0 : monitoredItemId.hashCode());
    return result;
  }

  /**
   * @return the discardOldest
   */
  public boolean isDiscardOldest() {
    return discardOldest;
  }

  /**
   * Change the setting for discarding oldest values from the queue
   *
   * @param discardOldest the discardOldest to set
   */
  public void setDiscardOldest(boolean discardOldest) {
    this.discardOldest = discardOldest;
  }

  /**
   * Change the monitoring mode. If the mode changes,
   * {@link #monitoringModeChanged()} and {@link #updateQueue()} are called.
   *
   * @param mode new value for monitoring mode
   * @throws ServiceException if the service fails
   */
  public void setMonitoringMode(MonitoringMode mode) throws ServiceException {
    if (mode == null) {
      throw new NullPointerException("monitoringMode");
    }
    // A repeated call with the same mode does nothing, so the hooks run only on an actual change.
    if (monitoringMode != mode) {
      this.monitoringMode = mode;
      // monitoringModeChanged runs before updateQueue; if it throws, the new mode is already
      // stored but the queue is not updated.
      monitoringModeChanged();
      updateQueue();
    }
  }

  /**
   * Sets the monitoredItem queue size parameter, defining the number of notifications that the
   * Server may buffer in case of the Client reading them too slowly.
   * <p/>
   * A size of 0 selects the default queue size; larger sizes are limited to maxQueueSize.
   *
   * @param q New queue size.
   * @throws ServiceException If setting the new queue size fails. For some reason the queue could not be updated.
   */
  public void setQueueSize(long q) throws ServiceException {
    setQueueSize(UnsignedInteger.valueOf(q));
  }

  /**
   * Sets the monitoredItem queue size parameter, defining the number of notifications that the
   * Server may buffer in case of the Client reading them too slowly.
   * <p/>
   * A size of 0 selects the default queue size; larger sizes are limited to maxQueueSize.
   *
   * @param q New queue size.
   * @throws ServiceException If setting the new queue size fails. For some reason the queue could not be updated.
   */
  public void setQueueSize(UnsignedInteger q) throws ServiceException {
    long s = q.getValue();
    // 0 selects the default queue size. For example, with maxQueueSize 1000000, a request of
    // 5000000 becomes 1000000.
    if (s == 0) {
      s = getDefaultQueueSize();
    } else if (s > maxQueueSize) {
      s = maxQueueSize;
    }
    // updateQueue is called only when the effective size changes; queueSize is already set when
    // updateQueue runs, even if it throws.
    if (s != queueSize) {
      queueSize = s;
      updateQueue();
    }
  }

  @Override
  public String toString() {
    return String.format(
        "ClientHandle=%s, MonitoredItemId=%s, NodeId=%s, AttributeId=%s",
        clientHandle, monitoredItemId, nodeId,
        AttributesUtil.toString(attributeId));
  }

  /**
   * Used when the item is created and whenever a queue size of 0 is requested.
   */
  protected abstract long getDefaultQueueSize();

  /**
   * Hook that does nothing here; subclasses override it to react to a mode change.
   */
  protected void monitoringModeChanged() throws ServiceException {

  }

  protected void setFilter(MonitoringFilter newFilter) throws ServiceException {
    if (newFilter == null) {
      // Setting null over null, or a filter equal to the current one, does nothing; updateFilter
      // is called only on a real change.
      if (filter == null) {
        return;
      }
    } else if (newFilter.equals(filter)) {
      return;
    }
    filter = newFilter;
    updateFilter();
  }

  /**
   * @param filterResult the filterResult to set
   */
  protected void setFilterResult(MonitoringFilterResult filterResult) {
    this.filterResult = filterResult;
  }

  protected void setMonitoredItemId(UnsignedInteger monitoredItemId) {
    this.monitoredItemId = monitoredItemId;
  }

  /**
   * Hook that does nothing here; it is called after the filter field has been replaced.
   */
  protected void updateFilter() throws ServiceException {

  }

  /**
   * The queue size or the monitoring mode has been changed.
   *
   * @throws ServiceException If setting the new queue size fails. For some reason the queue could not be updated.
   */
  protected void updateQueue() throws ServiceException {

  }
}
