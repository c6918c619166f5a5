/*
 * Gives every callback of NodeManagerListener an empty body, so a subclass overrides only the
 * events it needs and gets no-op behaviour for the rest. The class is abstract but declares no
 * abstract methods, so it can only be used by extending it. Callbacks declared to throw
 * StatusException never throw here. onBrowseNode is the one callback that returns a value, and it
 * answers true.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaReferenceType;

import java.util.List;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.AggregateFilterResult;
import org.opcfoundation.ua.core.MonitoringFilter;
import org.opcfoundation.ua.core.MonitoringParameters;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ViewDescription;
import org.opcfoundation.ua.utils.NumericRange;

public abstract class NodeManagerAdapter implements NodeManagerListener {

    /**
     * Accepts every node addition: returning normally, without a StatusException, is the only
     * outcome of this default.
     */
    @Override
    public void onAddNode(ServiceContext context, NodeId parentId,
            UaNode parent, NodeId referenceTypeId, UaNode referenceTypeNode,
            NodeClass nodeClass, QualifiedName browseName,
            NodeAttributes attributes, UaReferenceType referenceType,
            ExpandedNodeId typeDefinitionId, UaNode typeDefinition)
            throws StatusException {

    }

    /**
     * Like onAddNode, this default makes no check and throws nothing, for references in either
     * direction.
     */
    @Override
    public void onAddReference(ServiceContext context, NodeId sourceId,
            UaNode source, ExpandedNodeId targetId, UaNode target,
            NodeId referenceTypeId, UaReferenceType referenceType,
            boolean isForward) throws StatusException {

    }

    /**
     * Each onAfter* callback receives only the finished item and declares no checked exception;
     * all three do nothing here.
     */
    @Override
    public void onAfterCreateMonitoredDataItem(ServiceContext context,
            Subscription subscription, MonitoredDataItem item) {

    }

    @Override
    public void onAfterDeleteMonitoredDataItem(ServiceContext context,
            Subscription subscription, MonitoredDataItem item) {

    }

    @Override
    public void onAfterModifyMonitoredDataItem(ServiceContext context,
            Subscription subscription, MonitoredDataItem item) {

    }

    /**
     * Returns true for every node and reference, whatever the view description; only an override
     * can answer false.
     */
    @Override
    public boolean onBrowseNode(ServiceContext context,
            ViewDescription description, NodeId nodeId, UaNode node,
            UaReference reference) {
        return true;
    }

    /**
     * Throws nothing and never writes to the AggregateFilterResult, whatever the attribute, index
     * range or filter.
     */
    @Override
    public void onCreateMonitoredDataItem(ServiceContext context,
            Subscription subscription, NodeId nodeId, UaNode node,
            UnsignedInteger attributeId, NumericRange indexRange,
            MonitoringParameters parameters, MonitoringFilter filter,
            AggregateFilterResult result) throws StatusException {

    }

    @Override
    public void onDeleteMonitoredDataItem(ServiceContext context,
            Subscription subscription, MonitoredDataItem item) {

    }

    /**
     * Ignores the references flag and throws nothing.
     */
    @Override
    public void onDeleteNode(ServiceContext context, NodeId nodeId,
            UaNode node, boolean references) throws StatusException {

    }

    /**
     * Ignores both isForward and deleteBidirectional.
     */
    @Override
    public void onDeleteReference(ServiceContext context, NodeId sourceId,
            UaNode source, ExpandedNodeId targetId, UaNode target,
            NodeId referenceTypeId, UaReferenceType referenceType,
            boolean isForward, boolean deleteBidirectional)
            throws StatusException {

    }

    /**
     * Leaves the supplied references list exactly as it was passed in.
     */
    @Override
    public void onGetReferences(ServiceContext context,
            ViewDescription description, NodeId nodeId, UaNode node,
            List<UaReference> references) {

    }

    /**
     * As in onCreateMonitoredDataItem, the result argument is not written to.
     */
    @Override
    public void onModifyMonitoredDataItem(ServiceContext context,
            Subscription subscription, MonitoredDataItem item, UaNode node,
            MonitoringParameters parameters, MonitoringFilter filter,
            AggregateFilterResult result) throws StatusException {

    }

}
