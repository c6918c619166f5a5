/*
 * Turns content filter elements into operator objects and evaluates them against event data.
 * newOperator looks up a registered no-arg constructor for the FilterOperator and calls parse.
 * parse decodes each ExtensionObject operand and builds an OperandDefinition through a constructor
 * registered for that FilterOperand class. It then links element operands to entries of the shared
 * operators array, binds the node manager, and records element and per-operand status codes in a
 * ContentFilterElementResult. Each subclass's evaluate pulls operand values with getValue, where
 * element operands recurse into the operator they point to, and returns a Boolean, a Long, a
 * Variant or null. The elvis flag is passed down every call and changes how unknown operands are
 * treated by several operators.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.ContentFilterBuilder;
import com.galbevo.ua.EventData;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaType;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AttributeOperand;
import org.opcfoundation.ua.core.ContentFilterElementResult;
import org.opcfoundation.ua.core.ElementOperand;
import org.opcfoundation.ua.core.FilterOperand;
import org.opcfoundation.ua.core.FilterOperator;
import org.opcfoundation.ua.core.LiteralOperand;
import org.opcfoundation.ua.core.RelativePath;
import org.opcfoundation.ua.core.RelativePathElement;
import org.opcfoundation.ua.core.SimpleAttributeOperand;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.encoding.DecodingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base operator: holds the bound operand list, the element result and the node manager. Its
 * evaluate returns null, which subclasses return as their fallback when operands are missing or
 * unusable.
 */
public class FilterOperatorDefinition {

	/**
	 * Definition of an operand in the context of an operator
	 *
	 */
	static class OperandDefinition {
		/**
		 * Definition for LiteralOperand
		 */
		public static class LiteralOperandDefinition extends OperandDefinition {
			/**
			 * Literal value taken from the operand once at construction and returned unchanged for
			 * every event.
			 */
			private final Variant value;

			public LiteralOperandDefinition(FilterOperand operand) {
				super(operand);
				value = ((LiteralOperand) operand).getValue();
			}

			/**
			 * Ignores both the event data and the flag, which is why validateOperand and
			 * applyNodeManager code can call it with null event data.
			 */
			@Override
			public Variant getValue(EventData eventData, Boolean elvis) {
				return value;
			}
		}

		/**
		 * Definition for ElementOperand
		 */
		public static class ElementOperandDefinition extends OperandDefinition {

			/**
			 * Position of the referenced operator in the array passed to applyOperators, narrowed
			 * from the unsigned index with intValue.
			 */
			private final int index;

			/**
			 * Resolved target operator; null when no array was given or the index is outside it.
			 */
			private FilterOperatorDefinition operator;

			public ElementOperandDefinition(FilterOperand operand) {
				super(operand);
				index = ((ElementOperand) operand).getIndex().intValue();
			}

			/**
			 * Reads the array slot once, during parse. For an array of length 3, index 2 keeps
			 * operators[2], while index 3 or a negative index keeps null.
			 */
			@Override
			public void applyOperators(FilterOperatorDefinition[] operators) {
				super.applyOperators(operators);
				if (operators != null && index >= 0 && index < operators.length)
					operator = operators[index];
				else
					operator = null;
			}

			/**
			 * parse calls this after applyOperators. An unresolved reference throws
			 * Bad_FilterOperandInvalid, which parse records as this operand's status, and the
			 * operand is not added to operandList.
			 */
			@Override
			protected void applyNodeManager(NodeManagerUaNode nodeManager)
					throws StatusException {
				super.applyNodeManager(nodeManager);
				if (operator == null)
					throw new StatusException(
							StatusCodes.Bad_FilterOperandInvalid);
			}

			/**
			 * @return the index
			 */
			public long getIndex() {
				return index;
			}

			@Override
			public FilterOperatorDefinition getOperator() {
				return operator;
			}

			/**
			 * Evaluates the referenced operator with the same event data and flag, so chains of
			 * elements evaluate recursively. A Variant result, as from Cast, passes through; a
			 * Boolean or Long result is wrapped in a new Variant.
			 */
			@Override
			public Variant getValue(EventData eventData, Boolean elvis) {
				Object result = getOperator().evaluate(eventData, elvis);
				if (result instanceof Variant)
					return (Variant) result;
				return new Variant(result);
			}
		}

		/**
		 * Shared logic for attribute operands: reads a field of the event by a name path,
		 * optionally only for events of a type definition that is resolved when the node manager
		 * is bound.
		 */
		public abstract static class AbstractAttributeOperandDefinition extends
				FilterOperatorDefinition.OperandDefinition {

			/**
			 * Type node resolved from getTypeDefinitionId; stays null when that id is null or no
			 * manager was given, and then getValue skips the type check.
			 */
			private UaType eventType;
			/**
			 * Captured in applyNodeManager; used by getValue and eventTypeEquals during
			 * evaluation.
			 */
			private com.galbevo.ua.server.NodeManagerUaNode nodeManager;

			public AbstractAttributeOperandDefinition(FilterOperand operand) {
				super(operand);
			}

			/**
			 * Names leading from the event to the wanted field, in order.
			 */
			protected abstract QualifiedName[] getBrowsePath();

			/**
			 * @return the eventType
			 */
			public UaType getEventType() {
				return eventType;
			}

			protected abstract NodeId getTypeDefinitionId();

			/**
			 * When a type is bound, events not of that type give null, so operators treat the
			 * field as unknown for them. Otherwise the field is read from the event by the browse
			 * path.
			 */
			@Override
			public Variant getValue(EventData eventData, Boolean elvis) {
				logger.debug("getValue: eventType={}", eventType);
				if (eventType != null) {
					// Caches the event's type node from its type id if none is cached yet. The
					// boolean result is ignored, so a failed lookup still goes on to the type
					// check.
					setTypeOfEventData(eventData, nodeManager);
					logger.debug("getValue: eventData.getEventType()={}",
							eventData.getEventType());
					if (!eventTypeEquals(eventType, getTypeDefinitionId(),
							eventData))
						return null;
				}
				return eventData.getFieldValue(getBrowsePath());
			}

			/**
			 * @param eventType
			 *            the eventType to set
			 */
			public void setEventType(UaType eventType) {
				this.eventType = eventType;
			}

			/**
			 * Stores the manager before resolving the type id. A StatusException from getType
			 * reaches parse, which records it against this operand.
			 */
			@Override
			protected void applyNodeManager(NodeManagerUaNode nodeManager)
					throws StatusException {
				logger.debug(
						"SimpleAttributeOperandDefinition.applyNodeManager: {}",
						nodeManager);
				this.nodeManager = nodeManager;
				super.applyNodeManager(nodeManager);
				logger.debug("getTypeDefinitionId()={}", getTypeDefinitionId());
				// A null type definition id leaves eventType as it was, null unless set through
				// setEventType, so the operand then reads the field from any event.
				if (!NodeId.isNull(getTypeDefinitionId()))
					eventType = nodeManager != null ? nodeManager
							.getType(getTypeDefinitionId()) : null;
			}

			/**
			 * Delegates to the node manager's isOfType with the event's type id and cached type
			 * node, plus the wanted id and node. A StatusException from it counts as false.
			 */
			protected Boolean eventTypeEquals(UaType asType, NodeId nodeId,
					EventData eventData) {
				try {
					return nodeManager.isOfType(eventData.getEventTypeId(),
							eventData.getEventType(), nodeId, asType);
				} catch (StatusException e) {
					logger.debug("EventTypeId not referring to a valid node", e);
				}
				return false;
			}
		}

