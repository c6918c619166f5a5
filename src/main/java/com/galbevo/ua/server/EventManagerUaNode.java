package com.galbevo.ua.server;

import com.galbevo.ua.EventData;
import com.galbevo.ua.NodeMap;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.types.opcua.server.ConditionTypeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link EventManager} for the UaNode objects of a
 * {@link NodeManagerUaNode}. On ConditionRefresh it sends the last event of
 * each condition of the NodeManager that is retained (Retain=true) to the
 * monitored event items.
 */
public class EventManagerUaNode extends EventManager
{
  private static final Logger logger = LoggerFactory.getLogger(EventManagerUaNode.class);

  public EventManagerUaNode(NodeManagerUaNode nodeManager)
  {
    super(nodeManager);
  }

  /**
   * Sends the last event of every retained condition of the NodeManager to
   * the item, filtered by the item's event filter.
   */
  @Override
  protected void refreshItem(MonitoredEventItem item) {
    NodeMap nodes = ((NodeManagerUaNode) getNodeManager()).getNodes();
    if (!(nodes instanceof NodeMapUaNode))
      return;
    for (UaNode node : ((NodeMapUaNode) nodes).getMap().values())
      if (node instanceof ConditionTypeNode) {
        ConditionTypeNode condition = (ConditionTypeNode) node;
        if (Boolean.TRUE.equals(condition.isRetain())) {
          EventData eventData = condition.getLastEvent();
          if (eventData != null) {
            logger.debug("refreshItem: condition={}", condition.getNodeId());
            item.notifyEvent(eventData);
          }
        }
      }
  }
}
