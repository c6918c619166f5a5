package com.galbevo.ua.client;

import com.galbevo.ua.DataTypeConverter;
import com.galbevo.ua.ModelException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.UaAddressSpace;
import com.galbevo.ua.client.nodes.UaClientNodeFactory;
import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactory;
import com.galbevo.ua.nodes.UaNodeFactoryException;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.common.ServerTable;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AddNodesItem;
import org.opcfoundation.ua.core.AddNodesResponse;
import org.opcfoundation.ua.core.AddNodesResult;
import org.opcfoundation.ua.core.AddReferencesItem;
import org.opcfoundation.ua.core.AddReferencesResponse;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.BrowseDescription;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.BrowseNextResponse;
import org.opcfoundation.ua.core.BrowsePath;
import org.opcfoundation.ua.core.BrowsePathResult;
import org.opcfoundation.ua.core.BrowsePathTarget;
import org.opcfoundation.ua.core.BrowseRequest;
import org.opcfoundation.ua.core.BrowseResponse;
import org.opcfoundation.ua.core.BrowseResult;
import org.opcfoundation.ua.core.BrowseResultMask;
import org.opcfoundation.ua.core.ContentFilter;
import org.opcfoundation.ua.core.DeleteNodesItem;
import org.opcfoundation.ua.core.DeleteNodesResponse;
import org.opcfoundation.ua.core.DeleteReferencesItem;
import org.opcfoundation.ua.core.DeleteReferencesResponse;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.NodeTypeDescription;
import org.opcfoundation.ua.core.QueryDataSet;
import org.opcfoundation.ua.core.QueryFirstRequest;
import org.opcfoundation.ua.core.QueryFirstResponse;
import org.opcfoundation.ua.core.QueryNextRequest;
import org.opcfoundation.ua.core.QueryNextResponse;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.opcfoundation.ua.core.RegisterNodesResponse;
import org.opcfoundation.ua.core.RelativePath;
import org.opcfoundation.ua.core.RelativePathElement;
import org.opcfoundation.ua.core.ServiceFault;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.TranslateBrowsePathsToNodeIdsResponse;
import org.opcfoundation.ua.core.ViewDescription;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.transport.AsyncResult;
import org.opcfoundation.ua.utils.AttributesUtil;
import org.opcfoundation.ua.utils.MultiDimensionArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Each OPC UA server provides an address space that partially or completely
 * represents its available objects. Browsing the address space from an OPC UA
 * client is performed to gather information about the structure of the server's
 * address space. Browsing starts at the root node of the server's address space
 * and follows all of the forward references down to the leaf nodes of the
 * address space. A node is defined by its NodeId attribute. The ReferenceType
 * defines the possible relationships between two nodes.
 * <p>
 * For additional details see OPC UA part 3
 *
 */
public class AddressSpace implements UaAddressSpace {

    private static Logger logger = LoggerFactory
            .getLogger(AddressSpace.class);

    /**
     * Specifies a {@link BrowseDirection}. Defaults to
     * BrowseDirection.Forward.
     * <p>
     * 
     * The desired direction of the {@link BrowseDescription} to follow
     */
    private BrowseDirection browseDirection = BrowseDirection.Forward;

    private NodeCache cache;

    private final UaClient client;

    /**
     * The implementation for checking type consistency
     */
    private DataTypeConverter dataTypeConverter;
    /**
     * Set to include subtypes when browsing. Defaults to true;
     * <p>
     * {@link BrowseDescription#getIncludeSubtypes()}
     */
    private Boolean includeSubTypes = true;

    private UnsignedInteger maxDataSetsPerQuery = UnsignedInteger.valueOf(1000L);

    private UnsignedInteger maxReferencesPerNode = UnsignedInteger.valueOf(1000L);

    private EnumSet<NodeClass> nodeClassSet = EnumSet.allOf(NodeClass.class);

    private final UaNodeFactory nodeFactory;

    /**
     * Specifies the type of reference to follow. Defaults to
     * Identifiers.HierarchicalReferences.
     * <p>
     * {@link BrowseDescription#getReferenceTypeId()}
     */
    private NodeId referenceTypeId = Identifiers.HierarchicalReferences;

    /**
     * The NodeIds that are registered for client by this address space.
     * <p>
     * This list will be updated when {@link #registerNodes(NodeId...)} and
     * {@link #unregisterNodes(NodeId...)} are used.
     */
    private List<NodeId> registeredNodeIds = null;

    private EnumSet<BrowseResultMask> resultMaskSet = EnumSet
            .allOf(BrowseResultMask.class);

    /**
     * The {@link ViewDescription} for browsing. Defaults to null.
     * <p>
     * See {@link ViewDescription}.
     */
    private ViewDescription view = null;

    /**
     * Creates an instance of {@link AddressSpace} with local values
     * initialised to the following:
     * <ul>
     * <li>browseDirection = {@link BrowseDirection#Forward}</li>
     * <li>maxReferencesPerNode = 1000</li>
     * <li>maxDataSetsPerQuery = 1000</li>
     * <li>nodeClassSet = {@link NodeClass} with all values set</li>
     * <li>referenceTypeId = {@link Identifiers#HierarchicalReferences}</li>
     * <li>resultMaskSet = {@link BrowseResultMask} with all values set</li>
     * <li>view = null</li>
     * </ul>
     *
     * @param client
     *            the client using the address space
     */
    public AddressSpace(UaClient client) {
        this.client = client;
        // The factory holds a reference back to this address space. The cache is not created here;
        // it waits for initializeCache.
        this.nodeFactory = new UaClientNodeFactory(this);
    }

    /**
     * Sends an AddNodes request to the server to add the given node. Adds a node
     * to the server address space and waits until the request is finished,
     * using addNodes(). Throws an exception if the operation result is bad.
     * 
     * @param item
     *            the item to add
     * @return The NodeId assigned for the added node in the server, which may
     *         differ from the id requested with the parameter.
     * @throws ServiceException
     * @throws StatusException
     */
    public NodeId addNode(AddNodesItem item) throws ServiceException, StatusException {
        AddNodesResult[] res = addNodes(item);
        // Only the first result is checked. Callers passing one item get exactly one result back.
        checkOperationResult(res[0].getStatusCode());
        return res[0].getAddedNodeId();
    }

    /**
     * Asks the server to add a new node
     * 
     * @param parentNode
     * @param referenceTypeId
     * @param addedNodeId
     * @param addedNodeBrowseName
     * @param addedNodeClass
     * @param addedNodeAttributes
     * @param addedTypeDefinition
     * @return the NodeId assigned for the added node in the server
     * @throws ServiceException
     * @throws EncodingException
     * @throws StatusException
     */
    public NodeId addNode(NodeId parentNode, NodeId referenceTypeId, NodeId addedNodeId,
            QualifiedName addedNodeBrowseName, NodeClass addedNodeClass,
            NodeAttributes addedNodeAttributes, NodeId addedTypeDefinition) throws ServiceException,
            EncodingException, StatusException {

        // The three NodeIds are expanded through the client's namespace table, and the attributes
        // are binary-encoded into an ExtensionObject using the client's encoder context.
        NodeId id = addNode(new AddNodesItem(getNamespaceTable().toExpandedNodeId(
                parentNode), referenceTypeId, getNamespaceTable().toExpandedNodeId(
                        addedNodeId), addedNodeBrowseName, addedNodeClass, ExtensionObject
                .binaryEncode(addedNodeAttributes, getEncoderContext()),
                getNamespaceTable().toExpandedNodeId(addedTypeDefinition)));
        return id;
    }

    /**
     * Adds a node to the client-side node cache. Use this method when you want
     * to register custom nodes to have direct access to them through the client
     * API. These cached nodes are not present in the OPC UA server.
     * 
     * @param value
     */
    @Override
    public void addNode(UaNode value) {
        this.cache.addNode(value);
    }