		/**
		 * Definition for AttributeOperand
		 */
		public static class AttributeOperandDefinition extends
				AbstractAttributeOperandDefinition {
			private AttributeOperand attributeOperand;

			public AttributeOperandDefinition(FilterOperand operand) {
				super(operand);
				attributeOperand = (AttributeOperand) operand;
			}

			/**
			 * @return the attributeOperand
			 */
			public AttributeOperand getOperand() {
				return attributeOperand;
			}

			/**
			 * Keeps only the target name of each RelativePath element, dropping reference types
			 * and the other element settings, to give a flat name path. For example, elements
			 * targeting A then B give [A, B].
			 */
			@Override
			protected QualifiedName[] getBrowsePath() {
				RelativePath browsePath = attributeOperand.getBrowsePath();
				List<QualifiedName> items = new ArrayList<>();
				for (RelativePathElement element : browsePath.getElements())
					items.add(element.getTargetName());
				return items.toArray(new QualifiedName[items.size()]);
			}

			@Override
			protected NodeId getTypeDefinitionId() {
				// The AttributeOperand's node id serves as the event type this operand is
				// restricted to.
				return attributeOperand.getNodeId();
			}

		}

		/**
		 * Definition for SimpleAttributeOperand
		 */
		public static class SimpleAttributeOperandDefinition extends
				AbstractAttributeOperandDefinition {
			private SimpleAttributeOperand simpleAttributeOperand;

			public SimpleAttributeOperandDefinition(FilterOperand operand) {
				super(operand);
				simpleAttributeOperand = (SimpleAttributeOperand) operand;
			}

			/**
			 * @return the simpleAttributeOperand
			 */
			public SimpleAttributeOperand getOperand() {
				return simpleAttributeOperand;
			}

			@Override
			protected QualifiedName[] getBrowsePath() {
				return simpleAttributeOperand.getBrowsePath();
			}

			@Override
			protected NodeId getTypeDefinitionId() {
				return simpleAttributeOperand.getTypeDefinitionId();
			}
		}

		/**
		 * The decoded operand; each subclass casts it to its own operand class.
		 */
		protected final FilterOperand operand;

		public OperandDefinition(FilterOperand operand) {
			this.operand = operand;
		}

		/**
		 * parse calls this before applyNodeManager; only ElementOperandDefinition overrides it.
		 */
		public void applyOperators(FilterOperatorDefinition[] operators) {
			// Default: NOP; LiteralOperand and AttributeOperand do not have
			// operators
		}

		protected void applyNodeManager(NodeManagerUaNode nodeManager)
				throws StatusException {
			// Default: NOP; LiteralOperand does not need the nodeManager
		}

		/**
		 * @return the operator
		 */
		public FilterOperatorDefinition getOperator() {
			// Only ElementOperandDefinition overrides this to return a real operator.
			return null;
		}

		/**
		 * @return the value
		 */
		public Variant getValue(EventData eventData, Boolean elvis) {
			return null;
		}
	}

	/**
	 * Combines the first two operands as 64-bit integers through combineBits; any further operands
	 * are not read.
	 */
	abstract static class BitwiseOperatorDefinition extends
			FilterOperatorDefinition {

		public BitwiseOperatorDefinition() {
		}

		abstract protected long combineBits(long value1, long value2);

		/**
		 * Both values must be non-null and non-empty. For example, 12 and 10 give 8 for BitwiseAnd
		 * and 14 for BitwiseOr, returned as a boxed Long. Otherwise, or when longValue throws
		 * ClassCastException, the base evaluate returns null.
		 */
		@Override
		public Object evaluate(EventData eventData, Boolean elvis) {
			if (logger.isDebugEnabled())
				logger.debug("evaluate: operandList.count={}", operandList
						.size());
			Variant value1 = null, value2 = null;
			FilterOperatorDefinition.OperandDefinition operand1 = operandList
					.get(0);
			FilterOperatorDefinition.OperandDefinition operand2 = operandList
					.get(1);
			value1 = operand1.getValue(eventData, elvis);
			value2 = operand2.getValue(eventData, elvis);
			logger.debug("evaluate: value1={}", value1);
			logger.debug("evaluate: value2={}", value2);
			if (!isNull(value1) && !isNull(value2))
				try {
					Object result = combineBits(value1.longValue(),
							value2.longValue());
					logger.debug("result={}", result);
					return result;
				} catch (ClassCastException e) {
					logger.warn("Cannot compare filtered values {} vs. {}",
							operand1, operand2);
				}
			return super.evaluate(eventData, elvis);
		}
	}

