package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.SemanticChangeStructureDataType;

/**
 * Event that notifies Clients about Node semantic changes.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2738")
public class SemanticChangeEventTypeNode extends SemanticChangeEventTypeNodeBase {

    private final Map<NodeId, SemanticChangeStructureDataType> changesById = new ConcurrentHashMap<>();

    /**
     * Changes set with setChanges; when null, the changes collected with
     * addChange are used instead.
     */
    private SemanticChangeStructureDataType[] changesArray = null;

    protected SemanticChangeEventTypeNode(
            NodeManagerUaNode nodeManager,
            NodeId nodeId,
            QualifiedName browseName,
            LocalizedText displayName) {
        super(nodeManager, nodeId, browseName, displayName);
    }

    /**
     * Adds a <b>Changes</b> value for the given node, unless the node already
     * has one.
     * 
     * @param nodeId The affected node.
     * 
     * @param nodeTypeId The type definition of the affected node.
     */
    public void addChange(
            NodeId nodeId,
            NodeId nodeTypeId) {

        // The first change recorded for a NodeId is kept, and a later type id for the same node is
        // ignored.
        if (!changesById.containsKey(nodeId)) {

            changesById.put(nodeId,
                    new SemanticChangeStructureDataType(nodeId, nodeTypeId));
        }
    }

    /**
     * Adds a <b>Changes</b> value for the given UaNode.
     * 
     * @param node The affected node, whose NodeId and TypeDefinition should be
     * used in the change list entry.
     */
    public void addChange(UaNode node) {
        NodeId nodeId = node.getNodeId();
        NodeId typeDefinitionId = NodeId.NULL;
        if (node instanceof UaInstance) {
            try {
                // A type definition that cannot be resolved becomes an unchecked exception, and no
                // change is recorded.
                typeDefinitionId = getNodeManager().getNamespaceTable().toNodeId(((UaInstance) node).getTypeDefinitionId());
            } catch (ServiceResultException e) {
                throw new RuntimeException(e);
            }
        }
        addChange(nodeId, typeDefinitionId);
    }

    @Override
    public void afterCreate() {
        // The Server node is the default event source. Note that super.afterCreate is not called
        // here.
        setSourceNode(Identifiers.Server);
    }

    /**
     * Clears all changes of this event.
     */
    public void clearChanges() {
        changesById.clear();
        // Clearing the array falls back to the map-based changes.
        changesArray = null;
    }

    @Override
    public SemanticChangeStructureDataType[] getChanges() {

        // An array set through setChanges takes precedence over all changes added later with
        // addChange, until clearChanges is called. The same array instance is returned, not a
        // copy.
        if (changesArray != null) {

            return changesArray;
        }
        // The values come from a ConcurrentHashMap, so their order follows the map and not the
        // order in which the changes were added.
        return changesById.values()
                .toArray(new SemanticChangeStructureDataType[changesById.size()]);
    }

    /**
     * If source node is not defined, this property returns the Server NodeId
     * per default.
     */
    @Override
    public NodeId getSourceNode() {

        NodeId nodeId = super.getSourceNode();

        if (nodeId == null) {

            return Identifiers.Server;
        }
        return nodeId;
    }

    /**
     * Overrides the ChangeList property with the given changes.
     * 
     * @param newChanges The new ChangeList for this SemanticChangeEventType.
     */
    @Override
    public void setChanges(SemanticChangeStructureDataType[] newChanges) {

        clearChanges();

        // The array is stored as given. If it is null, getChanges falls back to the changes
        // gathered with addChange.
        changesArray = newChanges;
    }

    /**
     * If provided value is null, this property uses the Server NodeId per
     * default.
     * 
     * @param newNodeId The new source node, or null for the Server node.
     */
    @Override
    public void setSourceNode(NodeId newNodeId) {

        if (newNodeId == null) {

            newNodeId = Identifiers.Server;
        }
        super.setSourceNode(newNodeId);
    }

    /**
     * Triggers an event to be sent.
     */
    @Override
    public byte[] triggerEvent(DateTime sourceTimestamp, DateTime serverTimestamp,
            byte[] eventId) {

        // The changes are cleared after the event is sent.
        byte[] result = super.triggerEvent(sourceTimestamp, serverTimestamp, eventId);
        clearChanges();

        return result;
    }
}
