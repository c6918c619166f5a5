/*
 * Holds an unshelve time as a Double property and declares three calls: unshelve and one-shot
 * shelve take no arguments, while timed shelve takes the shelving time as a Double.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

/**
 * The OPC UA ShelvedStateMachineType (i=2929).
 */
public interface ShelvedStateMachineType extends BaseObjectType {

  UaProperty getUnshelveTimeNode();

  Double getUnshelveTime();

  void setUnshelveTime(Double value) throws StatusException;

  void unshelve() throws MethodCallStatusException, ServiceException, StatusException;

  void oneShotShelve() throws MethodCallStatusException, ServiceException, StatusException;

  void timedShelve(Double shelvingTime) throws MethodCallStatusException, ServiceException, StatusException;
}