	/**
	 * Two-operand logic with three-valued handling: each value goes through asBoolean, so null,
	 * empty and non-convertible values all count as unknown.
	 */
	abstract static class BooleanOperatorDefinition extends
			FilterOperatorDefinition {

		abstract protected Object combine(boolean value1, boolean value2);

		@Override
		public Object evaluate(EventData eventData, Boolean elvis) {
			if (logger.isDebugEnabled())
				logger.debug("evaluate: operandList.count={}", operandList
						.size());
			Variant value1 = null, value2 = null;
			FilterOperatorDefinition.OperandDefinition operand1 = operandList
					.get(0);
			FilterOperatorDefinition.OperandDefinition operand2 = operandList
					.get(1);
			value1 = operand1.getValue(eventData, elvis);
			value2 = operand2.getValue(eventData, elvis);
			logger.debug("BooleanOperatorDefinition.evaluate: value1={}",
					value1);
			logger.debug("BooleanOperatorDefinition.evaluate: value2={}",
					value2);
			Object result;
			Boolean boolval1 = asBoolean(value1);
			Boolean boolval2 = asBoolean(value2);
			// For And, whose short-circuit value is false: both unknown gives null. With elvis,
			// unknown AND true gives true, because the other side is taken as is. Without elvis,
			// unknown AND false gives false and unknown AND true gives null from the base
			// evaluate. Or mirrors this with true.
			if (boolval1 == null && boolval2 == null)
				// Neither is a valid operand
				result = super.evaluate(eventData, elvis);
			else if (boolval1 == null)
				if (elvis)
					// With the nullable flag the result is just the other input
					result = boolval2;
				else
					// null is returned, if it is not "short-circuiting"
					result = boolval2 == shortCircuitValue() ? shortCircuitValue()
							: super.evaluate(eventData, elvis);
			else if (boolval2 == null)
				if (elvis)
					// With the nullable flag the result is just the other input
					result = boolval1;
				else
					// null is returned, if it is not "short-circuiting"
					result = boolval1 == shortCircuitValue() ? shortCircuitValue()
							: super.evaluate(eventData, elvis);
			else
				result = combine(boolval1, boolval2);
			logger.debug("BooleanOperatorDefinition.evaluate: result={}", result);
			return result;
		}

		/**
		 * Value that decides the result on its own: false for And, true for Or.
		 */
		abstract protected Boolean shortCircuitValue();
	}

	/**
	 * Compares the first two operands after converting the lower-precedence value to the other's
	 * class; subclasses supply the test itself.
	 */
	abstract static class ComparisonOperatorDefinition extends
			FilterOperatorDefinition {
		/**
		 * A smaller number means higher precedence, and values convert toward the smaller index.
		 * For example, Integer (5) against Double (1) compares as Double.
		 */
		private static final Map<Class<?>, Integer> precedenceTable = new HashMap<Class<?>, Integer>();
		/**
		 * Hides the outer logger, so this class and its subclasses log under this class's name.
		 */
		static Logger logger = LoggerFactory
				.getLogger(ComparisonOperatorDefinition.class);
		static {
			precedenceTable.put(Double.class, 1);
			precedenceTable.put(Float.class, 2);
			precedenceTable.put(Long.class, 3);
			precedenceTable.put(UnsignedLong.class, 4);
			precedenceTable.put(Integer.class, 5);
			precedenceTable.put(UnsignedInteger.class, 6);
			precedenceTable.put(StatusCode.class, 7);
			precedenceTable.put(Short.class, 8);
			precedenceTable.put(UnsignedShort.class, 9);
			precedenceTable.put(Byte.class, 10);
			precedenceTable.put(UnsignedByte.class, 11);
			precedenceTable.put(Boolean.class, 12);
			precedenceTable.put(UUID.class, 13);
			precedenceTable.put(String.class, 14);
			precedenceTable.put(ExpandedNodeId.class, 15);
			precedenceTable.put(NodeId.class, 16);
			precedenceTable.put(LocalizedText.class, 17);
			precedenceTable.put(QualifiedName.class, 18);
		}

		/**
		 * Looks up the exact class only: a subclass of a listed class is not found, and any
		 * unlisted class throws.
		 */
		private static int precedenceIndex(Class<?> clazz)
				throws IllegalArgumentException {
			Integer result = precedenceTable.get(clazz);
			logger.debug("classPrecedenceIndex: clazz={}->{}", clazz, result);
			if (result == null)
				throw new IllegalArgumentException(
						"Class not found from precedence table: " + clazz);
			return result;
		}

		/**
		 * Checks, if the left class has higher [implicit conversion]precedence
		 * than the right class
		 *
		 * @param left
		 * @param right
		 * @return true if left has higher precedence, false otherwise or if
		 *         either is not found from the precedence table.
		 */
		private static boolean hasHigherPrecedence(Class<?> left, Class<?> right) {
			// An unlisted class on either side gives false, so precedence alone never triggers a
			// conversion for it.
			try {
				return precedenceIndex(left) < precedenceIndex(right);
			} catch (IllegalArgumentException e) {
				return false;
			}
		}

		abstract protected Object compare(Variant value1, Variant value2);

		@Override
		public Object evaluate(EventData eventData, Boolean elvis) {
			if (logger.isDebugEnabled())
				logger.debug("evaluate: operandList.count={}", operandList
						.size());
			FilterOperatorDefinition.OperandDefinition operand1 = operandList
					.get(0);
			FilterOperatorDefinition.OperandDefinition operand2 = operandList
					.get(1);
			Variant value1 = operand1.getValue(eventData, elvis);
			Variant value2 = operand2.getValue(eventData, elvis);
			logger.debug("evaluate: value1={}", value1);
			logger.debug("evaluate: value2={}", value2);
			// Both values must be non-null and non-empty; otherwise the base evaluate returns
			// null.
			if (!isNull(value1) && !isNull(value2))
				try {
					// Implicit conversion of operands: always to higher
					// precedence class value
					value1 = convertImplicit(value1, value2);
					// value2 is converted against the already converted value1. For Integer 5
					// against Double 2.5, value1 becomes Double 5.0, value2 stays Double, and
					// compare sees two Doubles.
					value2 = convertImplicit(value2, value1);
					logger.debug("evaluate (convertImplicit): value1={}",
							value1);
					logger.debug("evaluate (convertImplicit): value2={}",
							value2);
					return compare(value1, value2);
				} catch (ServiceResultException e) {
					logger.warn(String.format(
							"Cannot compare filtered values %s vs. %s: ",
							operand1, operand2), e);
					return null;
				}
			return super.evaluate(eventData, elvis);
		}

		/**
		 * Converts source only when the target's class outranks it, or when source is an array and
		 * target is a scalar. An empty side returns source unchanged.
		 */
		private Variant convertImplicit(Variant source, Variant target)
				throws ServiceResultException {
			if (source.isEmpty() || target.isEmpty())
				return source;
			Class<?> sourceClass = source.getCompositeClass();
			Class<?> targetClass = target.getCompositeClass();
			if ((source.isArray() && !target.isArray())
					|| hasHigherPrecedence(targetClass, sourceClass)) {
				if (target.isArray()) {
					// Arrays are converted element-by-element, therefore the
					// type of the target is set to the array type of its
					// composite class.
					@SuppressWarnings("unchecked")
					Object array = Array.newInstance(targetClass, 0);
					targetClass = array.getClass();
				}
				// Needs the root node manager bound by parse, because the conversion goes through
				// its data type converter.
				return getNodeManager().getDataTypeConverter()
						.convert(source, targetClass);
			}
			return source;
		}
	}

