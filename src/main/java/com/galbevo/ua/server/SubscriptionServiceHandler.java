/*
 * Serves the OPC UA Subscription and MonitoredItem service calls by passing them on to one
 * SubscriptionManager. Each on* handler reads the request, turns it into a ServiceContext through
 * validateRequest, lets the manager or a protected per-item helper fill the response, records a
 * request-level ServiceException in the response, runs validateResponse and sends the result. The
 * per-item helpers first check the whole request, so a failure there rejects it outright, then
 * fill a result array and a parallel DiagnosticInfo array in which one failing item does not stop
 * the rest. Publish splits in two: acknowledgements run on the calling thread, and the possibly
 * long wait for notifications runs on the publish executor, which then sends the response.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.SubscriptionBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.core.CreateMonitoredItemsRequest;
import org.opcfoundation.ua.core.CreateMonitoredItemsResponse;
import org.opcfoundation.ua.core.CreateSubscriptionRequest;
import org.opcfoundation.ua.core.CreateSubscriptionResponse;
import org.opcfoundation.ua.core.DeleteMonitoredItemsRequest;
import org.opcfoundation.ua.core.DeleteMonitoredItemsResponse;
import org.opcfoundation.ua.core.DeleteSubscriptionsRequest;
import org.opcfoundation.ua.core.DeleteSubscriptionsResponse;
import org.opcfoundation.ua.core.ModifyMonitoredItemsRequest;
import org.opcfoundation.ua.core.ModifyMonitoredItemsResponse;
import org.opcfoundation.ua.core.ModifySubscriptionRequest;
import org.opcfoundation.ua.core.ModifySubscriptionResponse;
import org.opcfoundation.ua.core.MonitoredItemCreateRequest;
import org.opcfoundation.ua.core.MonitoredItemCreateResult;
import org.opcfoundation.ua.core.MonitoredItemModifyRequest;
import org.opcfoundation.ua.core.MonitoredItemModifyResult;
import org.opcfoundation.ua.core.MonitoredItemServiceSetHandler;
import org.opcfoundation.ua.core.MonitoringFilterResult;
import org.opcfoundation.ua.core.PublishRequest;
import org.opcfoundation.ua.core.PublishResponse;
import org.opcfoundation.ua.core.RepublishRequest;
import org.opcfoundation.ua.core.RepublishResponse;
import org.opcfoundation.ua.core.SetMonitoringModeRequest;
import org.opcfoundation.ua.core.SetMonitoringModeResponse;
import org.opcfoundation.ua.core.SetPublishingModeRequest;
import org.opcfoundation.ua.core.SetPublishingModeResponse;
import org.opcfoundation.ua.core.SetTriggeringRequest;
import org.opcfoundation.ua.core.SetTriggeringResponse;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.SubscriptionServiceSetHandler;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.TransferResult;
import org.opcfoundation.ua.core.TransferSubscriptionsRequest;
import org.opcfoundation.ua.core.TransferSubscriptionsResponse;
import org.opcfoundation.ua.transport.endpoint.EndpointServiceRequest;
import org.opcfoundation.ua.utils.StackUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implements the OPC UA Subscription and MonitoredItem Service Sets.
 * Each method validates the request, calls the corresponding
 * SubscriptionManager method and sends the response.
 * <p>
 * A Publish request waits until one of the subscriptions of the session has
 * a notification (or a keep-alive) to send, so it is served in a thread of
 * its own and the response is sent from there.
 */
