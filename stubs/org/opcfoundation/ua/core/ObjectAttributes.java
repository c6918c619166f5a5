// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Adds an event notifier byte to the inherited node attributes; clone fills the shared fields
 * through copyNodeAttributes and then copies the notifier reference.
 */
public class ObjectAttributes extends NodeAttributes {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ObjectAttributes);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 354));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 353));

  private UnsignedByte eventNotifier;

  public ObjectAttributes() {
  }

  public ObjectAttributes(
      UnsignedInteger specifiedAttributes,
      LocalizedText displayName,
      LocalizedText description,
      UnsignedInteger writeMask,
      UnsignedInteger userWriteMask,
      UnsignedByte eventNotifier) {
    this.specifiedAttributes = specifiedAttributes;
    this.displayName = displayName;
    this.description = description;
    this.writeMask = writeMask;
    this.userWriteMask = userWriteMask;
    this.eventNotifier = eventNotifier;
  }

  public UnsignedByte getEventNotifier() {
    return eventNotifier;
  }

  public void setEventNotifier(UnsignedByte eventNotifier) {
    this.eventNotifier = eventNotifier;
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
  public ObjectAttributes clone() {
    ObjectAttributes result = copyNodeAttributes(new ObjectAttributes());
    result.eventNotifier = eventNotifier;
    return result;
  }
}
