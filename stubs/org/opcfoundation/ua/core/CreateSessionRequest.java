// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class CreateSessionRequest implements ServiceRequest {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CreateSessionRequest);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 461));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 460));

  private RequestHeader requestHeader;
  private ApplicationDescription clientDescription;
  private String serverUri;
  private String endpointUrl;
  private String sessionName;
  private byte[] clientNonce;
  private byte[] clientCertificate;
  private Double requestedSessionTimeout;
  private UnsignedInteger maxResponseMessageSize;

  /**
   * Only a no-argument constructor exists in this stub, while the stack's class also offers one
   * that takes all nine fields, so code that builds the request through that constructor will not
   * compile against this stub.
   */
  public CreateSessionRequest() {
  }

  public RequestHeader getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
  }

  public ApplicationDescription getClientDescription() {
    return clientDescription;
  }

  public void setClientDescription(ApplicationDescription clientDescription) {
    this.clientDescription = clientDescription;
  }

  public String getServerUri() {
    return serverUri;
  }

  public void setServerUri(String serverUri) {
    this.serverUri = serverUri;
  }

  public String getEndpointUrl() {
    return endpointUrl;
  }

  public void setEndpointUrl(String endpointUrl) {
    this.endpointUrl = endpointUrl;
  }

  public String getSessionName() {
    return sessionName;
  }

  public void setSessionName(String sessionName) {
    this.sessionName = sessionName;
  }

  public byte[] getClientNonce() {
    return clientNonce;
  }

  public void setClientNonce(byte[] clientNonce) {
    this.clientNonce = clientNonce;
  }

  public byte[] getClientCertificate() {
    return clientCertificate;
  }

  public void setClientCertificate(byte[] clientCertificate) {
    this.clientCertificate = clientCertificate;
  }

  public Double getRequestedSessionTimeout() {
    return requestedSessionTimeout;
  }

  public void setRequestedSessionTimeout(Double requestedSessionTimeout) {
    this.requestedSessionTimeout = requestedSessionTimeout;
  }

  public UnsignedInteger getMaxResponseMessageSize() {
    return maxResponseMessageSize;
  }

  public void setMaxResponseMessageSize(UnsignedInteger maxResponseMessageSize) {
    this.maxResponseMessageSize = maxResponseMessageSize;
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
  public CreateSessionRequest clone() {
    CreateSessionRequest result = new CreateSessionRequest();
    result.requestHeader = requestHeader == null ? null : requestHeader.clone();
    result.clientDescription = clientDescription == null ? null : clientDescription.clone();
    result.serverUri = serverUri;
    result.endpointUrl = endpointUrl;
    result.sessionName = sessionName;
    result.clientNonce = clientNonce == null ? null : clientNonce.clone();
    result.clientCertificate = clientCertificate == null ? null : clientCertificate.clone();
    result.requestedSessionTimeout = requestedSessionTimeout;
    result.maxResponseMessageSize = maxResponseMessageSize;
    return result;
  }
}