public class SubscriptionServiceHandler extends ServiceHandler implements
		SubscriptionServiceSetHandler, MonitoredItemServiceSetHandler {
	/**
	 * Returned to the base class through getLogger and used here to log each per-item failure at
	 * debug level.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(SubscriptionServiceHandler.class);

	/**
	 * Serves the Publish requests, which may wait for notifications for a
	 * long time. The threads are daemons, so that waiting requests never keep
	 * the application alive.
	 */
	private final ExecutorService publishExecutor = Executors
			.newCachedThreadPool(StackUtils.newNamedThreadFactory("PublishRequest"));

	/**
	 * Every subscription and monitored item operation of this handler goes through this manager.
	 */
	private final SubscriptionManager subscriptionManager;

	/**
	 * @param subscriptionManager
	 *            handles the subscriptions of the server
	 */
	public SubscriptionServiceHandler(SubscriptionManager subscriptionManager) {
		// The base class gets its session manager and node manager table from the same
		// subscription manager, so requests are validated against the sessions that the
		// subscriptions belong to.
		super(subscriptionManager.getSessionManager(), subscriptionManager
				.getNodeManagerTable());
		this.subscriptionManager = subscriptionManager;
	}

	@Override
	public final void onCreateMonitoredItems(
			EndpointServiceRequest<CreateMonitoredItemsRequest, CreateMonitoredItemsResponse> req)
			throws ServiceFaultException {
		final CreateMonitoredItemsRequest request = req.getRequest();
		final CreateMonitoredItemsResponse response = new CreateMonitoredItemsResponse();
		// Stays null if validateRequest throws, and validateResponse is then called with a null
		// context.
		ServiceContext ctx = null;
		try {
			ctx = validateRequest(request, req.getChannel());
			// Request-level problems such as a bad length, timestamps value or subscription id
			// throw out of the helper; per-item problems are written into the response instead.
			createMonitoredItems(ctx, request, response);
		} catch (final ServiceException e) {
			// Records the request-level exception in the response, which is still validated and
			// sent below, so the client always gets an answer.
			handleServiceResultException(response, e);
		}
		// The per-item diagnostics filled by the helper go through validateResponse, and its
		// return value replaces them in the response.
		response.setDiagnosticInfos(validateResponse(request, response, ctx,
				response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	@Override
	public final void onCreateSubscription(
			EndpointServiceRequest<CreateSubscriptionRequest, CreateSubscriptionResponse> req)
			throws ServiceFaultException {
		final CreateSubscriptionRequest request = req.getRequest();
		final CreateSubscriptionResponse response = new CreateSubscriptionResponse();
		ServiceContext ctx = null;
		try {
			ctx = validateRequest(request, req.getChannel());
			// The manager may revise the requested values, so the response reports the values the
			// new subscription actually holds, not the requested ones.
			final SubscriptionBase subscription = subscriptionManager
					.addSubscription(ctx, request);
			response.setSubscriptionId(subscription.getSubscriptionId());
			response.setRevisedPublishingInterval(subscription
					.getPublishingInterval());
			response.setRevisedLifetimeCount(UnsignedInteger
					.valueOf(subscription.getLifetimeCount()));
			response.setRevisedMaxKeepAliveCount(UnsignedInteger
					.valueOf(subscription.getMaxKeepAliveCount()));
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		// CreateSubscription has no per-item diagnostics, so the three-argument validateResponse
		// is used and nothing is stored back.
		validateResponse(request, response, ctx);
		req.sendResponse(response);
	}

	@Override
	public final void onDeleteMonitoredItems(
			EndpointServiceRequest<DeleteMonitoredItemsRequest, DeleteMonitoredItemsResponse> req)
			throws ServiceFaultException {
		final DeleteMonitoredItemsRequest request = req.getRequest();
		final DeleteMonitoredItemsResponse response = new DeleteMonitoredItemsResponse();
		ServiceContext ctx = null;
		try {
			// Validation comes first, so no item is touched for a request whose session or header
			// is invalid.
			ctx = validateRequest(request, req.getChannel());
			deleteMonitoredItems(ctx, request, response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		response.setDiagnosticInfos(validateResponse(request, response, ctx,
				response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	@Override
	public final void onDeleteSubscriptions(
			EndpointServiceRequest<DeleteSubscriptionsRequest, DeleteSubscriptionsResponse> req)
			throws ServiceFaultException {
		final DeleteSubscriptionsRequest request = req.getRequest();
		final DeleteSubscriptionsResponse response = new DeleteSubscriptionsResponse();
		ServiceContext ctx = null;
		try {
			ctx = validateRequest(request, req.getChannel());
			// Subscription ids are resolved one by one inside the helper, so an unknown id fails
			// only its own entry.
			deleteSubscriptions(ctx, request, response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		response.setDiagnosticInfos(validateResponse(request, response, ctx,
				response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	@Override
	public final void onModifyMonitoredItems(
			EndpointServiceRequest<ModifyMonitoredItemsRequest, ModifyMonitoredItemsResponse> req)
			throws ServiceFaultException {
		final ModifyMonitoredItemsRequest request = req.getRequest();
		final ModifyMonitoredItemsResponse response = new ModifyMonitoredItemsResponse();
		ServiceContext ctx = null;
		try {
			ctx = validateRequest(request, req.getChannel());
			modifyMonitoredItems(ctx, request, response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		response.setDiagnosticInfos(validateResponse(request, response, ctx,
				response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	@Override
	public final void onModifySubscription(
			EndpointServiceRequest<ModifySubscriptionRequest, ModifySubscriptionResponse> req)
			throws ServiceFaultException {
		final ModifySubscriptionRequest request = req.getRequest();
		final ModifySubscriptionResponse response = new ModifySubscriptionResponse();
		ServiceContext ctx = null;
		try {
			ctx = validateRequest(request, req.getChannel());
			// Like CreateSubscription, the revised values are read back from the subscription that
			// the manager returns.
			final SubscriptionBase subscription = subscriptionManager
					.modifySubscription(ctx, request);
			response.setRevisedPublishingInterval(subscription
					.getPublishingInterval());
			response.setRevisedLifetimeCount(UnsignedInteger
					.valueOf(subscription.getLifetimeCount()));
			response.setRevisedMaxKeepAliveCount(UnsignedInteger
					.valueOf(subscription.getMaxKeepAliveCount()));
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		validateResponse(request, response, ctx);
		req.sendResponse(response);
	}

	/**
	 * The acknowledgements are handled at once; the request then waits in a
	 * thread of the publish executor for a subscription that is ready to
	 * publish, and the response is sent from that thread.
	 */
	@Override
	public final void onPublish(
			final EndpointServiceRequest<PublishRequest, PublishResponse> req)
			throws ServiceFaultException {
		final PublishRequest request = req.getRequest();
		final PublishResponse response = new PublishResponse();
		// Declared final with no initial value because the anonymous Runnable captures it; the
		// catch block returns, so ctx is always assigned once the Runnable is built.
		final ServiceContext ctx;
		try {
			ctx = validateRequest(request, req.getChannel());
			// Acknowledgements are handled at once, before any waiting, and their results go into
			// the same response object that publish later completes.
			subscriptionManager.acknowledge(ctx, request, response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
			// When validation or acknowledgement fails, the response is sent immediately with a
			// null context and no publish is attempted.
			sendPublishResponse(req, response, null);
			return;
		}
		publishExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// This call may block until a subscription of the session has something to
					// send, which is why it runs off the request thread.
					subscriptionManager.publish(ctx, request, response);
				} catch (final ServiceException e) {
					// A failure while waiting is recorded in the response, and the response is
					// still sent, so the client's Publish request is answered.
					handleServiceResultException(response, e);
				}
				sendPublishResponse(req, response, ctx);
			}
		});
	}

	@Override
	public final void onRepublish(
			EndpointServiceRequest<RepublishRequest, RepublishResponse> req)
			throws ServiceFaultException {
		final RepublishRequest request = req.getRequest();
		final RepublishResponse response = new RepublishResponse();
		ServiceContext ctx = null;
		try {
			ctx = validateRequest(request, req.getChannel());
			// The manager fills the response with the requested notification message or throws for
			// the whole request.
			subscriptionManager.republish(ctx, request, response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		validateResponse(request, response, ctx);
		req.sendResponse(response);
	}

	@Override
	public final void onSetMonitoringMode(
			EndpointServiceRequest<SetMonitoringModeRequest, SetMonitoringModeResponse> req)
			throws ServiceFaultException {
		final SetMonitoringModeRequest request = req.getRequest();
		final SetMonitoringModeResponse response = new SetMonitoringModeResponse();
		ServiceContext ctx = null;
		try {
			ctx = validateRequest(request, req.getChannel());
			// Only the whole request can fail here; each monitored item gets its own status inside
			// the helper.
			setMonitoringMode(ctx, request, response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		response.setDiagnosticInfos(validateResponse(request, response, ctx,
				response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	@Override
	public final void onSetPublishingMode(
			EndpointServiceRequest<SetPublishingModeRequest, SetPublishingModeResponse> req)
			throws ServiceFaultException {
		final SetPublishingModeRequest request = req.getRequest();
		final SetPublishingModeResponse response = new SetPublishingModeResponse();
		ServiceContext ctx = null;
		try {
			ctx = validateRequest(request, req.getChannel());
			setPublishingMode(ctx, request, response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		response.setDiagnosticInfos(validateResponse(request, response, ctx,
				response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	/**
	 * The manager fills in the add and remove diagnostics itself.
	 */
	@Override
	public final void onSetTriggering(
			EndpointServiceRequest<SetTriggeringRequest, SetTriggeringResponse> req)
			throws ServiceFaultException {
		final SetTriggeringRequest request = req.getRequest();
		final SetTriggeringResponse response = new SetTriggeringResponse();
		ServiceContext ctx = null;
		try {
			ctx = validateRequest(request, req.getChannel());
			// Unlike most handlers, there is no helper here: the manager writes the per-link
			// results and diagnostics straight into the response.
			subscriptionManager.setTriggering(ctx, request, response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		validateResponse(request, response, ctx);
		req.sendResponse(response);
	}

	@Override
	public final void onTransferSubscriptions(
			EndpointServiceRequest<TransferSubscriptionsRequest, TransferSubscriptionsResponse> req)
			throws ServiceFaultException {
		final TransferSubscriptionsRequest request = req.getRequest();
		final TransferSubscriptionsResponse response = new TransferSubscriptionsResponse();
		ServiceContext ctx = null;
		try {
			ctx = validateRequest(request, req.getChannel());
			// Each subscription id gets its own TransferResult, so one id that cannot be
			// transferred does not fail the others.
			transferSubscriptions(ctx, request, response);
		} catch (final ServiceException e) {
			handleServiceResultException(response, e);
		}
		response.setDiagnosticInfos(validateResponse(request, response, ctx,
				response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	/**
	 * Check that the TimestampsToReturn is defined.
	 *
	 * @throws ServiceException
	 *             Bad_TimestampsToReturnInvalid, if it is not
	 */
	private static void checkTimestampsToReturn(
			TimestampsToReturn timestampsToReturn) throws ServiceException {
		// A null value leaves no way to pick timestamps for notifications, so the whole create or
		// modify request is rejected before any item is processed.
		if (timestampsToReturn == null) {
			throw new ServiceException(StatusCodes.Bad_TimestampsToReturnInvalid);
		}
	}

	/**
	 * Encode the filter result of an item for the response.
	 *
	 * @return the encoded result, or null if the item has none
	 */
	private ExtensionObject encodeFilterResult(ServiceContext ctx,
			MonitoringFilterResult filterResult) throws ServiceException {
		// Uses the default binary encoding name and this handler's encoder context, the same ones
		// used for every filter result in a response.
		return toExtensionObject(ctx, filterResult,
				QualifiedName.DEFAULT_BINARY_ENCODING, getEncoderContext());
	}

	/**
	 * The response of a Publish is completed and sent when it is ready, which
	 * may be in another thread than the one that received the request.
	 */
	private void sendPublishResponse(
			EndpointServiceRequest<PublishRequest, PublishResponse> req,
			PublishResponse response, ServiceContext ctx) {
		// ctx is null here when validation or acknowledgement failed, because onPublish then calls
		// this with null.
		response.setDiagnosticInfos(validateResponse(req.getRequest(),
				response, ctx, response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	/**
	 * Find the subscription of the request, which must belong to the session
	 * of the context.
	 *
	 * @throws ServiceException
	 *             Bad_SubscriptionIdInvalid, if it does not exist or belongs
	 *             to another session
	 */
	private Subscription getSubscription(ServiceContext ctx,
			UnsignedInteger subscriptionId) throws ServiceException {
		// Looks the id up first and checks ownership second; both failures end the whole request,
		// as the callers do not catch around this.
		final Subscription subscription = subscriptionManager
				.getSubscription(subscriptionId);
		// Keeps a session from creating, changing or deleting monitored items in a subscription
		// that belongs to another session.
		subscriptionManager.checkSession(ctx, subscription);
		return subscription;
	}

	protected void createMonitoredItems(ServiceContext ctx,
			CreateMonitoredItemsRequest request,
			CreateMonitoredItemsResponse response) throws ServiceException {
		final MonitoredItemCreateRequest[] itemsToCreate = request
				.getItemsToCreate();
		// The length check, the timestamps check and the subscription lookup all run before any
		// item is created, so a failure in any of them creates no item.
		checkRequestLength(itemsToCreate, 0);
		final TimestampsToReturn timestampsToReturn = request
				.getTimestampsToReturn();
		checkTimestampsToReturn(timestampsToReturn);
		final Subscription subscription = getSubscription(ctx,
				request.getSubscriptionId());

		// Both arrays have one slot per requested item, so result i always belongs to request i; a
		// diagnostics slot stays null for an item that succeeded. For example, three items with
		// the second failing give results [Good, bad status, Good] and diagnostics [null, info,
		// null].
		final MonitoredItemCreateResult[] results = new MonitoredItemCreateResult[itemsToCreate.length];
		final DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[itemsToCreate.length];
		for (int i = 0; i < itemsToCreate.length; i++) {
			results[i] = new MonitoredItemCreateResult();
			try {
				final MonitoredItem item = subscriptionManager
						.createMonitoredItem(ctx, subscription,
								timestampsToReturn, itemsToCreate[i]);
				// The status is set to Good before the revised values, which are read from the
				// item the manager created, as the manager may revise sampling interval and queue
				// size.
				results[i].setStatusCode(StatusCode.GOOD);
				results[i].setMonitoredItemId(item.getMonitoredItemId());
				results[i].setRevisedSamplingInterval(item
						.getSamplingInterval());
				results[i].setRevisedQueueSize(UnsignedInteger.valueOf(item
						.getQueueSize()));
				results[i].setFilterResult(encodeFilterResult(ctx,
						item.getFilterResult()));
			} catch (final StatusException e) {
				logger.debug("createMonitoredItem failed: ", e);
				setFailed(results[i], e.getStatusCode());
				diagnosticInfos[i] = e.getDiagnosticInfo();
			} catch (final ServiceException e) {
				logger.debug("createMonitoredItem failed: ", e);
				setFailed(results[i], e.getServiceResult());
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	protected void deleteMonitoredItems(ServiceContext ctx,
			DeleteMonitoredItemsRequest request,
			DeleteMonitoredItemsResponse response) throws ServiceException {
		final UnsignedInteger[] monitoredItemIds = request
				.getMonitoredItemIds();
		checkRequestLength(monitoredItemIds, 0);
		final Subscription subscription = getSubscription(ctx,
				request.getSubscriptionId());

		// Only StatusException is caught per item; a ServiceException thrown by
		// deleteMonitoredItem escapes this method and fails the whole request through the
		// handler's catch.
		final StatusCode[] results = new StatusCode[monitoredItemIds.length];
		final DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[monitoredItemIds.length];
		for (int i = 0; i < monitoredItemIds.length; i++) {
			try {
				subscriptionManager.deleteMonitoredItem(ctx, subscription,
						monitoredItemIds[i]);
				results[i] = StatusCode.GOOD;
			} catch (final StatusException e) {
				logger.debug("deleteMonitoredItem failed: ", e);
				results[i] = e.getStatusCode();
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	protected void deleteSubscriptions(ServiceContext ctx,
			DeleteSubscriptionsRequest request,
			DeleteSubscriptionsResponse response) throws ServiceException {
		final UnsignedInteger[] subscriptionIds = request.getSubscriptionIds();
		// There is no subscription lookup before the loop, unlike the monitored item helpers,
		// since each entry names its own subscription.
		checkRequestLength(subscriptionIds, 0);

		final StatusCode[] results = new StatusCode[subscriptionIds.length];
		final DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[subscriptionIds.length];
		for (int i = 0; i < subscriptionIds.length; i++) {
			try {
				// An unknown id throws here and is recorded for this entry only; the removal
				// itself is given the context of the request.
				final Subscription subscription = subscriptionManager
						.getSubscription(subscriptionIds[i]);
				subscriptionManager.removeSubscription(ctx, subscription, true);
				results[i] = StatusCode.GOOD;
			} catch (final ServiceException e) {
				logger.debug("deleteSubscription failed: ", e);
				results[i] = e.getServiceResult();
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	/**
	 * Supplies this class's logger to the base class, so its messages are logged under this
	 * handler's name.
	 */
	@Override
	protected Logger getLogger() {
		return logger;
	}

	protected void modifyMonitoredItems(ServiceContext ctx,
			ModifyMonitoredItemsRequest request,
			ModifyMonitoredItemsResponse response) throws ServiceException {
		final MonitoredItemModifyRequest[] itemsToModify = request
				.getItemsToModify();
		// The same request-level checks as createMonitoredItems, in the same order: length,
		// timestamps, then subscription ownership.
		checkRequestLength(itemsToModify, 0);
		final TimestampsToReturn timestampsToReturn = request
				.getTimestampsToReturn();
		checkTimestampsToReturn(timestampsToReturn);
		final Subscription subscription = getSubscription(ctx,
				request.getSubscriptionId());

		final MonitoredItemModifyResult[] results = new MonitoredItemModifyResult[itemsToModify.length];
		final DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[itemsToModify.length];
		for (int i = 0; i < itemsToModify.length; i++) {
			results[i] = new MonitoredItemModifyResult();
			try {
				// The item request is passed along with its requested parameters read out
				// separately, and the item returned carries the revised sampling interval and
				// queue size.
				final MonitoredItem item = subscriptionManager
						.modifyMonitoredItem(ctx, subscription,
								itemsToModify[i], timestampsToReturn,
								itemsToModify[i].getRequestedParameters());
				results[i].setStatusCode(StatusCode.GOOD);
				results[i].setRevisedSamplingInterval(item
						.getSamplingInterval());
				results[i].setRevisedQueueSize(UnsignedInteger.valueOf(item
						.getQueueSize()));
				results[i].setFilterResult(encodeFilterResult(ctx,
						item.getFilterResult()));
			} catch (final StatusException e) {
				logger.debug("modifyMonitoredItem failed: ", e);
				results[i].setStatusCode(e.getStatusCode());
				results[i].setRevisedSamplingInterval(0.0);
				results[i].setRevisedQueueSize(UnsignedInteger.ZERO);
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	/**
	 * A failed item gets zero values, as a zero is what the client would
	 * decode for the missing fields.
	 */
	private static void setFailed(MonitoredItemCreateResult result,
			StatusCode statusCode) {
		// Overwrites the id, interval and queue size that a partly filled result may already hold,
		// as happens when encoding the filter result throws after they were set.
		result.setStatusCode(statusCode);
		result.setMonitoredItemId(UnsignedInteger.ZERO);
		result.setRevisedSamplingInterval(0.0);
		result.setRevisedQueueSize(UnsignedInteger.ZERO);
	}

	protected void setMonitoringMode(ServiceContext ctx,
			SetMonitoringModeRequest request, SetMonitoringModeResponse response)
			throws ServiceException {
		final UnsignedInteger[] monitoredItemIds = request
				.getMonitoredItemIds();
		checkRequestLength(monitoredItemIds, 0);
		// The mode is checked once for the whole request before the subscription lookup, so an
		// invalid mode rejects every item rather than failing them one by one.
		SubscriptionManager.checkMonitoringMode(request.getMonitoringMode());
		final Subscription subscription = getSubscription(ctx,
				request.getSubscriptionId());

		final StatusCode[] results = new StatusCode[monitoredItemIds.length];
		final DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[monitoredItemIds.length];
		for (int i = 0; i < monitoredItemIds.length; i++) {
			try {
				// Each item is looked up by id within the subscription found above; an unknown id
				// fails only its own entry.
				subscriptionManager.setMonitoringMode(ctx, subscription,
						monitoredItemIds[i], request.getMonitoringMode());
				results[i] = StatusCode.GOOD;
			} catch (final StatusException e) {
				logger.debug("setMonitoringMode failed: ", e);
				results[i] = e.getStatusCode();
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	protected void setPublishingMode(ServiceContext ctx,
			SetPublishingModeRequest request, SetPublishingModeResponse response)
			throws ServiceException {
		// Each id is resolved by the manager inside the loop, so an unknown or foreign
		// subscription fails only its own entry.
		final UnsignedInteger[] subscriptionIds = request.getSubscriptionIds();
		checkRequestLength(subscriptionIds, 0);

		final StatusCode[] results = new StatusCode[subscriptionIds.length];
		final DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[subscriptionIds.length];
		for (int i = 0; i < subscriptionIds.length; i++) {
			try {
				// The same publishing-enabled flag from the request is applied to every listed
				// subscription.
				subscriptionManager.setPublishingMode(ctx, subscriptionIds[i],
						request.getPublishingEnabled());
				results[i] = StatusCode.GOOD;
			} catch (final ServiceException e) {
				logger.debug("setPublishingMode failed: ", e);
				results[i] = e.getServiceResult();
				diagnosticInfos[i] = e.getDiagnosticInfo();
			} catch (final StatusException e) {
				logger.debug("setPublishingMode failed: ", e);
				results[i] = e.getStatusCode();
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	protected void transferSubscriptions(ServiceContext ctx,
			TransferSubscriptionsRequest request,
			TransferSubscriptionsResponse response) throws ServiceException {
		final UnsignedInteger[] subscriptionIds = request.getSubscriptionIds();
		checkRequestLength(subscriptionIds, 0);

		final TransferResult[] results = new TransferResult[subscriptionIds.length];
		final DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[subscriptionIds.length];
		for (int i = 0; i < subscriptionIds.length; i++) {
			results[i] = new TransferResult();
			try {
				// The manager resolves each id against the context of the request and returns the
				// subscription it acted on.
				final Subscription subscription = subscriptionManager
						.transferSubscription(ctx, subscriptionIds[i]);
				results[i].setStatusCode(StatusCode.GOOD);
				// The available sequence numbers tell the client which notification messages it
				// can still ask for with Republish after the transfer.
				results[i].setAvailableSequenceNumbers(subscription
						.getAvailableSequenceNumbers());
			} catch (final ServiceException e) {
				logger.debug("transferSubscription failed: ", e);
				// On failure only the status and diagnostics are set, so the entry's available
				// sequence numbers keep whatever a new TransferResult starts with.
				results[i].setStatusCode(e.getServiceResult());
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}
}
