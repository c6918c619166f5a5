package com.galbevo.ua.types.opcua.client;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.Mandatory;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.types.opcua.AuditOpenSecureChannelEventType;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.SecurityTokenRequestType;

/**
 * Client-side base for AuditOpenSecureChannel events; properties are read through getProperty, not
 * getComponent.
 */
public abstract class AuditOpenSecureChannelEventTypeImplBase extends AuditChannelEventTypeImpl implements AuditOpenSecureChannelEventType {

  protected AuditOpenSecureChannelEventTypeImplBase(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
    super(addressSpace, nodeId, browseName, displayName);
  }
  
  /**
   * Get property ClientCertificate (type-safe form).
   * @return The property or null if it does not exist.
   */
  @Mandatory
  @Override
  public UaProperty getClientCertificateNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ClientCertificate"));
  }
    
  /**
   * Get value of ClientCertificate node. If the node is missing, null is returned.
   * @return The component variable value or null if the node is missing
   */
  @Mandatory
  @Override
  public byte[] getClientCertificate() {
    // Although the property is marked mandatory, a missing node returns null here instead of
    // throwing, unlike the mandatory component getters.
    final UaProperty propertyNode = getClientCertificateNode();
    if (propertyNode == null) {
      return null;
    }
    return (byte[]) propertyNode.getValue().getValue().getValue();
  }
  
  /**
   * Set value of ClientCertificate node. If the node is missing, throws RuntimeException, and StatusException otherwise.
   * @throws StatusException 
   */
  @Mandatory
  @Override
  public void setClientCertificate(byte[] value) throws StatusException {
    // Properties are also variables, so the setter writes through the UaVariable interface.
    final UaVariable propertyNode = getClientCertificateNode();
    
    if (propertyNode == null) {
      throw new RuntimeException("Setting ClientCertificate failed, the Optional node does not exist");
    }
    propertyNode.setValue(value);
  }

  /**
   * Get property ClientCertificateThumbprint (type-safe form).
   * @return The property or null if it does not exist.
   */
  @Mandatory
  @Override
  public UaProperty getClientCertificateThumbprintNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "ClientCertificateThumbprint"));
  }
    
  /**
   * Get value of ClientCertificateThumbprint node. If the node is missing, null is returned.
   * @return The component variable value or null if the node is missing
   */
  @Mandatory
  @Override
  public String getClientCertificateThumbprint() {
    final UaProperty propertyNode = getClientCertificateThumbprintNode();
    if (propertyNode == null) {
      return null;
    }
    return (String) propertyNode.getValue().getValue().getValue();
  }
  
  /**
   * Set value of ClientCertificateThumbprint node. If the node is missing, throws RuntimeException, and StatusException otherwise.
   * @throws StatusException 
   */
  @Mandatory
  @Override
  public void setClientCertificateThumbprint(String value) throws StatusException {
    final UaVariable propertyNode = getClientCertificateThumbprintNode();
    
    if (propertyNode == null) {
      throw new RuntimeException("Setting ClientCertificateThumbprint failed, the Optional node does not exist");
    }
    propertyNode.setValue(value);
  }

  /**
   * Get property RequestType (type-safe form).
   * @return The property or null if it does not exist.
   */
  @Mandatory
  @Override
  public UaProperty getRequestTypeNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "RequestType"));
  }
    
  /**
   * Get value of RequestType node. If the node is missing, null is returned.
   * @return The component variable value or null if the node is missing
   */
  @Mandatory
  @Override
  public SecurityTokenRequestType getRequestType() {
    final UaProperty propertyNode = getRequestTypeNode();
    if (propertyNode == null) {
      return null;
    }
    // The enum is stored as an Integer; auto-unboxing means a null value throws
    // NullPointerException and a non-Integer value throws ClassCastException.
    return SecurityTokenRequestType.valueOf((Integer)propertyNode.getValue().getValue().getValue());
  }
  
  /**
   * Set value of RequestType node. If the node is missing, throws RuntimeException, and StatusException otherwise.
   * @throws StatusException 
   */
  @Mandatory
  @Override
  public void setRequestType(SecurityTokenRequestType value) throws StatusException {
    final UaVariable propertyNode = getRequestTypeNode();
    
    if (propertyNode == null) {
      throw new RuntimeException("Setting RequestType failed, the Optional node does not exist");
    }
    // The enum object itself is written, not its integer value, so the reverse of the getter's
    // conversion is left to setValue.
    propertyNode.setValue(value);
  }

  /**
   * Get property SecurityPolicyUri (type-safe form).
   * @return The property or null if it does not exist.
   */
  @Mandatory
  @Override
  public UaProperty getSecurityPolicyUriNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SecurityPolicyUri"));
  }
    
  /**
   * Get value of SecurityPolicyUri node. If the node is missing, null is returned.
   * @return The component variable value or null if the node is missing
   */
  @Mandatory
  @Override
  public String getSecurityPolicyUri() {
    final UaProperty propertyNode = getSecurityPolicyUriNode();
    if (propertyNode == null) {
      return null;
    }
    return (String) propertyNode.getValue().getValue().getValue();
  }
  
  /**
   * Set value of SecurityPolicyUri node. If the node is missing, throws RuntimeException, and StatusException otherwise.
   * @throws StatusException 
   */
  @Mandatory
  @Override
  public void setSecurityPolicyUri(String value) throws StatusException {
    final UaVariable propertyNode = getSecurityPolicyUriNode();
    
    if (propertyNode == null) {
      throw new RuntimeException("Setting SecurityPolicyUri failed, the Optional node does not exist");
    }
    propertyNode.setValue(value);
  }

  /**
   * Get property SecurityMode (type-safe form).
   * @return The property or null if it does not exist.
   */
  @Mandatory
  @Override
  public UaProperty getSecurityModeNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "SecurityMode"));
  }
    
  /**
   * Get value of SecurityMode node. If the node is missing, null is returned.
   * @return The component variable value or null if the node is missing
   */
  @Mandatory
  @Override
  public MessageSecurityMode getSecurityMode() {
    final UaProperty propertyNode = getSecurityModeNode();
    if (propertyNode == null) {
      return null;
    }
    // Same Integer-to-enum mapping as RequestType, unboxed explicitly with intValue.
    return MessageSecurityMode.valueOf(((Integer)propertyNode.getValue().getValue().getValue()).intValue());
  }
  
  /**
   * Set value of SecurityMode node. If the node is missing, throws RuntimeException, and StatusException otherwise.
   * @throws StatusException 
   */
  @Mandatory
  @Override
  public void setSecurityMode(MessageSecurityMode value) throws StatusException {
    final UaVariable propertyNode = getSecurityModeNode();
    
    if (propertyNode == null) {
      throw new RuntimeException("Setting SecurityMode failed, the Optional node does not exist");
    }
    propertyNode.setValue(value);
  }

  /**
   * Get property RequestedLifetime (type-safe form).
   * @return The property or null if it does not exist.
   */
  @Mandatory
  @Override
  public UaProperty getRequestedLifetimeNode() {
    return getProperty(getQualifiedName("http://opcfoundation.org/UA/", "RequestedLifetime"));
  }
    
  /**
   * Get value of RequestedLifetime node. If the node is missing, null is returned.
   * @return The component variable value or null if the node is missing
   */
  @Mandatory
  @Override
  public Double getRequestedLifetime() {
    final UaProperty propertyNode = getRequestedLifetimeNode();
    if (propertyNode == null) {
      return null;
    }
    // The cast expects a Double; a server value of another numeric type would throw
    // ClassCastException.
    return (Double) propertyNode.getValue().getValue().getValue();
  }
  
  /**
   * Set value of RequestedLifetime node. If the node is missing, throws RuntimeException, and StatusException otherwise.
   * @throws StatusException 
   */
  @Mandatory
  @Override
  public void setRequestedLifetime(Double value) throws StatusException {
    final UaVariable propertyNode = getRequestedLifetimeNode();
    
    if (propertyNode == null) {
      throw new RuntimeException("Setting RequestedLifetime failed, the Optional node does not exist");
    }
    propertyNode.setValue(value);
  }

}