	/**
	 * One-argument constructors taking FilterOperand, keyed by operand class; parse looks them up
	 * by the decoded operand's exact runtime class.
	 */
	private static Map<Class<? extends FilterOperand>, Constructor<? extends OperandDefinition>> operandConstructors = new ConcurrentHashMap<Class<? extends FilterOperand>, Constructor<? extends OperandDefinition>>();

	/**
	 * No-arg constructors keyed by operator; an operator without an entry makes newOperator return
	 * null.
	 */
	private static Map<FilterOperator, Constructor<? extends FilterOperatorDefinition>> operatorConstructors = new ConcurrentHashMap<FilterOperator, Constructor<? extends FilterOperatorDefinition>>();

	static Logger logger = LoggerFactory
			.getLogger(FilterOperatorDefinition.class);
	static {
		// Constructors are resolved eagerly here, so a definition class without the expected
		// public constructor fails this class's initialization with an
		// ExceptionInInitializerError.
		registerOperand(LiteralOperand.class,
				OperandDefinition.LiteralOperandDefinition.class);
		registerOperand(ElementOperand.class,
				OperandDefinition.ElementOperandDefinition.class);
		registerOperand(SimpleAttributeOperand.class,
				OperandDefinition.SimpleAttributeOperandDefinition.class);
		registerOperand(AttributeOperand.class,
				OperandDefinition.AttributeOperandDefinition.class);

		registerOperator(FilterOperator.OfType,
				FilterOperatorDefinition.OfTypeOperatorDefinition.class);
		registerOperator(FilterOperator.Equals,
				FilterOperatorDefinition.EqualsOperatorDefinition.class);
		registerOperator(FilterOperator.IsNull,
				FilterOperatorDefinition.IsNullOperatorDefinition.class);
		registerOperator(FilterOperator.GreaterThan,
				FilterOperatorDefinition.GreaterThanOperatorDefinition.class);
		registerOperator(
				FilterOperator.GreaterThanOrEqual,
				FilterOperatorDefinition.GreaterThanOrEqualOperatorDefinition.class);
		registerOperator(FilterOperator.LessThan,
				FilterOperatorDefinition.LessThanOperatorDefinition.class);
		registerOperator(
				FilterOperator.LessThanOrEqual,
				FilterOperatorDefinition.LessThanOrEqualOperatorDefinition.class);
		registerOperator(FilterOperator.Like,
				FilterOperatorDefinition.LikeOperatorDefinition.class);
		registerOperator(FilterOperator.Not,
				FilterOperatorDefinition.NotOperatorDefinition.class);
		registerOperator(FilterOperator.Between,
				FilterOperatorDefinition.BetweenOperatorDefinition.class);
		registerOperator(FilterOperator.InList,
				FilterOperatorDefinition.InListOperatorDefinition.class);
		registerOperator(FilterOperator.And,
				FilterOperatorDefinition.AndOperatorDefinition.class);
		registerOperator(FilterOperator.Or,
				FilterOperatorDefinition.OrOperatorDefinition.class);

		registerOperator(FilterOperator.Cast,
				FilterOperatorDefinition.CastOperatorDefinition.class);

		registerOperator(FilterOperator.BitwiseAnd,
				FilterOperatorDefinition.BitwiseAndOperatorDefinition.class);
		registerOperator(FilterOperator.BitwiseOr,
				FilterOperatorDefinition.BitwiseOrOperatorDefinition.class);
	}

	/**
	 * Creates a new FilterOperatorDefinition of the given type
	 *
	 * @return the FilterOperatorDefinition, or null if the operator is not
	 *         supported
	 */
	public static FilterOperatorDefinition newOperator(
			FilterOperator filterOperator, ExtensionObject[] objects,
			NodeManagerRoot context, FilterOperatorDefinition[] operators) {
		// Stays null only on the unsupported-operator path; every other path returns a parsed
		// instance or throws.
		FilterOperatorDefinition result = null;
		logger.debug("newOperator: {} operandCount: {}", filterOperator,
				objects.length);
		// ContentFilterBuilder checks the operand count against the operator before anything is
		// built.
		ContentFilterBuilder.checkOperandCount(filterOperator, objects.length);
		Constructor<? extends FilterOperatorDefinition> constructor = operatorConstructors.get(filterOperator);
		if (constructor == null)
			return null;
		try {
			result = constructor
					.newInstance(new Object[] {});
		} catch (Exception e) {
			// Reflective construction failures are rethrown unchecked.
			throw new RuntimeException(e);
		}
		// The boolean result of parse is not used here; callers read the outcome from
		// getElementResult.
		result.parse(objects, operators, context);
		return result;
	}

