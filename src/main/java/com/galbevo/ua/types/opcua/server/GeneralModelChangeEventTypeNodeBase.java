/*
 * Gives a model change event node typed access to its Changes property, an array of
 * ModelChangeStructureDataType entries looked up by browse name on each call. The class is
 * abstract, so nodes come from a concrete subclass, and InformationModel lists
 * GeneralModelChangeEventTypeNode.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.types.opcua.GeneralModelChangeEventType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.ModelChangeStructureDataType;

/**
 * Generated part of the GeneralModelChangeEventType nodes.
 */
public abstract class GeneralModelChangeEventTypeNodeBase extends BaseEventTypeNode implements GeneralModelChangeEventType {

  protected GeneralModelChangeEventTypeNodeBase(NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  @Override
  @Mandatory
  public UaProperty getChangesNode() {
    // Changes is fetched with getProperty, since it is a property rather than a component.
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "Changes"));
  }

  @Override
  @Mandatory
  public ModelChangeStructureDataType[] getChanges() {
    // Throws when the property is missing. The cast needs the stored value to be an array of
    // ModelChangeStructureDataType, or it throws ClassCastException.
    final UaVariable node = getChangesNode();
    if (node == null)
      throw new RuntimeException("Mandatory node Changes does not exist");
    return (ModelChangeStructureDataType[]) node.getValue().getValue().getValue();
  }

  @Override
  @Mandatory
  public void setChanges(ModelChangeStructureDataType[] value) {
    // The array goes to setValue as given. A missing property raises an unchecked exception, and a
    // StatusException is rewrapped with its cause.
    final UaVariable node = getChangesNode();
    if (node == null)
      throw new RuntimeException("Setting Changes failed: does not exist (Optional Nodes must be configured in NodeBuilder)");
    try {
      node.setValue(value);
    } catch (final StatusException e) {
      // Unexpected - wrap to runtime exception
      throw new RuntimeException("Setting Changes failed unexpectedly", e);
    }
  }
}
