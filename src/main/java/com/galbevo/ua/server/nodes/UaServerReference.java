package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaReferenceType;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side reference that holds its source and target nodes directly. The reference type node
 * is resolved lazily from referenceTypeId when it is not given.
 */
public class UaServerReference extends com.galbevo.ua.nodes.UaReference
{
	private static Logger logger = LoggerFactory.getLogger(UaServerReference.class);

	private UaNode referenceType;
	private final org.opcfoundation.ua.builtintypes.NodeId referenceTypeId;	
	private Boolean symmetricCache = null;
	private com.galbevo.ua.nodes.UaNode sourceNode = null;
	private com.galbevo.ua.nodes.UaNode targetNode = null;

	/**
	 * Returns an instance of UaServerReference for the given referenceTypeId,
	 * source and target nodes. If such an instance already exists, it is
	 * returned; otherwise a new instance is created.
	 * 
	 * @param referenceTypeId
	 * @param source
	 * @param target
	 * @return the reference instance
	 * @throws NullPointerException
	 *             if any of the parameters are null
	 */
	public static UaServerReference getReferenceInstance(final org.opcfoundation.ua.builtintypes.NodeId referenceTypeId, final com.galbevo.ua.nodes.UaNode source, final com.galbevo.ua.nodes.UaNode target)
	{
		// Reuses the reference already held by the source when one with this type points to the
		// target. The source's references must be UaServerReference instances for the cast in
		// findReference to hold.
		UaServerReference thisRef = UaServerReference.findReference(referenceTypeId, source, target);
		if (thisRef != null)
			return thisRef;
		thisRef = new UaServerReference(referenceTypeId, source, target);

		return thisRef;
	}

	/**
	 * Returns an instance of UaServerReference for the given referenceType,
	 * source and target nodes. If such an instance already exists, it is
	 * returned; otherwise a new instance is created.
	 * 
	 * @param referenceType
	 * @param source
	 * @param target
	 * @return the reference instance
	 * @throws NullPointerException
	 *             if any of the parameters are null
	 */
	public static UaServerReference getReferenceInstance(final com.galbevo.ua.nodes.UaReferenceType referenceType, final com.galbevo.ua.nodes.UaNode source, final com.galbevo.ua.nodes.UaNode target)
	{
		// Only the type's NodeId is used for the lookup. A newly created reference also keeps the
		// given type node, so it needs no later resolution.
		UaServerReference thisRef = UaServerReference.findReference(referenceType.getNodeId(), source, target);
		if (thisRef != null)
			return thisRef;
		thisRef = new UaServerReference(referenceType, source, target);

		return thisRef;
	}

	/**
	 * Searches the forward references of the source node for a reference of
	 * the given type that points to the target node.
	 * 
	 * @param referenceTypeId
	 * @param source
	 * @param target
	 * @return the reference instance or null if no instance is found
	 * @throws NullPointerException
	 *             if any of the parameters are null
	 */
	private static UaServerReference findReference(NodeId referenceTypeId, UaNode source, UaNode target)
	{
		UaReference[] refs;
		UaServerReference usr;

		if (referenceTypeId == null)
			throw new NullPointerException("referenceTypeId");
		if (source == null)
			throw new NullPointerException("sourceNode");
		if (target == null)
			throw new NullPointerException("targetNode");
		if ((refs = source.getReferences(referenceTypeId, false)) != null)
			for (UaReference r : refs)
			{
				// Targets are matched by NodeId, not by node instance.
				if (r.getTargetId().equals(target.getNodeId()))
				{
					usr = (UaServerReference) r;
					return usr;
				}
			}
		return null;
	}

	/**
	 * Null checks run in the order type id, target, source, so the exception message names the
	 * first null argument in that order.
	 */
	public UaServerReference(org.opcfoundation.ua.builtintypes.NodeId referenceTypeId, com.galbevo.ua.nodes.UaNode sourceNode, com.galbevo.ua.nodes.UaNode targetNode)
	{
		if (referenceTypeId == null)
			throw new NullPointerException("referenceTypeId");
		this.referenceTypeId = referenceTypeId;
		if (targetNode == null)
			throw new NullPointerException("targetNode");
		this.targetNode = targetNode;
		if (sourceNode == null)
			throw new NullPointerException("sourceNode");
		this.sourceNode = sourceNode;
	}

	public UaServerReference(com.galbevo.ua.nodes.UaReferenceType referenceType, com.galbevo.ua.nodes.UaNode sourceNode, com.galbevo.ua.nodes.UaNode targetNode)
	{
		this(referenceType.getNodeId(), sourceNode, targetNode);
		this.referenceType = referenceType;
	}

	@Override
	public void delete()
	{
		sourceNode.deleteReference(this);
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (other == null)
			return false;
		// Exact class match, so subclass instances never equal a UaServerReference. Nodes are
		// compared by identity and the type by NodeId equality.
		if (getClass() != other.getClass())
			return false;
		final UaServerReference that = (UaServerReference) other;
		if (this.targetNode == null)
		{
			if (that.targetNode != null)
				return false;
		}
		else if (this.targetNode != that.targetNode)
			return false;
		if (this.sourceNode == null)
		{
			if (that.sourceNode != null)
				return false;
		}
		else if (this.sourceNode != that.sourceNode)
			return false;
		if (this.referenceTypeId == null)
		{
			if (that.referenceTypeId != null)
				return false;
		}
		else if (!this.referenceTypeId.equals(that.referenceTypeId))
			return false;
		return true;
	}

