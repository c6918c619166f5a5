package com.tridium.opcUaCore;

import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The definition of one argument of an OPC UA method: the NodeId of its data
 * type as text, for example "i=6" for Int32. The definitions are the children
 * of a {@link BUaArgumentVector}, in argument order.
 */
public class BUaArgument
	extends BValue
{
	/**
	 * The text is kept as given, without parsing, and cannot change after construction.
	 */
	public BUaArgument( String uaArgType )
	{
		this.uaArgType = uaArgType;
	}

	/**
	 * The NodeId of the argument's data type, as text ("i=6").
	 */
	public String getUaArgType() { return uaArgType; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BUaArgument.class);

	private final String uaArgType;
}
