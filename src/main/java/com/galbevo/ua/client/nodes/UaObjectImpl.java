package com.galbevo.ua.client.nodes;

import com.galbevo.ua.EventNotifierClass;
import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.WriteAccess;
import com.galbevo.ua.client.AddressSpace;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaObject;
import com.galbevo.ua.nodes.UaObjectType;
import com.galbevo.ua.nodes.UaProperty;
import com.galbevo.ua.nodes.UaReference;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.ServiceResponse;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.CallMethodRequest;
import org.opcfoundation.ua.core.CallResponse;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ObjectAttributes;
import org.opcfoundation.ua.transport.AsyncResult;
import org.opcfoundation.ua.transport.ResultListener;
import org.opcfoundation.ua.transport.impl.AsyncResultImpl;

/**
 * Object node, which has an EventNotifier attribute, for receiving Events
 * and/or allowing monitoring of Events.
 */
public class UaObjectImpl extends UaInstanceImpl implements UaObject {

	/**
	 * Event notifier flags.
	 * @see EventNotifierClass
	 */
	private EnumSet<EventNotifierClass> eventNotifier = EventNotifierClass.NONE;

	/**
	 * Constructor.
	 */
	public UaObjectImpl(AddressSpace addressSpace, NodeId nodeId, NodeClass nodeClass, QualifiedName browseName,
			LocalizedText displayName, LocalizedText description, EnumSet<WriteAccess> writeMask,
			EnumSet<WriteAccess> userWriteMask, UaClientReference[] references, UaProperty[] properties, EnumSet<EventNotifierClass> eventNotifier) {
		// The set is stored as given, not copied; a null argument replaces the NONE default.
		super(addressSpace, nodeId, browseName, displayName, description, writeMask, userWriteMask, references, properties);
		this.eventNotifier = eventNotifier;
	}
	
    /**
     * Creates a UaObject with the default attributes.
     * 
     * @param nodeId
     * @param browseName
     * @param displayName
     */
    public UaObjectImpl(AddressSpace addressSpace, NodeId nodeId, QualifiedName browseName,
    		LocalizedText displayName) {
        // The event notifier keeps its NONE default; nothing here sets it.
        super(addressSpace, nodeId, browseName, displayName);
    }
    
    /**
     * Creates a UaObject with the default attributes.
     * 
     * @param nodeId
     * @param browseName
     */
    public UaObjectImpl(AddressSpace addressSpace, NodeId nodeId, String browseName, 
    		Locale locale) {
        // The event notifier keeps its NONE default; nothing here sets it.
        super(addressSpace, nodeId, browseName, locale);
    }


	/**
	 * A convenience method for creating a simple HasComponent reference,
	 * for this object, using a supplied UaNode object.
	 * 
     * @param component the object to be used as the component
	 * @return the reference object created
	 * @throws IllegalArgumentException if the argument is null
	 */
	@Override
	public UaReference addComponent(UaNode component)
		throws IllegalArgumentException{
		// false adds a forward reference with this object as the source, unlike the inverse
		// HasSubtype lookup that UaTypeImpl uses for supertypes.
		return addReference(component, Identifiers.HasComponent, false);
	}

	/**
	 * Call a method on the server using the current object as the method parent. The methods and any OutputArguments
	 * are returned in an array identical to the outputArgumentNode array.
	 * 
	 * This sends a synchronous Call service request
	 * 
	 * @param methodNodeId
	 * @param inputArguments
	 * @return Values from the OutputArguments of the methods, null if method does not have to return any arguments
	 * @throws MethodCallStatusException -
	 *             On complex StatusCodes, see {@link MethodCallStatusException#getInputArgumentResults()}
	 *             {@link MethodCallStatusException#getInputArgumentDiagnosticInfos()} and
	 *             {@link MethodCallStatusException#getDiagnosticInfo()}
	 * @throws ServiceException
	 *             General Service exception
	 */
	public Variant[] call(NodeId methodNodeId, Object... inputArguments) throws MethodCallStatusException,
			ServiceException {
		// Arguments that are already Variants are passed through, so they are not nested inside
		// another Variant; everything else is wrapped. An empty argument list gives an empty
		// array.
		Variant[] intput = new Variant[inputArguments.length];
		for (int i = 0; i < inputArguments.length; ++i)
			intput[i] = inputArguments[i] instanceof Variant ? ((Variant) inputArguments[i])
					: new Variant(inputArguments[i]);

		// intput is a Variant[], so this resolves to the Variant[] overload; if its type were
		// widened to Object[], the call would come back here and recurse without end.
		return call(methodNodeId, intput);
	}

