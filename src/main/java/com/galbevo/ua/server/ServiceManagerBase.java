package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaDataType;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaValueNode;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.nodes.UaExternalNode;

import java.util.concurrent.atomic.AtomicReference;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ServiceManagerBase serves as a common base class for service manager
 * implementations.
 */
public abstract class ServiceManagerBase {

    private static final Logger logger = LoggerFactory.getLogger(ServiceManagerBase.class);

    /**
     * This is used as a cache for the last accessed node, in order to make the
     * NodeId -> Node mapping faster.
     */
    private final AtomicReference<UaNode> cachedNode = new AtomicReference<>(null);

    private final UaServer server;

    public ServiceManagerBase(UaServer server) {
        this.server = server;
    }

    /**
     * Find the node corresponding to the given nodeId in the addressSpace and
     * return it.
     *
     * @param nodeId
     *            the nodeId
     * @return the node corresponding to the given nodeId in the addressSpace
     * @throws StatusException
     *             if the lookup fails
     */
    public UaNode getNode(NodeId nodeId) throws StatusException {
        // Single-slot cache: only the last node looked up is kept, so a hit needs the same NodeId
        // twice in a row. A null nodeId never hits and goes to the table.
        UaNode node = cachedNode.get();
        if ((node != null) && (nodeId != null) && nodeId.equals(node.getNodeId()))
            return node;
        // A null result is not cached, so the previous entry stays. External nodes are also
        // skipped, so they are always looked up again.
        node = getNodeManagerTable().getNode(nodeId);

        // External nodes are not cached
        if ((node != null) && !(node instanceof UaExternalNode))
            cachedNode.set(node);
        return node;
    }

    public NodeManagerTable getNodeManagerTable() {
        return server.getAddressSpace();
    }

    public UaServer getServer() {
        return server;
    }

    /**
     * Check that the value conforms to the specified array dimensions.
     *
     * @param value
     * @param valueRank
     * @param arrayDimensions
     *            optional specification for the dimensions
     * @return true if matches
     */
    protected boolean arrayDimensionsMatch(Variant value, Integer valueRank, UnsignedInteger[] arrayDimensions) {
        // A null valueRank means there is no rank constraint to check.
        if (valueRank == null) {
            return true;
        }
        if ((value == null) || (value.getValue() == null)) {
            // A missing value is accepted
            return true;
        }

        switch (valueRank) {
        case -2: // Any
            return true;
        case -1: // Scalar
            return !value.isArray();
        case -3: // ScalarOrOneDimension
            // A scalar or a one-dimensional array passes; two or more dimensions fail.
            return value.getDimension() < 2;
        case 0: // OneOrMoreDimensions
            return value.isArray();
        default:
            // Positive ranks need an exact dimension count; for example, rank 2 accepts only a
            // two-dimensional array.
            return value.getDimension() == valueRank;
        }
    }

    protected void checkIsMethod(UaNode node) throws StatusException {
        // A null node is treated as a method here, so a missing node passes this check.
        boolean isMethod = (node == null) || (node instanceof UaMethod);
        if (!isMethod) {
            throw new StatusException(StatusCodes.Bad_AttributeIdInvalid);
        }
    }

    /**
     * Check that the given node is a value node instance
     *
     * @param node
     *            the node
     * @throws StatusException
     *             if node is not a value node instance
     */
    protected void checkIsValueNode(UaNode node) throws StatusException {
        // isValueNode accepts null, so node is non-null whenever the message is built.
        if (!isValueNode(node))
            throw new StatusException("Node " + node.getNodeId() + " is not a Variable or VariableType",
                    StatusCodes.Bad_AttributeIdInvalid);
    }

    /**
     * Check that the given node is a variable instance
     *
     * @param node
     *            the node
     * @throws StatusException
     *             if node is not a variable instance
     */
    protected void checkIsVariable(UaNode node) throws StatusException {
        if (!isVariable(node))
            throw new StatusException("Node " + node.getNodeId() + " is not a Variable or VariableType",
                    StatusCodes.Bad_AttributeIdInvalid);
    }

