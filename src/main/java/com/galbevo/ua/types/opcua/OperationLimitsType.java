package com.galbevo.ua.types.opcua;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * The OPC UA OperationLimitsType (i=11564).
 */
public interface OperationLimitsType extends FolderType {

  UaProperty getMaxNodesPerReadNode();

  UnsignedInteger getMaxNodesPerRead();

  void setMaxNodesPerRead(UnsignedInteger value) throws StatusException;

  UaProperty getMaxNodesPerHistoryReadDataNode();

  UnsignedInteger getMaxNodesPerHistoryReadData();

  void setMaxNodesPerHistoryReadData(UnsignedInteger value) throws StatusException;

  UaProperty getMaxNodesPerHistoryReadEventsNode();

  UnsignedInteger getMaxNodesPerHistoryReadEvents();

  void setMaxNodesPerHistoryReadEvents(UnsignedInteger value) throws StatusException;

  UaProperty getMaxNodesPerWriteNode();

  UnsignedInteger getMaxNodesPerWrite();

  void setMaxNodesPerWrite(UnsignedInteger value) throws StatusException;

  UaProperty getMaxNodesPerHistoryUpdateDataNode();

  UnsignedInteger getMaxNodesPerHistoryUpdateData();

  void setMaxNodesPerHistoryUpdateData(UnsignedInteger value) throws StatusException;

  UaProperty getMaxNodesPerHistoryUpdateEventsNode();

  UnsignedInteger getMaxNodesPerHistoryUpdateEvents();

  void setMaxNodesPerHistoryUpdateEvents(UnsignedInteger value) throws StatusException;

  UaProperty getMaxNodesPerMethodCallNode();

  UnsignedInteger getMaxNodesPerMethodCall();

  void setMaxNodesPerMethodCall(UnsignedInteger value) throws StatusException;

  UaProperty getMaxNodesPerBrowseNode();

  UnsignedInteger getMaxNodesPerBrowse();

  void setMaxNodesPerBrowse(UnsignedInteger value) throws StatusException;

  UaProperty getMaxNodesPerRegisterNodesNode();

  UnsignedInteger getMaxNodesPerRegisterNodes();

  void setMaxNodesPerRegisterNodes(UnsignedInteger value) throws StatusException;

  UaProperty getMaxNodesPerTranslateBrowsePathsToNodeIdsNode();

  UnsignedInteger getMaxNodesPerTranslateBrowsePathsToNodeIds();

  void setMaxNodesPerTranslateBrowsePathsToNodeIds(UnsignedInteger value) throws StatusException;

  UaProperty getMaxNodesPerNodeManagementNode();

  UnsignedInteger getMaxNodesPerNodeManagement();

  void setMaxNodesPerNodeManagement(UnsignedInteger value) throws StatusException;

  UaProperty getMaxMonitoredItemsPerCallNode();

  UnsignedInteger getMaxMonitoredItemsPerCall();

  void setMaxMonitoredItemsPerCall(UnsignedInteger value) throws StatusException;
}
