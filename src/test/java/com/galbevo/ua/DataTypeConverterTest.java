/*
 * Tests the DataTypeConverter of a server that is initialised once for the class. It covers
 * conversion by target Java class or data type NodeId, array and scalar handling, string parsing,
 * data type lookup by Java class, and the exceptions for values or arguments it cannot handle. All
 * tests share the static converter, and the server is closed after the last one.
 */
package com.galbevo.ua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.Argument;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.UserTokenPolicy;

import com.galbevo.ua.nodes.UaDataType;
import com.galbevo.ua.server.UaServer;

/**
 * Convert and parse values for OPC UA data types, with the converter of an initialised server.
 */
public class DataTypeConverterTest {

	/**
	 * A class rule, because the certificate folder must outlive the single server that all tests
	 * share.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static UaServer server;
	private static DataTypeConverter converter;

	@BeforeClass
	public static void initServer() throws Exception {
		ApplicationDescription d = new ApplicationDescription();
		d.setApplicationName(new LocalizedText("ConverterServer", Locale.ENGLISH));
		d.setApplicationUri("urn:test:ConverterServer");
		d.setProductUri("urn:galbevo:test");
		d.setApplicationType(ApplicationType.Server);
		server = new UaServer();
		// The certificate is created with a null password in the temporary folder.
		server.setApplicationIdentity(ApplicationIdentity.loadOrCreateCertificate(d, "Org", null, folder.getRoot(), true));
		server.addUserTokenPolicy(UserTokenPolicy.ANONYMOUS);
		server.init();
		// The converter is taken after init, from the root node manager.
		converter = server.getNodeManagerRoot().getDataTypeConverter();
	}

	@AfterClass
	public static void closeServer() {
		server.close();
	}

	@Test
	public void convertsValuesToDataTypes() throws Exception {
		// The target can be a data type NodeId or a Java class. Int32 42 becomes Double 42.0, "12"
		// becomes 12, Long 3 becomes UInt32 3, and "TRUE" becomes true.
		assertEquals(new Variant(42.0), converter.convert(new Variant(42), Identifiers.Double));
		assertEquals(new Variant(12), converter.convert(new Variant("12"), Integer.class));
		assertEquals(new Variant(UnsignedInteger.valueOf(3)), converter.convert(new Variant(3L), UnsignedInteger.class));
		assertEquals(new Variant(true), converter.convert(new Variant("TRUE"), Boolean.class));
		// A LocalizedText becomes its text; a StatusCode and its UInt32 code convert in both
		// directions.
		assertEquals(new Variant("text"), converter.convert(new Variant(new LocalizedText("text", "en")), String.class));
		assertEquals(new Variant(StatusCodes.Bad_NodeIdUnknown),
				converter.convert(new Variant(new StatusCode(StatusCodes.Bad_NodeIdUnknown)), UnsignedInteger.class));
		assertEquals(new Variant(new StatusCode(StatusCodes.Bad_NodeIdUnknown)), converter.convert(
				new Variant(StatusCodes.Bad_NodeIdUnknown), StatusCode.class));
	}

	@Test
	public void convertsBetweenArraysAndScalars() throws Exception {
		// Arrays convert element by element, and a scalar becomes a one-element array.
		assertArrayEquals(new Double[] { 1.0, 2.0 },
				(Double[]) converter.convert(new Variant(new Integer[] { 1, 2 }), Double[].class).getValue());
		assertArrayEquals(new Integer[] { 5 }, (Integer[]) converter.convert(new Variant(5), Integer[].class).getValue());
		// A one-element array is unwrapped to a scalar, and its element is converted too: 7
		// becomes 7.0 for Double.
		assertEquals(new Variant(7), converter.convert(new Variant(new Integer[] { 7 }), Integer.class));
		assertEquals(new Variant(7.0), converter.convert(new Variant(new Integer[] { 7 }), Double.class));
	}

	@Test
	public void convertsStringsSubtypesAndBadStatusCodes() throws Exception {
		// Strings convert to NodeId by parsing the NodeId text.
		assertEquals(new Variant(Identifiers.ObjectsFolder), converter.convert(new Variant("i=85"), NodeId.class));
		// Counter has no Java class of its own: its supertype UInt32 is used
		assertEquals(new Variant(UnsignedInteger.valueOf(7)), converter.convert(new Variant(7), new NodeId(0, 289)));
		// A UInt16 target does not take the whole status code as UInt32 does; the expected value
		// is 0x8034.
		assertEquals(new Variant(UnsignedShort.valueOf(0x8034)),
				converter.convert(new Variant(new StatusCode(StatusCodes.Bad_NodeIdUnknown)), UnsignedShort.class));
	}

	@Test
	public void unknownTypesGiveEmptyOrRawValues() throws Exception {
		NodeId unknown = new NodeId(0, 999999);
		// An unknown data type does not throw: convert gives a Variant with a null value, and
		// parseVariant returns the string unchanged.
		assertNull(converter.convert(new Variant(1), unknown).getValue());
		assertEquals(new Variant("x"), converter.parseVariant("x", unknown));
		// Identifiers.Server names an object, not a data type, and also gives a null value.
		assertNull(converter.convert(new Variant(1), Identifiers.Server).getValue());
	}

	@Test
	public void parsesStringsByDataType() {
		assertEquals(new Variant(3.5), converter.parseVariant("3.5", Identifiers.Double));
		assertEquals(new Variant(Identifiers.ObjectsFolder), converter.parseVariant("i=85", Identifiers.NodeId));
		// "0" parses as false for Boolean.
		assertEquals(new Variant(false), converter.parseVariant("0", Identifiers.Boolean));
		// Counter has no Java class of its own: its supertype UInt32 is used
		assertEquals(new Variant(UnsignedInteger.valueOf(7)), converter.parseVariant("7", new NodeId(0, 289)));
	}

	@Test
	public void findsDataTypesOfJavaClasses() {
		List<NodeId> ids = new ArrayList<>();
		// A Java class can match several data types; Double[] matches both Double and Duration.
		for (UaDataType t : converter.getDataTypesForJavaClass(Double[].class)) {
			ids.add(t.getNodeId());
		}
		assertTrue(ids.toString(), ids.contains(Identifiers.Double));
		assertTrue(ids.toString(), ids.contains(Identifiers.Duration));
		assertEquals(Identifiers.Argument, converter.getDataTypeForJavaClass(Argument.class).getNodeId());
		try {
			// A class with no data type at all throws IllegalArgumentException instead of
			// returning an empty result.
			converter.getDataTypesForJavaClass(Thread.class);
			fail("data type found for Thread");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void primaryDataTypeIsTheOneOfTheJavaClass() {
		// The single-result lookup gives the primary type, so Double maps to Double and not
		// Duration.
		assertEquals(Identifiers.Int32, converter.getDataTypeForJavaClass(Integer.class).getNodeId());
		assertEquals(Identifiers.String, converter.getDataTypeForJavaClass(String.class).getNodeId());
		assertEquals(Identifiers.Double, converter.getDataTypeForJavaClass(Double.class).getNodeId());
	}

	@Test
	public void unconvertibleValuesAreInvalidArguments() {
		// Values are paired with targets by index: a 2-D array to Integer[], a two-element array
		// to a scalar (only one-element arrays unwrap), 300 to Byte, and "abc" to Integer.
		Variant[] values = { new Variant(new Integer[][] { { 1 }, { 2 } }), new Variant(new Integer[] { 1, 2 }),
				new Variant(300), new Variant("abc") };
		Class<?>[] targets = { Integer[].class, Integer.class, Byte.class, Integer.class };
		for (int i = 0; i < values.length; i++) {
			try {
				converter.convert(values[i], targets[i]);
				fail("converted " + values[i] + " to " + targets[i]);
			} catch (ServiceResultException e) {
				// Each failure comes as a ServiceResultException with Bad_InvalidArgument.
				assertEquals(values[i].toString(), StatusCodes.Bad_InvalidArgument, e.getStatusCode().getValue());
			}
		}
	}

	@Test
	public void parseArgumentChecks() {
		try {
			// The casts on null choose the overload; a null string or class throws
			// NullPointerException, but a null UaDataType throws IllegalArgumentException.
			converter.parseVariant(null, Integer.class);
			fail();
		} catch (NullPointerException e) {
			assertEquals("string is null", e.getMessage());
		}
		try {
			converter.parseVariant("1", (Class<?>) null);
			fail();
		} catch (NullPointerException e) {
			assertEquals("javaclass is null", e.getMessage());
		}
		try {
			converter.parseVariant("1", (UaDataType) null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("dataType is null", e.getMessage());
		}
		try {
			// Unlike convert, parseVariant lets the NumberFormatException through rather than
			// wrapping it in a ServiceResultException.
			converter.parseVariant("abc", Integer.class);
			fail();
		} catch (NumberFormatException e) {
			// expected
		}
	}
}