	/**
	 * Call a method on the server using the current object as the method parent. The methods and any OutputArguments
	 * are returned in an array identical to the outputArgumentNode array.
	 * 
	 * This sends a synchronous Call service request.
	 * 
	 * @param methodNodeId the node id of the method to call
	 * @param inputArguments the method input arguments
	 * @return Values from the OutputArguments of the methods, null if method does not have to return any arguments
	 * @throws ServiceException
	 *             General Service exception
	 * @throws MethodCallStatusException
	 *             On complex StatusCodes, see {@link MethodCallStatusException#getInputArgumentResults()}
	 *             {@link MethodCallStatusException#getInputArgumentDiagnosticInfos()} and
	 *             {@link MethodCallStatusException#getDiagnosticInfo()}
	 */
	public Variant[] call(NodeId methodNodeId, Variant[] inputArguments) throws ServiceException,
			MethodCallStatusException {
		// This node's id is sent as the object that owns the method.
		return this.addressSpace.getClient().call(this.getNodeId(), methodNodeId, inputArguments);
	}

	/**
	 * Call a method on the server asynchronously using the current object as the method parent. The methods and any
	 * OutputArguments are returned in an array identical to the outputArgumentNode array.
	 * 
	 * This sends an asynchronous Call service request.
	 * 
	 * @param methodNodeId the node id of the method to call
	 * @param inputArguments
	 * @return the asynchronous result, which receives the values of the OutputArguments
	 */
	public AsyncResult<Object[]> callAsync(NodeId methodNodeId, Object... inputArguments) {
		Variant[] intput = new Variant[inputArguments.length];
		for (int i = 0; i < inputArguments.length; ++i) {
			intput[i] = inputArguments[i] instanceof Variant ? (Variant) inputArguments[i] : new Variant(inputArguments[i]);
		}
		// Like the synchronous call, this resolves to the Variant[] overload because intput is a
		// Variant[].
		return callAsync(methodNodeId, intput);
	}

	/**
	 * Call a method on the server asynchronously using the current object as the method parent. The methods and any
	 * OutputArguments are returned in an array identical to the outputArgumentNode array.
	 * 
	 * This sends an asynchronous Call service request.
	 * 
	 * @param methodNodeId the node id of the method to call
	 * @param inputArguments
	 * @return the asynchronous result, which receives the values of the OutputArguments
	 */
	public AsyncResult<Object[]> callAsync(NodeId methodNodeId, Variant[] inputArguments) {
		CallMethodRequest callMethodRequest = new CallMethodRequest(this.getNodeId(), methodNodeId, inputArguments);
		
		// The returned result is completed from the service response, either in the listener or in
		// the direct check further down.
		AsyncResult<ServiceResponse> r = addressSpace.getClient().callAsync(callMethodRequest);
		
		// Final so the anonymous listener can capture it.
		final AsyncResultImpl<Object[]> asyncResult = new AsyncResultImpl<Object[]>();
		r.setListener(new ResultListener<ServiceResponse>() {
			@Override
			public final void onError(ServiceResultException serviceResult) {
				asyncResult.setErrorSync(serviceResult);
			}
			@Override
			public final void onCompleted(ServiceResponse result) {
				handleCallResponse(asyncResult, result);
			}
		});
		try {
			// Covers a response that is already available when the listener is attached.
			if (r.getResult() != null) {
				handleCallResponse(asyncResult, r.getResult());
			}
		} catch (ServiceResultException serviceResult) {
			// getResult() can throw if the request already failed; that error goes to the returned
			// result instead of the caller.
			asyncResult.setErrorSync(serviceResult);
		}
		return asyncResult;
	}

