/*
 * Declares three methods on a test server and calls them: Scale on the device, served by a call
 * listener added to the node manager's MethodManagerUaNode; Silent, with no handler; and Twice,
 * served by the Calculator object's own callMethod override. Calls go through the client by node
 * id, through a server-local call on the object, and through the client-side address space node,
 * both synchronously and asynchronously. Further tests check the codes for bad input arguments,
 * for calls with no handler or no method manager, and from the static argument check.
 */
package com.galbevo.ua.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Argument;
import org.opcfoundation.ua.core.CallMethodRequest;
import org.opcfoundation.ua.core.CallMethodResult;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.transport.AsyncResult;

import com.galbevo.ua.MethodCallStatusException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.TestServer;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.nodes.PlainMethod;
import com.galbevo.ua.server.nodes.UaObjectNode;
import com.galbevo.ua.types.opcua.client.BaseObjectTypeImpl;

/**
 * The client calls methods served by MethodManagerUaNode, handled by a CallableListener
 * or by the object node itself, with the input arguments checked against the method's declaration.
 */
public class MethodManagerUaNodeTest {

	/**
	 * All these fields are set once in start() and shared by every test.
	 */
	private static TestServer ts;
	private static int ns;
	private static PlainMethod scale;
	private static PlainMethod silent;
	private static PlainMethod twice;
	private static Calculator calculator;

	/** An object that serves its method "Twice" itself. */
	private static class Calculator extends UaObjectNode {
		Calculator(NodeManagerUaNode nm, NodeId id) {
			super(nm, id, "Calculator", Locale.ENGLISH);
		}

		@Override
		public Variant[] callMethod(ServiceContext context, NodeId methodId, Variant[] inputs, StatusCode[] results,
				DiagnosticInfo[] diagnostics) throws StatusException {
			if (!methodId.equals(twice.getNodeId())) {
				return super.callMethod(context, methodId, inputs, results, diagnostics);
			}
			// Returns one output, double the first input: 2.5 gives 5.0.
			return new Variant[] { new Variant(2 * (Double) inputs[0].getValue()) };
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		ts = new TestServer(4932);
		ns = ts.nodeManager.getNamespaceIndex();
		// Scale takes a Double and an Int32 and returns one Double.
		scale = method("Scale", ts.device, argument("Value", Identifiers.Double), argument("Factor", Identifiers.Int32));
		scale.setOutputArguments(new Argument[] { argument("Result", Identifiers.Double) });
		((MethodManagerUaNode) ts.nodeManager.getMethodManager()).addCallListener(
				(context, objectId, object, methodId, method, inputs, inputResults, inputDiagnostics, outputs) -> {
					if (!methodId.equals(scale.getNodeId())) {
						return false;
					}
					// Int32 arrives as Integer, so 1.5 and 4 give 6.0.
					outputs[0] = new Variant((Double) inputs[0].getValue() * (Integer) inputs[1].getValue());
					return true;
				});
		// Silent has no inputs and no handler, and calls to it are expected to fail.
		silent = method("Silent", ts.device);
		calculator = new Calculator(ts.nodeManager, new NodeId(ns, "Calculator"));
		ts.nodeManager.addNodeAndReference(ts.device, calculator, Identifiers.HasComponent);
		// Created after Calculator is added, since Twice is a component of it.
		twice = method("Twice", calculator, argument("Value", Identifiers.Double));
	}

	@AfterClass
	public static void stop() {
		ts.close();
	}

	private static PlainMethod method(String name, UaNode parent, Argument... inputs) throws StatusException {
		PlainMethod m = new PlainMethod(ts.nodeManager, new NodeId(ns, name), name, Locale.ENGLISH);
		m.setInputArguments(inputs);
		ts.nodeManager.addNodeAndReference(parent, m, Identifiers.HasComponent);
		return m;
	}

	/**
	 * A value rank of -1 declares a scalar argument.
	 */
	private static Argument argument(String name, NodeId dataType) {
		Argument a = new Argument();
		a.setName(name);
		a.setDataType(dataType);
		a.setValueRank(-1);
		return a;
	}

	/**
	 * The actual code is the failure message, so a wrong code shows in the output.
	 */
	private static void assertCode(UnsignedInteger expected, StatusCode actual) {
		assertEquals(String.valueOf(actual), new StatusCode(expected), actual);
	}

	/**
	 * Returns the exception so callers can inspect its codes, and the AssertionError is thrown
	 * outside the try so it is not mistaken for a method failure.
	 */
	private static MethodCallStatusException callFails(NodeId object, NodeId method, Variant... inputs)
			throws Exception {
		try {
			ts.client.call(object, method, inputs);
		} catch (MethodCallStatusException e) {
			return e;
		}
		throw new AssertionError("call succeeded");
	}

