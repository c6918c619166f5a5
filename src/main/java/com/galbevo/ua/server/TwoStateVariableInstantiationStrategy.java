/*
 * Creates a TwoStateVariable node for an instance declaration and copies that node's browse and
 * display names. It sets the configured true and false texts, with no locale, and the configured
 * Id value.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.types.opcua.server.TwoStateVariableTypeNode;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * InstantiationStrategy initializing a TwoStateVariable with the given true and false state texts and id.
 */
public class TwoStateVariableInstantiationStrategy implements InstantiationStrategy {
	private static final Logger logger = LoggerFactory.getLogger(TwoStateVariableInstantiationStrategy.class);
	private final Boolean idState;
	private final String falseText;
	private final String trueText;

	/**
	 * idState is boxed from a primitive, so it is never null when it reaches setId.
	 */
	public TwoStateVariableInstantiationStrategy(String trueText, String falseText, boolean idState) {
		this.trueText = trueText;
		this.falseText = falseText;
		this.idState = idState;
	}

	@Override
	public UaNode createInstance(InstantiationParameters parameters) {
		logger.debug("Creating TwoStateVariable");
		UaNode node = parameters.getInstanceDeclaration().getNode();

		// The NodeId comes from the parameters, while both names come from the declaration's node.
		TwoStateVariableTypeNode n = parameters.getNodeManager().createInstance(TwoStateVariableTypeNode.class, parameters.getNodeId(),
				node.getBrowseName(), node.getDisplayName());
		n.setTrueState(trueText, LocalizedText.NO_LOCALE);
		n.setFalseState(falseText, LocalizedText.NO_LOCALE);
		n.setId(idState);

		return n;
	}

	/**
	 * Returns true for every instance.
	 */
	@Override
	public boolean createsCompleteHierarchy() {
		return true;
	}
}
