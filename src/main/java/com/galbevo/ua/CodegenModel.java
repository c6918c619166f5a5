package com.galbevo.ua;

import com.galbevo.ua.nodes.UaInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.opcfoundation.ua.core.EncodeableSerializer;
import org.opcfoundation.ua.encoding.binary.IEncodeableSerializer;

/**
 * Information provided by the codegen to access the generated code.
 * <P>
 * This is used instead of registering directly, because the main UaApplication
 * that should access any generated code is not available at the time the code
 * is being generated.
 * 
 * @see UaApplication#registerClasses(Collection)
 */
public class CodegenModel {
	/**
	 * Classes in the generated modelled.
	 */
	private final Collection<Class<? extends UaInstance>> classes;
	
	/**
	 * Serializers for any encodable classes in the generated model.
	 */
	private final IEncodeableSerializer[] serializers;
		

	/**
	 * Flag to indicate whether the serializers have been added to the
	 * application. If this is false, the {@link #serializers} will be added in
	 * {@link #register(UaApplication)} - otherwise they are already added.
	 */
	private boolean serializersAdded;
	
	/**
	 * Constructor.
	 * <p>
	 * See {@link #CodegenModel(Collection, IEncodeableSerializer[])}.
	 * 
	 * @param c
	 *            Classes in the generated model.
	 */
	public CodegenModel(Collection<Class<? extends UaInstance>> c) {
		// No serializers, so addSerializers only marks itself as done.
		this(c, new IEncodeableSerializer[0]);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param c
	 *            Classes in the generated model.
	 * @param s
	 *            Serializers for any encodable classes in the generated model.
	 */
	public CodegenModel(Collection<Class<? extends UaInstance>> c, IEncodeableSerializer[] s) {
		ArrayList<Class<? extends UaInstance>> ca = new ArrayList<Class<? extends UaInstance>>();
		// The classes are copied so that later changes to the caller's collection do not affect
		// this model; a null collection throws.
		ca.addAll(c);
		this.classes = Collections.unmodifiableCollection(ca);
		// The array is stored as given, so changes the caller makes to it before registration are
		// still seen.
		this.serializers = s;
	}
	
	/**
	 * Register all serializers in this model with the {@link EncodeableSerializer}.
	 * <p>
	 * Note: You can call this before creating the {@link UaApplication} if, for one reason or another, you
	 * need the serializers in some other context.
	 */
	public synchronized void addSerializers() {
		// Guarded and synchronized so that serializers are added to the global instance at most
		// once, even when register is called repeatedly or concurrently.
		if (serializersAdded) return;
		
		for (IEncodeableSerializer s : serializers) {
			EncodeableSerializer.getInstance().addSerializer(s);
		}
		
		serializersAdded = true;
	}

	/**
	 * Classes for the generated model.
	 * 
	 * @return Codegen module's classes.
	 */
	public Collection<Class<? extends UaInstance>> getClasses() {
		return classes;
	}
	
	/**
	 * Serializers for Encodable classes of the generated model.
	 * 
	 * @return Codegen module's serializers.
	 */
	public IEncodeableSerializer[] getSerializers() {
		return serializers;
	}

	
	/**
	 * Register all information in this model to the given application.
	 * 
	 * @param app Application to register the classes with.
	 */
	public void register(UaApplication app) {
		app.registerClasses(classes);
		// The classes are registered with every application passed in, while the serializers are
		// added only on the first call.
		addSerializers();
	}
}