    /**
     * Sends an AddNodes request to the server to add the given nodes.
     * <p>
     * The client should use a longer timeout value when sending the request,
     * since adding nodes may cause heavy processing in the server side.
     * 
     * @param items
     *            Items to add.
     * @throws ServiceException
     */
    public AddNodesResult[] addNodes(AddNodesItem... items) throws ServiceException {
        AddNodesResponse response;
        try {
            response = this.client.getSessionChannel().AddNodes(this.client.getRequestHeader(),
                    items);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        checkServiceResult(response, null);

        return response.getResults();
    }

    /**
     * Sends an AddReferences request to the server to add the given reference.
     * Adds a reference to the server address space and waits until the request
     * is finished, using addReferences().
     * 
     * @param item
     *            the item to add
     * @throws ServiceException
     * @throws StatusException
     */
    public void addReference(AddReferencesItem item) throws ServiceException,
    StatusException {
        StatusCode[] s = addReferences(item);
        checkOperationResult(s[0]);
    }

    /**
     * Sends an AddReferences request to the server to add the given references.
     * 
     * @param items
     *            Items to add
     * @throws ServiceException
     */
    public StatusCode[] addReferences(AddReferencesItem... items) throws ServiceException {
        AddReferencesResponse response;
        try {
            response = this.client.getSessionChannel().AddReferences(
                    this.client.getRequestHeader(), items);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        checkServiceResult(response, null);
        return response.getResults();
    }

    /**
     * Browse the node for references to other nodes using defaults
     * 
     * @see BrowseDescription
     * @see BrowseResultMask
     * @param nodeId
     *            The {@link ExpandedNodeId} to browse
     * @return array of {@link ReferenceDescription} instances
     * @throws StatusException
     *             if the operation result is bad.
     * @throws ServiceException
     *             if there is a service or result mismatch.
     */
    public List<ReferenceDescription> browse(final ExpandedNodeId nodeId)
            throws ServiceException, StatusException {
        return browse(toNodeId(nodeId));
    }

    /**
     * Browse the node for references to other nodes using custom attributes,
     * which are used respectively in {@link BrowseDescription}
     * 
     * @param nodeId
     *            The {@link ExpandedNodeId} to browse
     * @param direction
     *            The BrowseDirection. Recommended default BrowseDirection =
     *            Forward
     * @param referenceTypeId
     *            is the reference type.Use {@link Identifiers#HierarchicalReferences}
     *            if you would like to find the children
     * @param includeSubtypes
     *            defines whether or not to include the subtypes of the
     *            ReferenceType. Recommended default: true.
     * @param nodeClasses
     *            optionally filter the returned nodes by the given types. If no
     *            types are given, returns all nodes.
     * @return the browse result as an array of {@link ReferenceDescription}
     *         instances..
     * @throws StatusException
     *             if the operation result is bad.
     * @throws ServiceException
     *             if there is a service or result mismatch.
     * @see BrowseDescription
     */
    public List<ReferenceDescription> browse(final ExpandedNodeId nodeId,
            BrowseDirection direction, NodeId referenceTypeId,
            boolean includeSubtypes, NodeClass... nodeClasses) throws ServiceException, StatusException {
        return browse(toNodeId(nodeId), direction, referenceTypeId, includeSubtypes,
                nodeClasses);
    }

    /**
     * Browse the node for references to other nodes using defaults
     * 
     * @see BrowseDescription
     * @see BrowseResultMask
     * @param nodeId
     *            The {@link NodeId} to browse
     * @return array of {@link ReferenceDescription} instances
     * @throws StatusException
     * @throws ServiceException
     */
    public List<ReferenceDescription> browse(final NodeId nodeId) throws ServiceException, StatusException {
        return browse(nodeId, defaultBrowseDescription(nodeId));
    }

    /**
     * Browse the node for references to other nodes using custom attributes,
     * which are used respectively in {@link BrowseDescription}
     * 
     * @param nodeId
     *            the target {@link NodeId} to brows
     * @param direction
     *            The BrowseDirection. Recommended default BrowseDirection =
     *            Forward
     * @param referenceTypeId
     *            is the reference type. Use
     *            {@link Identifiers#HierarchicalReferences} if you would like
     *            to find the children
     * @param includeSubtypes
     *            defines whether or not to include the subtypes of the
     *            ReferenceType. Recommended default: true.
     * @param nodeClasses
     *            optionally filter the returned nodes by the given types. If no
     *            types are given, returns all nodes
     * @return the browse result as array of {@link ReferenceDescription}
     *         instances
     * @throws StatusException
     * @throws ServiceException
     * @see BrowseDescription
     * @see BrowseResultMask
     */
    public List<ReferenceDescription> browse(final NodeId nodeId,
            BrowseDirection direction, NodeId referenceTypeId, boolean includeSubtypes, NodeClass... nodeClasses)
    throws ServiceException, StatusException {
        return browse(nodeId, new BrowseDescription(nodeId, direction,
                referenceTypeId, includeSubtypes, NodeClass.getMask(nodeClasses),
                BrowseResultMask.getMask(this.resultMaskSet)));
    }

    /**
     * Sends a Browse request to the server.
     * 
     * @param view
     *            the view to browse
     * @param nodesToBrowse
     *            Browse descriptions to send.
     * @throws ServiceException
     */
    public BrowseResult[] browse(ViewDescription view, int requestedMaxReferencesPerNode,
            BrowseDescription... nodesToBrowse) throws ServiceException {
        BrowseResponse response;
        try {
            response = this.client.getSessionChannel().Browse(this.client.getRequestHeader(),
                    view, UnsignedInteger.valueOf(requestedMaxReferencesPerNode),
                    nodesToBrowse);
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        DiagnosticInfo[] diagnosticInfos = response.getDiagnosticInfos();
        checkServiceResult(response, diagnosticInfos);
        return response.getResults();
    }

    /**
     * Asynchronously browse the node for references to other nodes.
     * <p>
     * Sends the request and returns {@link AsyncResult}. The invoked
     * {@link AsyncResult#get()} method will wait until the result arrives from
     * the server.
     * <p>
     * Note that even though this method is asynchronous as such, it still does
     * take some CPU resources that grow as the number of nodes to browse grows.
     * Other operations should continue smoothly anyway, but they do not execute
     * in parallel.
     * <p>
     * 
     * @param expandedNodeId
     *            the {@link ExpandedNodeId} to browse
     * @return the browse result as an {@link AsyncResult}
     * @throws ServiceException
     */
    public AsyncResult<ServiceResponse> browseAsync(final ExpandedNodeId expandedNodeId)
            throws ServiceException {
        NodeId nodeId;
        try {
            nodeId = toNodeId(expandedNodeId);
        } catch (StatusException e) {
            throw new ServiceException(e.getStatusCode());
        }
        return browseAsync(nodeId);
    }

    /**
     * Asynchronously browse the node for references to other nodes.
     * <p>
     * Sends the request and returns {@link AsyncResult}. The invoked
     * {@link AsyncResult#get()} method will wait until the result arrives from
     * the server.
     * <p>
     * Note that even though this method is asynchronous as such, it still does
     * take some CPU resources that grow as the number of nodes to browse grows.
     * Other operations should continue smoothly anyway, but they do not execute
     * in parallel.
     * <p>
     * 
     * @param nodeId
     *            The {@link NodeId} to browse
     * @return the browse result as an {@link AsyncResult}
     * @throws ServiceException
     */
    public AsyncResult<ServiceResponse> browseAsync(NodeId nodeId) throws ServiceException {
        return browseAsync(null, 0, defaultBrowseDescription(nodeId));
    }

    /**
     * Asynchronously browse the node for references to other nodes.
     * <p>
     * Sends the request and returns {@link AsyncResult}. The invoked
     * {@link AsyncResult#get()} method will wait until the result arrives from
     * the server.
     * <p>
     * Note that even though this method is asynchronous as such, it still does
     * take some CPU resources that grow as the number of nodes to browse grows.
     * Other operations should continue smoothly anyway, but they do not execute
     * in parallel.
     * <p>
     * 
     * @param view
     * @param requestedMaxReferencesPerNode
     * @param nodesToBrowse
     * @return the browse result as an {@link AsyncResult}
     * @throws ServiceException
     */
    public AsyncResult<ServiceResponse> browseAsync(ViewDescription view,
            int requestedMaxReferencesPerNode,
            BrowseDescription... nodesToBrowse) throws ServiceException {
        BrowseRequest request = new BrowseRequest(this.client.getRequestHeader(),
                view, UnsignedInteger.valueOf(requestedMaxReferencesPerNode),
                nodesToBrowse);
        return this.client.getSessionChannel().BrowseAsync(request);
    }

    /**
     * Browses for method nodes referenced hierarchically from a node
     * 
     * @param nodeId
     *            {@link ExpandedNodeId}
     * @throws StatusException
     * @throws ServiceException
     */
    public List<ReferenceDescription> browseMethods(ExpandedNodeId nodeId)
    throws ServiceException, StatusException {
        return browseMethods(toNodeId(nodeId));
    }

    /**
     * Browses for method nodes referenced hierarchically from a node
     * 
     * @param nodeId
     *            {@link NodeId}
     * @throws StatusException
     * @throws ServiceException
     */
    public List<ReferenceDescription> browseMethods(NodeId nodeId) throws ServiceException,
    StatusException {
        return browse(nodeId, BrowseDirection.Forward, Identifiers.HierarchicalReferences,
                true, NodeClass.Method);
    }

    /**
     * Sends a BrowseNext request to the server to continue browsing from the
     * given continuation points.
     * 
     * @param releaseContinuationPoint
     *            whether to release the continuation points instead of
     *            continuing the browse
     * @param continuationPoints
     *            the continuation points from a previous browse
     * @return the browse results
     * @throws ServiceException
     */
    public BrowseResult[] browseNext(boolean releaseContinuationPoint, byte[]... continuationPoints)
    throws ServiceException {
        BrowseNextResponse response;
        try {
            response = this.client.getSessionChannel().BrowseNext(
                    this.client.getRequestHeader(), releaseContinuationPoint,
                    continuationPoints);
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        DiagnosticInfo[] diagnosticInfos = response.getDiagnosticInfos();
        checkServiceResult(response, diagnosticInfos);
        return response.getResults();
    }

    /**
     * Browse the node up for references to other nodes using defaults
     * 
     * @see BrowseDescription
     * @see BrowseResultMask
     * @param nodeId
     *            The {@link ExpandedNodeId} to browse
     * @return array of {@link ReferenceDescription} instances
     * @throws ServiceResultException
     * @throws StatusException
     *             if the operation result is bad.
     * @throws ServiceException
     *             if there is a service or result mismatch.
     */
    public List<ReferenceDescription> browseUp(ExpandedNodeId nodeId)
    throws ServerConnectionException, ServiceResultException, ServiceException, StatusException {
        NodeId internalNodeId = getNamespaceTable().toNodeId(nodeId);
        return browseUp(internalNodeId);
    }

    /**
     * Browse the inverse hierarchical references of the node.
     * <p>
     * Returns the reference description list, or an empty list if none are
     * found. The reference description gives access to the parent's
     * {@link NodeId}.
     * 
     * @see BrowseDescription
     * @see BrowseResultMask
     * @param nodeId
     *            The {@link NodeId} to browse
     * @throws ServerConnectionException
     * @return list of {@link ReferenceDescription} instances
     * @throws ServiceException
     *             if there is a service or result mismatch.
     */
    public List<ReferenceDescription> browseUp(NodeId nodeId) throws ServerConnectionException, ServiceException {
        // This browse makes a single request with no BrowseNext, so parents beyond
        // maxReferencesPerNode are not returned. It always uses every node class and every result
        // field, ignoring the configured sets.
        BrowseResult[] brs = browse(null, getMaxReferencesPerNode()
                .intValue(), new BrowseDescription(nodeId, BrowseDirection.Inverse,
                        Identifiers.HierarchicalReferences, true, NodeClass
                        .getMask(NodeClass.ALL), BrowseResultMask
                        .getMask(BrowseResultMask.ALL)));
        ReferenceDescription[] r = brs[0].getReferences();
        if (r != null) {
            // The returned list is a fixed-size view of the server's array when references exist,
            // and a new ArrayList otherwise.
            return Arrays.asList(r);
        }
        return new ArrayList<ReferenceDescription>();
    }

    /**
     * Create a default {@link BrowseDescription} of the {@link NodeId} node,
     * using the browse characteristic values set for this instance.
     * 
     * @param nodeId
     *            The {@link NodeId} node to browse
     * @return {@link BrowseDescription} instance
     */
    public BrowseDescription defaultBrowseDescription(final NodeId nodeId) {
        // The configured sets are turned into bit masks on every call, so changes made through the
        // setters take effect on the next browse.
        return new BrowseDescription(nodeId, this.browseDirection,
                this.referenceTypeId, this.includeSubTypes, NodeClass
                .getMask(this.nodeClassSet), BrowseResultMask
                .getMask(this.resultMaskSet));
    }

    /**
     * Deletes a node from the server address space. Calls deleteNodes() with
     * the given parameters and waits for the results.
     * 
     * @param item
     *            The item to delete.
     * @throws ServiceException
     * @throws StatusException
     */
    public void deleteNode(DeleteNodesItem item) throws ServiceException, StatusException {
        StatusCode[] s = deleteNodes(item);
        checkOperationResult(s[0]);
    }

    /**
     * Deletes one or more nodes from the server address space. The server will
     * delete all the references to the nodes processed.
     * 
     * @param items
     *            Items to delete.
     * @throws ServiceException
     */
    public StatusCode[] deleteNodes(DeleteNodesItem... items) throws ServiceException {
        DeleteNodesResponse response;
        try {
            response = this.client.getSessionChannel().DeleteNodes(
                    this.client.getRequestHeader(), items);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        checkServiceResult(response, null);
        return response.getResults();
    }

    /**
     * Deletes a reference from the server address space. Calls
     * deleteReferences() with the given parameters and waits for the results.
     * 
     * @param item
     *            The item to delete.
     * @throws ServiceException
     * @throws StatusException
     */
    public void deleteReference(DeleteReferencesItem item) throws ServiceException,
    StatusException {
        StatusCode[] s = deleteReferences(item);
        checkOperationResult(s[0]);
    }

    /**
     * Deletes one or more references from the server address space.
     * 
     * @param items
     *            the references to delete.
     * @throws ServiceException
     */
    public StatusCode[] deleteReferences(DeleteReferencesItem... items) throws ServiceException {
        DeleteReferencesResponse response;
        try {
            response = this.client.getSessionChannel().DeleteReferences(
                    this.client.getRequestHeader(), items);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        checkServiceResult(response, null);
        return response.getResults();
    }

    /**
     * Finds an existing node in local cache from the
     * {@link AddressSpace}
     * <p>
     * This method will return null if the node does not exist in local
     * cache. If looking for a node from the server, it is better to
     * call getNode(nodeId).
     * 
     * @param nodeId
     *            The {@link NodeId} of the node to be found
     * @return An instance of {@link UaNode} that has the same {@link NodeId}
     */
    @Override
    public UaNode findNode(NodeId nodeId) {
        return this.cache.getNode(nodeId);
    }

    /**
     * Gets a direction to follow the references. Defaults to
     * {@link BrowseDirection#Forward}
     * 
     * @return {@link BrowseDirection}
     */
    public BrowseDirection getBrowseDirection() {
        return this.browseDirection;
    }

    /**
     * @return the cache
     */
    public NodeCache getCache() {
        return this.cache;
    }

    public UaClient getClient() {
        return this.client;
    }

    @Override
    public DataTypeConverter getDataTypeConverter() {
        return this.dataTypeConverter;
    }

    @Override
    public EncoderContext getEncoderContext() {
        return this.client.getEncoderContext();
    }

    public UnsignedInteger getMaxDataSetsPerQuery() {
        return this.maxDataSetsPerQuery;
    }

    public UnsignedInteger getMaxReferencesPerNode() {
        return this.maxReferencesPerNode;
    }

    /**
     * Convenience method for retrieving a method node from the server.
     * 
     * @param nodeId
     * @return the method node
     * @throws ServiceException
     * @throws AddressSpaceException
     * @throws StatusException
     * @throws ServiceResultException
     */
    public UaMethod getMethod(ExpandedNodeId nodeId) throws ServiceException, AddressSpaceException,
    StatusException, ServiceResultException {
        return getMethod(getNamespaceTable().toNodeId(nodeId));
    }

    /**
     * Convenience method for retrieving a method node from the server.
     * 
     * @param nodeId
     * @return the method node
     * @throws ServiceException
     * @throws AddressSpaceException
     * @throws StatusException
     */
    public UaMethod getMethod(NodeId nodeId) throws ServiceException, AddressSpaceException, StatusException {
        return (UaMethod) getNode(nodeId);
    }

    /**
     * Convenience method for retrieving a method of a node from the server by
     * its browse name.
     * <p>
     * This method returns null if no method with the given name is found.
     * 
     * @param parentNodeId
     * @param methodName
     * @return the method node or null
     * @throws ServiceException
     * @throws AddressSpaceException
     * @throws StatusException
     * @throws ServiceResultException
     */
    public UaMethod getMethodByName(NodeId parentNodeId, QualifiedName methodName)
    throws ServiceException, AddressSpaceException, StatusException, ServiceResultException {
        for (ReferenceDescription f : browseMethods(parentNodeId)) {
            if (methodName.equals(f.getBrowseName())) {
                return getMethod(f.getNodeId());
            }
        }
        return null;
    }

    /**
     * Convenience method for retrieving all methods from the server from a
     * node.
     * 
     * @param nodeId
     * @return the method nodes
     * @throws ServiceException
     * @throws StatusException
     * @throws AddressSpaceException
     */
    public List<UaMethod> getMethods(NodeId nodeId) throws ServiceException, StatusException,
    AddressSpaceException {
        List<ReferenceDescription> mrefs = browseMethods(nodeId);
        List<UaMethod> list = new ArrayList<UaMethod>();
        for (ReferenceDescription f : mrefs) {
            list.add((UaMethod) getNode(f.getNodeId()));
        }
        return list;
    }

    @Override
    public NamespaceTable getNamespaceTable() {
        return this.client.getNamespaceTable();
    }

    /**
     * Gets the node based on an {@link ExpandedNodeId}
     * 
     * @param nodeId
     *            The {@link ExpandedNodeId} of the node to get
     * @return The node
     * @throws ServiceException
     * @throws AddressSpaceException
     */
    public UaNode getNode(ExpandedNodeId nodeId) throws ServiceException, AddressSpaceException {
        // A null or NULL expanded id returns null without contacting the server.
        if (ExpandedNodeId.isNull(nodeId)) {
            return null;
        }
        try {
            return getNode(getNamespaceTable().toNodeId(nodeId));
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Gets the node based on an {@link ExpandedNodeId} and has the required
     * type
     * 
     * @param <T>
     *            {@link UaNode}
     * @param nodeId
     *            {@link ExpandedNodeId}
     * @param nodeClass
     *            Required {@link Class} type
     * @return an instance of the extended base node class.
     * @throws ServiceException
     * @throws AddressSpaceException
     */
    public <T extends UaNode> T getNode(ExpandedNodeId nodeId, Class<T> nodeClass)
    throws ServiceException, AddressSpaceException {
        try {
            // The cast is unchecked because of erasure, so it never throws here. A wrong type
            // surfaces as a ClassCastException at the caller's assignment instead of as an
            // AddressSpaceException.
            return (T) getNode(nodeId);
        } catch (ClassCastException e) {
            throw new AddressSpaceException("NodeId " + nodeId + " is not "
                    + nodeClass, e);
        }
    }

    /**
     * Gets the node for this {@link NodeId}. If it does not exist
     * locally, reads the node from the server and adds it to the cache.
     * Returns null if the NodeId is null.
     * 
     * @throws ServiceException
     * @throws AddressSpaceException
     */
    public synchronized UaNode getNode(NodeId nodeId) throws ServiceException,
    AddressSpaceException {
        // A null NodeId returns null even before the cache is checked, so it works while
        // disconnected too.
        if (NodeId.isNull(nodeId)) {
            return null;
        }
        if (this.cache == null) {
            throw new ServerConnectionException(
                    "Cannot use AddressSpace to retrieve nodes before the client is connected",
                    "", null);
        }
        UaNode node = this.cache.getNode(nodeId);
        logger.debug("getNode: nodeId={} node={}", nodeId, node);
        if (node == null) {
            // Read the NodeClass, BrowseName and DisplayName of the node
            DataValue[] classValues = this.client
                    .readAttributes(nodeId, Attributes.NodeClass,
                            Attributes.BrowseName, Attributes.DisplayName);
            logger.debug("classValues: {}", Arrays.toString(classValues));
            // The read returns values in the order requested: index 0 is NodeClass, 1 is
            // BrowseName and 2 is DisplayName. A bad NodeClass makes the node impossible to build,
            // so that case throws below. A bad BrowseName or DisplayName only leaves that field
            // null.
            NodeClass nodeClass = classValues[0].getStatusCode().isGood() ? NodeClass
                    .valueOf((Integer) classValues[0].getValue().getValue())
                    : null;
            logger.debug("NodeClass: {}", nodeClass);
            if (nodeClass == null) {
                throw new AddressSpaceException("Cannot determine NodeClass for NodeId: " + nodeId
                        +" because the value is not good: " + MultiDimensionArrayUtils.toString(classValues[0]));
            }
            // Type nodes (ObjectType, ReferenceType, VariableType, DataType) carry no
            // HasTypeDefinition reference, so the extra browse is skipped for them. Every other
            // node class costs one more Browse round trip here, and the result is
            // ExpandedNodeId.NULL when nothing is found or the browse fails.
            ExpandedNodeId typeDefinition = EnumSet.of(NodeClass.ObjectType,
                    NodeClass.ReferenceType, NodeClass.VariableType,
                    NodeClass.DataType).contains(nodeClass) ? null : getTypeDefinition(nodeId);

            QualifiedName browseName = classValues[1].getStatusCode().isGood() ? (QualifiedName) classValues[1]
                    .getValue().getValue()
                    : null;
            LocalizedText displayName = classValues[2].getStatusCode().isGood() ? (LocalizedText) classValues[2]
                    .getValue().getValue()
                    : null;
            try {
                node = this.cache.createNode(nodeClass, nodeId, browseName,
                        displayName, typeDefinition);
            } catch (UaNodeFactoryException e) {
                logger.debug("UaNodeFactoryException: ", e);
                throw new AddressSpaceException("Cannot create node of type "
                        + nodeClass, e);
            }
            // set the type definition if it is local
            ExpandedNodeId typeDef = typeDefinition;
            UaNode n = node;
            NodeId nid = nodeId;
            AddressSpace addrSpace = this;
            if (!ExpandedNodeId.isNull(typeDef) && typeDef.isLocal()) {
                try {
                    logger.debug("getNode() typeDefinition: {}", typeDef);
                    NodeId tId = addrSpace
                            .getNamespaceTable().toNodeId(typeDef);
                    // A node whose type definition points at itself is skipped. Resolving it would
                    // call getType on the same NodeId, which is not yet cached, and recurse back
                    // into getNode.
                    if (!tId.equals(nid)) {
                        // Only instances carry a type definition. getType reads the type node
                        // through getNode, which may recurse into further server reads. This is
                        // allowed because getNode is synchronized on this object and Java monitors
                        // are reentrant.
                        if (n instanceof UaInstance) {
                            ((UaInstance) n).setTypeDefinition(addrSpace
                                    .getType(tId));
                        }
                    }
                } catch (Exception e) {
                    logger.warn(String.format(
                            "Cannot set the type corresponding to the typeDefinition (%s) of node %s (%s)",
                            typeDef, n.getBrowseName(), nid), e);
                }
            }
            logger.debug("typeDefinition not local:{}", typeDef);
            // Attributes are read only after the node exists in the cache. Any nested getNode call
            // for this NodeId, made while references or properties are read, therefore finds the
            // partly filled node instead of looping.
            readNode(node);
            logger.debug("getNode: node={}", node);
            // PropertyType is excluded. Reading its references and properties would fetch property
            // nodes whose type is PropertyType again, which is assumed to be what gets stuck here.
            if (!nodeId.equals(Identifiers.PropertyType)) {
                // If not property type node, check for properties and loading
                // them
                readReferences(node, Identifiers.References,
                        BrowseDirection.Both, true);
                readProperties(node);
            }
        }
        return node;
    }

    /**
     * Gets the node based on a {@link NodeId} and has the required type
     * 
     * @param <T>
     *            {@link UaNode}
     * @param nodeId
     *            {@link NodeId}
     * @param nodeClass
     *            Required {@link Class} type
     * @return an instance of the extended base node class.
     * @throws ServiceException
     * @throws AddressSpaceException
     */
    public <T extends UaNode> T getNode(NodeId nodeId, Class<T> nodeClass)
    throws ServiceException, AddressSpaceException {
        return getNode(getNamespaceTable().toExpandedNodeId(nodeId), nodeClass);
    }

    /**
     * Gets the list of {@link NodeClass} types to include in the browse
     * 
     * @return {@link EnumSet}
     */
    public EnumSet<NodeClass> getNodeClassSet() {
        return this.nodeClassSet;
    }

    /**
     * Gets the reference type id. Defaults to
     * {@link Identifiers#HierarchicalReferences}
     * <p>
     * See {@link BrowseDescription#getReferenceTypeId()}
     * 
     * @return {@link NodeId}
     */
    public NodeId getReferenceTypeId() {
        return this.referenceTypeId;
    }

    public EnumSet<BrowseResultMask> getResultMaskSet() {
        return this.resultMaskSet;
    }

    public ServerTable getServerTable() {
        return this.client.getServerTable();
    }

    /**
     * Returns the type node for the given NodeId. Throws exception if the node
     * is not a type.
     * 
     * @param nodeId
     * @return type
     * @throws AddressSpaceException
     *             the nodeId is not instance of {@link UaType} type
     * @throws ServiceException
     *             when the request to get the {@link UaType} fails
     */
    public UaType getType(NodeId nodeId) throws ServiceException, AddressSpaceException {
        final UaNode node = getNode(nodeId);
        if (node instanceof UaType) {
            return (UaType) node;
        }
        throw new AddressSpaceException(
                "The given NodeId is not for a type (getNode does not return UaType)");
    }

    /**
     * Gets the TypeDefinition from the Object, defined by the
     * {@link Identifiers#HasTypeDefinition}. Never returns null
     * 
     * @param node
     * @return the {@link ExpandedNodeId} of the {@link UaType} or
     *         {@link ExpandedNodeId#NULL}
     * @throws ServerConnectionException
     *             {@link AddressSpace#browse(ExpandedNodeId)}
     */
    public ExpandedNodeId getTypeDefinition(NodeId node) throws ServerConnectionException {
        try {
            List<ReferenceDescription> references = browse(node,
                    BrowseDirection.Forward, Identifiers.HasTypeDefinition, true);
            // When several type definitions are reported, only the first is used.
            if (references.size() > 0) {
                ReferenceDescription r = references.get(0);
                return r.getNodeId();
            }
        } catch (ServiceException e) {
            logger.debug("ServiceException: ", e);
        } catch (StatusException e) {
            logger.debug("StatusException: ", e);
        }
        return ExpandedNodeId.NULL;
    }

    public ViewDescription getView() {
        return this.view;
    }

    public Boolean isIncludeSubTypes() {
        return this.includeSubTypes;
    }

    @Override
    public void loadModel(InputStream resourceAsStream) throws SAXException,
    IOException, ModelException, ServiceException {
        loadModel(resourceAsStream, null, false);
    }

    /**
     * Load a NodeSet file. The files have a .xml extension and contains a XML
     * representation of the whole address space. The specification for the XML
     * file format is in OPC UA Part 6
     *
     * @param resourceAsStream
     * @param ignoredNodes
     * @param failOnFirstError
     * @throws IOException
     * @throws ModelException
     * @throws SAXException
     * @throws ServiceException
     */
    public void loadModel(InputStream resourceAsStream,
            Collection<ExpandedNodeId> ignoredNodes, boolean failOnFirstError)
                    throws IOException, SAXException, ModelException,
                    ServiceException {
        ModelParser p = new ModelParser(this);
        p.setIgnoredNodes(ignoredNodes);
        p.setFailOnFirstError(failOnFirstError);
        p.parseFile(resourceAsStream);
        // Both loadModel variants configure the parser the same way before creating the model with
        // false.
        p.createModel(false);
    }

    /**
     * Load a XML file. The files have a .xml extension and contains a XML
     * representation of the whole address space. The specification for the XML
     * file format is in OPC UA Part 6
     */
    @Override
    public void loadModel(URI u) throws SAXException, IOException, ModelException,
    ServiceException {
        loadModel(u, null, false);
    }

    /**
     * Load a NodeSet file. The files have a .xml extension and contains a XML
     * representation of the whole address space. The specification for the XML
     * file format is in OPC UA Part 6
     *
     * @param u
     * @param ignoredNodes
     * @param failOnFirstError
     * @throws SAXException
     * @throws IOException
     * @throws ModelException
     * @throws ServiceException
     */
    public void loadModel(URI u, Collection<ExpandedNodeId> ignoredNodes,
            boolean failOnFirstError) throws SAXException, IOException,
            ModelException, ServiceException {
        ModelParser p = new ModelParser(this);
        p.setIgnoredNodes(ignoredNodes);
        p.setFailOnFirstError(failOnFirstError);
        p.parseFile(u);
        p.createModel(false);
    }

    /**
     * Performs query using this view. Executes both QueryFirst and consecutive
     * QueryNext until the server responds with no Continuation Point.
     *
     * @param nodeTypes
     *            An array of NodeTypeDescription that lists required types
     *            (references and limit criteria).
     * @param filter
     *            A Query Filter, containing the limiting parameters and
     *            specification for the activity.
     * @return the resulting dataset collection
     * @throws ServiceFaultException
     * @throws ServerConnectionException
     * @throws ServiceResultException
     */
    public QueryDataSet[] query(NodeTypeDescription[] nodeTypes, ContentFilter filter)
            throws ServiceFaultException, ServerConnectionException, ServiceResultException {
        return query(nodeTypes, filter, getMaxDataSetsPerQuery(),
                getMaxReferencesPerNode());
    }

    /**
     * Performs query using this view. Executes both QueryFirst and consecutive
     * QueryNext until the server responds with no Continuation Point.
     *
     * @param nodeTypes
     *            An array of NodeTypeDescription that lists required types
     *            (references and limit criteria).
     * @param filter
     *            A Query Filter, containing the limiting parameters and
     *            specification for the activity.
     * @param maxDataSets
     *            the requested maximum datasets
     * @param maxRef
     *            the requested maximum references per node
     * @return the resulting dataset collection
     * @throws ServiceFaultException
     * @throws ServerConnectionException
     * @throws ServiceResultException
     */
    public QueryDataSet[] query(NodeTypeDescription[] nodeTypes, ContentFilter filter,
            UnsignedInteger maxDataSets, UnsignedInteger maxRef) throws ServiceFaultException,
            ServerConnectionException, ServiceResultException {
        return query(this.view, nodeTypes, filter, maxDataSets, maxRef);
    }

    /**
     * Initiates Query using the given parameters.
     *
     * @param nodeTypes
     *            An array of NodeTypeDescription that lists required types
     *            (references and limit criteria).
     * @param filter
     *            A Query Filter, containing the limiting parameters and
     *            specification for the activity.
     * @return {@link QueryFirstResponse} QueryFirst service response
     *
     * @throws ServiceFaultException
     * @throws ServerConnectionException
     * @throws ServiceResultException
     */
    public QueryFirstResponse queryFirst(NodeTypeDescription[] nodeTypes,
            ContentFilter filter) throws ServiceFaultException,
            ServerConnectionException, ServiceResultException {

        // This variant always sends the configured view and limits. It returns the raw response
        // without following continuation points.
        QueryFirstResponse response = this.client.getSessionChannel().QueryFirst(
                this.client.getRequestHeader(), this.view, nodeTypes,
                filter, getMaxDataSetsPerQuery(),
                getMaxReferencesPerNode());

        return response;
    }

    /**
     * Initiates Query using the given parameters.
     *
     * @param queryFirstRequest
     * @return {@link QueryFirstResponse} QueryFirst service response
     * @throws ServiceFaultException
     * @throws ServerConnectionException
     * @throws ServiceResultException
     */
    public QueryFirstResponse queryFirst(QueryFirstRequest queryFirstRequest)
            throws ServiceFaultException, ServerConnectionException,
            ServiceResultException {

        QueryFirstResponse response = this.client.getSessionChannel().QueryFirst(
                queryFirstRequest);

        return response;
    }

    /**
     * Continues existing Query using the Continuation Point that was given by
     * the server.
     * 
     * @param restartIteration
     *            boolean
     * @param continuationPoint
     *            byte[]
     * @return {@link QueryNextResponse}
     * @throws ServiceFaultException
     * @throws ServerConnectionException
     * @throws ServiceResultException
     */
    public QueryNextResponse queryNext(boolean restartIteration,
            byte[] continuationPoint) throws ServiceFaultException,
            ServerConnectionException, ServiceResultException {

        QueryNextResponse response = this.client.getSessionChannel().QueryNext(
                this.client.getRequestHeader(),
                Boolean.valueOf(restartIteration), continuationPoint);
        return response;
    }

    /**
     * Sends a Read request to the server to read the given attributes of the
     * node and fills the NodeAttributes with the values.
     * 
     * @param node
     *            The node to read
     * @param attributeIds
     *            The attributes to read.
     * @return The Service results.
     * @throws ServiceException
     * @see UaNode#setAttribute(UnsignedInteger, DataValue)
     */
    public synchronized StatusCode[] readAttributes(UaNode node,
            UnsignedInteger... attributeIds) throws ServiceException {
        if (logger.isDebugEnabled())
            logger.debug("readAttributes(" + node + ", "
                    + Arrays.toString(attributeIds) + ")");
        DataValue[] attributeValues = this.client.readAttributes(node
                .getNodeId(), attributeIds);

        StatusCode[] results = new StatusCode[attributeIds.length];
        // results has the length of attributeIds, but the loop runs over attributeValues. A slot
        // stays null when its value is null or when the attribute is NodeClass. NodeClass is never
        // written back, since it was already fixed when the node was created.
        for (int i = 0; i < attributeValues.length; i++) {
            if (attributeValues[i] == null)
                continue;

            if (logger.isDebugEnabled())
                logger.debug("readAttributes: attribute="
                        + AttributesUtil.toString(attributeIds[i]) + " value="
                        + attributeValues[i]);

            if (!attributeIds[i].equals(Attributes.NodeClass)) {
                try {
                    node.setAttribute(attributeIds[i], attributeValues[i]);
                    results[i] = StatusCode.GOOD;
                } catch (StatusException e) {
                    logger.debug("StatusException: ", e);
                    results[i] = e.getStatusCode();
                }
            }
        }
        return results;
    }

    public synchronized void readComponents(UaNode node) throws ServiceException {
        readReferences(node, Identifiers.HasComponent, BrowseDirection.Forward,
                false);
    }

    /**
     * Read the current node
     *
     * @param node
     */
    public synchronized void readNode(UaNode node) throws ServiceException {
        logger.debug("readNode: node={}", node);
        UnsignedInteger[] attributes = node.getSupportedAttributes();
        if (logger.isDebugEnabled())
            logger.debug("readNode: attributes=" + Arrays.toString(attributes));
        readAttributes(node, attributes);
    }

    /**
     * Read properties of a node
     *
     * @param node
     * @throws ServiceException
     */
    public synchronized void readProperties(UaNode node) throws ServiceException {
        UaProperty[] properties = node.getProperties();
        if (logger.isDebugEnabled())
            logger.debug("readProperties: node="
                    + node.getBrowseName()
                    + (properties == null ? " properties=null " : " properties.length "
                            + properties.length));
        if (properties == null || properties.length <= 0) {
            return;
        }
        // Every property value is fetched in a single Read request. pvs[i] is assumed to line up
        // with properties in iteration order; e.g. with 3 properties, pids[0..2] maps to
        // pvs[0..2].
        NodeId[] pids = new NodeId[properties.length];
        int i = 0;
        for (UaProperty p : properties) {
            pids[i++] = p.getNodeId();
        }
        DataValue[] pvs = this.client.readValues(pids,
                TimestampsToReturn.Both);
        i = 0;
        for (UaProperty p : properties) {
            try {
                logger.trace("readProperties: property={} value={}",
                        p.getBrowseName(), pvs[i]);
                // The index is only increased after a successful read of pvs[i]. If the logging or
                // setValue throws before i++ runs, the following properties shift onto the wrong
                // values.
                p.setValue(pvs[i++]);
            } catch (Exception ex) {
                logger.warn("Failed to set value of property " + p, ex);
            }
        }
    }

    /**
     * Read the node references
     * <p>
     * Note: Old references of the node that are not found from the server
     * anymore are deleted from the node.
     *
     * @param node
     * @throws ServiceException
     */
    public synchronized void readReferences(UaNode node, NodeId referenceTypeId,
            BrowseDirection direction, boolean includeSubtypes)
                    throws ServiceException {
        logger.debug("readReferences: node={}", node.getBrowseName());
        List<ReferenceDescription> references;
        try {
            references = browse(node.getNodeId(), direction, referenceTypeId,
                    includeSubtypes);
            if (logger.isDebugEnabled()) {
                logger.debug("readReferences: references.size()={}",
                        references.size());
                for (ReferenceDescription r : references) {
                    logger.debug("readReferences: (node={}) r={}",
                            node.getBrowseName(), r.getBrowseName());
                }
            }
            ArrayList<UaReference> oldReferences = new ArrayList<UaReference>();
            // The node's current references start out as candidates for deletion. Each reference
            // the server still reports is taken off the list, so whatever is left afterwards no
            // longer exists on the server.
            oldReferences.addAll(Arrays.asList(node.getReferences()));
            if (logger.isDebugEnabled()) {
                logger.debug("readReferences: (node=" + node.getBrowseName()
                        + ") oldReferences.size()=" + oldReferences.size());
                logger.debug("readReferences: (node=" + node.getBrowseName()
                + ") oldReferences=" + oldReferences);
            }
            ArrayList<UaReference> newReferences = new ArrayList<UaReference>();
            for (ReferenceDescription refDescription : references) {
                try {
                    logger.debug("readReferences: (node={}) refDescription={}",
                            node.getBrowseName(), refDescription);
                    NodeId targetId = getNamespaceTable().toNodeId(
                            refDescription.getNodeId());
                    UaReference newRef = node.addReference(targetId,
                            refDescription.getReferenceTypeId(),
                            !refDescription.getIsForward().booleanValue());
                    newReferences.add(newRef);
                    // This removal depends on addReference returning a reference equal to the
                    // existing one when it is already present. Otherwise every old reference would
                    // be deleted.
                    oldReferences.remove(newRef);
                } catch (ServiceResultException e) {
                    logger.warn("readReferences", e);
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("readReferences: (node=" + node.getBrowseName()
                        + ") newReferences.size()=" + newReferences.size());
                logger.debug("readReferences: (node=" + node.getBrowseName()
                + ") newReferences=" + newReferences);
                logger.debug("readReferences: (node=" + node.getBrowseName()
                + ") remaining oldReferences.size()="
                + oldReferences.size());
                logger.debug("readReferences: (node=" + node.getBrowseName()
                + ") remaining oldReferences=" + oldReferences);
            }
            for (UaReference oldRef : oldReferences) {
                node.deleteReference(oldRef);
            }
        } catch (StatusException e1) {
            // If the node is unknown on the server, a warning is logged and the node's existing
            // references are kept. Any other bad status is logged as an error and also changes
            // nothing.
            if (e1.getStatusCode().getValue().equals(StatusCodes.Bad_NodeIdUnknown)) {
                logger.warn("readReferences, unknown node: " + node.getNodeId(),
                        e1);
                return;
            }
            logger.error("readReferences", e1);
        }
    }

    /**
     * Tells the server that the client needs access to the nodes and
     * expects to access them frequently. The server may optimize this
     * access, allocate resources, etc. based on this information. The
     * server may return different NodeIds to use for the registered
     * nodes, which the client should use in subsequent requests on this
     * session (until the nodes are unregistered). The client may register
     * alias names for namespaces using the namespace URIs, which the
     * server may recognize. Storing this information in the server at
     * the time of registration saves looking this up again in each of the
     * requests on this session.
     *
     * @param nodesToRegister
     *            Nodes to register
     * @return The NodeIds that the client should use for accessing the
     *         registered nodes
     * @throws ServiceException
     * @see #unregisterNodes(NodeId...)
     */
    public NodeId[] registerNodes(NodeId... nodesToRegister)
    throws ServiceException {
        RegisterNodesResponse response;
        try {
            response = this.client.getSessionChannel().RegisterNodes(
                    this.client.getRequestHeader(), nodesToRegister);
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        checkServiceResult(response, null);
        NodeId[] results = response.getRegisteredNodeIds();
        NodeId[] requests = nodesToRegister;
        // The server may return aliases that differ from the requested ids. The aliases are what
        // gets recorded, so unregisterAllNodes sends those aliases back.
        UaClient.checkResultSizes(results, requests);

        if (this.registeredNodeIds == null)
            this.registeredNodeIds = new ArrayList<NodeId>();

        // The list grows without duplicates even when the same node is registered repeatedly.
        for (NodeId registeredId : results) {
            if (!this.registeredNodeIds.contains(registeredId))
                this.registeredNodeIds.add(registeredId);
        }

        return results;
    }

    /**
     * Sets a direction for the browse path
     * 
     * @param direction
     *            {@link BrowseDirection}
     */
    public void setBrowseDirection(BrowseDirection direction) {
        this.browseDirection = direction;
    }

    /**
     * Sets a flag to include subtypes
     * 
     * @param includeSubTypes
     *            <code>true</code> to include subtype nodes
     */
    public void setIncludeSubTypes(Boolean includeSubTypes) {
        this.includeSubTypes = includeSubTypes;
    }

    /**
     * Values are stored without any range check or negotiation with the server.
     */
    public void setMaxDataSetsPerQuery(int requestedMaxDataSetsPerQuery) {
        // TODO verify the validity of requestedMaxDataSetsPerQuery
        // TODO Needs to get the max from the Server capability
        this.maxDataSetsPerQuery = UnsignedInteger
                .valueOf(requestedMaxDataSetsPerQuery);
    }

    public void setMaxReferencesPerNode(int requestedMaxReferencesPerNode) {
        // TODO verify the validity of requestedMaxReferencesPerNode
        // TODO Needs to get the max from the Server capability
        this.maxReferencesPerNode = UnsignedInteger
                .valueOf(requestedMaxReferencesPerNode);
    }

    /**
     * Define the set of Node classes to include in the browse result
     *
     * @param nodeClassSet
     *            {@link EnumSet}
     */
    public void setNodeClassSet(EnumSet<NodeClass> nodeClassSet) {
        this.nodeClassSet = nodeClassSet;
    }

    /**
     * Sets a reference type id to use as a browse filter
     *
     * @param referenceTypeId
     *            {@link NodeId}
     */
    public void setReferenceTypeId(NodeId referenceTypeId) {
        this.referenceTypeId = referenceTypeId;
    }

    /**
     * Set which fields to include in the browse results
     *
     * @param resultMaskSet
     *            {@link EnumSet}
     */
    public void setResultMaskSet(EnumSet<BrowseResultMask> resultMaskSet) {
        this.resultMaskSet = resultMaskSet;
    }

    /**
     * Sets the {@link ViewDescription} for browsing.
     * <p>
     * See {@link ViewDescription}.
     * 
     * @param view
     */
    public void setView(ViewDescription view) {
        this.view = view;
    }

    public BrowsePathResult[] translateBrowsePathsToNodeIds(BrowsePath... browsePaths)
            throws ServiceException {
        TranslateBrowsePathsToNodeIdsResponse response;
        try {
            response = this.client.getSessionChannel().TranslateBrowsePathsToNodeIds(
                    this.client.getRequestHeader(), browsePaths);
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        DiagnosticInfo[] diagnosticInfos = response.getDiagnosticInfos();
        checkServiceResult(response, diagnosticInfos);
        BrowsePathResult[] results = response.getResults();
        UaClient.checkResultSizes(results, browsePaths);
        return response.getResults();
    }

    /**
     * Finds the NodeId for the given path.
     * <p>
     * Note: This is just an utility method, which creates the relative path and
     * uses {@link #translateBrowsePathsToNodeIds(BrowsePath...)}.
     *
     * @param startingNode
     * @param relativePaths
     * @return the node ids that were found
     * @throws ServiceException
     * @see RelativePath
     * @see RelativePathElement
     */
    public BrowsePathResult[] translateBrowsePathsToNodeIds(final NodeId startingNode,
            RelativePath... relativePaths) throws ServiceException {
        // One BrowsePath is built per relative path, all sharing the same starting node, so
        // results come back in the same order as relativePaths.
        BrowsePath[] browsePaths = new BrowsePath[relativePaths.length];
        for (int i = 0; i < relativePaths.length; i++) {
            browsePaths[i] = new BrowsePath(startingNode, relativePaths[i]);
        }
        return translateBrowsePathsToNodeIds(browsePaths);
    }

    /**
     * Finds the targets for the given path.
     * <p>
     * Note: Uses
     * {@link #translateBrowsePathsToNodeIds(BrowsePath...)}
     *
     * @param nodeId
     * @param elements
     * @return the targets of the path
     * @throws ServiceException
     * @throws StatusException
     *             if the operation result is bad
     * @see RelativePath
     * @see RelativePathElement
     */
    public BrowsePathTarget[] translateBrowsePathToNodeId(final NodeId nodeId,
            RelativePathElement... elements) throws ServiceException, StatusException {
        RelativePath relativePath = new RelativePath(elements);
        BrowsePath p = new BrowsePath(nodeId, relativePath);
        // Only one path is sent, so only the first result is used. Its status is checked before
        // the targets are returned.
        BrowsePathResult r = translateBrowsePathsToNodeIds(p)[0];
        checkOperationResult(r.getStatusCode());
        return r.getTargets();
    }

    /**
     * Cancels the registration of all registered nodes. Convenience method.
     */
    public NodeId[] unregisterAllNodes() throws ServiceException {
        // With nothing registered, an empty array is returned and no request is sent.
        NodeId[] nodesToUnregister = new NodeId[] {};
        if (registeredNodeIds != null && !registeredNodeIds.isEmpty()) {
            nodesToUnregister = registeredNodeIds
                    .toArray(nodesToUnregister);
            unregisterNodes(nodesToUnregister);
        }
        return nodesToUnregister;
    }

    /**
     * Cancels the registration of nodes that were previously registered using
     * {@link #registerNodes(NodeId...)}. When a Session is
     * closed, all nodes registered by the Session are automatically
     * unregistered.
     *
     * @param nodesToUnregister
     *            the nodes to be unregistered for this session
     * @throws ServiceException
     */
    public void unregisterNodes(NodeId... nodesToUnregister)
    throws ServiceException {
        try {
            checkServiceResult(this.client.getSessionChannel().UnregisterNodes(
                    this.client.getRequestHeader(), nodesToUnregister), null);
        } catch (ServiceFaultException e) {
            throw new ServiceException(e);
        } catch (ServiceResultException e) {
            throw new ServiceException(e);
        }
        // Remove unregistered nodes from the registered nodes list:
        if (registeredNodeIds != null) {
            for (NodeId unreg : nodesToUnregister) {
                registeredNodeIds.remove(unreg);
            }
        }
    }

    /**
     * Parses the {@link ExpandedNodeId} to a {@link NodeId}
     * 
     * @param nodeId
     *            The {@link ExpandedNodeId} to be parsed
     * @throws StatusException
     */
    private NodeId toNodeId(ExpandedNodeId nodeId) throws StatusException {
        try {
            return getNamespaceTable().toNodeId(nodeId);
        } catch (ServiceResultException e) {
            throw new StatusException(e);
        }
    }

    /**
     * Browses with the given description, following continuation points until
     * all references have been received.
     */
    protected List<ReferenceDescription> browse(NodeId nodeId,
            BrowseDescription browseDescription) throws ServerConnectionException,
    ServiceException, StatusException {
        // A null id is rejected before any request is sent.
        if (nodeId == null) {
            throw new NullPointerException("nodeId");
        }
        List<ReferenceDescription> list = new ArrayList<ReferenceDescription>();
        // Only the first result is used, since exactly one description is sent. The same
        // maxReferencesPerNode limit applies to each BrowseNext page.
        BrowseResult br = browse(null,
                getMaxReferencesPerNode().intValue(), browseDescription)[0];
        byte[] c;
        do {
            // Every page's status is checked, so a bad status on any continuation throws and the
            // references gathered so far are discarded.
            checkOperationResult(br.getStatusCode());
            if (br.getReferences() != null) {
                for (ReferenceDescription r : br.getReferences()) {
                    list.add(r);
                }
            }
            c = br.getContinuationPoint();
            logger.debug("browse: c={}", Arrays.toString(c));
            // A null or empty continuation point ends the loop. Any other value triggers another
            // BrowseNext call, e.g. 2500 references with a limit of 1000 take one Browse and two
            // BrowseNext calls.
            if (c == null || c.length == 0) {
                break;
            }
            // Passing false continues the browse. Passing true would only release the point and
            // return no references.
            br = browseNext(false, c)[0];
        } while (true);
        return list;
    }

    /**
     * Performs QueryFirst and consecutive QueryNext requests until the server
     * responds with no continuation point.
     */
    protected QueryDataSet[] query(ViewDescription view, NodeTypeDescription[] nodeTypes,
            ContentFilter filter, UnsignedInteger maxDataSets, UnsignedInteger maxRef)
            throws ServiceFaultException, ServerConnectionException, ServiceResultException {

        QueryFirstResponse response = this.client.getSessionChannel().QueryFirst(
                this.client.getRequestHeader(), view, nodeTypes,
                filter, maxDataSets, maxRef);
        if (response.getResponseHeader().getServiceResult().isBad()) {
            throw new ServiceFaultException(new ServiceFault(response.getResponseHeader()));
        }
        // this currently only adds all the QueryDataSets but does not do
        // anything with the parsed Node References
        List<QueryDataSet> otherqueryDataSets = new ArrayList<QueryDataSet>();
        for (QueryDataSet qds : response.getQueryDataSets()) {
            otherqueryDataSets.add(qds);
        }

        byte[] continuationPoint = response.getContinuationPoint();
        QueryNextResponse response2 = null;
        // QueryFirst signals completion with a null continuation point, while later pages also
        // treat an empty one as done. An empty point from QueryFirst would therefore still trigger
        // one QueryNext.
        while (continuationPoint != null) {
            // Each page gets a fresh request header. FALSE asks for the next page rather than
            // restarting the iteration.
            QueryNextRequest queryNextRequest = new QueryNextRequest(this.client.getRequestHeader(), Boolean.FALSE,
                    continuationPoint);
            response2 = this.client.getSessionChannel().QueryNext(queryNextRequest);
            for (QueryDataSet qds : response2.getQueryDataSets()) {
                otherqueryDataSets.add(qds);
            }

            continuationPoint = response2.getRevisedContinuationPoint();
            if ((continuationPoint == null) || (continuationPoint.length == 0)) {
                break;
            }
        }
        return otherqueryDataSets.toArray(new QueryDataSet[] {});

    }

    private void checkOperationResult(StatusCode statusCode) throws StatusException {
        // Operation and service result checks are delegated to the client, so status handling
        // matches other client calls.
        this.client.checkOperationResult(statusCode);
    }

    private void checkServiceResult(ServiceResponse response, DiagnosticInfo[] infos)
            throws ServiceException {
        this.client.checkServiceResult(response, infos);
    }

    /**
     * Initialize the cache (if not already done)
     */
    final void initializeCache() {
        if (this.cache == null) {
            // The cache exists only between initializeCache and clearCache, so getNode, findNode
            // and addNode(UaNode) depend on that window. getNode checks for a null cache and
            // throws ServerConnectionException, but findNode and addNode(UaNode) call the cache
            // directly and fail with NullPointerException outside it.
            this.cache = new NodeCache(this.nodeFactory, 5000, 1000L);
            try {
                // Data types are loaded into the new cache before the DataTypeConverter is built,
                // because the converter is constructed with this address space and may look types
                // up through it. If initDataTypes fails, the error is rethrown unchecked with the
                // cache already assigned. A later call then skips initialization, since the null
                // check no longer passes.
                this.cache.initDataTypes();
            } catch (UaNodeFactoryException e) {
                throw new RuntimeException("Failed to initialize the DataTypes", e);
            }
            this.dataTypeConverter = new DataTypeConverter(this);
        }
    }

    final void clearCache() {
        // After this, getNode throws until initializeCache runs again. Cached nodes are dropped,
        // but dataTypeConverter and registeredNodeIds are kept.
        this.cache = null;
    }

}
