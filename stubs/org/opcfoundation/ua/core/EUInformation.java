// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class EUInformation implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.EUInformation);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 889));
  /**
   * No method of this class returns XML, whereas the library's class overrides getXmlEncodeId to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 888));

  private String namespaceUri;
  private Integer unitId;
  private LocalizedText displayName;
  private LocalizedText description;

  public EUInformation() {
  }

  public String getNamespaceUri() {
    return namespaceUri;
  }

  public void setNamespaceUri(String namespaceUri) {
    this.namespaceUri = namespaceUri;
  }

  public Integer getUnitId() {
    return unitId;
  }

  public void setUnitId(Integer unitId) {
    this.unitId = unitId;
  }

  public LocalizedText getDisplayName() {
    return displayName;
  }

  public void setDisplayName(LocalizedText displayName) {
    this.displayName = displayName;
  }

  public LocalizedText getDescription() {
    return description;
  }

  public void setDescription(LocalizedText description) {
    this.description = description;
  }

  @Override
  public ExpandedNodeId getTypeId() {
    return ID;
  }

  @Override
  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  @Override
  public EUInformation clone() {
    EUInformation result = new EUInformation();
    result.namespaceUri = namespaceUri;
    result.unitId = unitId;
    result.displayName = displayName;
    result.description = description;
    return result;
  }
}
