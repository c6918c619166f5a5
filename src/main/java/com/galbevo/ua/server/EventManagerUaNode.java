package com.galbevo.ua.server;

import com.galbevo.ua.EventData;
import com.galbevo.ua.NodeMap;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.types.opcua.server.ConditionTypeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link EventManager} for the UaNode objects of a
 * {@link NodeManagerUaNode}. On ConditionRefresh it sends the last event of
 * each condition of the server's NodeManagerUaNodes that is retained
 * (Retain=true) to the monitored event items.
 */
public class EventManagerUaNode extends EventManager
{
  private static final Logger logger = LoggerFactory.getLogger(EventManagerUaNode.class);

  public EventManagerUaNode(NodeManagerUaNode nodeManager)
  {
    super(nodeManager);
  }

  /**
   * Sends the last event of every retained condition of the server to the
   * item, filtered by the item's event filter. ConditionRefresh is called on
   * the ConditionType object of the root manager, so the conditions of every
   * NodeManagerUaNode of the server are included.
   */
  @Override
  protected void refreshItem(MonitoredEventItem item) {
    final NodeManagerTable table = getNodeManagerTable();
    // A namespace whose URI is null or has no NodeManager is skipped. A StatusException from one
    // namespace is only logged, so the remaining namespaces are still refreshed.
    for (String uri : table.getNamespaceTable().toArray())
      try {
        final NodeManager nodeManager = uri != null && table.hasNodeManager(uri) ? table.getNodeManager(uri) : null;
        if (nodeManager instanceof NodeManagerUaNode)
          refreshItem(item, ((NodeManagerUaNode) nodeManager).getNodes());
      } catch (StatusException e) {
        logger.debug("refreshItem: {}", e.toString());
      }
  }

  private void refreshItem(MonitoredEventItem item, NodeMap nodes) {
    // Only a NodeMapUaNode exposes its UaNodes as a map, so other NodeMap kinds add no events.
    if (!(nodes instanceof NodeMapUaNode))
      return;
    for (UaNode node : ((NodeMapUaNode) nodes).getMap().values())
      if (node instanceof ConditionTypeNode) {
        ConditionTypeNode condition = (ConditionTypeNode) node;
        // Boolean.TRUE.equals treats a null Retain as not retained.
        if (Boolean.TRUE.equals(condition.isRetain())) {
          EventData eventData = condition.getLastEvent();
          // A retained condition that has not fired an event yet sends nothing.
          if (eventData != null) {
            logger.debug("refreshItem: condition={}", condition.getNodeId());
            item.notifyEvent(eventData);
          }
        }
      }
  }
}
