package com.galbevo.ua.server;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.types.opcua.server.OperationLimitsTypeNode;

import java.util.Arrays;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.ServiceRequest;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.core.ActivateSessionRequest;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.CreateSessionRequest;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.RequestHeader;
import org.opcfoundation.ua.core.ResponseHeader;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.transport.ServerSecureChannel;
import org.slf4j.Logger;

/**
 * A base class for handling the different OPC UA Services.
 * 
 */
public abstract class ServiceHandler {

	/**
	 * Default for checkRequestLength when a caller passes a non-positive limit; setting it to 0 or
	 * less disables the default limit.
	 */
	private static int maxOperationsPerRequest = 10000;

	/**
	 * @return maximum allowed number of parameters
	 */
	public static int getMaxOperationsPerRequest() {
		return maxOperationsPerRequest;
	}

	public static void setMaxOperationsPerRequest(int maxOperationsPerRequest) {
		ServiceHandler.maxOperationsPerRequest = maxOperationsPerRequest;
	}

	/**
	 * Test if diagnostics is needed.
	 * 
	 * @param request
	 * @param infos
	 * @return the initialized infos, or null if no diagnostics is returned
	 */
	public static DiagnosticInfo[] validateOperationalDiagnostics(
			ServiceRequest request, DiagnosticInfo[] infos) {
		// No error infos -> just return null
		boolean nullForAll = true;
		// Diagnostics are dropped when the array is null or every entry is null, before the
		// request mask is read.
		if (infos != null) {
			for (DiagnosticInfo info : infos) {
				if (info != null) {
					nullForAll = false;
					break;
				}
			}
		}
		if (nullForAll) {
			return null;
		}
		// Bits 5 and up of ReturnDiagnostics ask for operation-level diagnostics; with none set,
		// nothing is returned. Example: a mask of 0x1F gives 0x1F & 0xE0 = 0.
		if (isReturnDiagnosticsMaskClear(request, (byte) 0xE0, 5)) {
			return null;
		}

		// Initialize info
		if (infos != null) {
			for (DiagnosticInfo info : infos) {
				initDiagnosticInfo(info);
			}
		}
		return infos;
	}

	/**
	 * Entries are only filled in when they have no string table, so caller-supplied tables are
	 * left as they are. The indexes 0 to 3 point into stringTable, which fillResponseHeader and
	 * validateResponse put into the response header.
	 */
	private static void initDiagnosticInfo(DiagnosticInfo info) {
		// Initialize info
		if (info != null && info.getStringTable() == null) {
			info.setStringTable(Arrays.asList(stringTable));
			info.setLocale(0);
			info.setLocalizedText(1);
			info.setNamespaceUri(2);
			info.setSymbolicId(3); // Unknown - The server provides detailed AdditionalInfo text anyway.
		}
	}

	/**
	 * Masks the requested diagnostics and shifts the result down by offset; the mask is a signed
	 * byte, so 0xE0 widens to a negative int whose low bits match 0xE0.
	 */
	private static boolean isReturnDiagnosticsMaskClear(ServiceRequest request,
			byte diagnosticsValue, int offset) {
		int rv = request.getRequestHeader().getReturnDiagnostics().intValue() & diagnosticsValue;
		return ((rv >> offset) == 0);
	}

	/**
	 * Encode a structure into an ExtensionObject with the requested encoding.
	 * 
	 * @param context
	 * @param result
	 * @param encoding
	 *            if null, the session's default encoding is used
	 * @param encoderContext
	 * @return the encoded structure, or null if result is null
	 * @throws ServiceException
	 */
	protected static ExtensionObject toExtensionObject(ServiceContext context,
			Structure result, QualifiedName encoding, EncoderContext encoderContext)
			throws ServiceException {
		if (result == null) {
			return null;
		}
		// Only the default binary encoding is produced; XML is reported as unsupported and any
		// other name as invalid.
		if (encoding == null) {
			encoding = context.getSession().getDefaultEncoding();
		}
		if (encoding.equals(QualifiedName.DEFAULT_BINARY_ENCODING)) {
			try {
				return ExtensionObject.binaryEncode(result, encoderContext);
			} catch (EncodingException e) {
				throw new ServiceException(StatusCodes.Bad_DataEncodingInvalid);
			}
		} else if (encoding.equals(QualifiedName.DEFAULT_XML_ENCODING)) {
			throw new ServiceException(
					StatusCodes.Bad_DataEncodingUnsupported);
		} else {
			throw new ServiceException(StatusCodes.Bad_DataEncodingInvalid);
		}
	}