	private static void handleCallResponse(AsyncResultImpl<Object[]> asyncResult, ServiceResponse result) {
		try {
			// One CallMethodRequest was sent, so only the first result is read. A wrong response
			// type, an empty results array or null output arguments all end in the catch below, so
			// the async path reports an error where callMethod would return null.
			Variant[] outputArguments = ((CallResponse) result).getResults()[0].getOutputArguments();
			Object[] returnValue = new Object[outputArguments.length];
			for (int i = 0; i < returnValue.length; ++i)
				returnValue[i] = outputArguments[i].getValue();
			asyncResult.setResultSync(returnValue);
		} catch (Exception e) {
			// Any exception is wrapped and reported through the result rather than thrown into the
			// listener's thread.
			asyncResult.setErrorSync(new ServiceResultException(e));
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object[] callMethod(NodeId methodId, Object... args) throws MethodCallStatusException, ServiceException {
		// args is an Object[], so this uses the varargs overload, which wraps each argument unless
		// it is already a Variant.
		Variant[] outputArguments = call(methodId, args);
		// A method without output arguments gives null here, and that is returned unchanged.
		if (outputArguments == null)
			return null;
		Object[] returnValue = new Object[outputArguments.length];
		int i = 0;
		// A null element in the output array would throw here.
		for (Variant v : outputArguments)
			returnValue[i++] = v.getValue();
		return returnValue;
	}

	/** {@inheritDoc} */
	@Override
	public NodeAttributes getAttributes() {
		// Passing an ObjectAttributes makes the protected overload fill the EventNotifier as well.
		return getAttributes(new ObjectAttributes());
	}

	/** {@inheritDoc} */
	@Override
	public EnumSet<EventNotifierClass> getEventNotifier() {
		return eventNotifier;
	}
	
	/** {@inheritDoc} */
	@Override
	public final NodeClass getNodeClass() {
		return NodeClass.Object;
	}

	/**
	 * Reads the attributes from the given {@link NodeAttributes}-object.
	 * Subclasses should override
	 * {@link #setAttributes(NodeAttributes)} to read their attributes from 
	 * {@link NodeAttributes}-derived classes.
	 *  
	 * @param attributes the attributes from which the values are read and
	 * 		stored in this object.
	 */
	public void setAttributes(ObjectAttributes attributes)  {
		// This overloads setAttributes(NodeAttributes) and does not override it, so it is reached
		// only when the argument's static type is ObjectAttributes.
		setEventNotifier(EventNotifierClass.getSet(attributes.getEventNotifier()));
		super.setAttributes(attributes);
	}
	
	/** {@inheritDoc} */
	@Override
	public void setEventNotifier(EnumSet<EventNotifierClass> eventNotifier) {
		// Stored without copying; getEventNotifier() returns this same instance.
		this.eventNotifier = eventNotifier;
	}

	
	@Override
	public UaProperty getIcon() {
		return getProperty(UaObjectType.ICON_PROPERTY);
	}
	
	@Override
	public void setIcon(final UaProperty icon) throws StatusException {
		setPropertyValue(UaObjectType.ICON_PROPERTY, icon);
	}	
	
	@Override
	public String toString() {
		return super.toString();
	}

	
	//- Protected --------------------------------------------------------------------------

	/**
	 * Fills the given attributes with the values of this object, including the EventNotifier.
	 */
	protected NodeAttributes getAttributes(ObjectAttributes attributes) {
		// The base class fills the common attributes first; only the EventNotifier is added here.
		super.getAttributes(attributes);
		
		attributes.setEventNotifier(EventNotifierClass.getMask(getEventNotifier()));
		
		return attributes;
	}

	/** {@inheritDoc} */
	@Override
	protected void initSupportedAttributes(List<UnsignedInteger> attributes) {
		super.initSupportedAttributes(attributes);
		
		attributes.add(Attributes.EventNotifier);
	}

	/** {@inheritDoc} */
	@Override
	protected void readAttributeValue(UnsignedInteger attributeId,
			DataValue target) throws StatusException {
		if (attributeId.equals(Attributes.EventNotifier)) {
			// The set is exposed as its bit mask, the same encoding getAttributes uses.
			target.setValue(new Variant(EventNotifierClass.getMask(eventNotifier)));
		} else {
			super.readAttributeValue(attributeId, target);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void writeAttributeValue(UnsignedInteger attributeId,
			Object value, StatusCode statusCode, DateTime timestamp, UnsignedShort sourcePicoseconds)
        throws StatusException {
		if (attributeId.equals(Attributes.EventNotifier)) {
			// An EnumSet is taken as is, without converting it to a mask and back.
			if (value instanceof EnumSet)
				this.eventNotifier = (EnumSet) value;
			else {
				// Any other value type, including null, leaves the mask at 0 before it is
				// converted.
				byte pmask = 0x00;
				if (value instanceof UnsignedByte)
					pmask = ((UnsignedByte) value).byteValue();
				else if (value instanceof UnsignedInteger)
					pmask = ((UnsignedInteger) value).byteValue();
				this.eventNotifier = EventNotifierClass.getSet(pmask);
			}
		} else {
			super.writeAttributeValue(attributeId, value, statusCode, timestamp, sourcePicoseconds);
		}
	}
}
