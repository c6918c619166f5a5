package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.BuildInfoType;

import org.opcfoundation.ua.builtintypes.DateTime;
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
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ProductUri"));
  }

  @Override
  @Mandatory
  public String getProductUri() {
    final UaVariable node = getProductUriNode();
    if (node == null)
      return null;
    return (String) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setProductUri(String value) {
    final UaVariable node = getProductUriNode();
    if (node == null)
      throw new RuntimeException("Setting ProductUri failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ProductUri failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public BaseDataVariableTypeNode getManufacturerNameNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ManufacturerName"));
  }

  @Override
  @Mandatory
  public String getManufacturerName() {
    final UaVariable node = getManufacturerNameNode();
    if (node == null)
      return null;
    return (String) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setManufacturerName(String value) {
    final UaVariable node = getManufacturerNameNode();
    if (node == null)
      throw new RuntimeException("Setting ManufacturerName failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting ManufacturerName failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public BaseDataVariableTypeNode getProductNameNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "ProductName"));
  }

  @Override
  @Mandatory
  public String getProductName() {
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

  @Override
  @Mandatory
  public BaseDataVariableTypeNode getSoftwareVersionNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "SoftwareVersion"));
  }

  @Override
  @Mandatory
  public String getSoftwareVersion() {
    final UaVariable node = getSoftwareVersionNode();
    if (node == null)
      return null;
    return (String) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setSoftwareVersion(String value) {
    final UaVariable node = getSoftwareVersionNode();
    if (node == null)
      throw new RuntimeException("Setting SoftwareVersion failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting SoftwareVersion failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public BaseDataVariableTypeNode getBuildNumberNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "BuildNumber"));
  }

  @Override
  @Mandatory
  public String getBuildNumber() {
    final UaVariable node = getBuildNumberNode();
    if (node == null)
      return null;
    return (String) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setBuildNumber(String value) {
    final UaVariable node = getBuildNumberNode();
    if (node == null)
      throw new RuntimeException("Setting BuildNumber failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting BuildNumber failed unexpectedly", e);
    }
  }

  @Override
  @Mandatory
  public BaseDataVariableTypeNode getBuildDateNode() {
    return (BaseDataVariableTypeNode) getComponent(getQualifiedName("http://opcfoundation.org/UA/", "BuildDate"));
  }

  @Override
  @Mandatory
  public DateTime getBuildDate() {
    final UaVariable node = getBuildDateNode();
    if (node == null)
      return null;
    return (DateTime) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setBuildDate(DateTime value) {
    final UaVariable node = getBuildDateNode();
    if (node == null)
      throw new RuntimeException("Setting BuildDate failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting BuildDate failed unexpectedly", e);
    }
  }
}