	/** The string table referred by the diagnostic infos: locale, localized text, namespace URI and symbolic id
	 * */
	protected static final String[] stringTable = new String[] {
			"en",
			"Please see AdditionalInfo for a detailed description of the error",
			"http://www.uavendor.example/UA", "0" };

	/**
	 * The node manager table.
	 */
	private final NodeManagerTable nodeManagerTable;

	private volatile RequestResponseListener requestResponseListener;

	/**
	 * The session manager
	 */
	private final SessionManager sessionManager;

	/**
	 * Server's default encoder context
	 */
	private final EncoderContext encoderContext;

	/**
	 * @param sessionManager
	 * @param nodeManagerTable
	 */
	public ServiceHandler(SessionManager sessionManager, NodeManagerTable nodeManagerTable) {
		// Only this constructor requires a table; the protected one leaves it null, so getNode,
		// hasNode and validateEncoding throw on handlers built that way.
		if (nodeManagerTable == null)
			throw new NullPointerException("NodeManager required");
		this.sessionManager = sessionManager;
		this.nodeManagerTable = nodeManagerTable;
		encoderContext = nodeManagerTable.getEncoderContext();
	}

	/**
	 * Create a handler without a node manager table.
	 * 
	 * @param sessionManager
	 */
	protected ServiceHandler(SessionManager sessionManager) {
		super();
		this.sessionManager = sessionManager;
		nodeManagerTable = null;
		encoderContext = sessionManager.getServer().getEncoderContext();
	}

	/**
	 * Get a node by NodeId
	 * 
	 * @param nodeId
	 * @return the Node
	 * @throws StatusException
	 *             when there is no matching NodeManager for the nodeId
	 * @see NodeManagerTable#getNode(NodeId)
	 */
	public final UaNode getNode(NodeId nodeId) throws StatusException {
		return nodeManagerTable.getNode(nodeId);
	}

	/**
	 * Get the node manager table.
	 */
	public NodeManagerTable getNodeManagerTable() {
		return nodeManagerTable;
	}

