/*
 * Serves the OPC UA service calls for browsing, browse paths, node registration, method calls,
 * queries and node management (add and delete nodes or references). Each public on* handler
 * unwraps the request, validates it into a ServiceContext, runs a protected worker and always
 * sends a response, even when the worker throws. The batch workers check the item count against an
 * operation limit, then loop over the items, calling a single-item hook once per item. The hooks
 * delegate to the NodeManagerTable held by the base class. One item's failure becomes that item's
 * status code and diagnostic info, so the rest of the batch still runs.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNodeFactoryException;
import com.galbevo.ua.nodes.UaView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.core.AddNodesItem;
import org.opcfoundation.ua.core.AddNodesRequest;
import org.opcfoundation.ua.core.AddNodesResponse;
import org.opcfoundation.ua.core.AddNodesResult;
import org.opcfoundation.ua.core.AddReferencesItem;
import org.opcfoundation.ua.core.AddReferencesRequest;
import org.opcfoundation.ua.core.AddReferencesResponse;
import org.opcfoundation.ua.core.BrowseDescription;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.BrowseNextRequest;
import org.opcfoundation.ua.core.BrowseNextResponse;
import org.opcfoundation.ua.core.BrowsePathResult;
import org.opcfoundation.ua.core.BrowsePathTarget;
import org.opcfoundation.ua.core.BrowseRequest;
import org.opcfoundation.ua.core.BrowseResponse;
import org.opcfoundation.ua.core.BrowseResult;
import org.opcfoundation.ua.core.BrowseResultMask;
import org.opcfoundation.ua.core.CallMethodRequest;
import org.opcfoundation.ua.core.CallMethodResult;
import org.opcfoundation.ua.core.CallRequest;
import org.opcfoundation.ua.core.CallResponse;
import org.opcfoundation.ua.core.DeleteNodesItem;
import org.opcfoundation.ua.core.DeleteNodesRequest;
import org.opcfoundation.ua.core.DeleteNodesResponse;
import org.opcfoundation.ua.core.DeleteReferencesItem;
import org.opcfoundation.ua.core.DeleteReferencesRequest;
import org.opcfoundation.ua.core.DeleteReferencesResponse;
import org.opcfoundation.ua.core.MethodServiceSetHandler;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.NodeManagementServiceSetHandler;
import org.opcfoundation.ua.core.QueryFirstRequest;
import org.opcfoundation.ua.core.QueryFirstResponse;
import org.opcfoundation.ua.core.QueryNextRequest;
import org.opcfoundation.ua.core.QueryNextResponse;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.opcfoundation.ua.core.RegisterNodesRequest;
import org.opcfoundation.ua.core.RegisterNodesResponse;
import org.opcfoundation.ua.core.RelativePath;
import org.opcfoundation.ua.core.RelativePathElement;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TranslateBrowsePathsToNodeIdsRequest;
import org.opcfoundation.ua.core.TranslateBrowsePathsToNodeIdsResponse;
import org.opcfoundation.ua.core.UnregisterNodesRequest;
import org.opcfoundation.ua.core.UnregisterNodesResponse;
import org.opcfoundation.ua.core.ViewDescription;
import org.opcfoundation.ua.transport.endpoint.EndpointServiceRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles both the method and node-management service sets. Subclasses can override the protected
 * single-item hooks (addNode, browseNode, callMethod and the others) to change behaviour per item
 * while keeping the batching, limit checks and error mapping done here.
 */
