// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.application;

import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AddNodesItem;
import org.opcfoundation.ua.core.AddReferencesItem;
import org.opcfoundation.ua.core.BrowseDescription;
import org.opcfoundation.ua.core.BrowsePath;
import org.opcfoundation.ua.core.CallMethodRequest;
import org.opcfoundation.ua.core.ContentFilter;
import org.opcfoundation.ua.core.DeleteNodesItem;
import org.opcfoundation.ua.core.DeleteReferencesItem;
import org.opcfoundation.ua.core.HistoryReadValueId;
import org.opcfoundation.ua.core.MonitoredItemCreateRequest;
import org.opcfoundation.ua.core.MonitoredItemModifyRequest;
import org.opcfoundation.ua.core.MonitoringMode;
import org.opcfoundation.ua.core.NodeTypeDescription;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.RequestHeader;
import org.opcfoundation.ua.core.SignatureData;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.core.ViewDescription;
import org.opcfoundation.ua.core.WriteValue;
import org.opcfoundation.ua.core.ActivateSessionRequest;
import org.opcfoundation.ua.core.ActivateSessionResponse;
import org.opcfoundation.ua.core.AddNodesRequest;
import org.opcfoundation.ua.core.AddNodesResponse;
import org.opcfoundation.ua.core.AddReferencesRequest;
import org.opcfoundation.ua.core.AddReferencesResponse;
import org.opcfoundation.ua.core.BrowseRequest;
import org.opcfoundation.ua.core.BrowseResponse;
import org.opcfoundation.ua.core.BrowseNextRequest;
import org.opcfoundation.ua.core.BrowseNextResponse;
import org.opcfoundation.ua.core.CallRequest;
import org.opcfoundation.ua.core.CallResponse;
import org.opcfoundation.ua.core.CloseSessionRequest;
import org.opcfoundation.ua.core.CloseSessionResponse;
import org.opcfoundation.ua.core.CreateMonitoredItemsRequest;
import org.opcfoundation.ua.core.CreateMonitoredItemsResponse;
import org.opcfoundation.ua.core.CreateSubscriptionRequest;
import org.opcfoundation.ua.core.CreateSubscriptionResponse;
import org.opcfoundation.ua.core.DeleteMonitoredItemsRequest;
import org.opcfoundation.ua.core.DeleteMonitoredItemsResponse;
import org.opcfoundation.ua.core.DeleteNodesRequest;
import org.opcfoundation.ua.core.DeleteNodesResponse;
import org.opcfoundation.ua.core.DeleteReferencesRequest;
import org.opcfoundation.ua.core.DeleteReferencesResponse;
import org.opcfoundation.ua.core.DeleteSubscriptionsRequest;
import org.opcfoundation.ua.core.DeleteSubscriptionsResponse;
import org.opcfoundation.ua.core.HistoryReadRequest;
import org.opcfoundation.ua.core.HistoryReadResponse;
import org.opcfoundation.ua.core.HistoryUpdateRequest;
import org.opcfoundation.ua.core.HistoryUpdateResponse;
import org.opcfoundation.ua.core.ModifyMonitoredItemsRequest;
import org.opcfoundation.ua.core.ModifyMonitoredItemsResponse;
import org.opcfoundation.ua.core.ModifySubscriptionRequest;
import org.opcfoundation.ua.core.ModifySubscriptionResponse;
import org.opcfoundation.ua.core.PublishRequest;
import org.opcfoundation.ua.core.PublishResponse;
import org.opcfoundation.ua.core.QueryFirstRequest;
import org.opcfoundation.ua.core.QueryFirstResponse;
import org.opcfoundation.ua.core.QueryNextRequest;
import org.opcfoundation.ua.core.QueryNextResponse;
import org.opcfoundation.ua.core.ReadRequest;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.RegisterNodesRequest;
import org.opcfoundation.ua.core.RegisterNodesResponse;
import org.opcfoundation.ua.core.RepublishRequest;
import org.opcfoundation.ua.core.RepublishResponse;
import org.opcfoundation.ua.core.SetMonitoringModeRequest;
import org.opcfoundation.ua.core.SetMonitoringModeResponse;
import org.opcfoundation.ua.core.SetPublishingModeRequest;
import org.opcfoundation.ua.core.SetPublishingModeResponse;
import org.opcfoundation.ua.core.TransferSubscriptionsRequest;
import org.opcfoundation.ua.core.TransferSubscriptionsResponse;
import org.opcfoundation.ua.core.TranslateBrowsePathsToNodeIdsRequest;
import org.opcfoundation.ua.core.TranslateBrowsePathsToNodeIdsResponse;
import org.opcfoundation.ua.core.UnregisterNodesRequest;
import org.opcfoundation.ua.core.UnregisterNodesResponse;
import org.opcfoundation.ua.core.WriteRequest;
import org.opcfoundation.ua.core.WriteResponse;
import org.opcfoundation.ua.transport.AsyncResult;
import org.opcfoundation.ua.transport.SecureChannel;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.security.SecurityPolicy;
import org.opcfoundation.ua.utils.CryptoUtil;

