/*
 * Adapts the model-parsing base to a server's node manager table. Each parser hook that adds a
 * node or reference, or looks up a node, namespace table or server table, is forwarded to that
 * table. Node and reference additions run under the internal operation context rather than a
 * client session.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.ModelParserBase;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.common.ServerTable;
import org.opcfoundation.ua.core.AddNodesItem;
import org.opcfoundation.ua.core.AddReferencesItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelParser extends ModelParserBase
{
  private static final Logger logger = LoggerFactory.getLogger(ModelParser.class);
  private final NodeManagerTable nodeManagerTable;
  
  public ModelParser(NodeManagerTable nodeManagerTable)
  {
    super(nodeManagerTable.getServer());
    this.nodeManagerTable = nodeManagerTable;
  }
  

  @Override
  protected void addNamespaceUri(String nsi)
  {
    super.addNamespaceUri(nsi);
    // A node manager is created only when none is registered for the URI, so a repeated URI does
    // not create a duplicate.
    if (!this.nodeManagerTable.hasNodeManager(nsi))
      try
    {
      this.nodeManagerTable.createNewNodeManager(ServiceContext.INTERNAL_OPERATION_CONTEXT, nsi);
    } catch (StatusException e)
    {
      // The overridden method declares no checked exception, so a failed creation is rethrown
      // unchecked to the caller of addNamespaceUri.
      throw new RuntimeException(e);
    }
  }
  
  
  @Override
  protected void afterCreate(AddNodesItem itemtoAdd)
  {
    // Nothing to do
  }
  
  @Override
  protected NodeId doAddNode(AddNodesItem itemtoAdd)
      throws StatusException
  {
    logger.debug("doAddNode: {}", itemtoAdd);
    return this.nodeManagerTable.addNode(ServiceContext.INTERNAL_OPERATION_CONTEXT, itemtoAdd);
  }
  
  @Override
  protected void doAddReference(AddReferencesItem itemtoAdd) throws StatusException
  {
    this.nodeManagerTable.addReference(ServiceContext.INTERNAL_OPERATION_CONTEXT, itemtoAdd);
    
  }

  @Override
  protected NamespaceTable getNamespaceTable()
  {
    return this.nodeManagerTable.getNamespaceTable();
  }
  
  @Override
  protected UaNode getNode(NodeId nodeId) throws StatusException
  {
    return this.nodeManagerTable.getNode(nodeId);
  }

  @Override
  protected ServerTable getServerTable()
  {
    return this.nodeManagerTable.getServerTable();
  }
  
}
