package com.galbevo.ua;

import java.util.ArrayList;
import java.util.List;

import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.core.ContentFilter;
import org.opcfoundation.ua.core.ContentFilterElement;
import org.opcfoundation.ua.core.FilterOperand;
import org.opcfoundation.ua.core.FilterOperator;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.encoding.EncodingException;

/**
 * Builder for ContentFilters.
 * <P>
 * A {@link ContentFilter} is defined by a series of filter elements. This class
 * manages the list of elements that will build the final ContentFilter.
 */
public class ContentFilterBuilder {
	/**
	 * Active elements for the filter.
	 */
	private final List<ContentFilterElement> elements = new ArrayList<>();

	/**
	 * Context for building extension objects encoding filter operands.
	 */
	private final EncoderContext encoderContext;

	/**
	 * Constructor.
	 * 
	 * @param ctx
	 *            Context to use for encoding extension objects.
	 */
	public ContentFilterBuilder(EncoderContext ctx) {
		encoderContext = ctx;
	}

	/**
	 * Add an element to the filter.
	 * 
	 * @param operator
	 *            Operator for the element.
	 * @param operands
	 *            Operands for the element.
	 */
	public void add(FilterOperator operator, FilterOperand... operands) {
		// The count is checked before encoding, so a wrong operand count adds no element.
		checkOperandCount(operator, operands.length);

		/*
		 * Convert the operands to binary encoded extension objects.
		 */
		ExtensionObject[] args = new ExtensionObject[operands.length];
		for (int i = 0; i < args.length; ++i) {
			try {
				// Each operand is binary encoded with this builder's context; the message gives
				// the operand's zero-based index.
				args[i] = ExtensionObject.binaryEncode(operands[i], encoderContext);
			} catch (EncodingException e) {
				throw new IllegalArgumentException(String.format("Invalid operand #%d", i), e);
			}
		}

		ContentFilterElement element = new ContentFilterElement(operator, args);
		elements.add(element);
	}

	/*
	 * Ensure the operand count matches that specified by the standard.
	 */
	public static void checkOperandCount(FilterOperator operator, int count) {
		// InList takes the value and one or more candidates, so the only rule is a minimum of 2.
		if (operator == FilterOperator.InList) {
			if (count < 2) {
				throw new IllegalArgumentException(
						"operand count for operator " + operator + " must be at least 2; was " + count);
			}

			return;
		}

		int expect;

		switch (operator) {
		case Between:
			expect = 3;
			break;
		case InView:
			expect = 1;
			break;
		case IsNull:
		case Not:
			expect = 1;
			break;
		case OfType:
			expect = 1;
			break;
		case RelatedTo:
			expect = 6;
			break;
		// All other operators, such as Equals, And or Like, take exactly 2 operands.
		default:
			expect = 2;
			break;
		}

		if (count != expect) {
			throw new IllegalArgumentException(
					"operand count for operator " + operator + " must be " + expect + "; was " + count);
		}
	}

	/**
	 * Get the filter being built.
	 * 
	 * @return Current filter.
	 */
	public ContentFilter getContentFilter() {
		// A new filter is returned on each call; later add calls do not change filters already
		// returned.
		return new ContentFilter(elements.toArray(new ContentFilterElement[elements.size()]));
	}
}
