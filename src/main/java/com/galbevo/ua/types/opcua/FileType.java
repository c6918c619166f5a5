/*
 * Models a file node. Four properties give its size, its writability for everyone and for the
 * current user, and its open count, each with a node getter, a value getter and a setter. The
 * remaining six methods are server calls that work through a file handle.
 */
package com.galbevo.ua.types.opcua;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;

/**
 * The OPC UA FileType (i=11575).
 */
public interface FileType extends BaseObjectType {

  UaProperty getSizeNode();

  UnsignedLong getSize();

  void setSize(UnsignedLong value) throws StatusException;

  UaProperty getWritableNode();

  Boolean isWritable();

  void setWritable(Boolean value) throws StatusException;

  UaProperty getUserWritableNode();

  Boolean isUserWritable();

  void setUserWritable(Boolean value) throws StatusException;

  UaProperty getOpenCountNode();

  UnsignedShort getOpenCount();

  void setOpenCount(UnsignedShort value) throws StatusException;

  /**
   * Returns an UnsignedInteger, the type that close, read, write, getPosition and setPosition take
   * as fileHandle.
   */
  UnsignedInteger open(UnsignedByte mode) throws MethodCallStatusException, ServiceException, StatusException;

  void close(UnsignedInteger fileHandle) throws MethodCallStatusException, ServiceException, StatusException;

  /**
   * The read length is a signed Integer while positions are UnsignedLong, so a length and a
   * position have different ranges.
   */
  byte[] read(UnsignedInteger fileHandle, Integer length) throws MethodCallStatusException, ServiceException, StatusException;

  void write(UnsignedInteger fileHandle, byte[] data) throws MethodCallStatusException, ServiceException, StatusException;

  UnsignedLong getPosition(UnsignedInteger fileHandle) throws MethodCallStatusException, ServiceException, StatusException;

  void setPosition(UnsignedInteger fileHandle, UnsignedLong position) throws MethodCallStatusException, ServiceException, StatusException;
}
