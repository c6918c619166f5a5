package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.server.ModellingRule;
import com.galbevo.ua.server.NodeManagerUaNode;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A property whose value is read and written through the getter and setter of a Java object,
 * typically its parent node, and whose other attributes come from the property declaration of
 * the type (see {@link ReflectiveInstanceVariable}).
 */
public class ReflectiveInstanceProperty extends ReflectiveInstanceVariable implements UaProperty {

	private static final Logger logger = LoggerFactory.getLogger(ReflectiveInstanceProperty.class);

	private final NodeId declarationId;

	/**
	 * @param declarationId
	 *            the property declaration that defines this property
	 */
	public ReflectiveInstanceProperty(NodeManagerUaNode nodeManager, NodeId nodeId, Object object,
			String propertyName, NodeId declarationId)
			throws SecurityException, NoSuchMethodException, StatusException {
		super(nodeManager, nodeId, object, propertyName, declarationId);
		// Kept so that isMandatory can look the declaration up again on each call instead of
		// holding the node.
		this.declarationId = declarationId;
	}

	/**
	 * @return true if the declaration of the property has a mandatory modelling rule
	 */
	public boolean isMandatory() {
		try {
			final ModellingRule rule = ModellingRule.byInstanceDeclaration(nodeManager.getNode(declarationId));
			// Both Mandatory and MandatoryShared count; any other rule, or none, gives false.
			return (rule == ModellingRule.Mandatory) || (rule == ModellingRule.MandatoryShared);
		} catch (StatusException e) {
			// A declaration that cannot be found counts as not mandatory instead of passing the
			// error on.
			logger.debug("isMandatory: declaration {} not found", declarationId);
			return false;
		}
	}
}
