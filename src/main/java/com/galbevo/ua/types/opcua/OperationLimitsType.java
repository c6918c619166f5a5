/*
 * Exposes three limits as UnsignedInteger getters only, with no node getters or setters declared.
 */
package com.galbevo.ua.types.opcua;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * The OPC UA OperationLimitsType (i=11564).
 */
public interface OperationLimitsType extends FolderType {

  UnsignedInteger getMaxNodesPerRead();

  UnsignedInteger getMaxNodesPerWrite();

  UnsignedInteger getMaxMonitoredItemsPerCall();
}
