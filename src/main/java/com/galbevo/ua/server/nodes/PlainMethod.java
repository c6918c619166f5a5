/*
 * Creates a method node whose input and output argument definitions are kept as array-valued
 * properties with DataType Argument and ValueRank 1. Each property is created on the first set,
 * using a node id derived from this method and the property name, and reused on later sets.
 */
package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Argument;
import org.opcfoundation.ua.core.Identifiers;

public class PlainMethod extends UaMethodNode {

	public PlainMethod(NodeManagerUaNode nodeManager, NodeId methodId,
			QualifiedName browseName, LocalizedText displayName) {
		super(nodeManager, methodId, browseName, displayName);
	}

	public PlainMethod(NodeManagerUaNode nodeManager, NodeId methodId,
			String browseName, Locale locale) {
		super(nodeManager, methodId, browseName, locale);
	}

	/**
	 * Set the detailed input argument definitions for this method
	 * 
	 * @param inputArguments
	 *            the list of arguments
	 */
	public void setInputArguments(Argument[] inputArguments) {
		setArgumentsProperty(inputArguments, PlainMethod.INPUT_ARGUMENTS);
	}

	/**
	 * Set the detailed output argument definitions for this method
	 * 
	 * @param outputArguments
	 *            the list of arguments
	 */
	public void setOutputArguments(Argument[] outputArguments) {
		setArgumentsProperty(outputArguments, PlainMethod.OUTPUT_ARGUMENTS);
	}

	private void setArgumentsProperty(Argument[] arguments,
			QualifiedName propertyName) {
		try {
			UaProperty p = getProperty(propertyName);
			// A missing property is created as a CacheProperty with DataType Argument and
			// ValueRank 1, then attached to this method.
			if (p == null) {
				String pName = propertyName.getName();
				p = new CacheProperty(nodeManager, createNodeId(this, pName),
						propertyName, new LocalizedText(pName,
								LocalizedText.NO_LOCALE));
				p.setDataTypeId(Identifiers.Argument);
				p.setValueRank(1);
				addProperty(p);
			}

			// Array length drives ArrayDimensions: null or empty input gives dimensions [0] and a
			// Variant holding null; three arguments give [3] and the array itself.
			int len = arguments == null ? 0 : arguments.length;
			if (len == 0)
				arguments = null;
			p.setArrayDimensions(new UnsignedInteger[] { UnsignedInteger
					.valueOf(len) });
			p.setValue(new DataValue(new Variant(arguments)));
		} catch (StatusException e) {
			// StatusException is wrapped so the public setters declare no checked exception.
			throw new RuntimeException(e);
		}
	}
}
