/*
 * Declares twelve callbacks through which a node manager reports node, reference and
 * monitored-item operations to an implementer. Each callback receives the ServiceContext of the
 * request, and most receive both the ids and the resolved UaNode objects. Callbacks for node and
 * reference additions or deletions, and for monitored-item creation or modification, declare
 * StatusException. The onAfter* callbacks receive only the resulting MonitoredDataItem and declare
 * no checked exception. NodeManagerAdapter gives all of them empty bodies.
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

/**
 * Implement this to get notifications of events occurring to the NodeManager
 */
public interface NodeManagerListener {
	/**
	 * The parent, the reference type and the type definition each arrive both as an id and as a
	 * UaNode. The type definition id is an ExpandedNodeId, which can carry a namespace URI or a
	 * server index.
	 */
	public void onAddNode(ServiceContext context, NodeId parentId, UaNode parent, NodeId referenceTypeId,
						   UaNode referenceTypeNode, NodeClass nodeClass, QualifiedName browseName, NodeAttributes attributes,
						   UaReferenceType referenceType, ExpandedNodeId typeDefinitionId, UaNode typeDefinition) throws StatusException;
	/**
	 * isForward gives the direction of the reference as seen from the source; the target id is
	 * expanded, as typeDefinitionId is in onAddNode.
	 */
	public void onAddReference(ServiceContext context, NodeId sourceId, UaNode source, ExpandedNodeId targetId,
											UaNode target, NodeId referenceTypeId, UaReferenceType referenceType, boolean isForward) throws StatusException;
	public void onAfterCreateMonitoredDataItem(ServiceContext context,
	                                           Subscription subscription, MonitoredDataItem dataItem);
	public void onAfterDeleteMonitoredDataItem(ServiceContext context,
	                                           Subscription subscription, MonitoredDataItem dataItem);
	public void onAfterModifyMonitoredDataItem(ServiceContext context,
	                                           Subscription subscription, MonitoredDataItem dataItem);
	/**
	 * This is the only callback that returns a value; NodeManagerAdapter answers true.
	 */
	public boolean onBrowseNode(ServiceContext context, ViewDescription viewDescription, NodeId nodeId, UaNode node,
									UaReference reference);
	/**
	 * attributeId and indexRange pick the monitored value within the node; result is handed in
	 * alongside the filter.
	 */
	public void onCreateMonitoredDataItem(ServiceContext context, Subscription subscription, NodeId nodeId,
											UaNode node, UnsignedInteger attributeId, NumericRange indexRange, MonitoringParameters parameters,
											MonitoringFilter filter, AggregateFilterResult result) throws StatusException;
	public void onDeleteMonitoredDataItem(ServiceContext context, Subscription subscription, MonitoredDataItem dataItem);
	/**
	 * deleteTargetReferences is the only option passed with a node deletion.
	 */
	public void onDeleteNode(ServiceContext context, NodeId nodeId, UaNode node, boolean deleteTargetReferences) throws StatusException;
	/**
	 * deleteBidirectional comes in addition to the isForward direction flag.
	 */
	public void onDeleteReference(ServiceContext context, NodeId sourceId, UaNode source, ExpandedNodeId targetId,
											UaNode target, NodeId referenceTypeId, UaReferenceType referenceType, boolean isForward,
											boolean deleteBidirectional) throws StatusException;
	/**
	 * Receives the references list itself rather than returning a value.
	 */
	public void onGetReferences(ServiceContext context, ViewDescription viewDescription, NodeId nodeId, UaNode node,
									List<UaReference> references);
	/**
	 * Receives the existing item together with the new parameters and filter, while
	 * onAfterModifyMonitoredDataItem receives only the item.
	 */
	public void onModifyMonitoredDataItem(ServiceContext context, Subscription subscription, MonitoredDataItem dataItem, UaNode node,
	                                      MonitoringParameters parameters, MonitoringFilter filter, AggregateFilterResult result) throws StatusException;

}