    /**
     * Check that the given node is a variable or variable type instance
     *
     * @param node
     *            the node
     * @throws StatusException
     *             if node is not a variable or variable type instance
     * @deprecated Use checkIsValueNode instead.
     */
    @Deprecated
    protected void checkIsVariableOrVariableType(UaNode node) throws StatusException {
        checkIsValueNode(node);
    }

    /**
     * Check if the given value conforms to the dataType
     *
     * @param value
     * @param dataType
     * @return true if the value conforms to the dataType
     */
    protected boolean dataTypeEquals(Variant value, NodeId dataType) {
        // value itself must be non-null. A null inner value passes only if the data type is
        // nullable.
        final Object o = value.getValue();
        if (o == null)
            return getNodeManagerTable().getNodeManagerRoot().getDataTypeConverter().isNullable(dataType);

        // In case the type is BaseDataType, we accept it
        if (Identifiers.BaseDataType.equals(dataType))
            return true;

        // If the datatype is Byte or ByteString, and this ReadValue has a byte
        // array, accept it.
        final Class<? extends Object> valueType = o.getClass();
        // A byte[] is accepted both for ByteString and for an array of Byte.
        if (valueType.equals(byte[].class) && (dataType.equals(Identifiers.ByteString) || dataType.equals(Identifiers.Byte)))
            return true;

        // Candidates come from the composite class, so arrays are judged by their element type.
        final UaDataType[] typeForJavaType = getNodeManagerTable().getNodeManagerRoot().getDataTypeConverter()
                .getDataTypesForJavaClass(value.getCompositeClass());
        try {
            // Find the defined data type converted class, if found.
            UaDataType uaDataType = (UaDataType) getNode(dataType);
            // Walk up super types to the nearest one with a Java class. This can end at null,
            // which disables the class check below.
            while ((uaDataType != null) && (uaDataType.getJavaClass() == null)) {
                // If JavaClass is not set, try super type
                uaDataType = (UaDataType) uaDataType.getSuperType();
            }
            // Matches if any candidate type inherits from dataType, or if the resolved Java class
            // accepts the value's class. An empty candidate array falls through to false.
            for (final UaDataType candidate : typeForJavaType) {
                // If the typeForJavaType inherits from dataType, the data type
                // matches.
                if (candidate.inheritsFrom(dataType))
                    return true;
                // In addition, if the dataType of this ReadValue object is for
                // a matching Java class, allow that.
                if ((uaDataType != null) && (uaDataType.getJavaClass() != null)
                        && uaDataType.getJavaClass().isAssignableFrom(value.getCompositeClass()))
                    return true;
            }
            logger.debug("dataTypeEquals: variant={} dataType={}", value, dataType);
            return false;
        } catch (final Exception e) {
            // Any failure gives false rather than an exception. This includes a StatusException
            // from the lookup, or a ClassCastException when dataType resolves to a node that is
            // not a UaDataType.
            return false;
        }
    }

    protected SubscriptionManager getSubscriptionManager() {
        return getServer().getSubscriptionManager();
    }

    /**
     * Variables and VariableTypes are value nodes
     *
     * @param node
     *            the node
     * @return true if the given node is a value node instance or null
     */
    protected boolean isValueNode(UaNode node) {
        return ((node == null) || (node instanceof UaValueNode));
    }

    /**
     * Is the given node a Variable?
     *
     * @param node
     *            the node
     * @return true if the given node is a variable instance or null
     */
    protected boolean isVariable(UaNode node) {
        return ((node == null) || (node instanceof UaVariable));
    }

    /**
     * Logs the failure and then rethrows the same exception, so callers still see it.
     */
    protected void listenerError(String messageFormat, Object listener, RuntimeException e) {
        logger.error("Exception while calling " + messageFormat + " on object " + listener, e);
        throw e;
    }

    /**
     * @return true for ServiceManagers that require the node to be a UaNode.
     */
    protected boolean requireUaNode() {
        // Subclasses override this when they need a real UaNode.
        return false;
    }
}