/**
 * The services of a session over a secure channel. The typed calls wait for the response; the
 * *Async ones return at once. Every request carries the session's authentication token; a
 * ServiceFault from the server is thrown as ServiceFaultException.
 */
public class SessionChannel {
	private final Client client;
	private final Session session;
	private final SecureChannel channel;

	SessionChannel(Client client, Session session, SecureChannel channel) {
		this.client = client;
		this.session = session;
		this.channel = channel;
	}

	/**
	 * Activates the session on this channel: signs the server certificate and the latest server
	 * nonce with the client key (unless the policy is None), sends the locales and the identity
	 * token, and keeps the new server nonce.
	 *
	 * @param identityToken the user identity token
	 * @param userTokenSignature signature of an X.509 identity token, may be null
	 * @return the response, also if its service result is bad
	 */
	public ActivateSessionResponse activate(UserIdentityToken identityToken, SignatureData userTokenSignature)
			throws ServiceFaultException, ServiceResultException {
		final ActivateSessionRequest request = new ActivateSessionRequest();
		request.setRequestHeader(Client.createRequestHeader());
		final SecurityPolicy policy = channel.getSecurityPolicy();
		SignatureData clientSignature = new SignatureData();
		if (policy != SecurityPolicy.NONE) {
			final KeyPair keys = client.getApplication().getApplicationInstanceCertificate();
			final Cert serverCertificate = session.getServerCertificate();
			final byte[] serverCert = serverCertificate != null ? serverCertificate.getEncoded() : session.getEndpoint()
					.getServerCertificate();
			clientSignature = CryptoUtil.signAsymm(keys.getPrivateKey().getPrivateKey(),
					policy.getAsymmetricSignatureAlgorithm(), Client.concat(serverCert, session.getServerNonce()));
		}
		request.setClientSignature(clientSignature);
		request.setClientSoftwareCertificates(client.getApplication().getSoftwareCertificates());
		request.setLocaleIds(client.getApplication().getLocaleIds());
		request.setUserIdentityToken(identityToken == null ? null : ExtensionObject.binaryEncode(identityToken,
				client.getEncoderContext()));
		request.setUserTokenSignature(userTokenSignature);
		final ActivateSessionResponse response = (ActivateSessionResponse) serviceRequest(request);
		if (response.getServerNonce() != null && (response.getResponseHeader() == null
				|| response.getResponseHeader().getServiceResult() == null
				|| !response.getResponseHeader().getServiceResult().isBad())) {
			session.setServerNonce(response.getServerNonce());
		}
		return response;
	}

	/**
	 * Closes the secure channel (not the session).
	 */
	public void closeSecureChannel() {
		channel.close();
	}

	/** @return the secure channel */
	public SecureChannel getSecureChannel() {
		return channel;
	}

	/** @return the session */
	public Session getSession() {
		return session;
	}

