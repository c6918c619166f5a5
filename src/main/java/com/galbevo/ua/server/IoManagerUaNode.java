package com.galbevo.ua.server;

import com.galbevo.ua.AnnotationException;
import com.galbevo.ua.AnnotationUtils;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaValueNode;
import com.galbevo.ua.server.io.IoManagerListener;
import com.galbevo.ua.server.io.TypeIoManagerListener;
import com.galbevo.ua.server.io.UaNodeIoListener;
import com.galbevo.ua.server.io.UaTypeIoListener;
import com.galbevo.ua.types.opcua.BaseInstanceType;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.utils.NumericRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An IoManager implementation that reads and writes the attributes directly
 * from the UaNode objects of the NodeManager.
 * <p>
 * Listeners can be added for individual nodes, via
 * {@link #addNodeListener(UaNode, UaNodeIoListener)}, and for instances of
 * a type, via {@link #addTypeListener(NodeId, UaTypeIoListener)}.
 */
public class IoManagerUaNode extends IoManager
{
  private static Logger logger = LoggerFactory.getLogger(IoManagerUaNode.class);

  private final TypeIoManagerListener typeListener = 
      new TypeIoManagerListener();
  
  /**
   * Creates an IoManager for the nodes of the given NodeManager.
   * 
   * @param nodeManager The NodeManager that this IoManager provides
   *          callbacks for.
   */
  public IoManagerUaNode(NodeManager nodeManager)
  {
    super(nodeManager);
    
    // Registration order decides precedence: node listeners are offered a request first, then type
    // listeners, then the default listener.
    setListeners(
        getNodeListener(), 
        getTypeListener(),
        getDefaultListener());
  }
  
  /**
   * Adds a listener for the given node.
   * 
   * @param node the node to listen to
   * @param listener the listener to add
   */
  public void addNodeListener(UaNode node, UaNodeIoListener listener)
  {
    this.addNodeListener(node.getNodeId(), listener);
  }

  /**
   * Adds a listener for instances of the type that is defined by the
   * type definition annotation of the given class.
   * 
   * @param type The class whose type definition is used.
   * @param listener The listener object to add for the type.
   */
  public void addTypeListener(
      Class<? extends BaseInstanceType> type, 
      UaTypeIoListener listener)
        throws AnnotationException, ServiceResultException
  {
    // The type definition id from the annotation is resolved through this server's namespace
    // table, so the class must carry the annotation or an AnnotationException is thrown.
    NodeId typeDef = this.getNodeManager().getNamespaceTable()
        .toNodeId(AnnotationUtils.readTypeDefinitionId(type));
    this.addTypeListener(typeDef, listener);
  }
  
  /**
   * @see #addTypeListener(Class, UaTypeIoListener)
   */
  public void addTypeListener(NodeId typeDef, UaTypeIoListener listener)
  {
    this.typeListener.addListener(typeDef, listener);
  }
  
  /**
   * Returns the listener that handles the type listeners.
   * 
   * @return The type IoManagerListener of this IoManager.
   */
  public IoManagerListener getTypeListener()
  {
    return this.typeListener;
  }
    
  @Override
  protected void readNonValue(
      ServiceContext serviceContext, 
      Object cache, 
      NodeId nodeId, 
      UaNode target, 
      UnsignedInteger attributeId, 
      DataValue value)
      throws StatusException
  {
    // Non-value attributes are read straight from the node; locale-dependent attributes use the
    // session's default locale.
    target.readAttribute(attributeId, value, serviceContext.getSession().getDefaultLocale());
     logger.debug("readValue({}): {}", nodeId, value); 
  }
  
  @Override
  protected void readValue(
      ServiceContext serviceContext, 
      Object cache,
      NodeId nodeId,
      UaValueNode target, 
      NumericRange indexRange,
      TimestampsToReturn timestampsToReturn,
      DateTime minTimestamp, 
      DataValue value)
      throws StatusException
  {
    
    logger.debug("readValue: nodeId={} indexRange={} minTimestamp={}", nodeId, indexRange, minTimestamp);
    
    // Read the current value of the Value Attribute.
     logger.debug("readValue: value={}", value);
    // The node fills the value first; the server timestamp is only adjusted afterwards, so the
    // node's own timestamp wins when it is recent enough.
    target.readAttribute(Attributes.Value, value, serviceContext.getSession().getDefaultLocale());
    
    {
      // DateTime keeps 100 ns ticks, so milliseconds are multiplied by 10000 below, e.g. 1500 ms
      // becomes 15000000 ticks.
      long timeNow = DateTime.currentTime().getMilliSeconds();            
      
      // A missing server timestamp, or one older than minTimestamp, is replaced with the current
      // time; a newer one is kept as the node set it.
      if (value.getServerTimestamp() == null 
          || value.getServerTimestamp().getMilliSeconds() < minTimestamp.getMilliSeconds())
      {
        value.setServerTimestamp(new DateTime(timeNow * 10000L));
      }
    }

    // The index range is applied last, after timestamps are settled, so the whole value is read
    // and then trimmed.
    this.applyIndexRangeToReadValue(value, indexRange);
     logger.debug("readValue: result={}", value);
  }
  
  @Override
  protected boolean requireUaNode()
  {
    return true;
  }

  @Override
  protected boolean writeNonValue(
      ServiceContext serviceContext, 
      Object cache, 
      NodeId nodeId, 
      UaNode target, 
      UnsignedInteger attributeId, 
      DataValue value)
      throws StatusException
  {
    return target.writeAttribute(attributeId, value);
  }

  @Override
  protected boolean writeValue(        
      ServiceContext serviceContext, 
      Object cache, 
      NodeId nodeId, 
      UaValueNode target, 
      NumericRange indexRange, 
      DataValue value)
      throws StatusException
  {
     logger.debug("writeValue: nodeId={} value={}", nodeId, value);
  
    // A range write is merged into the node's current value, so only the addressed elements change
    // and the rest are written back unchanged.
    DataValue writeValue = applyIndexRangeToWriteValue(target.getValue(), value, indexRange);
    
    boolean returnValue;
    try {
    returnValue = target.writeAttribute(Attributes.Value, writeValue);
    } catch (StatusException e) {
       // The failure is logged and rethrown unchanged so the caller still gets the original status
       // code.
       logger.debug("writeAttribute failed", e);
      throw e;
    }
     logger.debug("writeValue: returnValue={}", returnValue);
    return returnValue;
  }
  
  
}
