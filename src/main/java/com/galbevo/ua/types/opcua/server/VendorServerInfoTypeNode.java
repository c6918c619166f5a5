/*
 * Defines an object node for VendorServerInfoType that brings no members of its own. The
 * annotation ties the class to the NodeId of that type, and construction hands everything to
 * BaseObjectTypeNode.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.VendorServerInfoType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A VendorServerInfoType node: the place for vendor specific server information.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2033")
public class VendorServerInfoTypeNode extends BaseObjectTypeNode implements VendorServerInfoType {

  /**
   * Protected: instances come from subclasses or from code in this package, not from outside
   * callers.
   */
  protected VendorServerInfoTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }
}
