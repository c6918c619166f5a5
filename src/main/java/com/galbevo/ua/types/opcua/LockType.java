/*
 * Declares two argument-free calls on a lock object, lock and unlock, which return nothing and
 * report failure through exceptions.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;

/**
 * The OPC UA LockType.
 */
public interface LockType extends BaseObjectType {

  void lock() throws MethodCallStatusException, ServiceException, StatusException;

  void unlock() throws MethodCallStatusException, ServiceException, StatusException;
}
