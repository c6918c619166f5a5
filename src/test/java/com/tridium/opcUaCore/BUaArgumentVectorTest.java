/*
 * Checks conversion both ways between host vectors and Variant arrays, driven by argument
 * definitions whose data types are numeric node ids. Inputs are looked up by position as value0,
 * value1, ... and each becomes a Variant of its definition's type; results are added as host
 * values named result0, result1, ... The tests pin down missing inputs, wrong host types,
 * unsupported types, negative unsigned values and results of an unexpected type.
 */
package com.tridium.opcUaCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;
import javax.baja.sys.BVector;

import org.junit.Test;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Method arguments between host-framework vectors and OPC UA Variants.
 */
public class BUaArgumentVectorTest {

	/**
	 * Definitions are named arg0, arg1, ...; only their order and type strings matter here, since
	 * inputs and results are matched by index.
	 */
	private static BUaArgumentVector defs(String... types) {
		BUaArgumentVector v = new BUaArgumentVector();
		for (int i = 0; i < types.length; i++) {
			v.add("arg" + i, new BUaArgument(types[i]));
		}
		return v;
	}

	@Test
	public void userArgumentsBecomeVariantsOfTheDefinedTypes() {
		BVector user = new BVector();
		user.add("value0", BDouble.make(1.5));
		user.add("value1", BInteger.make(4));
		user.add("value2", BInteger.make(200));
		user.add("value3", BLong.make(7L));
		user.add("value4", BString.make("x"));
		// The Byte type (i=3) with 200 must give UnsignedByte(200): 200 is outside the signed byte
		// range -128..127, so the conversion has to be unsigned.
		Variant[] v = defs("i=11", "i=6", "i=3", "i=8", "i=21").makeUaVariant(user);
		assertArrayEquals(new Variant[] { new Variant(1.5), new Variant(4), new Variant(new UnsignedByte(200)),
				new Variant(7L), new Variant("x") }, v);
	}

	@Test
	public void missingWrongAndUnsupportedArguments() {
		BVector user = new BVector();
		user.add("value1", BString.make("not a number"));
		user.add("value2", BInteger.make(1));
		// Each failure gives a different result, a null element, a Variant holding null, and the
		// shared Variant.NULL, so code reading these arrays must expect all three.
		Variant[] v = defs("i=1", "i=6", "i=13").makeUaVariant(user);
		assertNull("missing slot", v[0]);
		assertNull("wrong host type gives an empty value", v[1].getValue());
		assertSame("unsupported data type", Variant.NULL, v[2]);

		BVector negative = new BVector();
		negative.add("value0", BInteger.make(-1));
		// A -1 for UInt32 (i=7) must throw instead of producing any Variant.
		try {
			defs("i=7").makeUaVariant(negative);
			fail("negative UInt32 accepted");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void uInt16AndDerivedTypes() {
		BVector user = new BVector();
		user.add("value0", BInteger.make(7));
		user.add("value1", BInteger.make(2));
		// i=29 is Enumeration, a DataType without a built-in class
		Variant[] v = defs("i=5", "i=29").makeUaVariant(user);
		assertEquals(new Variant(new UnsignedShort(7)), v[0]);
		assertSame(Variant.NULL, v[1]);
		// A UInt16 result of 9 comes back as a 32-bit BInteger.
		BVector r = defs("i=5", "i=29").makeResultVector(new Variant[] { new Variant(new UnsignedShort(9)), new Variant(2) });
		assertEquals(BInteger.make(9), r.get("result0"));
	}

	@Test
	public void resultsBecomeNamedChildren() {
		// UInt32 9 is expected as a BLong because UInt32 reaches 4294967295, beyond int; the
		// LocalizedText keeps only its text "t", dropping "en".
		BVector r = defs("i=11", "i=1", "i=21", "i=7").makeResultVector(new Variant[] { new Variant(6.0),
				new Variant(true), new Variant(new LocalizedText("t", "en")), new Variant(UnsignedInteger.valueOf(9)) });
		assertEquals(BDouble.make(6.0), r.get("result0"));
		assertEquals(BBoolean.make(true), r.get("result1"));
		assertEquals(BString.make("t"), r.get("result2"));
		assertEquals(BLong.make(9L), r.get("result3"));
	}

	@Test
	public void resultsOfAnotherTypeAreSkipped() {
		// The int 3 does not match Double (i=11) and is dropped without taking a name, so the
		// String result gets result0, the lowest free number.
		BVector r = defs("i=11", "i=12").makeResultVector(new Variant[] { new Variant(3), new Variant("s") });
		assertEquals(1, r.getChildren(BString.class).length + r.getChildren(BDouble.class).length);
		assertEquals(BString.make("s"), r.get("result0"));
	}
}