	/**
	 * Sends a request with the session's authentication token and waits for the response.
	 *
	 * @return the response
	 */
	public ServiceResponse serviceRequest(ServiceRequest request) throws ServiceFaultException, ServiceResultException {
		return channel.serviceRequest(withToken(request));
	}

	/**
	 * Sends a request with the session's authentication token without waiting.
	 *
	 * @return the pending response
	 */
	public AsyncResult<ServiceResponse> serviceRequestAsync(ServiceRequest request) {
		return channel.serviceRequestAsync(withToken(request));
	}

	private ServiceRequest withToken(ServiceRequest request) {
		if (request.getRequestHeader() == null) {
			request.setRequestHeader(Client.createRequestHeader());
		}
		request.getRequestHeader().setAuthenticationToken(session.getAuthenticationToken());
		return request;
	}

	@Override
	public String toString() {
		return "SessionChannel[" + session + ", " + channel + "]";
	}

	/**
	 * AddNodes service.
	 */
	public AddNodesResponse AddNodes(RequestHeader requestHeader, AddNodesItem... nodesToAdd) throws ServiceFaultException,
			ServiceResultException {
		final AddNodesRequest request = new AddNodesRequest();
		request.setRequestHeader(requestHeader);
		request.setNodesToAdd(nodesToAdd);
		return (AddNodesResponse) serviceRequest(request);
	}

	/**
	 * AddReferences service.
	 */
	public AddReferencesResponse AddReferences(RequestHeader requestHeader, AddReferencesItem... referencesToAdd) throws ServiceFaultException,
			ServiceResultException {
		final AddReferencesRequest request = new AddReferencesRequest();
		request.setRequestHeader(requestHeader);
		request.setReferencesToAdd(referencesToAdd);
		return (AddReferencesResponse) serviceRequest(request);
	}

	/**
	 * Browse service.
	 */
	public BrowseResponse Browse(RequestHeader requestHeader, ViewDescription view, UnsignedInteger requestedMaxReferencesPerNode, BrowseDescription... nodesToBrowse) throws ServiceFaultException,
			ServiceResultException {
		final BrowseRequest request = new BrowseRequest();
		request.setRequestHeader(requestHeader);
		request.setView(view);
		request.setRequestedMaxReferencesPerNode(requestedMaxReferencesPerNode);
		request.setNodesToBrowse(nodesToBrowse);
		return (BrowseResponse) serviceRequest(request);
	}

	/**
	 * BrowseNext service.
	 */
	public BrowseNextResponse BrowseNext(RequestHeader requestHeader, Boolean releaseContinuationPoints, byte[]... continuationPoints) throws ServiceFaultException,
			ServiceResultException {
		final BrowseNextRequest request = new BrowseNextRequest();
		request.setRequestHeader(requestHeader);
		request.setReleaseContinuationPoints(releaseContinuationPoints);
		request.setContinuationPoints(continuationPoints);
		return (BrowseNextResponse) serviceRequest(request);
	}

	/**
	 * Call service.
	 */
	public CallResponse Call(RequestHeader requestHeader, CallMethodRequest... methodsToCall) throws ServiceFaultException,
			ServiceResultException {
		final CallRequest request = new CallRequest();
		request.setRequestHeader(requestHeader);
		request.setMethodsToCall(methodsToCall);
		return (CallResponse) serviceRequest(request);
	}

	/**
	 * CloseSession service.
	 */
	public CloseSessionResponse CloseSession(RequestHeader requestHeader, Boolean deleteSubscriptions) throws ServiceFaultException,
			ServiceResultException {
		final CloseSessionRequest request = new CloseSessionRequest();
		request.setRequestHeader(requestHeader);
		request.setDeleteSubscriptions(deleteSubscriptions);
		return (CloseSessionResponse) serviceRequest(request);
	}

