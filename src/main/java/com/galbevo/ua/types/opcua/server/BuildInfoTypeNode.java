/*
 * Exposes a server's build information as six child variables, each found by its standard browse
 * name in the OPC UA namespace. Each accessor looks its child up again on every call, so it sees
 * the children as they exist at that moment. afterCreate finishes the node itself and then each
 * child in a fixed order. Getters return null when a child is missing, while setters throw an
 * unchecked exception, so a read needs a null check and a write needs the child to exist.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.BuildInfoType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * A BuildInfoType node: the build information of the server, one component variable per field.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=3051")
public class BuildInfoTypeNode extends BaseDataVariableTypeNode implements BuildInfoType {

  protected BuildInfoTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  @Override
  public void afterCreate() {
    // The node's own creation step runs before any child's, and the children follow from
    // ProductUri through ManufacturerName, ProductName, SoftwareVersion and BuildNumber to
    // BuildDate.
    super.afterCreate();
    callAfterCreateIfExists(getProductUriNode());
    callAfterCreateIfExists(getManufacturerNameNode());
    callAfterCreateIfExists(getProductNameNode());
    callAfterCreateIfExists(getSoftwareVersionNode());
    callAfterCreateIfExists(getBuildNumberNode());
    callAfterCreateIfExists(getBuildDateNode());
  }

  @Override
  @Mandatory
  public BaseDataVariableTypeNode getProductUriNode() {
    // The found component is cast. A component of another class raises ClassCastException, and a
    // null result passes the cast unchanged, which is why the accessors below test for null.
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ProductUri"));
  }

  @Override
  @Mandatory
  public String getProductUri() {
    final UaVariable node = getProductUriNode();
    if (node == null)
      return null;
    // Unwraps the stored value down to the plain Java object. If the value is not a String, the
    // cast throws ClassCastException instead of returning null.
    return (String) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setProductUri(String value) {
    final UaVariable node = getProductUriNode();
    if (node == null)
      throw new RuntimeException("Setting ProductUri failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    // setValue can throw the checked StatusException, which is rewrapped unchecked with the
    // original as cause, so callers of setProductUri need no catch block.
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ProductUri failed unexpectedly", e);
    }
  }

  @Mandatory
  public BaseDataVariableTypeNode getManufacturerNameNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ManufacturerName"));
  }

  @Override
  @Mandatory
  public BaseDataVariableTypeNode getProductNameNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ProductName"));
  }

  @Override
  @Mandatory
  public String getProductName() {
    // This uses the same lookup and unwrap as getProductUri. A null result means the ProductName
    // child is absent, not that the name is empty.
    final UaVariable node = getProductNameNode();
    if (node == null)
      return null;
    return (String) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setProductName(String value) {
    final UaVariable node = getProductNameNode();
    if (node == null)
      throw new RuntimeException("Setting ProductName failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ProductName failed unexpectedly", e);
    }
  }

  @Mandatory
  public BaseDataVariableTypeNode getSoftwareVersionNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SoftwareVersion"));
  }

  @Mandatory
  public BaseDataVariableTypeNode getBuildNumberNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "BuildNumber"));
  }

  @Mandatory
  public BaseDataVariableTypeNode getBuildDateNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "BuildDate"));
  }
}
