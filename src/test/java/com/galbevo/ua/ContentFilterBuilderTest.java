/*
 * Tests ContentFilterBuilder: the elements it builds from operators and operands, the operand
 * counts each operator requires, and that a rejected add leaves the filter as it was. Operands are
 * stored encoded and are decoded in the test with the same EncoderContext.
 */
package com.galbevo.ua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.ContentFilter;
import org.opcfoundation.ua.core.ContentFilterElement;
import org.opcfoundation.ua.core.ElementOperand;
import org.opcfoundation.ua.core.FilterOperand;
import org.opcfoundation.ua.core.FilterOperator;
import org.opcfoundation.ua.core.LiteralOperand;
import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.encoding.EncoderContext;

/**
 * Build content filters (where-clauses).
 */
public class ContentFilterBuilderTest {

	/**
	 * One context serves both the builder, which encodes operands, and the test, which decodes
	 * them back.
	 */
	private final EncoderContext ctx = new EncoderContext();

	@Test
	public void buildsElementsWithEncodedOperands() throws DecodingException {
		ContentFilterBuilder b = new ContentFilterBuilder(ctx);
		LiteralOperand severity = new LiteralOperand(new Variant(500));
		b.add(FilterOperator.GreaterThan, new LiteralOperand(new Variant(700)), severity);
		ContentFilter first = b.getContentFilter();
		// ElementOperand 0 refers to the first element, the GreaterThan, so Not negates it.
		b.add(FilterOperator.Not, new ElementOperand(UnsignedInteger.valueOf(0)));

		ContentFilterElement[] elements = b.getContentFilter().getElements();
		assertEquals(2, elements.length);
		assertEquals(FilterOperator.GreaterThan, elements[0].getFilterOperator());
		assertEquals(2, elements[0].getFilterOperands().length);
		// Operands are stored encoded; decoding the second operand with the same context yields a
		// value equal to the LiteralOperand passed in.
		assertEquals(severity, elements[0].getFilterOperands()[1].decode(ctx));
		assertEquals(FilterOperator.Not, elements[1].getFilterOperator());
		// a filter taken earlier is a snapshot
		assertEquals(1, first.getElements().length);
	}

	@Test
	public void wrongOperandCountsAreRejected() {
		// Each row holds an operator, a count that must be refused and part of the expected
		// message; e.g. Between with 2 gives "must be 3; was 2".
		Object[][] cases = { { FilterOperator.Between, 2, "must be 3; was 2" }, { FilterOperator.IsNull, 2, "must be 1" },
				{ FilterOperator.InView, 0, "must be 1" }, { FilterOperator.OfType, 2, "must be 1" },
				{ FilterOperator.RelatedTo, 5, "must be 6" }, { FilterOperator.InList, 1, "must be at least 2" },
				{ FilterOperator.Equals, 3, "must be 2; was 3" } };
		for (Object[] c : cases) {
			try {
				ContentFilterBuilder.checkOperandCount((FilterOperator) c[0], (Integer) c[1]);
				fail(c[0] + " accepted " + c[1]);
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().contains((String) c[2]));
			}
		}
		// accepted counts
		ContentFilterBuilder.checkOperandCount(FilterOperator.InList, 5);
		// The lower bound of InList is a minimum, so 5 passes, while Between and RelatedTo need
		// exactly 3 and 6.
		ContentFilterBuilder.checkOperandCount(FilterOperator.Between, 3);
		ContentFilterBuilder.checkOperandCount(FilterOperator.RelatedTo, 6);
	}

	@Test
	public void failedAddLeavesTheFilterUnchanged() {
		ContentFilterBuilder b = new ContentFilterBuilder(ctx);
		try {
			b.add(FilterOperator.And, new ElementOperand(UnsignedInteger.valueOf(0)));
			fail("one operand accepted for And");
		} catch (IllegalArgumentException e) {
			// expected
		}
		try {
			// The null second operand is reported as "#1": operand numbers start at 0.
			b.add(FilterOperator.Equals, new LiteralOperand(new Variant(1)), (FilterOperand) null);
			fail("null operand accepted");
		} catch (IllegalArgumentException e) {
			assertEquals("Invalid operand #1", e.getMessage());
		}
		// Neither failed add left an element behind, so the filter is still empty.
		assertEquals(0, b.getContentFilter().getElements().length);
	}
}