	/**
	 * CreateMonitoredItems service.
	 */
	public CreateMonitoredItemsResponse CreateMonitoredItems(RequestHeader requestHeader, UnsignedInteger subscriptionId, TimestampsToReturn timestampsToReturn, MonitoredItemCreateRequest... itemsToCreate) throws ServiceFaultException,
			ServiceResultException {
		final CreateMonitoredItemsRequest request = new CreateMonitoredItemsRequest();
		request.setRequestHeader(requestHeader);
		request.setSubscriptionId(subscriptionId);
		request.setTimestampsToReturn(timestampsToReturn);
		request.setItemsToCreate(itemsToCreate);
		return (CreateMonitoredItemsResponse) serviceRequest(request);
	}

	/**
	 * CreateSubscription service.
	 */
	public CreateSubscriptionResponse CreateSubscription(RequestHeader requestHeader, Double requestedPublishingInterval, UnsignedInteger requestedLifetimeCount, UnsignedInteger requestedMaxKeepAliveCount, UnsignedInteger maxNotificationsPerPublish, Boolean publishingEnabled, UnsignedByte priority) throws ServiceFaultException,
			ServiceResultException {
		final CreateSubscriptionRequest request = new CreateSubscriptionRequest();
		request.setRequestHeader(requestHeader);
		request.setRequestedPublishingInterval(requestedPublishingInterval);
		request.setRequestedLifetimeCount(requestedLifetimeCount);
		request.setRequestedMaxKeepAliveCount(requestedMaxKeepAliveCount);
		request.setMaxNotificationsPerPublish(maxNotificationsPerPublish);
		request.setPublishingEnabled(publishingEnabled);
		request.setPriority(priority);
		return (CreateSubscriptionResponse) serviceRequest(request);
	}

	/**
	 * DeleteMonitoredItems service.
	 */
	public DeleteMonitoredItemsResponse DeleteMonitoredItems(RequestHeader requestHeader, UnsignedInteger subscriptionId, UnsignedInteger... monitoredItemIds) throws ServiceFaultException,
			ServiceResultException {
		final DeleteMonitoredItemsRequest request = new DeleteMonitoredItemsRequest();
		request.setRequestHeader(requestHeader);
		request.setSubscriptionId(subscriptionId);
		request.setMonitoredItemIds(monitoredItemIds);
		return (DeleteMonitoredItemsResponse) serviceRequest(request);
	}

	/**
	 * DeleteNodes service.
	 */
	public DeleteNodesResponse DeleteNodes(RequestHeader requestHeader, DeleteNodesItem... nodesToDelete) throws ServiceFaultException,
			ServiceResultException {
		final DeleteNodesRequest request = new DeleteNodesRequest();
		request.setRequestHeader(requestHeader);
		request.setNodesToDelete(nodesToDelete);
		return (DeleteNodesResponse) serviceRequest(request);
	}

	/**
	 * DeleteReferences service.
	 */
	public DeleteReferencesResponse DeleteReferences(RequestHeader requestHeader, DeleteReferencesItem... referencesToDelete) throws ServiceFaultException,
			ServiceResultException {
		final DeleteReferencesRequest request = new DeleteReferencesRequest();
		request.setRequestHeader(requestHeader);
		request.setReferencesToDelete(referencesToDelete);
		return (DeleteReferencesResponse) serviceRequest(request);
	}

	/**
	 * DeleteSubscriptions service.
	 */
	public DeleteSubscriptionsResponse DeleteSubscriptions(RequestHeader requestHeader, UnsignedInteger... subscriptionIds) throws ServiceFaultException,
			ServiceResultException {
		final DeleteSubscriptionsRequest request = new DeleteSubscriptionsRequest();
		request.setRequestHeader(requestHeader);
		request.setSubscriptionIds(subscriptionIds);
		return (DeleteSubscriptionsResponse) serviceRequest(request);
	}

	/**
	 * DeleteSubscriptions service, without waiting.
	 */
	public AsyncResult<ServiceResponse> DeleteSubscriptionsAsync(RequestHeader requestHeader, UnsignedInteger... subscriptionIds) {
		final DeleteSubscriptionsRequest request = new DeleteSubscriptionsRequest();
		request.setRequestHeader(requestHeader);
		request.setSubscriptionIds(subscriptionIds);
		return serviceRequestAsync(request);
	}

