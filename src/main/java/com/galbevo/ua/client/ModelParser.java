/*
 * Sends the nodes and references that ModelParserBase builds from a model file to the server
 * through a client AddressSpace. Failures for single items are collected in the base class's error
 * list rather than thrown, so one run reports every bad node and reference together. The namespace
 * table, server table and node lookup all come from the same address space, so requested ids are
 * resolved against the server's own namespace table.
 */
package com.galbevo.ua.client;

import com.galbevo.ua.ModelException;
import com.galbevo.ua.ModelParserBase;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.nodes.UaNode;

import java.util.List;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.common.ServerTable;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AddNodesItem;
import org.opcfoundation.ua.core.AddNodesResult;
import org.opcfoundation.ua.core.AddReferencesItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client implementation for creating Nodes based on an information model
 * file.
 */
public class ModelParser extends ModelParserBase {

	private static final Logger logger = LoggerFactory.getLogger(ModelParser.class);

	/**
	 * Source of the client passed to the base class and target of every add and lookup.
	 */
	private final AddressSpace addressSpace;

	public ModelParser(final AddressSpace addressSpace) {
		super(addressSpace.getClient());
		this.addressSpace = addressSpace;
	}

	@Override
	protected void addNodes(final List<AddNodesItem> nodesToBeAdded, final String filename) throws ModelException, ServiceException {
		logger.debug("addNodes: {}", filename);
		// An empty batch makes no service call.
		if (!nodesToBeAdded.isEmpty()) {
			AddNodesResult[] nodesResult = this.addressSpace.addNodes(nodesToBeAdded.toArray(new AddNodesItem[nodesToBeAdded.size()]));

			// Results are matched to requests by position: nodesResult[i] belongs to
			// nodesToBeAdded.get(i).
			for (int i = 0; i < nodesToBeAdded.size(); ++i) {
				AddNodesItem nodeToBeAdded = nodesToBeAdded.get(i);
				if (nodesResult[i].getStatusCode().isBad()) {
					this.getErrorList().add("Failed to add node " + nodeToBeAdded.toString() + " Error: " + nodesResult[i].getStatusCode());
				}

				else {
					NodeId nodeId = nodesResult[i].getAddedNodeId();
					try {
						// The server may assign an id other than the requested one; a mismatch is
						// only logged and does not count as an error.
						if (!nodeId.equals(this.getNamespaceTable().toNodeId(nodeToBeAdded.getRequestedNewNodeId()))) {
							logger.warn("addNode: {} requested NodeId={} actual NodeId={}", nodeToBeAdded.getBrowseName(),
									nodeToBeAdded.getRequestedNewNodeId(), nodeId);
						}
					} catch (ServiceResultException e) {
						logger.warn("addNode: {} requested NodeId={} actual NodeId={}", nodeToBeAdded.getBrowseName(),
								nodeToBeAdded.getRequestedNewNodeId(), nodeId);
					}
				}
			}
		}
	}

	/**
	 * Add the given references to the address space. This method can be
	 * overridden by derived classes to provide customized handling for some of
	 * the references.
	 *
	 * @param references
	 *            List of references that were not included in the added Nodes
	 * @throws ModelException
	 */
	@Override
	protected void addReferences(final List<AddReferencesItem> references) throws ModelException {
		try {
			// All references go to the server in one call, and statuses[i] belongs to
			// references.get(i).
			StatusCode[] statuses = this.addressSpace.addReferences(references.toArray(new AddReferencesItem[references.size()]));
			for (int i = 0; i < references.size(); ++i) {
				AddReferencesItem item = references.get(i);
				// A bad status is recorded unless the base class marks that reference as ignored.
				if (statuses[i].isBad() && !this.isIgnoredReference(item)) {
					this.getErrorList().add("Failed to add reference " + item.toString() + " Error: " + statuses[i]);
				}
			}

		} catch (ServiceException e) {
			// A failure of the whole call, as opposed to a bad status for one item, ends the
			// operation as a ModelException.
			throw new ModelException(e);
		}
	}

	@Override
	protected NamespaceTable getNamespaceTable() {
		return this.addressSpace.getNamespaceTable();
	}

	@Override
	protected UaNode getNode(final NodeId nodeId) {
		// This override declares no checked exceptions, so lookup failures are rethrown unchecked.
		try {
			return this.addressSpace.getNode(nodeId);
		} catch (ServiceException e) {
			throw new RuntimeException(e);
		} catch (AddressSpaceException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected ServerTable getServerTable() {
		return this.addressSpace.getServerTable();
	}

}