public class NodeManagementServiceHandler extends ServiceHandler implements
		MethodServiceSetHandler, NodeManagementServiceSetHandler {

	/**
	 * Shared by every instance and returned from getLogger, so messages logged by the base class
	 * go to this class's logger.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(NodeManagementServiceHandler.class);

	/**
	 * Unlike the other limits, this one is a plain field rather than part of the shared operation
	 * limits. Browse uses it as a ceiling on how many references one node may return per call.
	 */
	private int maxReferencesPerNode = 10000;

	/**
	 * Both collaborators are passed straight to the base class; this class keeps no references of
	 * its own besides the reference limit.
	 */
	public NodeManagementServiceHandler(SessionManager sessionManager,
			NodeManagerTable nodeManagerTable) {
		super(sessionManager, nodeManagerTable);
	}

	/**
	 * The operation limits store unsigned values. Each getter converts back to int for use with
	 * array lengths in checkRequestLength.
	 */
	public int getMaxNodesPerBrowse() {
		return getOperationLimits().getMaxNodesPerBrowse().intValue();
	}

	public int getMaxNodesPerMethodCall() {
		return getOperationLimits().getMaxNodesPerMethodCall().intValue();
	}

	public int getMaxNodesPerNodeManagement() {
		return getOperationLimits().getMaxNodesPerNodeManagement().intValue();
	}

	public int getMaxNodesPerRegisterNodes() {
		return getOperationLimits().getMaxNodesPerRegisterNodes().intValue();
	}

	public int getMaxNodesPerTranslateBrowsePathsToNodeIds() {
		return getOperationLimits()
				.getMaxNodesPerTranslateBrowsePathsToNodeIds().intValue();
	}

	/**
	 * Returns the local field. The value requested by the client is clamped to it in browse.
	 */
	public int getMaxReferencesPerNode() {
		return maxReferencesPerNode;
	}

	/**
	 * All twelve handlers follow this shape: validate, run the worker, turn a ServiceException
	 * into a response-level result, post-validate, send. They are final so subclasses change
	 * behaviour through the protected workers instead.
	 */
	@Override
	public final void onAddNodes(
			EndpointServiceRequest<AddNodesRequest, AddNodesResponse> req)
			throws ServiceFaultException {
		AddNodesRequest request = req.getRequest();
		AddNodesResponse response = new AddNodesResponse();
		// Starts as null so that, when validateRequest itself throws, validateResponse below is
		// still reached with a null context.
		ServiceContext context = null;
		try {
			// validateRequest resolves the session from the secure channel. The worker needs the
			// resulting context for session state such as browse continuation points.
			context = validateRequest(request, req.getChannel());
			addNodes(context, request, response);
		} catch (ServiceException se) {
			// A request-wide failure (limit exceeded, node management disabled, unknown view) is
			// written into the response instead of thrown, so the client still gets a reply.
			handleServiceResultException(response, se);
		}
		// Runs after the catch, so it also runs for failed requests. For this service its return
		// value is ignored; compare onBrowse, which stores it.
		validateResponse(request, response, context);
		req.sendResponse(response);
	}

	@Override
	public final void onAddReferences(
			EndpointServiceRequest<AddReferencesRequest, AddReferencesResponse> req)
			throws ServiceFaultException {
		AddReferencesRequest request = req.getRequest();
		AddReferencesResponse response = new AddReferencesResponse();
		ServiceContext context = null;
		try {
			context = validateRequest(request, req.getChannel());
			addReferences(context, request, response);
		} catch (ServiceException se) {
			handleServiceResultException(response, se);
		}
		validateResponse(request, response, context);
		req.sendResponse(response);
	}

	@Override
	public final void onBrowse(
			EndpointServiceRequest<BrowseRequest, BrowseResponse> req)
			throws ServiceFaultException {
		BrowseRequest request = req.getRequest();
		BrowseResponse response = new BrowseResponse();
		ServiceContext context = null;
		try {
			context = validateRequest(request, req.getChannel());
			browse(context, request, response);
		} catch (ServiceException se) {
			handleServiceResultException(response, se);
		}
		// For Browse, BrowseNext and Call, the diagnostic array built by the worker is passed
		// through validateResponse and replaced by whatever it returns. browse leaves the array
		// unset when every node succeeds, so null can be passed here.
		response.setDiagnosticInfos(validateResponse(request, response,
				context, response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	@Override
	public final void onBrowseNext(
			EndpointServiceRequest<BrowseNextRequest, BrowseNextResponse> req)
			throws ServiceFaultException {
		BrowseNextRequest request = req.getRequest();
		BrowseNextResponse response = new BrowseNextResponse();
		ServiceContext context = null;
		try {
			context = validateRequest(request, req.getChannel());
			browseNext(context, request, response);
		} catch (ServiceException se) {
			handleServiceResultException(response, se);
		}
		response.setDiagnosticInfos(validateResponse(request, response,
				context, response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	@Override
	public final void onCall(
			EndpointServiceRequest<CallRequest, CallResponse> req)
			throws ServiceFaultException {
		CallRequest request = req.getRequest();
		CallResponse response = new CallResponse();
		ServiceContext context = null;
		try {
			context = validateRequest(request, req.getChannel());
			call(context, request, response);
		} catch (ServiceException se) {
			handleServiceResultException(response, se);
		}
		response.setDiagnosticInfos(validateResponse(request, response,
				context, response.getDiagnosticInfos()));
		req.sendResponse(response);
	}

	@Override
	public final void onDeleteNodes(
			EndpointServiceRequest<DeleteNodesRequest, DeleteNodesResponse> req)
			throws ServiceFaultException {
		DeleteNodesRequest request = req.getRequest();
		DeleteNodesResponse response = new DeleteNodesResponse();
		ServiceContext context = null;
		try {
			context = validateRequest(request, req.getChannel());
			deleteNodes(context, request, response);
		} catch (ServiceException se) {
			handleServiceResultException(response, se);
		}
		validateResponse(request, response, context);
		req.sendResponse(response);
	}

	@Override
	public final void onDeleteReferences(
			EndpointServiceRequest<DeleteReferencesRequest, DeleteReferencesResponse> req)
			throws ServiceFaultException {
		DeleteReferencesRequest request = req.getRequest();
		DeleteReferencesResponse response = new DeleteReferencesResponse();
		ServiceContext context = null;
		try {
			context = validateRequest(request, req.getChannel());
			deleteReferences(context, request, response);
		} catch (ServiceException se) {
			handleServiceResultException(response, se);
		}
		validateResponse(request, response, context);
		req.sendResponse(response);
	}

	@Override
	public final void onQueryFirst(
			EndpointServiceRequest<QueryFirstRequest, QueryFirstResponse> req)
			throws ServiceFaultException {
		QueryFirstRequest request = req.getRequest();
		QueryFirstResponse response = new QueryFirstResponse();
		ServiceContext context = null;
		try {
			context = validateRequest(request, req.getChannel());
			queryFirst(context, request, response);
		} catch (ServiceException se) {
			handleServiceResultException(response, se);
		}
		validateResponse(request, response, context);
		req.sendResponse(response);
	}

	@Override
	public final void onQueryNext(
			EndpointServiceRequest<QueryNextRequest, QueryNextResponse> req)
			throws ServiceFaultException {
		QueryNextRequest request = req.getRequest();
		QueryNextResponse response = new QueryNextResponse();
		ServiceContext context = null;
		try {
			context = validateRequest(request, req.getChannel());
			queryNext(context, request, response);
		} catch (ServiceException se) {
			handleServiceResultException(response, se);
		}
		validateResponse(request, response, context);
		req.sendResponse(response);
	}

	@Override
	public final void onRegisterNodes(
			EndpointServiceRequest<RegisterNodesRequest, RegisterNodesResponse> req)
			throws ServiceFaultException {
		RegisterNodesRequest request = req.getRequest();
		RegisterNodesResponse response = new RegisterNodesResponse();
		ServiceContext context = null;
		try {
			context = validateRequest(request, req.getChannel());
			registerNodes(context, request, response);
		} catch (ServiceException se) {
			handleServiceResultException(response, se);
		}
		validateResponse(request, response, context);
		req.sendResponse(response);
	}

	@Override
	public final void onTranslateBrowsePathsToNodeIds(
			EndpointServiceRequest<TranslateBrowsePathsToNodeIdsRequest, TranslateBrowsePathsToNodeIdsResponse> req)
			throws ServiceFaultException {
		TranslateBrowsePathsToNodeIdsRequest request = req.getRequest();
		TranslateBrowsePathsToNodeIdsResponse response = new TranslateBrowsePathsToNodeIdsResponse();
		ServiceContext context = null;
		try {
			context = validateRequest(request, req.getChannel());
			translateBrowsePathsToNodeIds(context, request, response);
		} catch (ServiceException se) {
			handleServiceResultException(response, se);
		}
		validateResponse(request, response, context);
		// Only this handler also runs the per-operation diagnostics check, on top of the usual
		// response validation, and stores the returned array.
		response.setDiagnosticInfos(validateOperationalDiagnostics(request,
				response.getDiagnosticInfos()));
		// A string table is attached only when diagnostics survived the check. stringTable is
		// inherited state shared with the base class.
		if (response.getDiagnosticInfos() != null) {
			response.getResponseHeader().setStringTable(stringTable);
		}
		req.sendResponse(response);
	}

	@Override
	public final void onUnregisterNodes(
			EndpointServiceRequest<UnregisterNodesRequest, UnregisterNodesResponse> req)
			throws ServiceFaultException {
		UnregisterNodesRequest request = req.getRequest();
		UnregisterNodesResponse response = new UnregisterNodesResponse();
		ServiceContext context = null;
		try {
			context = validateRequest(request, req.getChannel());
			unregisterNodes(context, request, response);
		} catch (ServiceException se) {
			handleServiceResultException(response, se);
		}
		validateResponse(request, response, context);
		req.sendResponse(response);
	}

	/**
	 * Each setter writes into the shared operation limits as an UnsignedInteger, so the new limit
	 * applies to the next request checked.
	 */
	public void setMaxNodesPerBrowse(int n) {
		getOperationLimits().setMaxNodesPerBrowse(UnsignedInteger.valueOf(n));
	}

	public void setMaxNodesPerMethodCall(int n) {
		getOperationLimits().setMaxNodesPerMethodCall(UnsignedInteger.valueOf(n));
	}

	public void setMaxNodesPerNodeManagement(int maxNodesPerNodeManagement) {
		getOperationLimits().setMaxNodesPerNodeManagement(
				UnsignedInteger.valueOf(maxNodesPerNodeManagement));
	}

	public void setMaxNodesPerRegisterNodes(int maxNodesPerRegisterNodes) {
		getOperationLimits().setMaxNodesPerRegisterNodes(
				UnsignedInteger.valueOf(maxNodesPerRegisterNodes));
	}

	public void setMaxNodesPerTranslateBrowsePathsToNodeIds(int n) {
		getOperationLimits().setMaxNodesPerTranslateBrowsePathsToNodeIds(
				UnsignedInteger.valueOf(n));
	}

	/**
	 * The new value applies to the next Browse request. Existing continuation points keep the
	 * maxResults they were created with.
	 */
	public void setMaxReferencesPerNode(int maxReferencesPerNode) {
		this.maxReferencesPerNode = maxReferencesPerNode;
	}

	/**
	 * Starts the node managers in the table; init, below, performs the table's own initialisation
	 * step.
	 */
	public void start() throws StatusException, UaNodeFactoryException {
		getNodeManagerTable().start();
	}

	/**
	 * Add the node and its reference based on the AddNodesItem. You can use the
	 * service set call parameter context to get the current session.
	 * 
	 * <p>
	 * The implementation in NodeManagerTable will call the correct
	 * NodeManager's addNodes, based on the referenced parent node.
	 * 
	 * @param context
	 * @param item
	 * @return the nodeId of the added node
	 * @throws StatusException
	 * @throws ServiceException
	 * @throws UaNodeFactoryException
	 */
	protected NodeId addNode(ServiceContext context, AddNodesItem item)
			throws StatusException, ServiceException, UaNodeFactoryException {
		// Errors from the table surface as exceptions. addNodes maps each of them onto that single
		// item's result.
		return getNodeManagerTable().addNode(context, item);
	}

	/**
	 * Builds one AddNodesResult per requested item, in the same order, so results[i] always
	 * answers nodesToAdd[i].
	 */
	protected void addNodes(ServiceContext context, AddNodesRequest request,
			AddNodesResponse response) throws ServiceException {
		// Called before anything else, so if it throws, not one item is added and the whole
		// request fails.
		getNodeManagerTable().checkNodeManagementEnabled();
		AddNodesItem[] nodesToAdd = request.getNodesToAdd();
		// Checked before the result arrays are sized from the input, so a request over the limit
		// never reaches the per-item loop.
		checkRequestLength(nodesToAdd, getMaxNodesPerNodeManagement());
		// Both arrays are parallel to the input. Diagnostic entries stay null for items that
		// succeeded.
		AddNodesResult[] results = new AddNodesResult[nodesToAdd.length];
		DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[nodesToAdd.length];
		// Items are processed in order and independently. An item that was added stays added even
		// if a later one fails.
		for (int i = 0; i < nodesToAdd.length; i++) {
			results[i] = new AddNodesResult();
			try {
				NodeId nodeId = addNode(context, nodesToAdd[i]);
				results[i].setAddedNodeId(nodeId);
				results[i].setStatusCode(StatusCode.GOOD);
			} catch (StatusException e) {
				logger.warn("StatusException: ", e);
				results[i].setStatusCode(e.getStatusCode());
				diagnosticInfos[i] = e.getDiagnosticInfo();
			} catch (UaNodeFactoryException e) {
				logger.error("UaNodeFactoryException: ", e);
				results[i]
						.setStatusCode(new StatusCode(StatusCodes.Bad_NodeClassInvalid));
			}
		}
		// Results are attached only after the loop completes. An unchecked exception thrown from
		// addNode would escape before this point and leave the response without results.
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	/**
	 * Add a reference based on the AddReferencesItem. You can use the service
	 * set call parameter context to get the current session.
	 * 
	 * <p>
	 * The implementation in NodeManagerTable will add the reference on the
	 * correct NodeManager's addReferences, based on the source node.
	 * 
	 * @param context
	 * @param item
	 * @throws StatusException
	 * @throws ServiceException
	 */
	protected void addReference(ServiceContext context, AddReferencesItem item)
			throws StatusException, ServiceException {
		getNodeManagerTable().addReference(context, item);
	}

	/**
	 * Follows the same pattern as addNodes, but a reference result is only a status code, GOOD or
	 * the code from the StatusException.
	 */
	protected void addReferences(ServiceContext context,
			AddReferencesRequest request, AddReferencesResponse response)
			throws ServiceException {
		getNodeManagerTable().checkNodeManagementEnabled();
		AddReferencesItem[] referencesToAdd = request.getReferencesToAdd();
		checkRequestLength(referencesToAdd, getMaxNodesPerNodeManagement());
		// Parallel to referencesToAdd; entry i stays null only if the loop never reaches it.
		StatusCode[] results = new StatusCode[referencesToAdd.length];
		DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[referencesToAdd.length];
		for (int i = 0; i < referencesToAdd.length; i++) {
			try {
				addReference(context, referencesToAdd[i]);
				results[i] = StatusCode.GOOD;
			} catch (StatusException e) {
				logger.warn("StatusException: ", e);
				results[i] = e.getStatusCode();
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	/**
	 * Each BrowseDescription yields one BrowseResult, holding up to maxResultsToReturn references
	 * plus a continuation point when more remain.
	 */
	protected void browse(ServiceContext context, BrowseRequest request,
			BrowseResponse response) throws ServiceException {
		BrowseDescription[] nodesToBrowse = request.getNodesToBrowse();
		checkRequestLength(nodesToBrowse, getMaxNodesPerBrowse());
		// A null view or a null view id means browsing the whole address space, and no view lookup
		// happens.
		ViewDescription view = request.getView();
		// Any real view id goes through getView. The default getView throws Bad_ViewIdUnknown,
		// which escapes browse and fails the whole request unless a subclass overrides it.
		UaView v = view == null || NodeId.isNull(view.getViewId()) ? null
				: getView(view.getViewId(), view.getViewVersion(),
						view.getTimestamp());
		logger.debug("browse: view={}", v);
		// Takes the smaller of the requested and configured limits. With the limit at 10000: a
		// request for 500 gives 500, one for 20000 gives 10000, and one for 0 passes 0 on to
		// browseNode unchanged. getValue is a long, so large unsigned requests compare correctly
		// before the narrowing intValue is used.
		int maxResultsToReturn = request.getRequestedMaxReferencesPerNode()
				.getValue() < maxReferencesPerNode ? request
				.getRequestedMaxReferencesPerNode().intValue()
				: maxReferencesPerNode;
		// Diagnostics are allocated for every node but attached to the response only when a node
		// fails (see the catch blocks). A fully successful browse leaves them unset.
		BrowseResult[] results = new BrowseResult[nodesToBrowse.length];
		DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[nodesToBrowse.length];
		for (int i = 0; i < nodesToBrowse.length; i++) {
			try {
				results[i] = new BrowseResult();
				List<ReferenceDescription> descriptions = new ArrayList<ReferenceDescription>();

				BrowseDescription node = nodesToBrowse[i];
				// A zero mask means no class filter, so every NodeClass is accepted. Otherwise the
				// bits are turned into the matching set.
				EnumSet<NodeClass> nodeClassMask = node.getNodeClassMask()
						.getValue() == 0 ? NodeClass.ALL : NodeClass
						.getSet(node.getNodeClassMask());
				// A zero result mask maps to NONE, so no optional reference fields are requested.
				// This is the opposite default from the class mask above.
				EnumSet<BrowseResultMask> resultMask = node.getResultMask()
						.getValue() == 0 ? BrowseResultMask.NONE : BrowseResultMask
						.getSet(node.getResultMask());
				// A missing direction fails only this node, with Bad_BrowseDirectionInvalid,
				// through the StatusException catch below.
				if (node.getBrowseDirection() == null) {
					throw new StatusException("BrowseDirection==null",
							StatusCodes.Bad_BrowseDirectionInvalid);
				}
				// Starts at index 0. browseNode appends at most maxResultsToReturn references to
				// descriptions and returns a continuation point only when more remain.
				BrowseContinuationPoint c = browseNode(context, descriptions,
						node.getNodeId(), maxResultsToReturn,
						node.getBrowseDirection(), node.getReferenceTypeId(),
						node.getIncludeSubtypes(), nodeClassMask, resultMask,
						view, 0);
				// The continuation point is stored in the session, and the returned byte handle is
				// what the client sends back in BrowseNext.
				if (c != null) {
					results[i]
							.setContinuationPoint(context.getSession()
									.addBrowseContinuationPoint(c));
				}
				results[i].setReferences(descriptions
						.toArray(new ReferenceDescription[descriptions.size()]));
				results[i].setStatusCode(StatusCode.GOOD);
			} catch (ServiceException e) {
				logger.debug("ServiceException: ", e);
				results[i].setStatusCode(e.getServiceResult());
				diagnosticInfos[i] = e.getDiagnosticInfo();
				// Re-attaching the same array on each failure is harmless, since the response ends
				// up pointing to the single diagnosticInfos array.
				response.setDiagnosticInfos(diagnosticInfos);
			} catch (StatusException e) {
				logger.debug("StatusException: ", e);
				results[i].setStatusCode(e.getStatusCode());
				diagnosticInfos[i] = e.getDiagnosticInfo();
				response.setDiagnosticInfos(diagnosticInfos);
			}
		}
		response.setResults(results);
	}

	/**
	 * Resumes or releases browses by continuation point. Each handle gives one BrowseResult, in
	 * request order.
	 */
	protected void browseNext(ServiceContext context,
			BrowseNextRequest request, BrowseNextResponse response)
			throws ServiceException {
		// These are the handles returned earlier by addBrowseContinuationPoint. They are looked up
		// in the calling session only.
		byte[][] continuationPoints = request.getContinuationPoints();
		checkRequestLength(continuationPoints, getMaxNodesPerBrowse());
		logger.debug("browseNext: continuationPoints={} releaseContinuationPoints={}",
				Arrays.toString(continuationPoints),
				request.getReleaseContinuationPoints());
		BrowseResult[] results = new BrowseResult[continuationPoints.length];
		DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[continuationPoints.length];
		for (int i = 0; i < continuationPoints.length; i++) {
			try {
				results[i] = new BrowseResult();
				Session session = context.getSession();
				// The stored point carries every browse parameter, plus the index where the
				// previous call stopped.
				BrowseContinuationPoint c = session
						.getBrowseContinuationPoint(continuationPoints[i]);
				// When the client asks to release, only the lookup above happens. The result
				// carries GOOD with no references and no new continuation point.
				if (!request.getReleaseContinuationPoints()) {
					logger.debug("browseNext: c={}", c);
					List<ReferenceDescription> descriptions = new ArrayList<ReferenceDescription>();
					// Repeats the original browse from c.getIndex(), using the stored limit,
					// filters and view. c is replaced by the next point, or by null once the
					// node's references are exhausted.
					c = browseNode(context, descriptions, c.getNodeId(),
							c.getMaxResultsToReturn(), c.getBrowseDirection(),
							c.getReferenceTypeId(), c.isIncludeSubtypes(),
							c.getNodeClassMask(), c.getResultMask(),
							c.getView(), c.getIndex());
					// A new handle is issued only while references remain. The client must then
					// call BrowseNext again with that new handle.
					if (c != null) {
						results[i].setContinuationPoint(session
								.addBrowseContinuationPoint(c));
					}
					results[i].setReferences(descriptions
							.toArray(new ReferenceDescription[descriptions
									.size()]));
				}
				// Also reached after a release, so released points report GOOD.
				results[i].setStatusCode(StatusCode.GOOD);
			} catch (StatusException e) {
				logger.debug("StatusException: ", e);
				results[i].setStatusCode(e.getStatusCode());
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	/**
	 * Browse the child references of a node, with the given maxResults,
	 * direction, refernceTypeId, optional nodeClassMask and startingIndex.
	 * Implementation should browse down at most maxResults references and add
	 * them to the descriptions array.
	 * <p>
	 * 
	 * If not all references were returned, this method returns a
	 * BrowseContinuationPoint object, which includes the starting index for the
	 * next browseNode call.
	 * <p>
	 * 
	 * The default implementation in NodeManagerTable delegates the call to a
	 * NodeManager, whose name space contains the referenceId.
	 * 
	 * @param context
	 *            - Service call context, containing the session
	 * @param descriptions
	 *            - The found references are added to this
	 * @param referenceId
	 *            - Browse children of this node
	 * @param maxResults
	 *            - Maximum number of references to return
	 * @param browseDirection
	 *            - Direction of the references to return
	 * @param referenceTypeId
	 *            - Type of the references to return
	 * @param includeSubtypes
	 *            - if true, then also subtypes of the referenceTypeId param are
	 *            included
	 * @param nodeClassMask
	 *            - only nodes of the defined classes are returned
	 * @param resultMask
	 *            - only fields matching with this mask are returned
	 * @param startingIndex
	 *            - if this is not the first browseNode call for a specific
	 *            referenceId, then startingIndex defines the index of the first
	 *            returned reference
	 * @return if not all references could be browsed, a
	 *         BrowseContinuationPoint with the startingIndex for the next
	 *         browseNode call
	 * @throws ServiceException
	 * @throws StatusException
	 */
	protected BrowseContinuationPoint browseNode(ServiceContext context,
			List<ReferenceDescription> descriptions, NodeId referenceId,
			int maxResults, BrowseDirection browseDirection, NodeId referenceTypeId,
			Boolean includeSubtypes, EnumSet<NodeClass> nodeClassMask,
			EnumSet<BrowseResultMask> resultMask, ViewDescription view,
			int startingIndex) throws ServiceException, StatusException {
		// Pure delegation. The eighth argument to the table's browseNode is passed as null, and
		// startingIndex lets a continuation resume where the last call stopped.
		return getNodeManagerTable().browseNode(
				context,
				descriptions,
				referenceId,
				maxResults,
				browseDirection,
				referenceTypeId,
				includeSubtypes,
				null, nodeClassMask, resultMask, view, startingIndex);
	}

	/**
	 * Runs each CallMethodRequest independently. One CallMethodResult is built per request, in
	 * order.
	 */
	protected void call(ServiceContext context, CallRequest request,
			CallResponse response) throws ServiceException {
		CallMethodRequest[] methodsToCall = request.getMethodsToCall();
		checkRequestLength(methodsToCall, getMaxNodesPerMethodCall());
		CallMethodResult[] results = new CallMethodResult[methodsToCall.length];
		DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[methodsToCall.length];
		for (int i = 0; i < methodsToCall.length; i++) {
			CallMethodRequest methodCall = methodsToCall[i];
			Variant[] inputArguments = methodCall.getInputArguments();
			results[i] = new CallMethodResult();
			// l is the argument count, 0 when the client sent no input arguments.
			int l = inputArguments == null ? 0 : inputArguments.length;
			// The per-argument arrays are created empty so callMethod can fill slot i for input i.
			// Both stay null when no arguments were sent.
			StatusCode[] inputArgumentResults = inputArguments == null
					? null
					: new StatusCode[l];
			DiagnosticInfo[] inputArgumentDiagnosticInfos = inputArguments == null
					? null
					: new DiagnosticInfo[l];
			// On success the returned Variants become the output arguments. On failure there are
			// no output arguments, only the status and diagnostics.
			try {
				results[i]
						.setOutputArguments(callMethod(context,
								methodCall.getObjectId(),
								methodCall.getMethodId(),
								inputArguments,
								inputArgumentResults,
								inputArgumentDiagnosticInfos));
				results[i].setStatusCode(StatusCode.GOOD);
			} catch (StatusException e) {
				logger.debug("Call failed", e);
				results[i].setStatusCode(e.getStatusCode());
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
			// Set after the try, so any per-argument statuses filled in by callMethod before it
			// failed still reach the client.
			results[i].setInputArgumentResults(inputArgumentResults);
			results[i].setInputArgumentDiagnosticInfos(inputArgumentDiagnosticInfos);
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	/**
	 * Call the given method methodId of the objectId with the inputArguments.
	 * You can validate the diagnostics of the inputArguments by setting the
	 * values of inputArgumentResults[i] and inputArgumentDiagnosticInfos[i].
	 * 
	 * <p>
	 * The resulting output arguments should be returned.
	 * 
	 * <p>
	 * The default implementation in NodeManagerTable will call the call method
	 * of the correct NodeManager, based on the methodId.
	 * 
	 * @param context
	 * @param objectId
	 * @param methodId
	 * @param inputArguments
	 * @param inputArgumentResults
	 * @param inputArgumentDiagnosticInfos
	 * @return the output arguments
	 * @throws StatusException
	 */
	protected Variant[] callMethod(ServiceContext context,
			NodeId objectId, NodeId methodId, Variant[] inputArguments,
			StatusCode[] inputArgumentResults,
			DiagnosticInfo[] inputArgumentDiagnosticInfos)
			throws StatusException {
		// The output-array parameters are passed straight through, so the node manager writes into
		// the same arrays that call later attaches to the result.
		return getNodeManagerTable().callMethod(context, objectId, methodId,
				inputArguments, inputArgumentResults,inputArgumentDiagnosticInfos);
	}

	/**
	 * Delete the node and its references based on the DeleteNodesItem. You can
	 * use the service set call parameter context to get the current session.
	 * 
	 * <p>
	 * The implementation in NodeManagerTable will delete the node on the
	 * correct NodeManager's deleteNode.
	 * 
	 * @param context
	 * @param item
	 * @throws StatusException
	 */
	protected void deleteNode(ServiceContext context, DeleteNodesItem item)
			throws StatusException {
		// Only the node id and the deleteTargetReferences flag from the item are passed on.
		getNodeManagerTable().deleteNode(context, item.getNodeId(),
				item.getDeleteTargetReferences());
	}

	/**
	 * Follows the addReferences pattern: gated by node management being enabled, limited by the
	 * node-management limit, and one status per item in input order.
	 */
	protected void deleteNodes(ServiceContext context,
			DeleteNodesRequest request, DeleteNodesResponse response)
			throws ServiceException {
		getNodeManagerTable().checkNodeManagementEnabled();
		DeleteNodesItem[] nodesToDelete = request.getNodesToDelete();
		checkRequestLength(nodesToDelete, getMaxNodesPerNodeManagement());
		StatusCode[] results = new StatusCode[nodesToDelete.length];
		DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[nodesToDelete.length];
		for (int i = 0; i < nodesToDelete.length; i++) {
			try {
				deleteNode(context, nodesToDelete[i]);
				results[i] = StatusCode.GOOD;
			} catch (StatusException e) {
				logger.warn("StatusException: ", e);
				results[i] = e.getStatusCode();
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	/**
	 * Delete a reference based on the DeleteReferencesItem. You can use the
	 * service set call parameter context to get the current session.
	 * 
	 * <p>
	 * The implementation in NodeManagerTable will delete the reference on the
	 * correct NodeManager's deleteReferences.
	 * 
	 * @param context
	 * @param item
	 * @throws StatusException
	 */
	protected void deleteReference(ServiceContext context, DeleteReferencesItem item)
			throws StatusException {
		// Unpacks the item into its five fields. A reference is identified by source, target, type
		// and direction, and the bidirectional flag also covers the inverse.
		getNodeManagerTable().deleteReference(context,
				item.getSourceNodeId(),
				item.getTargetNodeId(),
				item.getReferenceTypeId(),
				item.getIsForward(),
				item.getDeleteBidirectional());
	}
	/**
	 * Same structure as deleteNodes, over references: later items are still processed after one
	 * fails.
	 */
	protected void deleteReferences(ServiceContext context,
			DeleteReferencesRequest request, DeleteReferencesResponse response)
			throws ServiceException {
		getNodeManagerTable().checkNodeManagementEnabled();
		DeleteReferencesItem[] referencesToDelete = request
				.getReferencesToDelete();
		checkRequestLength(referencesToDelete, getMaxNodesPerNodeManagement());
		StatusCode[] results = new StatusCode[referencesToDelete.length];
		DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[referencesToDelete.length];
		for (int i = 0; i < referencesToDelete.length; i++) {
			try {
				deleteReference(context, referencesToDelete[i]);
				results[i] = StatusCode.GOOD;
			} catch (StatusException e) {
				logger.warn("StatusException: ", e);
				results[i] = e.getStatusCode();
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	/**
	 * Lets the base class log through this class's logger.
	 */
	@Override
	protected Logger getLogger() {
		return logger;
	}

	/**
	 * The default knows no views. Subclasses override it to resolve a view id, version and
	 * timestamp to a UaView.
	 */
	protected UaView getView(NodeId viewId, UnsignedInteger viewVersion,
			DateTime timestamp) throws ServiceException {
		// Thrown as a ServiceException rather than a StatusException, so in browse it fails the
		// whole request, not one node.
		throw new ServiceException(StatusCodes.Bad_ViewIdUnknown);
	}

	/**
	 * Query services are passed on whole to the table, which fills the response itself. No limit
	 * check is made here.
	 */
	protected void queryFirst(ServiceContext context,
			QueryFirstRequest request, QueryFirstResponse response)
			throws ServiceException {
		getNodeManagerTable().queryFirst(context, request, response);
	}

	protected void queryNext(ServiceContext context, QueryNextRequest request,
			QueryNextResponse response) throws ServiceException {
		getNodeManagerTable().queryNext(context, request, response);
	}

	/**
	 * Register this node for the session. If successful, return the new
	 * NodeId, or a session specific NodeId.
	 * 
	 * <p>
	 * The default implementation in NodeManagerTable will call the
	 * registerNode of the correct NodeManager, based on the nodeId.
	 * @param context
	 * 
	 * @param nodeId
	 * @return the registered NodeId
	 * @throws StatusException
	 */
	protected NodeId registerNode(ServiceContext context, NodeId nodeId)
			throws StatusException {
		// The table may return a different, session-specific NodeId that the client should use
		// afterwards.
		return getNodeManagerTable().registerNode(context,nodeId);
	}

	/**
	 * Produces one NodeId per requested id. The response has no status array, so failures can't be
	 * reported per item.
	 */
	protected void registerNodes(ServiceContext context,
			RegisterNodesRequest request, RegisterNodesResponse response)
			throws ServiceException {
		NodeId[] nodesToRegister = request.getNodesToRegister();
		checkRequestLength(nodesToRegister, getMaxNodesPerRegisterNodes());
		NodeId[] registeredNodeIds = new NodeId[nodesToRegister.length];
		for (int i = 0; i < nodesToRegister.length; i++) {
			try {
				registeredNodeIds[i] = registerNode(context, nodesToRegister[i]);
			} catch (StatusException e) {
				logger.debug("StatusException: ", e);
				// On failure the original id is echoed back, so the client can keep using it
				// unchanged.
				registeredNodeIds[i] = nodesToRegister[i];
			}
		}
		response.setRegisteredNodeIds(registeredNodeIds);
	}

	/**
	 * Return a node id based on a BrowsePath, searched from the startingNodeId.
	 * You can use the session in the context to browse the correct namespace.
	 * 
	 * <p>
	 * The default implementation in NodeManagerTable will call the
	 * translateBrowsePath of the correct NodeManager, based on the startingNodeId.
	 * 
	 * @param context
	 * 
	 * @param startingNodeId
	 * @param relativePath
	 * @return the target nodes
	 * @throws StatusException
	 */
	protected BrowsePathTarget[] translateBrowsePath(ServiceContext context,
			NodeId startingNodeId, RelativePath relativePath)
			throws StatusException {

		// The table reports failures as ServiceException. Converting to StatusException keeps one
		// bad path from failing the whole TranslateBrowsePathsToNodeIds request.
		try {
			return getNodeManagerTable().translateBrowsePath(context, 
					startingNodeId, relativePath);
		} catch (ServiceException e) {
			// Only the service result code is carried over, so any diagnostic info from the
			// ServiceException is dropped.
			throw new StatusException(e.getServiceResult());
		}
	}

	/**
	 * Validates each path locally before delegating, so malformed paths fail with a specific
	 * status without reaching the node managers.
	 */
	protected void translateBrowsePathsToNodeIds(ServiceContext context,
			TranslateBrowsePathsToNodeIdsRequest request,
			TranslateBrowsePathsToNodeIdsResponse response)
			throws ServiceException {
		org.opcfoundation.ua.core.BrowsePath[] browsePaths = request.getBrowsePaths();
		checkRequestLength(browsePaths, getMaxNodesPerTranslateBrowsePathsToNodeIds());
		BrowsePathResult[] results = new BrowsePathResult[browsePaths.length];
		DiagnosticInfo[] diagnosticInfos = new DiagnosticInfo[browsePaths.length];
		for (int i = 0; i < browsePaths.length; i++) {
			results[i] = new BrowsePathResult();
			try {
				RelativePathElement[] elements = browsePaths[i]
						.getRelativePath().getElements();
				// A path with no elements fails with Bad_NothingToDo for that entry only.
				if (elements == null || elements.length==0) {
					throw new StatusException("no elements",StatusCodes.Bad_NothingToDo);
				}
				for (RelativePathElement rpe : elements) {
					// Every element must carry a non-null target name with a non-empty name
					// string. The first one that does not fails the whole path with
					// Bad_BrowseNameInvalid.
					if (QualifiedName.isNull(rpe.getTargetName()) || rpe.getTargetName().getName().isEmpty()) {
						throw new StatusException(StatusCodes.Bad_BrowseNameInvalid);
					}
				}
				// The targets come from the starting node and the full relative path. A path can
				// resolve to several targets.
				results[i].setTargets(translateBrowsePath(context,
						browsePaths[i].getStartingNode(),
						browsePaths[i].getRelativePath()));
				results[i].setStatusCode(StatusCode.GOOD);
			} catch (StatusException e) {
				logger.debug("StatusException: ", e);
				results[i].setStatusCode(e.getStatusCode());
				diagnosticInfos[i] = e.getDiagnosticInfo();
			}
		}
		response.setResults(results);
		response.setDiagnosticInfos(diagnosticInfos);
	}

	/**
	 * Unregister this node for the session.
	 * 
	 * <p>
	 * The default implementation in NodeManagerTable will call the
	 * unregisterNode of the correct NodeManager, based on the nodeId.
	 * @param context 
	 * 
	 * @param nodeId
	 * @throws StatusException
	 */
	protected void unregisterNode(ServiceContext context, NodeId nodeId)
			throws StatusException {
		// Delegates to the table, which picks the node manager from the nodeId.
		getNodeManagerTable().unregisterNode(context,nodeId);
	}

	/**
	 * Uses the register-nodes limit for unregistering too. The response carries no per-item
	 * results, so the client only learns whether the whole request failed.
	 */
	protected void unregisterNodes(ServiceContext context,
			UnregisterNodesRequest request, UnregisterNodesResponse response)
			throws ServiceException {
		NodeId[] nodesToUnregister = request.getNodesToUnregister();
		checkRequestLength(nodesToUnregister, getMaxNodesPerRegisterNodes());
		// Each id is unregistered independently. A failure is only logged at debug level and the
		// loop continues.
		for (int i = 0; i < nodesToUnregister.length; i++) {
			try {
				unregisterNode(context,nodesToUnregister[i]);
			} catch (StatusException e) {
				logger.debug("StatusException: ", e);
			}
		}
	}

	/**
	 * Package-private and final, so only classes in this package can trigger the table's
	 * initialisation, and subclasses can't change it.
	 */
	final void init() throws StatusException, UaNodeFactoryException {
		getNodeManagerTable().init();
	}
}