	/**
	 * HistoryRead service.
	 */
	public HistoryReadResponse HistoryRead(RequestHeader requestHeader, ExtensionObject historyReadDetails, TimestampsToReturn timestampsToReturn, Boolean releaseContinuationPoints, HistoryReadValueId... nodesToRead) throws ServiceFaultException,
			ServiceResultException {
		final HistoryReadRequest request = new HistoryReadRequest();
		request.setRequestHeader(requestHeader);
		request.setHistoryReadDetails(historyReadDetails);
		request.setTimestampsToReturn(timestampsToReturn);
		request.setReleaseContinuationPoints(releaseContinuationPoints);
		request.setNodesToRead(nodesToRead);
		return (HistoryReadResponse) serviceRequest(request);
	}

	/**
	 * HistoryRead service, without waiting.
	 */
	public AsyncResult<ServiceResponse> HistoryReadAsync(RequestHeader requestHeader, ExtensionObject historyReadDetails, TimestampsToReturn timestampsToReturn, Boolean releaseContinuationPoints, HistoryReadValueId... nodesToRead) {
		final HistoryReadRequest request = new HistoryReadRequest();
		request.setRequestHeader(requestHeader);
		request.setHistoryReadDetails(historyReadDetails);
		request.setTimestampsToReturn(timestampsToReturn);
		request.setReleaseContinuationPoints(releaseContinuationPoints);
		request.setNodesToRead(nodesToRead);
		return serviceRequestAsync(request);
	}

	/**
	 * HistoryUpdate service.
	 */
	public HistoryUpdateResponse HistoryUpdate(RequestHeader requestHeader, ExtensionObject... historyUpdateDetails) throws ServiceFaultException,
			ServiceResultException {
		final HistoryUpdateRequest request = new HistoryUpdateRequest();
		request.setRequestHeader(requestHeader);
		request.setHistoryUpdateDetails(historyUpdateDetails);
		return (HistoryUpdateResponse) serviceRequest(request);
	}

	/**
	 * HistoryUpdate service, without waiting.
	 */
	public AsyncResult<ServiceResponse> HistoryUpdateAsync(RequestHeader requestHeader, ExtensionObject... historyUpdateDetails) {
		final HistoryUpdateRequest request = new HistoryUpdateRequest();
		request.setRequestHeader(requestHeader);
		request.setHistoryUpdateDetails(historyUpdateDetails);
		return serviceRequestAsync(request);
	}

	/**
	 * ModifyMonitoredItems service.
	 */
	public ModifyMonitoredItemsResponse ModifyMonitoredItems(RequestHeader requestHeader, UnsignedInteger subscriptionId, TimestampsToReturn timestampsToReturn, MonitoredItemModifyRequest... itemsToModify) throws ServiceFaultException,
			ServiceResultException {
		final ModifyMonitoredItemsRequest request = new ModifyMonitoredItemsRequest();
		request.setRequestHeader(requestHeader);
		request.setSubscriptionId(subscriptionId);
		request.setTimestampsToReturn(timestampsToReturn);
		request.setItemsToModify(itemsToModify);
		return (ModifyMonitoredItemsResponse) serviceRequest(request);
	}

	/**
	 * ModifySubscription service.
	 */
	public ModifySubscriptionResponse ModifySubscription(RequestHeader requestHeader, UnsignedInteger subscriptionId, Double requestedPublishingInterval, UnsignedInteger requestedLifetimeCount, UnsignedInteger requestedMaxKeepAliveCount, UnsignedInteger maxNotificationsPerPublish, UnsignedByte priority) throws ServiceFaultException,
			ServiceResultException {
		final ModifySubscriptionRequest request = new ModifySubscriptionRequest();
		request.setRequestHeader(requestHeader);
		request.setSubscriptionId(subscriptionId);
		request.setRequestedPublishingInterval(requestedPublishingInterval);
		request.setRequestedLifetimeCount(requestedLifetimeCount);
		request.setRequestedMaxKeepAliveCount(requestedMaxKeepAliveCount);
		request.setMaxNotificationsPerPublish(maxNotificationsPerPublish);
		request.setPriority(priority);
		return (ModifySubscriptionResponse) serviceRequest(request);
	}