	/**
	 * A symmetric reference is never inverse. Otherwise, with source A and target B, A gives
	 * false, B gives true, and any other node throws IllegalArgumentException.
	 */
	@Override
	public boolean getIsInverse(org.opcfoundation.ua.builtintypes.NodeId node)
	{
		if (isSymmetric())
			return false;
		else
		{
			boolean isInverse = !sourceNode.getNodeId().equals(node);
			if (isInverse && !targetNode.getNodeId().equals(node))
				throw new IllegalArgumentException("getIsInverse: node is neither targetNode nor sourceNode");
			return isInverse;
		}
	}

	@Override
	public boolean getIsInverse(UaNode node)
	{
		if (isSymmetric())
			return false;
		else
		{
			boolean isInverse = !sourceNode.getNodeId().equals(node.getNodeId());
			if (isInverse && !targetNode.getNodeId().equals(node.getNodeId()))
			    throw new IllegalArgumentException(String.format( "getIsInverse: node (%s) is neither targetNode (%s) nor sourceNode (%s); referenceType=%s", node.getNodeId(), getTargetId(), getSourceId(), getReferenceType().getBrowseName() ));
			return isInverse;
		}
	}

	/**
	 * Resolves the type through the node manager of whichever endpoint is a ServerNode, trying the
	 * source first. If neither endpoint is one, or the lookup fails, null is returned and
	 * resolution is tried again on the next call.
	 */
	@Override
	public com.galbevo.ua.nodes.UaReferenceType getReferenceType()
	{
		if (referenceType == null)
		{
		    try
			{
		    	ServerNode nodeForSearch = null;
		    	if (sourceNode instanceof ServerNode)					// only a ServerNode provides getNodeManager()
		    		nodeForSearch = (ServerNode)sourceNode;
		    	else if (targetNode instanceof ServerNode)
		    		nodeForSearch = (ServerNode)targetNode;
			
			if(nodeForSearch != null)
		            referenceType =  nodeForSearch.getNodeManager().getNode(referenceTypeId);
			} catch (StatusException e) {
				logger.debug("ReferenceType " + referenceTypeId + " could not be found");
				return null;
			}
		}
		// A resolved node that is not a UaReferenceType also yields null.
		if (referenceType instanceof com.galbevo.ua.nodes.UaReferenceType)
		    return (com.galbevo.ua.nodes.UaReferenceType) referenceType;
		return null;
	}

	@Override
	public org.opcfoundation.ua.builtintypes.NodeId getReferenceTypeId()
	{
		return referenceTypeId;
	}

	@Override
	public org.opcfoundation.ua.builtintypes.ExpandedNodeId getSourceId()
	{
		return new org.opcfoundation.ua.builtintypes.ExpandedNodeId(sourceNode.getNodeId());
	}

	@Override
	public com.galbevo.ua.nodes.UaNode getSourceNode()
	{
		return sourceNode;
	}

	@Override
	public org.opcfoundation.ua.builtintypes.ExpandedNodeId getTargetId()
	{
		return new org.opcfoundation.ua.builtintypes.ExpandedNodeId(targetNode.getNodeId());
	}

	@Override
	public com.galbevo.ua.nodes.UaNode getTargetNode()
	{
		return targetNode;
	}

	/**
	 * Equal references share node instances and therefore node ids, so this hash agrees with
	 * equals.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (referenceTypeId == null ? 0 : referenceTypeId.hashCode());
		result = prime * result + (targetNode == null ? 0 : targetNode.getNodeId().hashCode());
		result = prime * result + (sourceNode == null ? 0 : sourceNode.getNodeId().hashCode());
		return result;
	}

	/**
	 * The result is cached only once the reference type has been resolved. While it is unresolved,
	 * false is returned without caching, so a later call can still pick up the real value.
	 */
	public boolean isSymmetric()
	{
		// Cache the value to speed up further isSymmetric calls
		final UaServerReference thisRef = this;
		UaReferenceType refType;

		if (thisRef.symmetricCache == null)
			if ((refType = thisRef.getReferenceType()) != null)
				// Update the cached value, if we have the info
				if (refType.getSymmetric())
					thisRef.symmetricCache = true;
				else
					thisRef.symmetricCache = false;

		// Return a non-null cached value, if available
		if (thisRef.symmetricCache != null)
			if (thisRef.symmetricCache)
				return true;
			else
				return false;
		
		return false;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("");
		com.galbevo.ua.nodes.UaReferenceType refType;

		if ((refType = getReferenceType()) != null)
		{
			sb.append(" ReferenceType=");
			sb.append(refType.getBrowseName());
		}

		// Browse names of UaExternalNode endpoints are left out of the text.
		if (!(sourceNode instanceof com.galbevo.ua.server.nodes.UaExternalNode))
		{
			sb.append(" SourceNode=");
			sb.append(sourceNode.getBrowseName());
		}
		if (!(targetNode instanceof com.galbevo.ua.server.nodes.UaExternalNode))
		{
			sb.append(" TargetNode=");
			sb.append(targetNode.getBrowseName());
		}

		return super.toString() + sb.toString();
	}
}
