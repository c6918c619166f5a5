package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.ModelChangeType;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.nodes.BaseNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ModelChangeStructureDataType;

/**
 * A GeneralModelChangeEventType instance notifies Clients of changes in the
 * AddressSpace.
 * <p>
 * This event keeps the “Changes” Property, which contains the actual
 * “change list”, and a collection of UA nodes for which the change list applies.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2133")
public class GeneralModelChangeEventTypeNode
		extends
			GeneralModelChangeEventTypeNodeBase {

	/**
	 * A unique collection of all UaNodes that are affected by one or more
	 * changes.
	 */
	private final Collection<UaNode> affectedNodes = new HashSet<>();

	/**
	 * Contains all ModelChangeStructureDataType's in the order they were added.
	 */
	private final List<ModelChangeStructureDataType> changeList = new ArrayList<>();

	/**
	 * The ModelChangeStructureDataType's associated with a NodeId.
	 */
	private final Map<NodeId, ModelChangeStructureDataType> changesById = new HashMap<>();

	protected GeneralModelChangeEventTypeNode(
			NodeManagerUaNode nodeManager, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	/**
	 * Adds a <b>Changes</b> value for the given verb mask change. If the
	 * affected node already has a change, the verb mask is combined into it;
	 * otherwise the new change value is appended to the end of the change list.
	 *
	 * @param affectedNodeId
	 *            The affected node.
	 * @param affecedtType
	 *            The type definition of the affected node.
	 * @param verbMask
	 *            The verb mask denoting the changes associated with this
	 *            change.
	 * @see GeneralModelChangeEventTypeNode#addChange(UaNode, ModelChangeType...)
	 * @see GeneralModelChangeEventTypeNode#addChange(NodeId, NodeId,
	 *      ModelChangeType[])
	 */
	public synchronized void addChange(
			NodeId affectedNodeId, NodeId affecedtType, int verbMask) {

		ModelChangeStructureDataType change;

		// A second change for the same node ORs its verb into the existing entry, so the entry
		// keeps its first position in the list and no duplicate is created. Example: an existing
		// verb of 1 with a new mask of 4 becomes 5.
		if ((change = changesById.get(affectedNodeId)) != null) {
			change.setVerb(
					UnsignedByte.valueOf(change.getVerb().getValue() | verbMask));
		} else {
			ModelChangeStructureDataType newChange = new ModelChangeStructureDataType(
					affectedNodeId, affecedtType,
					UnsignedByte.valueOf(verbMask));
			// Both structures must receive the same instance, so a later merge through changesById
			// also updates the entry held in changeList.
			changesById.put(affectedNodeId, newChange);
			changeList.add(newChange);
		}
	}

	/**
	 * Adds a <b>Changes</b> value for the given verb change types.
	 *
	 * @param nodeId
	 *            The affected node.
	 * @param nodeTypeId
	 *            The type definition of the affected node.
	 * @param types
	 *            The change types.
	 * @see GeneralModelChangeEventTypeNode#addChange(UaNode, ModelChangeType...)
	 * @see GeneralModelChangeEventTypeNode#addChange(NodeId, NodeId, int)
	 */
	public void addChange(
			NodeId nodeId, NodeId nodeTypeId, ModelChangeType... types) {
		// With no types given, the mask stays 0 and an entry with an empty verb is still added or
		// merged.
		int verbMask = 0;
		for (ModelChangeType type : types) {
			verbMask |= type.getValue();
		}
		addChange(nodeId, nodeTypeId, verbMask);
	}

	/**
	 * Adds a <b>Changes</b> value for the given verb.
	 *
	 * @param nodeId
	 *            The affected node.
	 * @param nodeTypeId
	 *            The type definition of the affected node.
	 * @param verb
	 *            The verb mask denoting the changes associated with this
	 *            change.
	 * @see GeneralModelChangeEventTypeNode#addChange(NodeId, NodeId, int)
	 */
	public synchronized void addChange(
			NodeId nodeId, NodeId nodeTypeId, UnsignedByte verb) {
		addChange(nodeId, nodeTypeId, verb.getValue());
	}

	/**
	 * Adds a <b>Changes</b> value for the given UaNode and change types and
	 * records the node as affected.
	 *
	 * @param node
	 *            The affected node, whose NodeId and TypeDefinition should be
	 *            used in the change list entry.
	 * @param types
	 *            The change types.
	 * @see GeneralModelChangeEventTypeNode#addChange(NodeId, NodeId,
	 *      ModelChangeType...)
	 */
	public void addChange(UaNode node, ModelChangeType... types) {
		NodeId nodeId = node.getNodeId();
		// Nodes that are not UaInstance have no type definition and are recorded with NodeId.NULL.
		NodeId typeDefinitionId = NodeId.NULL;
		if (node instanceof UaInstance) {
			try {
				typeDefinitionId = getNodeManager().getNamespaceTable()
						.toNodeId(((UaInstance) node).getTypeDefinitionId());
			} catch (ServiceResultException e) {
				// A type definition that cannot be resolved through the namespace table stops the
				// call before the node is recorded as affected.
				throw new RuntimeException(e);
			}
		}

		// Only this overload records the node as affected, so the NodeId-based overloads never
		// cause a NodeVersion increment.
		addAffectedNode(node);

		addChange(nodeId, typeDefinitionId, types);
	}

	/**
	 * Adds a collection of <b>Changes</b>. The changes are added to the end of
	 * the GeneralModelChangeEventType’s change list.
	 *
	 * @param changes
	 *            A collection of ModelChangeStructureDataType's to add to this
	 *            event’s change list.
	 */
	public void addChanges(List<ModelChangeStructureDataType> changes) {
		for (ModelChangeStructureDataType entry : changes) {
			// Each entry goes through the merging addChange, so two entries in the input with the
			// same affected NodeId collapse into one entry with their verbs ORed together.
			addChange(entry.getAffected(), entry.getAffectedType(), entry.getVerb());
		}
	}

	/**
	 * Add an array of <b>Changes</b>. The array is appended to the end of the
	 * GeneralModelChangeEventType’s change list. A null array is ignored.
	 *
	 * @param changes
	 *            An array of ModelChangeStructureDataType's to append.
	 */
	public void addChanges(ModelChangeStructureDataType[] changes) {
		if (changes != null) {
			addChanges(Arrays.asList(changes));
		}
	}

	/**
	 * Clears all UaNodes from the internal affected nodes collection and the
	 * <b>Changes</b> list. Used to reset the state.
	 */
	public synchronized void clearChanges() {
		affectedNodes.clear();
		changesById.clear();
		changeList.clear();
	}

	/**
	 * Accessor for all UaNodes that are affected by one or more changes.
	 *
	 * @return An array of all UaNodes that are affected by one or more changes.
	 */
	public synchronized UaNode[] getAffectedNodes() {
		// The copy is iterated, so node versions can be updated without iterating the live set.
		return affectedNodes.toArray(new UaNode[0]);
	}

	/**
	 * Accessor for the <b>Changes</b> property. May return an empty array if
	 * there are no changes.
	 *
	 * @return An array of value of type ModelChangeStructureDataType or empty.
	 */
	@Override
	public synchronized ModelChangeStructureDataType[] getChanges() {
		/**
		 * Returns a copy, so the internal list cannot be changed outside the
		 * addChanges methods.
		 */
		return changeList.toArray(new ModelChangeStructureDataType[changeList.size()]);
	}

	/**
	 * Checks if there are any changes.
	 *
	 * @return true if there are changes, otherwise false.
	 */
	public synchronized boolean hasChanges() {
		if (!changeList.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * This method first calls {@link BaseNode#incNodeVersion()} for the
	 * affected nodes (every {@link BaseNode} in {@link #affectedNodes}) before
	 * calling the super implementation of triggerEvent.
	 * <p>
	 * When the super implementation is done, the internal structures for
	 * Changes are cleared with {@link #clearChanges()}, before returning the
	 * output from the super implementation.
	 */
	@Override
	public synchronized byte[] triggerEvent(org.opcfoundation.ua.builtintypes.DateTime sourceTimestamp,
			org.opcfoundation.ua.builtintypes.DateTime serverTimestamp, byte[] eventId) {

		// The versions are incremented before the event is sent, so the event is sent only after
		// every affected BaseNode has been bumped.
		for (UaNode affectedNode : getAffectedNodes()) {
			if (affectedNode instanceof BaseNode) {
				BaseNode baseNode = (BaseNode) affectedNode;
				try {
					// A NodeVersion that cannot be parsed as a number is reset to "1" instead of
					// aborting the event.
					baseNode.incNodeVersion();
				} catch (NumberFormatException nfex) {
					// Sets NodeVersion to 1 if the current value cannot be incremented.
					baseNode.setNodeVersionValue("1");
				}
			}
		}

		byte[] result = super.triggerEvent(sourceTimestamp, serverTimestamp, eventId);

		// The collected state is cleared only after super.triggerEvent returns. If sending throws,
		// the changes remain and will be sent again on the next trigger.
		clearChanges();

		return result;
	}

	protected synchronized void addAffectedNode(UaNode node) {
		if (node != null) {
			affectedNodes.add(node);
		}
	}

	/**
	 * Overwrites the Changes property with the provided array.
	 * 
	 * @param theChanges
	 *            An array of values of type ModelChangeStructureDataType.
	 */
	@Override
	public synchronized void setChanges(ModelChangeStructureDataType[] theChanges) {
		// This replaces the existing changes and affected nodes. Entries in the array that share a
		// NodeId are merged, and a null array leaves the list empty.
		clearChanges();
		addChanges(theChanges);
	}
}