	/**
	 * QueryFirst service.
	 */
	public QueryFirstResponse QueryFirst(RequestHeader requestHeader, ViewDescription view, NodeTypeDescription[] nodeTypes, ContentFilter filter, UnsignedInteger maxDataSetsToReturn, UnsignedInteger maxReferencesToReturn) throws ServiceFaultException,
			ServiceResultException {
		final QueryFirstRequest request = new QueryFirstRequest();
		request.setRequestHeader(requestHeader);
		request.setView(view);
		request.setNodeTypes(nodeTypes);
		request.setFilter(filter);
		request.setMaxDataSetsToReturn(maxDataSetsToReturn);
		request.setMaxReferencesToReturn(maxReferencesToReturn);
		return (QueryFirstResponse) serviceRequest(request);
	}

	/**
	 * QueryNext service.
	 */
	public QueryNextResponse QueryNext(RequestHeader requestHeader, Boolean releaseContinuationPoint, byte[] continuationPoint) throws ServiceFaultException,
			ServiceResultException {
		final QueryNextRequest request = new QueryNextRequest();
		request.setRequestHeader(requestHeader);
		request.setReleaseContinuationPoint(releaseContinuationPoint);
		request.setContinuationPoint(continuationPoint);
		return (QueryNextResponse) serviceRequest(request);
	}

	/**
	 * Read service.
	 */
	public ReadResponse Read(RequestHeader requestHeader, Double maxAge, TimestampsToReturn timestampsToReturn, ReadValueId... nodesToRead) throws ServiceFaultException,
			ServiceResultException {
		final ReadRequest request = new ReadRequest();
		request.setRequestHeader(requestHeader);
		request.setMaxAge(maxAge);
		request.setTimestampsToReturn(timestampsToReturn);
		request.setNodesToRead(nodesToRead);
		return (ReadResponse) serviceRequest(request);
	}

	/**
	 * RegisterNodes service.
	 */
	public RegisterNodesResponse RegisterNodes(RequestHeader requestHeader, NodeId... nodesToRegister) throws ServiceFaultException,
			ServiceResultException {
		final RegisterNodesRequest request = new RegisterNodesRequest();
		request.setRequestHeader(requestHeader);
		request.setNodesToRegister(nodesToRegister);
		return (RegisterNodesResponse) serviceRequest(request);
	}

	/**
	 * Republish service.
	 */
	public RepublishResponse Republish(RequestHeader requestHeader, UnsignedInteger subscriptionId, UnsignedInteger retransmitSequenceNumber) throws ServiceFaultException,
			ServiceResultException {
		final RepublishRequest request = new RepublishRequest();
		request.setRequestHeader(requestHeader);
		request.setSubscriptionId(subscriptionId);
		request.setRetransmitSequenceNumber(retransmitSequenceNumber);
		return (RepublishResponse) serviceRequest(request);
	}

	/**
	 * SetMonitoringMode service.
	 */
	public SetMonitoringModeResponse SetMonitoringMode(RequestHeader requestHeader, UnsignedInteger subscriptionId, MonitoringMode monitoringMode, UnsignedInteger... monitoredItemIds) throws ServiceFaultException,
			ServiceResultException {
		final SetMonitoringModeRequest request = new SetMonitoringModeRequest();
		request.setRequestHeader(requestHeader);
		request.setSubscriptionId(subscriptionId);
		request.setMonitoringMode(monitoringMode);
		request.setMonitoredItemIds(monitoredItemIds);
		return (SetMonitoringModeResponse) serviceRequest(request);
	}

