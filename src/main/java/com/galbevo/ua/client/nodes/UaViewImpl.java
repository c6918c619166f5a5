/*
 * Client-side model of an OPC UA View node that keeps the ContainsNoLoops flag and the
 * EventNotifier set in its own fields and hands other attributes to the base node class. Reads and
 * writes by attribute id go through readAttributeValue and writeAttributeValue, which intercept
 * the two view ids and delegate the rest to super. Bulk transfer goes through setAttributes and
 * getAttributes, which convert the EventNotifier set to and from its byte mask. ViewVersion lives
 * as a property looked up by browse name rather than in a field.
 */
package com.galbevo.ua.client.nodes;

import com.galbevo.ua.EventNotifierClass;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaView;

import java.util.EnumSet;
import java.util.List;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ViewAttributes;

/**
 * <p>
 * Client-side UaView implementation.
 * </p>
 * <p>
 * The ContainsNoLoops and EventNotifier values are stored locally in this
 * object.
 * </p>
 */
public class UaViewImpl extends UaNodeImpl implements UaView {

  /**
   * Browse name used as the lookup key by both getViewVersion and setViewVersion.
   */
  private static QualifiedName viewVersionName = new QualifiedName("ViewVersion");

  private boolean containsNoLoops = false;

  /**
   * Holds EventNotifierClass.NONE until a constructor, setter or write replaces the whole set; the
   * given set object is stored as is, not copied.
   */
  private EnumSet<EventNotifierClass> eventNotifier = EventNotifierClass.NONE;

  public UaViewImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName) {
    super(addressSpace, nodeId, browseName, displayName);
  }

  public UaViewImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName,
      LocalizedText displayName,
      LocalizedText description, EnumSet<WriteAccess> writeMask,
      EnumSet<WriteAccess> userWriteMask, UaClientReference[] references,
      UaProperty[] properties, boolean containsNoLoops,
      EnumSet<EventNotifierClass> eventNotifier) {
    super(addressSpace, nodeId, browseName, displayName, description, writeMask,
        userWriteMask, references, properties);
    this.containsNoLoops = containsNoLoops;
    this.eventNotifier = eventNotifier;
  }

  @Override
  public Boolean getContainsNoLoops() {
    return containsNoLoops;
  }

  @Override
  public EnumSet<EventNotifierClass> getEventNotifier() {
    return eventNotifier;
  }

  @Override
  public final NodeClass getNodeClass() {
    return NodeClass.View;
  }

  @Override
  public UaProperty getViewVersion() {
    return this.getProperty(UaViewImpl.viewVersionName);
  }

  /**
   * Sets the specified attributes from the ViewAttributes
   */
  public void setAttributes(ViewAttributes a) {
    // The two view fields are assigned before super.setAttributes handles the common attributes.
    this.setContainsNoLoops(a.getContainsNoLoops());
    // EventNotifier arrives as a byte mask and is converted into the set form kept locally.
    this.setEventNotifier(EventNotifierClass.getSet(a.getEventNotifier()));
    super.setAttributes(a);
  }

  @Override
  public void setContainsNoLoops(Boolean containsNoLoops) {
    // Unboxes into the primitive field, so a null argument throws NullPointerException instead of
    // clearing the flag.
    this.containsNoLoops = containsNoLoops;
  }

  @Override
  public void setEventNotifier(EnumSet<EventNotifierClass> eventNotifier) {
    this.eventNotifier = eventNotifier;
  }

  @Override
  public String toString() {
    return super.toString();
  }

  @Override
  protected void initSupportedAttributes(List<UnsignedInteger> list) {
    super.initSupportedAttributes(list);
    // Appended after the base list, so these two ids follow the common attributes reported by the
    // base class.
    list.add(Attributes.ContainsNoLoops);
    list.add(Attributes.EventNotifier);
  }

  @Override
  protected void readAttributeValue(UnsignedInteger attributeId, DataValue value)
      throws StatusException {
    // EventNotifier is turned back into its byte mask here; ContainsNoLoops is read from the
    // locally stored flag.
    if (attributeId.equals(Attributes.ContainsNoLoops)) {
      value.setValue(new Variant(containsNoLoops));
    } else if (attributeId.equals(Attributes.EventNotifier)) {
      value.setValue(new Variant(EventNotifierClass.getMask(eventNotifier)));
    } else {
      // Any id other than the two view attributes is read by the base node.
      super.readAttributeValue(attributeId, value);
    }
  }

  protected void setViewVersion(Integer viewVersion) throws StatusException {
    // Stored as the ViewVersion property value, so it is visible only through the property lookup
    // in getViewVersion.
    this.setPropertyValue(UaViewImpl.viewVersionName, viewVersion);
  }

  @Override
  protected void writeAttributeValue(UnsignedInteger attributeId, Object value,
      StatusCode statusCode, DateTime timestamp, UnsignedShort sourcePicoseconds)
          throws StatusException {
    if (attributeId.equals(Attributes.ContainsNoLoops)) {
      // Only Boolean.TRUE sets the flag; null, Boolean.FALSE or any other object, such as the
      // string "true", clears it.
      this.containsNoLoops = Boolean.TRUE.equals(value);
    } else if (attributeId.equals(Attributes.EventNotifier)) {
      // An EnumSet is taken as the new set without checking its element type, so callers must pass
      // an EnumSet of EventNotifierClass.
      if (value instanceof EnumSet<?>) {
        @SuppressWarnings("unchecked")
        EnumSet<EventNotifierClass> e = (EnumSet<EventNotifierClass>) value;
        this.eventNotifier = e;
      } else {
        // A value that is neither an UnsignedByte nor an UnsignedInteger, including null, leaves b
        // at zero; for example a String value yields EventNotifierClass.getSet(0).
        byte b = 0x0;
        if (value instanceof UnsignedByte) {
          b = ((UnsignedByte) value).byteValue();
        } else if (value instanceof UnsignedInteger) {
          // Only the byteValue of the integer reaches the mask.
          b = ((UnsignedInteger) value).byteValue();
        }
        this.eventNotifier = EventNotifierClass.getSet(b);
      }
    } else {
      super.writeAttributeValue(attributeId, value, statusCode, timestamp, sourcePicoseconds);
    }
  }

  @Override
  public NodeAttributes getAttributes() {
    // A fresh ViewAttributes is filled by the protected overload below, which subclasses can call
    // with an instance they created.
    return getAttributes(new ViewAttributes());
  }

  protected NodeAttributes getAttributes(ViewAttributes a) {
    // Base attributes are filled first, then the two view values are added, with EventNotifier
    // turned back into its byte mask.
    super.getAttributes(a);

    a.setContainsNoLoops(this.getContainsNoLoops());
    a.setEventNotifier(EventNotifierClass.getMask(this.getEventNotifier()));
    return a;
  }
}
