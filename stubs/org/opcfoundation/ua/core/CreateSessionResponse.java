// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public class CreateSessionResponse implements ServiceResponse {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.CreateSessionResponse);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 464));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 463));

  private ResponseHeader responseHeader;
  private NodeId sessionId;
  private NodeId authenticationToken;
  private Double revisedSessionTimeout;
  private byte[] serverNonce;
  private byte[] serverCertificate;
  private EndpointDescription[] serverEndpoints;
  private SignedSoftwareCertificate[] serverSoftwareCertificates;
  private SignatureData serverSignature;
  private UnsignedInteger maxRequestMessageSize;

  /**
   * Only a no-argument constructor exists in this stub, while the stack's class also offers one
   * that takes all ten fields, so code that builds the response through that constructor will not
   * compile against this stub.
   */
  public CreateSessionResponse() {
  }

  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader) {
    this.responseHeader = responseHeader;
  }

  public NodeId getSessionId() {
    return sessionId;
  }

  public void setSessionId(NodeId sessionId) {
    this.sessionId = sessionId;
  }

  public NodeId getAuthenticationToken() {
    return authenticationToken;
  }

  public void setAuthenticationToken(NodeId authenticationToken) {
    this.authenticationToken = authenticationToken;
  }

  public Double getRevisedSessionTimeout() {
    return revisedSessionTimeout;
  }

  public void setRevisedSessionTimeout(Double revisedSessionTimeout) {
    this.revisedSessionTimeout = revisedSessionTimeout;
  }

  public byte[] getServerNonce() {
    return serverNonce;
  }

  public void setServerNonce(byte[] serverNonce) {
    this.serverNonce = serverNonce;
  }

  public byte[] getServerCertificate() {
    return serverCertificate;
  }

  public void setServerCertificate(byte[] serverCertificate) {
    this.serverCertificate = serverCertificate;
  }

  public EndpointDescription[] getServerEndpoints() {
    return serverEndpoints;
  }

  public void setServerEndpoints(EndpointDescription[] serverEndpoints) {
    this.serverEndpoints = serverEndpoints;
  }

  public SignedSoftwareCertificate[] getServerSoftwareCertificates() {
    return serverSoftwareCertificates;
  }

  public void setServerSoftwareCertificates(SignedSoftwareCertificate[] serverSoftwareCertificates) {
    this.serverSoftwareCertificates = serverSoftwareCertificates;
  }

  public SignatureData getServerSignature() {
    return serverSignature;
  }

  public void setServerSignature(SignatureData serverSignature) {
    this.serverSignature = serverSignature;
  }

  public UnsignedInteger getMaxRequestMessageSize() {
    return maxRequestMessageSize;
  }

  public void setMaxRequestMessageSize(UnsignedInteger maxRequestMessageSize) {
    this.maxRequestMessageSize = maxRequestMessageSize;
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
  public CreateSessionResponse clone() {
    CreateSessionResponse result = new CreateSessionResponse();
    result.responseHeader = responseHeader == null ? null : responseHeader.clone();
    result.sessionId = sessionId;
    result.authenticationToken = authenticationToken;
    result.revisedSessionTimeout = revisedSessionTimeout;
    result.serverNonce = serverNonce == null ? null : serverNonce.clone();
    result.serverCertificate = serverCertificate == null ? null : serverCertificate.clone();
    result.serverEndpoints = serverEndpoints == null ? null : cloneAll(serverEndpoints);
    result.serverSoftwareCertificates = serverSoftwareCertificates == null ? null : cloneAll(serverSoftwareCertificates);
    result.serverSignature = serverSignature == null ? null : serverSignature.clone();
    result.maxRequestMessageSize = maxRequestMessageSize;
    return result;
  }

  private static EndpointDescription[] cloneAll(EndpointDescription[] array) {
    EndpointDescription[] copy = new EndpointDescription[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }

  private static SignedSoftwareCertificate[] cloneAll(SignedSoftwareCertificate[] array) {
    SignedSoftwareCertificate[] copy = new SignedSoftwareCertificate[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