	/**
	 * Get the server's instance
	 */
	public UaServer getServer() {
		return getSessionManager().getServer();
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * Check if a node exists in the node manager
	 * 
	 * @param nodeId
	 * @return true if an UA node exists for the nodeId
	 * @see NodeManagerTable#hasNode(NodeId)
	 */
	public boolean hasNode(NodeId nodeId) {
		return nodeManagerTable.hasNode(nodeId);
	}

	public void setRequestResponseListener(
			RequestResponseListener requestResponseListener) {
		this.requestResponseListener = requestResponseListener;
	}

	private void fillResponseHeader(ServiceRequest req, ServiceResponse resp) {
		// Create responseHeader
		ResponseHeader header = resp.getResponseHeader();
		// Fields the service already set are kept; only missing ones are filled. A MIN_VALUE
		// timestamp counts as unset.
		if (header == null)
			header = new ResponseHeader();

		// Fill in parameters
		if (header.getTimestamp() == null
				|| header.getTimestamp().equals(DateTime.MIN_VALUE))
			header.setTimestamp(new DateTime());

		if (header.getServiceResult() == null)
			header.setServiceResult(StatusCode.GOOD);

		// Set requestHandle (should be same as in the request)
		if (header.getRequestHandle() == null) {
			header.setRequestHandle(req.getRequestHeader().getRequestHandle());
		}
		// Check is service diagnostics needed
		header.setServiceDiagnostics(validateServiceDiagnostics(req,
				header.getServiceDiagnostics()));
		// StringTable
		if (header.getServiceDiagnostics() != null)
			header.setStringTable(stringTable);

		resp.setResponseHeader(header);
	}

	/**
	 * Validate the number of entries in request against specified limit
	 * 
	 * @param array
	 *            a null or empty value generates Bad_NothingToDo error.
	 * @param limit
	 *            if non-positive, maxOperationsPerRequest is used (but if it is
	 *            0, no limit is used)
	 * @throws ServiceException
	 */
	protected void checkRequestLength(Object[] array, int limit)
			throws ServiceException {
		// Empty requests are refused before the length limit is applied.
		if (array == null || array.length == 0) {
			throw new ServiceException(StatusCodes.Bad_NothingToDo);
		}
		if (limit <= 0)
			limit = maxOperationsPerRequest;
		// The limit > 0 test makes a non-positive maxOperationsPerRequest mean no limit.
		if (limit > 0 && array.length > limit) {
			throw new ServiceException(
					"Requested operations " + array.length
							+ " exceeds the OperationLimit " + limit,
					StatusCodes.Bad_TooManyOperations);
		}
	}

	/**
	 * Create a ServiceContext object for the supplied RequestHeader
	 * 
	 * @param header
	 * @return the context with the session of the authentication token
	 * @throws ServiceException
	 */
	protected ServiceContext createServiceContext(RequestHeader header) throws ServiceException {
		Session session = sessionManager.getSession(header.getAuthenticationToken());
		return new ServiceContext(session, header);
	}

	/**
	 * Pass the response to the session and to the request-response listener
	 * 
	 * @param req
	 * @param resp
	 * @param context
	 */
	protected void fireRequestResponse(final ServiceRequest req, final ServiceResponse resp, final ServiceContext context) {
		Logger logger = getLogger();
		if (logger.isTraceEnabled()) {
			DateTime requestTime = req.getRequestHeader().getTimestamp();
			DateTime responseTime = resp.getResponseHeader().getTimestamp();
			// The request timestamp is the client's clock, so this value may be negative or
			// skewed.
			long elapsedTime = responseTime.getTimeInMillis()
					- requestTime.getTimeInMillis();
			logger.trace("Response: (dt=" + elapsedTime
					+ " ms) " + resp);
		}
		if (context != null && context.getSession() != null) {
			context.getSession().onResponse(resp);
		}
		// Listener failures are dropped so that they never affect the response already built.
		try {
			if (requestResponseListener != null)
				requestResponseListener.onRequestResponse(req, resp);
		} catch (Exception e) {
			// ignore listener errors
		}
	}

	/**
	 * Return a reference to the (server's) encoder context.
	 */
	protected EncoderContext getEncoderContext() {
		return encoderContext;
	}

	/**
	 * Get the Logger for the current class. Must be overridden.
	 */
	protected Logger getLogger() {
		// Base trace and warning calls go through this, so a subclass that does not override it
		// fails on its first request.
		throw new RuntimeException("getLogger must be overridden");
	}

	/**
	 * Get the OperationLimits node of this server.
	 */
	protected OperationLimitsTypeNode getOperationLimits() {
		return getServer().getNodeManagerRoot().getServerData().getServerCapabilitiesNode().getOperationLimitsNode();
	}

	/**
	 * Set a response header with the result code and diagnostics of the exception
	 * 
	 * @param resp
	 * @param e
	 */
	protected void handleServiceResultException(ServiceResponse resp,
			ServiceException e) {
		getLogger().debug("handleServiceResultException:", e);
		ResponseHeader header = new ResponseHeader();
		header.setServiceResult(e.getServiceResult());
		header.setServiceDiagnostics(e.getDiagnosticInfo());
		resp.setResponseHeader(header);
	}

	/**
	 * Validate that the data encoding is valid
	 * 
	 * @throws StatusException
	 */
	protected void validateEncoding(ReadValueId nodeToRead)
			throws StatusException {
		// Check if there is encoding specified for non-Value attribute -> Bad_DataEncodingInvalid
		if (!Attributes.Value.equals(nodeToRead.getAttributeId())
				&& !QualifiedName.isNullOrEmpty(nodeToRead.getDataEncoding())) {
			throw new StatusException(StatusCodes.Bad_DataEncodingInvalid);
		}

		// Check if there is unsupported encoding name -> Bad_DataEncodingUnsupported
		// Check if there is encoding for non-structure node -> Bad_DataEncodingInvalid
		if (!QualifiedName.isNullOrEmpty(nodeToRead.getDataEncoding())) {
			UaType dt = null;
			try {
				DataValue value = new DataValue();
				nodeManagerTable.readAttribute(
						ServiceContext.INTERNAL_OPERATION_CONTEXT, null,
						nodeToRead.getNodeId(), Attributes.DataType, null,
						TimestampsToReturn.Neither, DateTime.MIN_VALUE, value);
				NodeId dataType = (NodeId) value.getValue().getValue();
				dt = (UaType) nodeManagerTable.getNode(dataType);
			} catch (Exception e) {
				getLogger().error("Could not parse nodeId to UaType", e);
			}

			if (dt != null && !dt.inheritsFrom(Identifiers.Structure)) {
				throw new StatusException(StatusCodes.Bad_DataEncodingInvalid);
			}

			if (QualifiedName.DEFAULT_XML_ENCODING.equals(nodeToRead.getDataEncoding())) {
				// XML encoding is not supported
				throw new StatusException(StatusCodes.Bad_DataEncodingUnsupported);
			}

			if (!QualifiedName.DEFAULT_BINARY_ENCODING.equals(nodeToRead.getDataEncoding())) {
				// Only the default binary encoding is supported
				throw new StatusException(StatusCodes.Bad_DataEncodingUnsupported);
			}
		}
	}

	/**
	 * Validate a new request, returning the ServiceContext for which it is
	 * made. An exception is thrown if the session manager is not running, or
	 * if the session is not active or belongs to another secure channel
	 * (except for CreateSession and ActivateSession requests).
	 * 
	 * @param req
	 * @param channel
	 * @return the context of the request
	 * 
	 * @throws ServiceException
	 */
	protected ServiceContext validateRequest(ServiceRequest req,
			ServerSecureChannel channel) throws ServiceException {
		RequestHeader requestHeader = req.getRequestHeader();
		if (requestHeader == null) {
			throw new ServiceException(StatusCodes.Bad_RequestHeaderInvalid);
		}
		// Validate that the SessionManager is Running
		if (getLogger().isTraceEnabled()) {
			getLogger().trace("validateRequest: sessionManager=" + sessionManager);
			if (sessionManager != null) {
				getLogger().trace(
						"validateRequest: sessionManager.isRunning=" + sessionManager.isRunning());
			}
		}
		// A null session manager skips the running check.
		if (sessionManager != null && !sessionManager.isRunning()) {
			throw new ServiceException(StatusCodes.Bad_SessionClosed);
		}
		// Trace incoming request
		if (getLogger().isTraceEnabled()) {
			DateTime requestTime = requestHeader.getTimestamp();
			long ct = System.currentTimeMillis();
			long elapsedTime = ct - requestTime.getTimeInMillis();
			getLogger().trace("validateRequest: Request="
					+ req.getClass().getSimpleName() + " RequestHandle="
					+ requestHeader.getRequestHandle() + "; rt(ms)="
					+ requestTime + " dt(ms)=" + elapsedTime);
		}
		// Check the session
		Session session = null;
		ServiceContext context = createServiceContext(requestHeader);
		session = context.getSession();
		if (session != null) {
			// The session sees the request before the activation and channel checks, so rejected
			// requests are still passed to it.
			session.onRequest(req);
			// If session is not active, draw the line at CreateSession and ActivateSession
			if (!session.isActive()
					&& !(req instanceof CreateSessionRequest)
					&& !(req instanceof ActivateSessionRequest)) {
				getLogger().warn(
						"validateRequest: Request="
								+ req.getClass().getSimpleName()
								+ " session not active");
				throw new ServiceException(StatusCodes.Bad_SessionNotActivated);
			}
			// The message must correspond to the secure channels's Id.
			if (session.getChannel().getSecureChannelId() != channel.getSecureChannelId()
					&& !(req instanceof CreateSessionRequest) && !(req instanceof ActivateSessionRequest)) {
				getLogger().warn(
						"validateRequest: Request="
								+ req.getClass().getSimpleName()
								+ " serverSecureChannel="
								+ channel
								+ " session.SecureChannelId="
								+ session.getChannel()
								+ " session=" + session);
				throw new ServiceException(StatusCodes.Bad_SecureChannelIdInvalid);
			}
		}
		if (getLogger().isTraceEnabled()) {
			getLogger().trace("Request: " + req.getClass().getSimpleName() + " session=" + session);
		}
		return context;
	}

	/**
	 * Validate the new response object
	 * 
	 * @param req
	 * @param resp
	 * @param context
	 */
	protected void validateResponse(ServiceRequest req, ServiceResponse resp, ServiceContext context) {
		fillResponseHeader(req, resp);
		fireRequestResponse(req, resp, context);
	}

	/**
	 * Validate the new response object with diagnostics
	 * 
	 * @param req
	 * @param resp
	 * @param context
	 * @param infos
	 * @return the diagnostic infos to return, or null
	 */
	protected DiagnosticInfo[] validateResponse(ServiceRequest req,
			ServiceResponse resp, ServiceContext context, DiagnosticInfo[] infos) {
		// The header is filled first, so it exists when the string table is added for operation
		// diagnostics.
		fillResponseHeader(req, resp);
		infos = validateOperationalDiagnostics(req, infos);
		if (infos != null)
			resp.getResponseHeader().setStringTable(stringTable);
		fireRequestResponse(req, resp, context);
		return infos;
	}

	/**
	 * Test if diagnostics is needed.
	 * 
	 * @param request
	 * @param info
	 * @return the initialized info, or null if no diagnostics is returned
	 */
	protected DiagnosticInfo validateServiceDiagnostics(ServiceRequest request,
			DiagnosticInfo info) {
		if (isReturnDiagnosticsMaskClear(request, (byte) 0x1F, 0)) {
			return null;
		}

		// Initialize info
		initDiagnosticInfo(info);
		return info;
	}
}
