/*
 * Represents a reference between two nodes of the client address space, holding only the reference
 * type, source and target ids. The nodes themselves are looked up through the address space on
 * each access. Equality compares ids through the namespace table, so the same node given by
 * namespace index or by URI matches. hashCode hashes only identifier values to stay consistent
 * with that. Node lookups log failures and return null instead of throwing.
 */
package com.galbevo.ua.client.nodes;

import java.util.Arrays;

import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaReference;
import com.galbevo.ua.nodes.UaReferenceType;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UaClientReference extends UaReference {
	private static Logger logger = LoggerFactory.getLogger(UaClientReference.class);

    private final AddressSpace addressSpace;
    private final NodeId referenceTypeId;
    private final ExpandedNodeId sourceId;
    private final ExpandedNodeId targetId;

    /**
     * Most methods dereference addressSpace, so it should not be null. Null ids are tolerated by
     * equals and hashCode.
     */
    public UaClientReference(NodeId referenceTypeId, ExpandedNodeId sourceId, ExpandedNodeId targetId, AddressSpace addressSpace) {
        this.referenceTypeId = referenceTypeId;
        this.targetId = targetId;
        this.sourceId = sourceId;
        this.addressSpace = addressSpace;
    }

    /**
     * Both nodes must be non-null. Their NodeIds are wrapped as index-based expanded ids.
     */
    public UaClientReference(NodeId referenceTypeId, UaNode source, UaNode target, AddressSpace addressSpace) {
        this(referenceTypeId, new ExpandedNodeId(source.getNodeId()), new ExpandedNodeId(target.getNodeId()),
                addressSpace);
    }

	/**
	 * Deletes this reference. If both the source and target nodes are removed,
	 * has no effect.
	 *
	 * @see com.galbevo.ua.nodes.UaReference#delete()
	 */
	@Override
	public void delete() {
		// Both ends are resolved before either deletion. An end that cannot be found is skipped.
		UaNode sourceNode = getSourceNode();
		UaNode targetNode = getTargetNode();

		if (sourceNode != null) {
			sourceNode.deleteReference(this);
		}

		if (targetNode != null) {
			targetNode.deleteReference(this);
		}
	}

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        UaClientReference other = (UaClientReference) obj;
        // Targets and sources are compared through the namespace table, but reference type ids are
        // compared exactly.
        if (targetId == null) {
            if (other.targetId != null) {
                return false;
            }
        }
        else if (addressSpace.getNamespaceTable().nodeIdEquals(targetId, other.targetId) == false) {
        	return false;
        }
        if (sourceId == null) {
        	if (other.sourceId != null) {
        		return false;
        	}
        }
        else if (addressSpace.getNamespaceTable().nodeIdEquals(sourceId, other.sourceId) == false) {
        	return false;
        }
        if (referenceTypeId == null) {
            if (other.referenceTypeId != null) {
                return false;
            }
        }
        else if (!referenceTypeId.equals(other.referenceTypeId)) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.galbevo.ua.nodes.UaReference#getIsInverse(org.opcfoundation.ua
     * .builtintypes.NodeId)
     */
    @Override
    public boolean getIsInverse(NodeId nodeId) {
		logger.debug("getIsInverse: nodeId={} sourceId={} targetId={}", nodeId, sourceId, targetId);
    	// The source is tested first, so a reference from a node to itself reports false
    	// (forward). An id matching neither end throws an unchecked exception.
    	if (addressSpace.getNamespaceTable().nodeIdEquals(nodeId, sourceId)) {
            return false;
        }
        if (addressSpace.getNamespaceTable().nodeIdEquals(nodeId, targetId)) {
            return true;
        }
        throw new RuntimeException("getIsInverse() called from non-related node");
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.galbevo.ua.nodes.UaReference#getIsInverse(com.galbevo.ua.nodes
     * .UaNode)
     */
    @Override
    public boolean getIsInverse(UaNode node) {
        return getIsInverse(node.getNodeId());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galbevo.ua.nodes.UaReference#getReferenceType()
     */
    @Override
    public UaReferenceType getReferenceType() {
        // Returns null both when the lookup fails and when the node found is not a reference type.
        UaNode n = getNodeById(referenceTypeId);
        if (n instanceof UaReferenceType) {
            return (UaReferenceType) n;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galbevo.ua.nodes.UaReference#getReferenceTypeId()
     */
    @Override
    public NodeId getReferenceTypeId() {
        return referenceTypeId;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galbevo.ua.nodes.UaReference#getSourceId()
     */
    @Override
    public ExpandedNodeId getSourceId() {
        return sourceId;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galbevo.ua.nodes.UaReference#getSourceNode()
     */
    @Override
    public UaNode getSourceNode() {
        return getNodeByExpandedId(sourceId);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galbevo.ua.nodes.UaReference#getTargetId()
     */
    @Override
    public ExpandedNodeId getTargetId() {
        return targetId;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galbevo.ua.nodes.UaReference#getTargetNode()
     */
    @Override
    public UaNode getTargetNode() {
        return getNodeByExpandedId(targetId);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((referenceTypeId == null) ? 0 : referenceTypeId.hashCode());
        // Namespace parts are left out because equals treats index and URI forms as equal. Two ids
        // with the same identifier in different namespaces therefore share a hash, which is
        // allowed.
        result = prime * result + idHashCode(targetId);
        result = prime * result + idHashCode(sourceId);
        return result;
    }

    /**
     * Hashes only the identifier value, which does not depend on whether the namespace is given by
     * URI or by index.
     */
    private static int idHashCode(ExpandedNodeId id) {
        return (id == null) ? 0 : Arrays.deepHashCode(new Object[] { id.getValue() });
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The reference type is resolved only while connected. Otherwise the raw id is printed.
        // The output begins with a space.
        UaReferenceType referenceType = addressSpace.getClient().isConnected() ? getReferenceType() : null;
        if (referenceType != null) {
            sb.append(" ReferenceType=");
            sb.append(referenceType.getBrowseName());
        }
        else {
            sb.append(" ReferenceTypeId=");
            sb.append(getReferenceTypeId());
        }
        sb.append(" SourceId=");
        sb.append(getSourceId());
        sb.append(" TargetId=");
        sb.append(getTargetId());
        return sb.toString();
    }

    /**
     * Conversion may fail, for example for a namespace URI missing from the table. That is logged
     * and reported as null.
     */
    private UaNode getNodeByExpandedId(ExpandedNodeId expandedNodeId) {
        try {
            // Use the node id instead of expanded
            NodeId nodeId = addressSpace.getNamespaceTable().toNodeId(expandedNodeId);
            return getNodeById(nodeId);
        }
        catch (Exception e) {
            logger.warn("Unable to retrieve node from AddressSpace: ", e);
            return null;
        }
    }

    /**
     * Any exception from the address space lookup becomes null here, which is what delete and
     * getReferenceType test for.
     */
    private UaNode getNodeById(NodeId nodeId) {
        try {
            return addressSpace.getNode(nodeId);
        }
        catch (Exception e) {
            logger.warn("Unable to retrieve node from AddressSpace: ", e);
            return null;
        }
    }

}
