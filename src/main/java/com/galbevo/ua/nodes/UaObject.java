package com.galbevo.ua.nodes;

import com.galbevo.ua.EventNotifierClass;
import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;

import java.util.EnumSet;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * An Object node of the address space.
 */
public interface UaObject extends UaInstance {

  /**
   * Calls a method of this object.
   *
   * @param methodId
   *          the id of the method node
   * @param inputArguments
   *          the input arguments of the method
   * @return the output arguments of the method
   */
  Object[] callMethod(NodeId methodId, Object... inputArguments)
      throws MethodCallStatusException, ServiceException, StatusException;

  /**
   * The EventNotifier attribute of the object.
   */
  EnumSet<EventNotifierClass> getEventNotifier();

  /**
   * The Icon property of the object, or null if there is none.
   */
  UaProperty getIcon();

  /**
   * Sets the EventNotifier attribute of the object.
   */
  void setEventNotifier(EnumSet<EventNotifierClass> eventNotifier);

  /**
   * Sets the value of the Icon property of the object.
   */
  void setIcon(UaProperty icon) throws StatusException;
}
