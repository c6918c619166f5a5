/*
 * Builds event-filter where clauses with ContentFilterBuilder, parses them into a
 * ContentFilterDefinition against the server's root node manager, and checks both the per-element
 * status codes and how the parsed filter evaluates events. One TestServer is started before all
 * tests and closed after them, and every helper reads from it. Events from event() carry Severity,
 * Message and an event type of BaseEventType, which are the fields the where clauses read.
 */
package com.galbevo.ua.server;

import static com.galbevo.ua.TestServer.field;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.ContentFilter;
import org.opcfoundation.ua.core.ContentFilterElement;
import org.opcfoundation.ua.core.ContentFilterElementResult;
import org.opcfoundation.ua.core.ElementOperand;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.EventFilterResult;
import org.opcfoundation.ua.core.FilterOperand;
import org.opcfoundation.ua.core.FilterOperator;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.LiteralOperand;
import org.opcfoundation.ua.core.SimpleAttributeOperand;
import org.opcfoundation.ua.core.StatusCodes;

import com.galbevo.ua.ContentFilterBuilder;
import com.galbevo.ua.EventData;
import com.galbevo.ua.TestServer;

/** Where-clause parsing and evaluation of event filters. */
public class ContentFilterDefinitionTest {

	private static TestServer ts;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4943);
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	/**
	 * Wraps any Java value in a Variant so it can stand as a literal operand.
	 */
	private static LiteralOperand literal(Object value) {
		return new LiteralOperand(new Variant(value));
	}

	private static ContentFilterBuilder builder() {
		return new ContentFilterBuilder(ts.server.getEncoderContext());
	}

	/**
	 * Parsing records a result per element instead of failing, so the definition is returned even
	 * when some elements are bad and callers inspect getElementResults.
	 */
	private static ContentFilterDefinition parse(ContentFilterBuilder builder) {
		ContentFilterDefinition definition = new ContentFilterDefinition();
		definition.parse(builder.getContentFilter(), ts.server.getNodeManagerRoot());
		return definition;
	}

	/**
	 * The event type is set to BaseEventType so that an OfType test on BaseEventType matches every
	 * event built here.
	 */
	private static EventData event(int severity, String message) {
		EventData event = new EventData(ts.device.getNodeId(), new byte[] { 1 });
		event.setFieldValue(new QualifiedName[] { new QualifiedName("Severity") },
				new Variant(UnsignedShort.valueOf(severity)));
		event.setFieldValue(new QualifiedName[] { new QualifiedName("Message") },
				new Variant(new LocalizedText(message)));
		event.setFieldValue(EventData.EVENT_TYPE_PATH, new Variant(Identifiers.BaseEventType));
		return event;
	}

	@Test
	public void whereClauseSelectsEvents() {
		ContentFilterBuilder b = builder();
		// ElementOperand indices count elements in the order they are added, with element 0 as the
		// root: And(1, 2), where 1 is Between on Severity, 2 is Or(3, 4), 3 is Like on Message and
		// 4 is InList on Severity.
		b.add(FilterOperator.And, new ElementOperand(UnsignedInteger.valueOf(1)),
				new ElementOperand(UnsignedInteger.valueOf(2)));
		b.add(FilterOperator.Between, field("Severity"), literal(500), literal(800));
		b.add(FilterOperator.Or, new ElementOperand(UnsignedInteger.valueOf(3)),
				new ElementOperand(UnsignedInteger.valueOf(4)));
		b.add(FilterOperator.Like, field("Message"), literal("Pump%"));
		b.add(FilterOperator.InList, field("Severity"), literal(100), literal(200));
		ContentFilterDefinition definition = parse(b);
		// The message carries the operand codes so a failing element shows which operand was
		// rejected.
		for (ContentFilterElementResult r : definition.getElementResults()) {
			assertTrue(r.getStatusCode() + " " + java.util.Arrays.toString(r.getOperandStatusCodes()), r.getStatusCode().isGood());
		}
		// Severity 600 lies in 500..800, and "Pump 3 overheated" matches "Pump%", so the Or and
		// the root And are both true.
		assertEquals(Boolean.TRUE, definition.evaluate(event(600, "Pump 3 overheated"), true));
		// Severity 900 fails Between, so the And is false whatever the Or gives.
		assertEquals(Boolean.FALSE, definition.evaluate(event(900, "Pump 3 overheated"), true));
		// Between passes, but the message fails Like and 600 is not in {100, 200}, so the Or and
		// then the And are false.
		assertEquals(Boolean.FALSE, definition.evaluate(event(600, "Valve stuck"), true));

		ContentFilterBuilder not = builder();
		// Not of element 1, an OfType that is true for every event built here, so the result is
		// false.
		not.add(FilterOperator.Not, new ElementOperand(UnsignedInteger.valueOf(1)));
		not.add(FilterOperator.OfType, literal(Identifiers.BaseEventType));
		assertEquals(Boolean.FALSE, parse(not).evaluate(event(1, "x"), true));
	}

	@Test
	public void invalidWhereClauseElementsGetStatusCodes() {
		ContentFilterBuilder b = builder();
		// Expected to be reported as an unsupported operator.
		b.add(FilterOperator.InView, literal(Identifiers.Server));
		// Index 9 points past the five elements, so the second operand is expected to be invalid.
		b.add(FilterOperator.Equals, field("Severity"), new ElementOperand(UnsignedInteger.valueOf(9)));
		// A pattern with an unclosed bracket is expected to be rejected as an invalid operand.
		b.add(FilterOperator.Like, field("Message"), literal("[a-"));
		// An unknown type node gives Bad_NodeIdUnknown on the operand and marks the whole OfType
		// element invalid.
		b.add(FilterOperator.OfType, literal(new NodeId(0, 999999)));
		// OfType with an element operand instead of a literal type is expected to make the
		// operator invalid.
		b.add(FilterOperator.OfType, new ElementOperand(UnsignedInteger.valueOf(9)));
		ContentFilterElementResult[] results = parse(b).getElementResults();
		assertEquals(StatusCodes.Bad_FilterOperatorUnsupported, results[0].getStatusCode().getValue());
		assertEquals(StatusCodes.Bad_FilterOperandInvalid, results[1].getOperandStatusCodes()[1].getValue());
		assertEquals(StatusCodes.Bad_FilterOperandInvalid, results[2].getOperandStatusCodes()[1].getValue());
		assertEquals(StatusCodes.Bad_FilterOperatorInvalid, results[3].getStatusCode().getValue());
		assertEquals(StatusCodes.Bad_NodeIdUnknown, results[3].getOperandStatusCodes()[0].getValue());
		assertEquals(StatusCodes.Bad_FilterOperatorInvalid, results[4].getStatusCode().getValue());

		// A wrong operand count is thrown out of the parser, not reported as a status
		ContentFilterElement equalsWithOne = new ContentFilterElement(FilterOperator.Equals,
				new ExtensionObject[] { encode(literal(1)) });
		try {
			// Equals needs two operands and is given one, which must throw rather than appear in
			// the element results.
			new ContentFilterDefinition().parse(new ContentFilter(new ContentFilterElement[] { equalsWithOne }),
					ts.server.getNodeManagerRoot());
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void selectClausesGiveTheFieldPaths() {
		List<List<QualifiedName>> paths = new ArrayList<>();
		EventFilterResult result = new EventFilterResult();
		EventFilter filter = new EventFilter(new SimpleAttributeOperand[] { field("Message"),
				new SimpleAttributeOperand(Identifiers.BaseEventType, null, Attributes.NodeId, null) }, null);
		// Fills paths with one entry per select clause, in clause order, so values[i] belongs to
		// clause i.
		ContentFilterDefinition.parseEventFilter(ts.server.getNodeManagerRoot(), filter, paths,
				new ContentFilterDefinition(), result);
		EventData event = event(10, "Pump");
		Variant[] values = event.getFieldValues(paths);
		assertEquals("Pump", ((LocalizedText) values[0].getValue()).getText());
		// The clause with a null browse path and the NodeId attribute yields the node id given to
		// the EventData constructor.
		assertEquals(ts.device.getNodeId(), values[1].getValue());
	}

	/**
	 * ContentFilterElement takes operands already encoded as ExtensionObjects, and the checked
	 * encoding exception is rethrown unchecked for use in tests.
	 */
	private static ExtensionObject encode(FilterOperand operand) {
		try {
			return ExtensionObject.binaryEncode(operand, ts.server.getEncoderContext());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