	/**
	 * SetPublishingMode service.
	 */
	public SetPublishingModeResponse SetPublishingMode(RequestHeader requestHeader, Boolean publishingEnabled, UnsignedInteger... subscriptionIds) throws ServiceFaultException,
			ServiceResultException {
		final SetPublishingModeRequest request = new SetPublishingModeRequest();
		request.setRequestHeader(requestHeader);
		request.setPublishingEnabled(publishingEnabled);
		request.setSubscriptionIds(subscriptionIds);
		return (SetPublishingModeResponse) serviceRequest(request);
	}

	/**
	 * TransferSubscriptions service.
	 */
	public TransferSubscriptionsResponse TransferSubscriptions(RequestHeader requestHeader, UnsignedInteger[] subscriptionIds, Boolean sendInitialValues) throws ServiceFaultException,
			ServiceResultException {
		final TransferSubscriptionsRequest request = new TransferSubscriptionsRequest();
		request.setRequestHeader(requestHeader);
		request.setSubscriptionIds(subscriptionIds);
		request.setSendInitialValues(sendInitialValues);
		return (TransferSubscriptionsResponse) serviceRequest(request);
	}

	/**
	 * TranslateBrowsePathsToNodeIds service.
	 */
	public TranslateBrowsePathsToNodeIdsResponse TranslateBrowsePathsToNodeIds(RequestHeader requestHeader, BrowsePath... browsePaths) throws ServiceFaultException,
			ServiceResultException {
		final TranslateBrowsePathsToNodeIdsRequest request = new TranslateBrowsePathsToNodeIdsRequest();
		request.setRequestHeader(requestHeader);
		request.setBrowsePaths(browsePaths);
		return (TranslateBrowsePathsToNodeIdsResponse) serviceRequest(request);
	}

	/**
	 * UnregisterNodes service.
	 */
	public UnregisterNodesResponse UnregisterNodes(RequestHeader requestHeader, NodeId... nodesToUnregister) throws ServiceFaultException,
			ServiceResultException {
		final UnregisterNodesRequest request = new UnregisterNodesRequest();
		request.setRequestHeader(requestHeader);
		request.setNodesToUnregister(nodesToUnregister);
		return (UnregisterNodesResponse) serviceRequest(request);
	}

	/**
	 * Write service.
	 */
	public WriteResponse Write(RequestHeader requestHeader, WriteValue... nodesToWrite) throws ServiceFaultException,
			ServiceResultException {
		final WriteRequest request = new WriteRequest();
		request.setRequestHeader(requestHeader);
		request.setNodesToWrite(nodesToWrite);
		return (WriteResponse) serviceRequest(request);
	}

	/**
	 * Browse service, without waiting.
	 */
	public AsyncResult<ServiceResponse> BrowseAsync(BrowseRequest request) {
		return serviceRequestAsync(request);
	}

	/**
	 * Call service, without waiting.
	 */
	public AsyncResult<ServiceResponse> CallAsync(CallRequest request) {
		return serviceRequestAsync(request);
	}

	/**
	 * Read service, without waiting.
	 */
	public AsyncResult<ServiceResponse> ReadAsync(ReadRequest request) {
		return serviceRequestAsync(request);
	}

	/**
	 * Write service, without waiting.
	 */
	public AsyncResult<ServiceResponse> WriteAsync(WriteRequest request) {
		return serviceRequestAsync(request);
	}

	/**
	 * Publish service, without waiting.
	 */
	public AsyncResult<ServiceResponse> PublishAsync(PublishRequest request) {
		return serviceRequestAsync(request);
	}

	/**
	 * QueryFirst service.
	 */
	public QueryFirstResponse QueryFirst(QueryFirstRequest request) throws ServiceFaultException, ServiceResultException {
		return (QueryFirstResponse) serviceRequest(request);
	}

	/**
	 * QueryNext service.
	 */
	public QueryNextResponse QueryNext(QueryNextRequest request) throws ServiceFaultException, ServiceResultException {
		return (QueryNextResponse) serviceRequest(request);
	}
}
