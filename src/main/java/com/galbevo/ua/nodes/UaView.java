package com.galbevo.ua.nodes;

import com.galbevo.ua.EventNotifierClass;

import java.util.EnumSet;

/**
 * A View node of the address space.
 */
public interface UaView extends UaNode {

  /**
   * The ContainsNoLoops attribute of the view.
   */
  Boolean getContainsNoLoops();

  /**
   * The EventNotifier attribute of the view.
   */
  EnumSet<EventNotifierClass> getEventNotifier();

  /**
   * The ViewVersion property of the view, or null if there is none.
   */
  UaProperty getViewVersion();

  /**
   * True claims that following the forward references of the view never leads back to a node
   * already visited.
   */
  void setContainsNoLoops(Boolean containsNoLoops);

  /**
   * Tells whether the view can be subscribed to for events.
   */
  void setEventNotifier(EnumSet<EventNotifierClass> eventNotifier);
}