	@Test
	public void callsMethodsThroughListenersAndObjects() throws Exception {
		NodeId device = ts.device.getNodeId();
		Variant[] out = ts.client.call(device, scale.getNodeId(), new Variant(1.5), new Variant(4));
		assertArrayEquals(new Variant[] { new Variant(6.0) }, out);
		out = ts.client.call(calculator.getNodeId(), twice.getNodeId(), new Variant(2.5));
		assertArrayEquals(new Variant[] { new Variant(5.0) }, out);
		// server-local call on the object
		assertArrayEquals(new Object[] { 7.0 }, calculator.callMethod(twice.getNodeId(), 3.5));
		// client-side object node: call by browse name
		BaseObjectTypeImpl node = (BaseObjectTypeImpl) ts.client.getAddressSpace().getNode(device);
		// Finds Scale by browse name under the device node: 1.5 times 2 gives 3.0.
		assertArrayEquals(new Object[] { 3.0 }, node.callMethod(new QualifiedName(ns, "Scale"), 1.5, 2));
		// asynchronous: outputs, or the failure, come through the AsyncResult
		QualifiedName scaleName = new QualifiedName(ns, "Scale");
		// 1.5 times 3 gives 4.5, delivered when the AsyncResult completes.
		assertArrayEquals(new Object[] { 4.5 }, node.callMethodAsync(scaleName, 1.5, 3).waitForResult(5, TimeUnit.SECONDS));
		// A String where a Double is declared fails, and the failure surfaces only when
		// waitForResult throws.
		AsyncResult<Object[]> failed = node.callMethodAsync(scaleName, "x", 3);
		try {
			failed.waitForResult(5, TimeUnit.SECONDS);
			fail("bad call completed");
		} catch (ServiceResultException e) {
			// expected
		}
		try {
			// An unknown browse name fails on the client with IllegalArgumentException before any
			// call.
			node.callMethod(new QualifiedName(ns, "Nothing"));
			fail("unknown method called");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("The method node"));
		}
	}

	@Test
	public void inputArgumentsAreChecked() throws Exception {
		NodeId device = ts.device.getNodeId();
		NodeId s = scale.getNodeId();
		// One input where two are declared gives Bad_ArgumentsMissing, and three give
		// Bad_TooManyArguments.
		assertCode(StatusCodes.Bad_ArgumentsMissing, callFails(device, s, new Variant(1.5)).getStatusCode());
		assertCode(StatusCodes.Bad_TooManyArguments,
				callFails(device, s, new Variant(1.5), new Variant(2), new Variant(3)).getStatusCode());
		// A String against Double and an Integer array against a scalar Int32 each get
		// Bad_TypeMismatch, and the call as a whole gets Bad_InvalidArgument.
		MethodCallStatusException e = callFails(device, s, new Variant("x"), new Variant(new Integer[] { 2 }));
		assertCode(StatusCodes.Bad_InvalidArgument, e.getStatusCode());
		assertCode(StatusCodes.Bad_TypeMismatch, e.getInputArgumentResults()[0]);
		assertCode(StatusCodes.Bad_TypeMismatch, e.getInputArgumentResults()[1]);
		// a good call reports each argument as good
		CallMethodResult r = ts.client.call(new CallMethodRequest(device, s, new Variant[] { new Variant(1.0),
				new Variant(1) })).getResults()[0];
		assertArrayEquals(new StatusCode[] { StatusCode.GOOD, StatusCode.GOOD }, r.getInputArgumentResults());
	}

	@Test
	public void callsWithoutAHandlerFail() throws Exception {
		NodeId device = ts.device.getNodeId();
		// Silent has no handler, and the Temperature variable's id used as a method id gives the
		// same Bad_MethodInvalid.
		assertCode(StatusCodes.Bad_MethodInvalid, callFails(device, silent.getNodeId()).getStatusCode());
		assertCode(StatusCodes.Bad_MethodInvalid, callFails(device, ts.temperature.getNodeId()).getStatusCode());
		// a node manager with the base MethodManager, and one without any
		NodeManagerUaNode other = new NodeManagerUaNode(ts.server, "urn:galbevo:test:methods");
		UaObjectNode object = new UaObjectNode(other, new NodeId(other.getNamespaceIndex(), "O"), "O", Locale.ENGLISH);
		other.addNode(object);
		// A bare MethodManager subclass on that manager is expected to answer with
		// Bad_NotImplemented.
		new MethodManager(other) {
		};
		assertCode(StatusCodes.Bad_NotImplemented, callFails(object.getNodeId(), silent.getNodeId()).getStatusCode());
		// With no method manager at all the call gets Bad_NotSupported instead.
		other.setMethodManager(null);
		assertCode(StatusCodes.Bad_NotSupported, callFails(object.getNodeId(), silent.getNodeId()).getStatusCode());
	}

	@Test
	public void staticArgumentCheck() throws Exception {
		// One expected Java class per input argument, in order.
		Class<?>[] classes = { Double.class, String.class };
		StatusCode[] codes = new StatusCode[2];
		DiagnosticInfo[] infos = new DiagnosticInfo[2];
		MethodManager.checkInputArguments(classes, new Variant[] { new Variant(1.0), new Variant("a") }, codes, infos,
				true);
		// When every argument matches, each gets a Good code.
		assertArrayEquals(new StatusCode[] { StatusCode.GOOD, StatusCode.GOOD }, codes);
		try {
			// Too few arguments throw before any type is checked, and the message states the
			// expected count.
			MethodManager.checkInputArguments(classes, new Variant[] { new Variant(1.0) }, codes, infos, true);
			fail("missing argument accepted");
		} catch (StatusException e) {
			assertCode(StatusCodes.Bad_ArgumentsMissing, e.getStatusCode());
			assertEquals("Expecting 2 arguments", e.getMessage());
		}
		try {
			MethodManager.checkInputArguments(classes, new Variant[] { new Variant(1.0), new Variant("a"), new Variant(2) },
					codes, infos, true);
			fail("extra argument accepted");
		} catch (StatusException e) {
			assertCode(StatusCodes.Bad_TooManyArguments, e.getStatusCode());
		}
		// A fresh array shows which entries a failing check leaves unset.
		codes = new StatusCode[2];
		try {
			MethodManager.checkInputArguments(classes, new Variant[] { new Variant(1), new Variant("a") }, codes,
					infos, true);
			fail("wrong type accepted");
		} catch (StatusException e) {
			assertCode(StatusCodes.Bad_InvalidArgument, e.getStatusCode());
			assertCode(StatusCodes.Bad_TypeMismatch, codes[0]);
			// Only the mismatching first argument gets a code, and the valid second one stays
			// null.
			assertNull(codes[1]);
		}
	}
}
