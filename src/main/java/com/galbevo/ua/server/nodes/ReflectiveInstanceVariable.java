package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.lang.reflect.Method;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance variable whose value is accessed by reflection from a property of
 * an object.
 * 
 */
public class ReflectiveInstanceVariable extends CallbackInstanceVariable {

	private static final Logger logger = LoggerFactory.getLogger(ReflectiveInstanceVariable.class);

	/**
	 * @param nodeManager
	 * @param nodeId
	 * @param object
	 *            value from which variable is inspected
	 * @param propertyName
	 *            w.r.t passed object instance
	 * @param dataType
	 * @throws StatusException
	 */
	public ReflectiveInstanceVariable(NodeManagerUaNode nodeManager, NodeId nodeId, Object object, String propertyName, NodeId dataType)
			throws SecurityException, NoSuchMethodException, StatusException {
		super(nodeManager, nodeId, dataType);
		setCallback(new ReflectionCallback(object, propertyName));
	}

	/**
	 * @param nodeManager
	 * @param nodeId
	 * @param object
	 *            value from which variable is inspected
	 * @param propertyName
	 *            w.r.t passed object instance
	 * @param definition
	 *            variable that defines this variable instance
	 */
	public ReflectiveInstanceVariable(NodeManagerUaNode nodeManager, NodeId nodeId, Object object, String propertyName, UaVariable definition)
			throws NoSuchMethodException {
		super(nodeManager, nodeId, definition);
		setCallback(new ReflectionCallback(object, propertyName));
	}

	public void exposeStructureWithReflectiveVariables(Structure structure, int namespaceId, NodeId parentId) {
		// not implemented
	}

	@Override
	public UaType getDataType() {
		UaType dataType;
		dataType = super.getDataType();
		if (dataType == null) {
			try {
				// Assumes the callback is a ReflectionCallback, which both constructors set.
				ReflectionCallback callback = (ReflectionCallback) this.callback;
				Method getter = callback.resolveGetter();
				Class<? extends Object> returnType = getter.getReturnType();
				// The DataType is inferred from the getter's Java return type and stored, so this
				// lookup happens only once.
				dataType = this.nodeManager.getNodeManagerTable().getNodeManagerRoot().getDataTypeConverter().getDataTypeForJavaClass(returnType);
				setDataType(dataType);
			} catch (NoSuchMethodException ex) {
			} catch (IllegalArgumentException ex) {
				logger.info("JavaClass for dataType not found: " + ex.getMessage());
			}
		}
		return dataType;
	};

}
