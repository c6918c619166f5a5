package com.galbevo.ua.nodes;

import org.opcfoundation.ua.builtintypes.DataValue;

/**
 * Listener for changes of the value of a node.
 */
public interface DataChangeListener {

  /**
   * Called when the value of the node changes.
   *
   * @param node
   *          the node whose value changed
   * @param prevValue
   *          the previous value
   * @param value
   *          the new value
   */
  void onDataChange(UaNode node, DataValue prevValue, DataValue value);
}
