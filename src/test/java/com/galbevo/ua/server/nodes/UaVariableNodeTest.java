/*
 * Defines a scalar Range variable type in the test namespace once for the class. Its instances
 * should get one component variable per structure field, with writes to the structure and to a
 * field showing up in each other. Array ranks and non-structure types should get no components,
 * and a structure array value should yield the structure's data type.
 */
package com.galbevo.ua.server.nodes;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.Range;

import com.galbevo.ua.TestServer;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;

/** S6b: a structure-valued variable with one component variable per field, kept in sync. */
public class UaVariableNodeTest {

	private static TestServer ts;
	private static NodeManagerUaNode nm;
	private static int ns;
	private static NodeId rangeVariableType;

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4923);
		nm = ts.nodeManager;
		ns = nm.getNamespaceIndex();
		rangeVariableType = new NodeId(ns, "RangeVariableType");
		UaVariableTypeNode type = nm.addType(rangeVariableType, "RangeVariableType",
				(UaVariableTypeNode) nm.getNodeManagerTable().getType(Identifiers.BaseDataVariableType));
		type.setDataTypeId(Identifiers.Range);
		// -1 makes values scalar; with a rank of 1 instances get no field components, as the
		// second test shows.
		type.setValueRank(-1);
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	@Test
	public void fieldComponentsFollowStructureAndBack() throws Exception {
		UaVariable span = (UaVariable) nm.createInstance(rangeVariableType, "Span");
		nm.addNodeAndReference(ts.device, span, Identifiers.HasComponent);
		// The components are named after the Range fields, in the test namespace.
		UaVariable low = (UaVariable) span.getComponent(new QualifiedName(ns, "Low"));
		UaVariable high = (UaVariable) span.getComponent(new QualifiedName(ns, "High"));
		// A field's data type follows the field's type in the structure.
		assertTrue(high.getDataType().inheritsFrom(Identifiers.Double));

		// Setting the structure updates the field variables, seen both on the server and over the
		// client.
		span.setValue(new DataValue(new Variant(new Range(1.0, 9.0))));
		assertEquals(1.0, low.getValue().getValue().getValue());
		assertEquals(9.0, ts.client.readValue(high.getNodeId()).getValue().getValue());

		// Writing one field updates that field in the structure; Low keeps its 1.0.
		assertTrue(ts.client.writeValue(high.getNodeId(), 20.0));
		Range r = (Range) ts.client.readValue(span.getNodeId()).getValue().getValue();
		assertEquals(1.0, r.getLow(), 0);
		assertEquals(20.0, r.getHigh(), 0);
	}

	@Test
	public void onlyScalarStructuresGetComponents() throws Exception {
		UaVariableTypeNode arrayType = nm.addType(new NodeId(ns, "RangeArrayType"), "RangeArrayType",
				(UaVariableTypeNode) nm.getNodeManagerTable().getType(Identifiers.BaseDataVariableType));
		arrayType.setDataTypeId(Identifiers.Range);
		arrayType.setValueRank(1);
		UaNode array = nm.createInstance(arrayType.getNodeId(), "Spans");
		assertEquals(0, array.getComponents().length);
		// A type without a structure data type gets no components either.
		UaNode plain = nm.createInstance(Identifiers.BaseDataVariableType, "Plain");
		assertEquals(0, plain.getComponents().length);
	}

	@Test
	public void structureArrayGivesTheDataType() throws Exception {
		PlainVariable<Range[]> spans = new PlainVariable<Range[]>(nm, new NodeId(ns, "SpanArray"), "SpanArray",
				Locale.ENGLISH);
		// With the data type cleared, setting a Range[] value gives the data type Range, not an
		// array type.
		spans.setDataTypeId(NodeId.NULL);
		spans.setCurrentValue(new Range[] { new Range(1.0, 9.0) });
		assertEquals(Identifiers.Range, spans.getDataTypeId());
	}
}