	/**
	 * Either reflective failure becomes a RuntimeException, which, thrown from the static
	 * initializer, surfaces as an initialization error of this class.
	 */
	private static void registerOperand(
			Class<? extends FilterOperand> operandId,
			Class<? extends OperandDefinition> definitionClass) {
		try {
			Constructor<? extends OperandDefinition> constructor = definitionClass
					.getConstructor(new Class[] { FilterOperand.class });
			operandConstructors.put(operandId, constructor);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same pattern as registerOperand, but looks up the public no-arg constructor.
	 */
	private static void registerOperator(FilterOperator operator,
			Class<? extends FilterOperatorDefinition> definitionClass) {
		try {
			Constructor<? extends FilterOperatorDefinition> constructor = definitionClass
					.getConstructor(new Class[] {});
			operatorConstructors.put(operator, constructor);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Resolves and caches the event's type node only when none is cached yet, so later operands
	 * reuse it. Returns false only when getType throws StatusException; an already cached type
	 * returns true with no lookup.
	 */
	protected static boolean setTypeOfEventData(EventData eventData,
			NodeManagerUaNode nodeManager) {
		if (eventData.getEventType() == null)
			try {
				if (logger.isDebugEnabled())
					logger.debug("eventData.getEventTypeId()={}",
							eventData.getEventTypeId());
				UaType eventDataEventType = nodeManager.getType(eventData
						.getEventTypeId());
				logger.debug("eventDataEventType={}", eventDataEventType);
				eventData.setEventType(eventDataEventType);
			} catch (StatusException e) {
				logger.warn("eventTypeEquals: Cannot find type node of eventData (eventTypeId="
						+ eventData.getEventTypeId() + ")", e);
				return false;
			}
		return true;
	}

	/**
	 * Element status plus per-operand status codes and diagnostics, filled by parse and partly
	 * overwritten by OfTypeOperatorDefinition.applyNodeManager.
	 */
	private final ContentFilterElementResult elementResult = new ContentFilterElementResult();

	/**
	 * Bound at the end of parse; the comparison and cast operators reach the data type converter
	 * through it.
	 */
	private NodeManagerRoot nodeManager;

	/**
	 * Operands in input order that bound without error, plus any that failed only validateOperand;
	 * its size can be smaller than the operand array.
	 */
	protected List<OperandDefinition> operandList;

	/**
	 * Fallback result for subclasses: null, meaning unknown or no match.
	 */
	public Object evaluate(EventData eventData, Boolean elvis) {
		logger.debug("FilterOperatorDefinition.evaluate: return={}",
				elvis);
		return null;
	}

	/**
	 * @return the diagnosticInfo
	 */
	public DiagnosticInfo getElementDiagnosticInfo() {
		// Always null; per-operand diagnostics live in the element result instead.
		return null;
	}

	/**
	 * @return the elementResult
	 */
	public ContentFilterElementResult getElementResult() {
		return elementResult;
	}

	/**
	 * Does the setting up of the operator
	 *
	 * @param operands
	 *            Filter operands
	 * @param operators
	 *            List of operators
	 * @param context
	 *            NodeManagerRoot
	 * @return success
	 */
	public final boolean parse(ExtensionObject[] operands,
			FilterOperatorDefinition[] operators, NodeManagerRoot context) {
		logger.debug("{} parse", getClass());
		// Recreated on each call, so the operand list is rebuilt from scratch.
		operandList = new ArrayList<FilterOperatorDefinition.OperandDefinition>(
				operands.length);

		// Starts as Good; the first Bad operand lowers it to Bad_FilterOperatorInvalid, and later
		// Bad operands keep that code.
		elementResult.setStatusCode(StatusCode.GOOD);
		// Sized to all input operands, so status entry i matches input operand i even when
		// operandList skips that operand.
		StatusCode[] operandStatusCodes = new StatusCode[operands.length];
		DiagnosticInfo[] operandDiagnosticInfos = new DiagnosticInfo[operands.length];
		for (int i = 0; i < operands.length; i++) {
			try {
				// Decodes with the encoder context of the node manager table. A decoded object
				// that is not a FilterOperand throws ClassCastException here, which is handled
				// below.
				FilterOperand operand = (FilterOperand) operands[i]
						.decode(context.getNodeManagerTable().getEncoderContext());
				// Assumes that there is an OperandDefinition class for each
				// FilterOperand class
				try {
					Constructor<? extends OperandDefinition> constructor;
					// An unregistered operand class becomes Bad_FilterOperandInvalid rather than
					// an exception.
					if ((constructor = operandConstructors.get(operand.getClass())) == null) {
						operandStatusCodes[i] = new StatusCode(
								StatusCodes.Bad_FilterOperandInvalid);
					} else {
						OperandDefinition operandDefinition = constructor
								.newInstance(new Object[] { operand });
						// Operators are applied before the node manager, because
						// ElementOperandDefinition checks its resolved operator in
						// applyNodeManager.
						operandDefinition.applyOperators(operators);
						try {
							// A binding failure keeps the operand out of operandList. A validation
							// failure happens after it was added, but both set a Bad status for
							// index i.
							operandDefinition.applyNodeManager(context);
							operandList.add(operandDefinition);
							validateOperand(operandDefinition, i);
							operandStatusCodes[i] = StatusCode.GOOD;
						} catch (StatusException e) {
							if (logger.isDebugEnabled())
								logger.debug(
										"FilterOperand {} invalid: {} diagnostics: {}",
										i, e.getStatusCode(),
										e.getDiagnosticInfo());
							operandStatusCodes[i] = e.getStatusCode();
							operandDiagnosticInfos[i] = e.getDiagnosticInfo();
						}
					}
				} catch (Exception e) {
					// Any other exception, such as a reflective construction failure, aborts
					// parsing with a RuntimeException.
					throw new RuntimeException(e);
				}
			} catch (DecodingException e) {
				logger.warn("FilterOperatorDefinition: ", e);
				ServiceException serviceException = new ServiceException(e);
				operandStatusCodes[i] = new StatusCode(
						StatusCodes.Bad_FilterOperandInvalid);
				// The diagnostics come from wrapping the decoding error in a ServiceException.
				operandDiagnosticInfos[i] = serviceException
						.getDiagnosticInfo();
				// The whole operator is invalid
				StatusCode statusCode = elementResult.getStatusCode();
				if (statusCode.isGood())
					elementResult
							.setStatusCode(new StatusCode(
									StatusCodes.Bad_FilterOperatorInvalid));
			} catch (ClassCastException e) {
				// This happens, if decoded operand is not a FilterOperand
				logger.warn("FilterOperatorDefinition: ", e);
				// No diagnostic info is attached for a non-FilterOperand object.
				operandStatusCodes[i] = new StatusCode(
						StatusCodes.Bad_FilterOperandInvalid);
				operandDiagnosticInfos[i] = null;
			}
			// The whole operator is invalid, if any operand is invalid
			if (operandStatusCodes[i].isBad())
				if (elementResult.getStatusCode().isGood())
					elementResult.setStatusCode(new StatusCode(
							StatusCodes.Bad_FilterOperatorInvalid));
		}
		// The arrays are stored before the operator-level binding, so
		// OfTypeOperatorDefinition.applyNodeManager, called next, can overwrite entry 0.
		elementResult.setOperandStatusCodes(operandStatusCodes);
		elementResult.setOperandDiagnosticInfos(operandDiagnosticInfos);

		try {
			// Runs last, once operandList is complete; a failure marks the whole element
			// Bad_FilterOperatorInvalid even if every operand was Good.
			applyNodeManager(context);
		} catch (StatusException e) {
			elementResult.setStatusCode(new StatusCode(
					StatusCodes.Bad_FilterOperatorInvalid));
		}
		return (elementResult.getStatusCode().isGood());
	}

	/**
	 * OfTypeOperatorDefinition calls this first, so getNodeManager is set before it reads its
	 * operand.
	 */
	protected void applyNodeManager(NodeManagerRoot nodeManager)
			throws StatusException {
		this.nodeManager = nodeManager;
	}

	/**
	 * Returns the Variant as a java.lang.Boolean, if it is a Boolean *or*
	 * convertible to a Boolean. If the Variant value is null, or it is not
	 * convertible to a Boolean, null is returned
	 *
	 * @param variant
	 * @return the Boolean value or null
	 */
	protected Boolean asBoolean(Variant variant) {
		if (isNull(variant))
			return null;
		try {
			// A ClassCastException from booleanValue turns into null with a warning.
			return variant.booleanValue();
		} catch (ClassCastException e) {
			logger.warn("Cannot convert variant {} to Boolean: using null",
					variant);
			return null;
		}
	}

	/**
	 * Same check as in AbstractAttributeOperandDefinition, but through the root node manager bound
	 * in parse; OfTypeOperatorDefinition uses it.
	 */
	protected Boolean eventTypeEquals(UaType asType, NodeId nodeId,
			EventData eventData) {
		try {
			return getNodeManager().isOfType(eventData.getEventTypeId(),
					eventData.getEventType(), nodeId, asType);
		} catch (StatusException e) {
			logger.debug("EventTypeId not referring to a valid node", e);
		}
		return false;
	}

	/**
	 * @return the nodeManager
	 */
	protected NodeManagerRoot getNodeManager() {
		return nodeManager;
	}

	/**
	 * Checks, if the operand has null value
	 *
	 * @param operandValue
	 * @return true if the value is null or empty
	 */
	protected boolean isNull(Variant operandValue) {
		return operandValue == null || operandValue.isEmpty();
	}

	/**
	 * Hook that parse calls after an operand is bound and added, with its input index; throwing
	 * StatusException marks that operand Bad.
	 */
	protected void validateOperand(OperandDefinition operand, int index)
			throws StatusException {
		// Default: no validation
	}

	/**
	 * Logical AND; a known false decides the result even when the other side is unknown.
	 */
	static class AndOperatorDefinition extends BooleanOperatorDefinition {

		public AndOperatorDefinition() {
		}

		@Override
		protected final Object combine(boolean value1, boolean value2) {
			return value1 && value2;
		}

		@Override
		protected final Boolean shortCircuitValue() {
			return false;
		}
	}

	/**
	 * Tests whether operand1 >= operand2 and operand1 <= operand3 with Variant.compareTo, without
	 * implicit conversion; for example, 5 with bounds 1 and 10 gives true.
	 */
	static class BetweenOperatorDefinition extends FilterOperatorDefinition {

		public BetweenOperatorDefinition() {
		}

		@Override
		public Object evaluate(EventData eventData, Boolean elvis) {
			if (logger.isDebugEnabled())
				logger.debug("evaluate: operandList.count={}", operandList
						.size());
			Variant value1 = null, value2 = null, value3 = null;
			FilterOperatorDefinition.OperandDefinition operand1 = operandList
					.get(0);
			FilterOperatorDefinition.OperandDefinition operand2 = operandList
					.get(1);
			FilterOperatorDefinition.OperandDefinition operand3 = operandList
					.get(2);
			value1 = operand1.getValue(eventData, elvis);
			value2 = operand2.getValue(eventData, elvis);
			value3 = operand3.getValue(eventData, elvis);
			logger.debug("evaluate: value1={}", value1);
			logger.debug("evaluate: value2={}", value2);
			logger.debug("evaluate: value3={}", value3);
			if (!isNull(value1) && !isNull(value2))
				try {
					return value1.compareTo(value2) >= 0
							&& value1.compareTo(value3) <= 0;
				} catch (RuntimeException e) {
					logger.warn("Cannot compare filtered values {} vs. {}",
							operand1, operand2);
				}
			return super.evaluate(eventData, elvis);
		}
	}

	/**
	 * Bitwise AND of the two operands as longs.
	 */
	static class BitwiseAndOperatorDefinition extends
			BitwiseOperatorDefinition {

		public BitwiseAndOperatorDefinition() {
		}

		@Override
		protected final long combineBits(long value1, long value2) {
			return value1 & value2;
		}
	}

	/**
	 * Bitwise OR of the two operands as longs.
	 */
	static class BitwiseOrOperatorDefinition extends
			BitwiseOperatorDefinition {

		public BitwiseOrOperatorDefinition() {
		}

		@Override
		protected final long combineBits(long value1, long value2) {
			return value1 | value2;
		}
	}

	/**
	 * Converts the first operand to the data type whose NodeId is given by the second operand, and
	 * returns the converted Variant.
	 */
	static class CastOperatorDefinition extends FilterOperatorDefinition {

		public CastOperatorDefinition() {
		}

		@Override
		public Object evaluate(EventData eventData, Boolean elvis) {
			if (logger.isDebugEnabled())
				logger.debug("Cast evaluate: operandList.count={}", operandList
						.size());
			Variant value1 = null, value2;
			FilterOperatorDefinition.OperandDefinition operand1 = operandList
					.get(0);
			FilterOperatorDefinition.OperandDefinition operand2 = operandList
					.get(1);
			value1 = operand1.getValue(eventData, elvis);
			value2 = operand2.getValue(eventData, elvis);
			logger.debug("Cast evaluate: value1={}", value1);
			logger.debug("Cast evaluate: value2={}", value2);
			// value2 gives the NodeId of the target type
			if (!isNull(value1) && !isNull(value2)) {
				// A second operand that yields no NodeId gives null with a warning.
				NodeId targetType = value2.asClass(NodeId.class,
						(NodeId) null);
				if (targetType == null) {
					logger.warn("Cannot find type to cast: {}", operand2);
					return null;
				}
				// Use DataTypeConverter to convert value1 to the type
				try {
					// Converts by type NodeId through the root manager's converter; a
					// ServiceResultException gives null.
					Variant result = getNodeManager().getDataTypeConverter()
							.convert(value1, targetType);
					logger.debug("result={}", result);
					return result;
				} catch (ServiceResultException e) {
					logger.warn(String.format(
							"Cast of value %s to type %s failed:", value1,
							value2), e);
					return null;
				}
			}
			return super.evaluate(eventData, elvis);

		}
	}

	static class EqualsOperatorDefinition extends ComparisonOperatorDefinition {

		public EqualsOperatorDefinition() {
		}

		@Override
		protected final Object compare(Variant value1, Variant value2) {
			// Runs after implicit conversion, so Integer 5 and Double 5.0 are compared as two
			// Doubles.
			return value1.valueEquals(value2);
		}
	}

	static class GreaterThanOperatorDefinition extends
			ComparisonOperatorDefinition {

		public GreaterThanOperatorDefinition() {
		}

		@Override
		protected final Object compare(Variant value1, Variant value2) {
			// Positive compareTo means value1 is larger.
			return value1.compareTo(value2) > 0;
		}
	}

	static class GreaterThanOrEqualOperatorDefinition extends
			ComparisonOperatorDefinition {

		public GreaterThanOrEqualOperatorDefinition() {
		}

		@Override
		protected final Object compare(Variant value1, Variant value2) {
			return value1.compareTo(value2) >= 0;
		}
	}

	/**
	 * True when the first operand equals any later one by valueEquals, without implicit
	 * conversion; false when none match.
	 */
	static class InListOperatorDefinition extends FilterOperatorDefinition {

		public InListOperatorDefinition() {
		}

		@Override
		public Object evaluate(EventData eventData, Boolean elvis) {
			if (logger.isDebugEnabled())
				logger.debug("evaluate: operandList.count={}", operandList
						.size());
			FilterOperatorDefinition.OperandDefinition operand1 = operandList
					.get(0);
			Variant value1 = operand1.getValue(eventData, elvis);
			logger.debug("evaluate: value1={}", value1);
			// Only a null first value gives null; an empty Variant goes on into the comparisons.
			if (value1 == null)
				return null;
			for (int i = 1; i < operandList.size(); i++) {
				FilterOperatorDefinition.OperandDefinition operandi = operandList
						.get(i);
				Variant valuei = operandi.getValue(eventData, elvis);
				logger.debug("evaluate: value2={}", valuei);
				// Null or empty list entries are skipped, and the first match returns at once, so
				// later operands are not evaluated.
				if (!isNull(valuei))
					try {
						if (value1.valueEquals(valuei))
							return true;
					} catch (RuntimeException e) {
						logger.warn("Cannot compare filtered values {} vs. {}",
								operand1, operandi);
					}
			}
			return false;
		}
	}

	static class IsNullOperatorDefinition extends FilterOperatorDefinition {

		public IsNullOperatorDefinition() {
		}

		@Override
		public Object evaluate(EventData eventData, Boolean elvis) {
			FilterOperatorDefinition.OperandDefinition operand1 = operandList
					.get(0);
			Variant value = operand1.getValue(eventData, elvis);
			logger.debug("value={}", value);
			boolean isNull = isNull(value);
			// With elvis, a missing value gives null instead of true; a present value gives false
			// in both modes.
			if (isNull && elvis)
				return null;
			return isNull;
		}
	}

	static class LessThanOperatorDefinition extends ComparisonOperatorDefinition {

		public LessThanOperatorDefinition() {
		}

		@Override
		protected final Object compare(Variant value1, Variant value2) {
			// Negative compareTo means value1 is smaller.
			return value1.compareTo(value2) < 0;
		}
	}

	static class LessThanOrEqualOperatorDefinition extends
			ComparisonOperatorDefinition {

		public LessThanOrEqualOperatorDefinition() {
		}

		@Override
		protected final Object compare(Variant value1, Variant value2) {
			return value1.compareTo(value2) <= 0;
		}
	}

	/**
	 * Matches the first operand's text against a pattern from the second, with % for any run, _
	 * for one character, and [...] sets kept as is. Both values go through implicit conversion
	 * first, because this extends the comparison base.
	 */
	static class LikeOperatorDefinition extends
			ComparisonOperatorDefinition {

		/**
		 * Literal * and . are bracketed so they match themselves, % becomes .* and _ becomes a
		 * dot. A backslash-escaped percent or underscore turns back into a plain one: a\%b becomes
		 * a%b, while a%b becomes a.*b.
		 */
		private static String toSegmentRegex(String segment) {
			// Escape characters
			String result = segment.replace("*", "[*]").replace(".", "[.]");
			// Now handle % and _ wildcards
			result = result.replace("%", ".*").replace("_", ".");
			// ... and unescape them to the expected output
			result = result.replace("\\.*", "%");
			result = result.replace("\\.", "_");
			return result;
		}

		/**
		 * Regex text built once in validateOperand when operand 1 is a literal; when it stays
		 * null, compare rebuilds the regex on each evaluation.
		 */
		private String fixedRegex = null;

		public LikeOperatorDefinition() {
		}

		/**
		 * Text outside brackets goes through toSegmentRegex, and each [...] including its brackets
		 * is kept verbatim. The result is anchored unless the raw pattern starts or ends with .*;
		 * for example, ab[xy]% gives ^ab[xy].*$.
		 */
		private String toRegex(String value2s) {
			List<String> segments = new ArrayList<String>();
			int start = 0;
			// Stops at the first [ that has no later ], leaving the rest of the text to the final
			// segment.
			for (int i, j; start < value2s.length()
					&& (i = value2s.indexOf('[', start)) >= 0
					&& (j = value2s.indexOf(']', i)) >= 0; start = j + 1) {
				segments.add(toSegmentRegex(value2s.substring(start, i)));
				segments.add(value2s.substring(i, j + 1));
			}
			segments.add(toSegmentRegex(value2s.substring(start)));
			StringBuilder result = new StringBuilder();
			if (!value2s.startsWith(".*"))
				result.append("^");
			for (String s : segments)
				result.append(s);
			if (!value2s.endsWith(".*"))
				result.append("$");
			return result.toString();
		}

		@Override
		protected final Object compare(Variant value1, Variant value2) {
			// Both sides use the held value's toString, so a non-string value matches by its text
			// form.
			String value1s = value1.getValue().toString();
			String regexp = fixedRegex != null ? fixedRegex : toRegex(value2
					.getValue().toString());
			logger.debug("regexp={}", regexp);
			// String.matches succeeds only when the whole string matches.
			return value1s.matches(regexp);
		}

		/**
		 * Only a literal at index 1 can be precomputed, since it cannot change between events; its
		 * getValue ignores the null event data.
		 */
		@Override
		protected void validateOperand(OperandDefinition operand, int index)
				throws StatusException {
			super.validateOperand(operand, index);
			// parse the regular expression, if it will not change within the
			// operator
			if (index != 1
					|| !(operand instanceof OperandDefinition.LiteralOperandDefinition))
				return;
			try {
				Variant value = operand.getValue(null, true);
				fixedRegex = toRegex(value.getValue().toString());
				// A pattern that fails to compile marks operand 1 as Bad_FilterOperandInvalid.
				java.util.regex.Pattern.compile(fixedRegex);
			} catch (Exception e) {
				throw new StatusException(StatusCodes.Bad_FilterOperandInvalid,
						e);
			}

		}
	}

	/**
	 * Logical NOT; an unknown operand stays unknown, giving null whatever elvis is.
	 */
	static class NotOperatorDefinition extends FilterOperatorDefinition {

		public NotOperatorDefinition() {
		}

		@Override
		public Object evaluate(EventData eventData, Boolean elvis) {
			FilterOperatorDefinition.OperandDefinition operand1 = operandList
					.get(0);
			Variant value1 = operand1.getValue(eventData, elvis);
			Boolean boolvalue1 = asBoolean(value1);
			return boolvalue1 == null ? null : !boolvalue1;
		}
	}

	/**
	 * Checks the event's type against a NodeId read from the first operand when the node manager
	 * is bound.
	 */
	static class OfTypeOperatorDefinition extends FilterOperatorDefinition {

		/**
		 * Type node for filteredEventTypeId; null when no node manager was given.
		 */
		private UaType filteredEventType;
		private NodeId filteredEventTypeId;

		public OfTypeOperatorDefinition() {
		}

		@Override
		public Object evaluate(EventData eventData, Boolean elvis) {
			logger.debug("OfType evaluate: filteredEventTypeId={}",
					filteredEventTypeId);
			// A null type id gives false, or null when elvis is true.
			if (!NodeId.isNull(filteredEventTypeId)) {
				logger.debug("OfType evaluate: filteredEventType={}",
						filteredEventType);
				// The event's type node is cached only when the filtered type resolved; the type
				// check runs either way.
				if (filteredEventType != null)
					setTypeOfEventData(eventData, getNodeManager());
				Boolean result = eventTypeEquals(filteredEventType,
						filteredEventTypeId, eventData);
				logger.debug("OfType evaluate: return={}", result);
				return result;
			}
			return (elvis) ? null : false;
		}

		@Override
		protected void applyNodeManager(NodeManagerRoot nodeManager)
				throws StatusException {
			logger.debug("OfTypeOperatorDefinition.applyNodeManager");
			super.applyNodeManager(nodeManager);
			// The list is empty when the only operand failed to bind; that case is reported as
			// Bad_FilterOperandInvalid.
			if (operandList.isEmpty())
				throw new StatusException(StatusCodes.Bad_FilterOperandInvalid);
			FilterOperatorDefinition.OperandDefinition operand1 = operandList
					.get(0);
			// Read once with no event data, so the filtered type is fixed for all later
			// evaluations.
			Variant operandValue = operand1.getValue(null, null);
			// A missing value, or one that gives no NodeId, becomes NodeId.NULL, which then raises
			// Bad_NodeIdInvalid below.
			filteredEventTypeId = operandValue == null ? NodeId.NULL
					: operandValue.asClass(NodeId.class, NodeId.NULL);
			try {
				if (NodeId.isNull(filteredEventTypeId))
					throw new StatusException(StatusCodes.Bad_NodeIdInvalid);
				filteredEventType = nodeManager != null ? nodeManager
						.getType(filteredEventTypeId) : null;
				logger.debug(
						"OfTypeOperatorDefinition.applyNodeManager: filteredEventType={}",
						filteredEventType);
			} catch (ClassCastException e) {
				// A ClassCastException from getType sets operand 0 to Bad_FilterOperandInvalid
				// before rethrowing as a StatusException.
				StatusCode statusCode = new StatusCode(
						StatusCodes.Bad_FilterOperandInvalid);
				getElementResult().getOperandStatusCodes()[0] = statusCode;
				throw new StatusException("Node is not a Type", statusCode);
			} catch (StatusException e) {
				// Any StatusException, including Bad_NodeIdInvalid for a null id, sets operand 0
				// to Bad_NodeIdUnknown before rethrowing; parse then marks the element
				// Bad_FilterOperatorInvalid.
				getElementResult().getOperandStatusCodes()[0] = new StatusCode(
						StatusCodes.Bad_NodeIdUnknown);
				throw e;
			}
		}
	}

	/**
	 * Logical OR; a known true decides the result even when the other side is unknown.
	 */
	static class OrOperatorDefinition extends BooleanOperatorDefinition {

		public OrOperatorDefinition() {
		}

		@Override
		protected final Object combine(boolean value1, boolean value2) {
			return value1 || value2;
		}

		@Override
		protected final Boolean shortCircuitValue() {
			return true;
		}
	}
}
