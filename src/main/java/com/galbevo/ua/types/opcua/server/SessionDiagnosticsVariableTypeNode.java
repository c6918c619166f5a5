/*
 * Fills a session diagnostics variable with a zeroed SessionDiagnosticsDataType on creation. It
 * also offers counters that move the current subscription, monitored item and publish request
 * counts up and down. afterCreate builds the structure, zeroes its service counters by reflection
 * and copies every non-null field onto this node's own setters. It then stores the whole structure
 * as the node's value, and clear simply reruns that sequence.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.ServiceCounterDataType;
import org.opcfoundation.ua.core.SessionDiagnosticsDataType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2197")
public class SessionDiagnosticsVariableTypeNode extends SessionDiagnosticsVariableTypeNodeBase {

	private static final Logger logger = LoggerFactory
			.getLogger(SessionDiagnosticsVariableTypeNode.class);

	protected SessionDiagnosticsVariableTypeNode(NodeManagerUaNode nodeManager,
			NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	@Override
	public void afterCreate() {
		super.afterCreate();
		/*
		 * This code uses reflection to first set the initial values of the
		 * ServiceCounterDataType fields of SessionDiagnosticsDataType and
		 * then to copy the non-null fields to this node. 
		 */
		SessionDiagnosticsDataType data = new SessionDiagnosticsDataType();
		
		// These three plain counts start at zero. Fields of the new structure left unset stay null
		// and are skipped by the copy loop below.
		data.setCurrentMonitoredItemsCount(UnsignedInteger.ZERO);
		data.setCurrentSubscriptionsCount(UnsignedInteger.ZERO);
		data.setCurrentPublishRequestsInQueue(UnsignedInteger.ZERO);
		
		for (final Method m: data.getClass().getMethods()) {
			final Type[] paramTypes = m.getGenericParameterTypes();
			// Each public method whose first parameter type is exactly ServiceCounterDataType,
			// such as a per-service counter setter, is given its own new counter. Each counter
			// starts with total and error counts at zero.
			if(paramTypes.length > 0 && paramTypes[0].equals(ServiceCounterDataType.class)){ //only the first parameter is checked
				try {
					final ServiceCounterDataType s = new ServiceCounterDataType();
					s.setTotalCount(UnsignedInteger.ZERO);
					s.setErrorCount(UnsignedInteger.ZERO);
					// Called with a single argument, so a matching method that needs more
					// parameters throws IllegalArgumentException, which is rethrown unchecked.
					m.invoke(data, s);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		for (Method m: data.getClass().getMethods()) {
			try {
				String methodName = m.getName();
				
				if (methodName.startsWith("get")) {
					
					// Each get method is invoked with no arguments.
					Object val = m.invoke(data);
					
					if (val == null)
						continue;
					
					// Strips the get prefix. For example, getCurrentSubscriptionsCount becomes
					// CurrentSubscriptionsCount, so the setter sought is
					// setCurrentSubscriptionsCount taking UnsignedInteger.
					methodName = methodName.substring(3, methodName.length());
					
					Method setM;
					try {
						// getMethod needs the value's exact runtime class as the parameter type.
						// getClass also matches the get prefix and is skipped here when no
						// setClass(Class) is found.
						setM = this.getClass().getMethod("set" + methodName, val.getClass());
						setM.invoke(this, val);
					}catch(Exception e){
						// fields without a matching setter are skipped
					}
				}
				
			} catch(Exception e){
				// Reached when a get method cannot be invoked without arguments or throws. The
				// RuntimeException carries no cause, so the details exist only in this log entry.
				logger.error("Failed to initialise field " + m, e);
				throw new RuntimeException();
			}
		}	
		
		try{
			// Stored last, so the node value is the same zeroed structure whose fields were just
			// copied onto this node.
			this.setValue(data);
		}catch(StatusException e) {
			throw new RuntimeException(e);
		}
	}

	public void clear() {
		// Resets by repeating the whole creation sequence, including the base afterCreate, rather
		// than zeroing each counter.
		this.afterCreate();
	}

	public void decCurrentMonitoredItemsCount() {
		final UnsignedInteger mtic = this.getCurrentMonitoredItemsCount();
		// Stops at zero: a count of 0 stays 0 and a count of 3 becomes 2, so an extra decrement
		// never wraps around.
		this.setCurrentMonitoredItemsCount(mtic.equals(UnsignedInteger.ZERO) ? mtic : mtic.dec());
	}
	
	public void decCurrentPublishRequestsInQueue() {
		final UnsignedInteger mtic = this.getCurrentPublishRequestsInQueue();
		this.setCurrentPublishRequestsInQueue(mtic.equals(UnsignedInteger.ZERO) ? mtic : mtic.dec());
	}
	
	public void decCurrentSubscriptionsCount() {
		final UnsignedInteger mtic = this.getCurrentSubscriptionsCount();
		this.setCurrentSubscriptionsCount(mtic.equals(UnsignedInteger.ZERO) ? mtic : mtic.dec());
	}
	
	public void incCurrentMonitoredItemsCount() {
		// No upper bound is checked. A count that is still null would fail here, which is why
		// afterCreate stores a starting value first.
		this.setCurrentMonitoredItemsCount(this.getCurrentMonitoredItemsCount().inc());
	}
	
	public void incCurrentPublishRequestsInQueue() {
		this.setCurrentPublishRequestsInQueue(this.getCurrentPublishRequestsInQueue().inc());
	}
	
	public void incCurrentSubscriptionsCount() {
		this.setCurrentSubscriptionsCount(this.getCurrentSubscriptionsCount().inc());
	}
	
	public void setCurrentMonitoredItemsCount(int i) {
		// The int is converted with UnsignedInteger.valueOf, for example 5 becomes UnsignedInteger
		// 5, and then passed to the UnsignedInteger setter.
		this.setCurrentMonitoredItemsCount(UnsignedInteger.valueOf(i));
	}
	
	public void setCurrentSubscriptionsCount(int i) {
		this.setCurrentSubscriptionsCount(UnsignedInteger.valueOf(i));
	}
}
