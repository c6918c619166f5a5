/*
 * A Niagara vector whose BUaArgument children describe, in child order, the OPC UA types of a
 * method's arguments or results. The public makeUaVariant turns user values named "value0",
 * "value1", ... into Variants, using the i-th definition's type. makeResultVector turns returned
 * Variants back into Niagara values, using the same positional definitions. Both directions parse
 * the type string as a NodeId, map it to a Java class through BuiltinsMap, and switch on that
 * class's simple name. Unknown types, or values of the wrong kind, become Variant.NULL, a null
 * value, or a skipped result.
 */
package com.tridium.opcUaCore;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BVector;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.opcfoundation.ua.builtintypes.BuiltinsMap;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;

@NiagaraType
public class BUaArgumentVector
	extends BVector
{
	////////////////////////////////////////////////////////////////
	// BVector  
	////////////////////////////////////////////////////////////////  
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BUaArgumentVector.class);	
	
	public Variant[] makeUaVariant( BVector userArg )
	{
		// The output has one slot per definition. A missing "valueN" leaves that slot null rather
		// than Variant.NULL, so the array length always equals the number of definitions.
		BUaArgument[] argDefs = getChildren( BUaArgument.class );
		Variant[] variants = new Variant[argDefs.length];		
		for( int i = 0; i < argDefs.length; i++ )
		{
			NodeId uaTypeId = NodeId.parseNodeId( argDefs[i].getUaArgType() );
			BValue bValue = userArg.get( "value"+i );
			if( bValue != null )
				variants[i] = makeUaVariant( bValue, uaTypeId );
		}
		return variants;
	}
	
	public BVector makeResultVector( Variant[] results )
	{
		BVector retVector = new BVector();
		BUaArgument[] resultDefs = getChildren( BUaArgument.class );
		
		// The loop runs over results but indexes definitions, so it needs at least as many
		// definitions as results. Results that cannot be converted are skipped, so entries in the
		// returned vector can shift relative to the result indexes.
		for( int i = 0; i < results.length; i++ )
		{
			NodeId nodeId = NodeId.parseNodeId( resultDefs[i].getUaArgType() );
			BValue bResult = variantToBValue( results[i], nodeId );
			if( bResult != null )
				retVector.add("result?", bResult );
		}
		return retVector;
	}
	
	private BValue variantToBValue( Variant vValue, NodeId resultType )
	{
		// A type id with no mapped class gives null, and makeResultVector then drops that result.
		Class<?> uaClass = BuiltinsMap.ID_CLASS_MAP.getRight( resultType );
		if( uaClass == null ) return null;
		String className = uaClass.getSimpleName();
		BValue bValue = null;
		Object value = vValue.getValue();
		switch( className )
		{
			case "Boolean" :
			{
				// Each case converts only when the Java value has the expected class; on a
				// mismatch bValue stays null and the result is dropped.
				if( value instanceof Boolean ) bValue = BBoolean.make( (Boolean)value );					
			
				break;
			}
			case "Byte":
			{
				if( value instanceof Byte ) bValue = BInteger.make( ((Byte)value).byteValue() );
				break;
			}
			case "UnsignedByte":
			{
				// Unsigned byte and short values fit in an int, so they become BInteger.
				if( value instanceof UnsignedByte ) bValue = BInteger.make( ((UnsignedByte)value).getValue() );				
				break;
			}
			case "Short":
			{
				if( value instanceof Short ) bValue = BInteger.make( ((Short)value).shortValue() );
				break;
			}
			case "UnsignedShort":
			{
				if( value instanceof UnsignedShort ) bValue = BInteger.make( ((UnsignedShort)value).intValue() );
				break;
			}
			case "Integer":
			{
				if( value instanceof Integer ) bValue = BInteger.make( ((Integer)value) );
				break;
			}	
			case "UnsignedInteger":
			{
				// UInt32 values can exceed int range, e.g. 4294967295, so they widen to BLong.
				if( value instanceof UnsignedInteger ) bValue = BLong.make( ((UnsignedInteger)value).longValue() );				
				break;
			}
			case "Long":
			{
				if( value instanceof Long ) bValue = BLong.make( ((Long)value) );
				break;
			}	
			case "UnsignedLong":
			{
				if( value instanceof UnsignedLong ) bValue = BLong.make( ((UnsignedLong)value).longValue() );				
				break;
			}	
			case "Float":
			{
				if( value instanceof Float ) bValue = BFloat.make( ((Float)value) );
				break;
			}	
			case "Double":
			{
				if( value instanceof Double ) bValue = BDouble.make( ((Double)value) );
				break;
			}	
			case "String":
			{
				if( value instanceof String ) bValue = BString.make( ((String)value) );
				break;
			}	
			case "LocalizedText":
			{
				// Only the text is kept; the locale is dropped.
				if( value instanceof LocalizedText ) bValue = BString.make( ((LocalizedText)value).getText() );
				break;
			}	
			default: 
			{
				break;
			}
		}
		return bValue;
	}

	private Variant makeUaVariant( BValue bValue, NodeId uaTypeId )
	{
		Class<?> uaClass = BuiltinsMap.ID_CLASS_MAP.getRight( uaTypeId );
		// An unknown argument type sends Variant.NULL in that slot.
		if( uaClass == null ) return Variant.NULL;
		String className = uaClass.getSimpleName();
		Object value = null;
		switch( className )
		{
			case "Boolean" :
			{
				if( bValue instanceof BBoolean ) value = new Boolean( ((BBoolean)bValue).getBoolean() );					
			
				break;
			}
			case "Byte":
			{
				// This is a narrowing cast, so a BInteger of 300 is sent as the byte 44 (300 −
				// 256).
				if( bValue instanceof BInteger ) value = new Byte( (byte)((BInteger)bValue).getInt() );					
				break;
			}
			case "UnsignedByte":
			{
				if( bValue instanceof BInteger ) value = new UnsignedByte(((BInteger)bValue).getInt());
				break;
			}
			case "UnsignedShort":
			{
				if( bValue instanceof BInteger ) value = new UnsignedShort(((BInteger)bValue).getInt());
				break;
			}
			case "Short":
			{
				if( bValue instanceof BInteger ) value = new Short( (short)((BInteger)bValue).getInt() );					
				break;
			}
			case "Integer":
			{
				if( bValue instanceof BInteger ) value = new Integer(((BInteger)bValue).getInt());	
				break;
			}
			case "UnsignedInteger":
			{
				// The source must be a BInteger, so only int-range values can be supplied here,
				// even though UInt32 results come back as BLong.
				if( bValue instanceof BInteger ) value = new UnsignedInteger(((BInteger)bValue).getInt());					
				break;
			}
			case "Long":
			{
				if( bValue instanceof BLong ) value = new Long( ((BLong)bValue).getLong() );					
				break;
			}	
			case "UnsignedLong":
			{
				if( bValue instanceof BLong ) value = new UnsignedLong( ((BLong)bValue).getLong() );					
				break;
			}	
			case "Float":
			{
				if( bValue instanceof BFloat ) value = new Float( ((BFloat)bValue).getFloat() );					
				break;
			}	
			case "Double":
			{
				if( bValue instanceof BDouble ) value = new Double( ((BDouble)bValue).getDouble() );					
				break;
			}	
			// LocalizedText arguments are sent as a plain String value, not as a LocalizedText
			// object.
			case "String":
			case "LocalizedText":
			{
				if( bValue instanceof BString ) value = new String( ((BString)bValue).getString() );					
				break;
			}	
			default: 
			{
				return Variant.NULL;
			}
		}
		// If the Niagara value had the wrong kind for a known type, value is still null and is
		// wrapped as is. Only an unmapped type name takes the Variant.NULL path.
		return new Variant( value );
	}
}
