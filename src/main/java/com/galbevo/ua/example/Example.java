/*
 * Demonstrates a full OPC UA round trip inside one process, with security settings built from the
 * host framework's flag types. A server is configured, given a Device object with a Temperature
 * variable and a Scale method, and started. A client on the same machine then reads and writes the
 * variable and watches its changes through a subscription. It also calls Scale with arguments
 * converted from host framework vectors. The client is always disconnected and the server shut
 * down, even when a step fails.
 */
package com.galbevo.ua.example;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BVector;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.Argument;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.transport.security.HttpsSecurityPolicy;
import org.opcfoundation.ua.transport.security.SecurityMode;

import com.galbevo.ua.ApplicationIdentity;
import com.galbevo.ua.client.MonitoredDataItem;
import com.galbevo.ua.client.Subscription;
import com.galbevo.ua.client.UaClient;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.MethodManagerUaNode;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.UaServer;
import com.galbevo.ua.server.nodes.PlainMethod;
import com.galbevo.ua.server.nodes.PlainVariable;
import com.galbevo.ua.server.nodes.UaObjectNode;
import com.tridium.opcUaCore.BOpcHttpsSecurityPolicies;
import com.tridium.opcUaCore.BOpcTcpSecurityModes;
import com.tridium.opcUaCore.BOpcTcpSecurityPolicies;
import com.tridium.opcUaCore.BUaArgument;
import com.tridium.opcUaCore.BUaArgumentVector;
import com.tridium.opcUaCore.OpcUaSecurityMode;

/**
 * Example program: does the part of the host framework that loads the opcUaCore classes. It turns
 * security flags into server security modes, starts a server with a namespace of its own (a
 * variable and a method), connects a client to it, reads, writes, calls the method, subscribes to
 * the variable and shuts down.
 * <p>
 * Argument: the folder for the application certificates (default: {@code pki} in the working folder).
 */
public class Example {

	/**
	 * Registered through NodeManagerUaNode; the index it receives is the namespace part of every
	 * NodeId the example creates.
	 */
	private static final String NAMESPACE = "urn:galbevo:example";

	public static void main(String[] args) throws Exception {
		// Certificates are kept in the first program argument's folder, or in "pki" relative to
		// the working folder when no argument is given.
		File pki = new File(args.length > 0 ? args[0] : "pki");

		// Security flags as the host framework holds them: mode bits None|SignAndEncrypt, policy Basic256Sha256
		SecurityMode[] modes = OpcUaSecurityMode.makeSecurityModes(
				BOpcTcpSecurityModes.make(BOpcTcpSecurityModes.NONE | BOpcTcpSecurityModes.SIGN_AND_ENCRYPT),
				BOpcTcpSecurityPolicies.make(BOpcTcpSecurityPolicies.BASIC256SHA256));
		// These HTTPS policies are handed to the server below, next to the TCP security modes
		// built from the flags.
		HttpsSecurityPolicy[] httpsPolicies = BOpcHttpsSecurityPolicies.DEFAULT.getSupportedPolicies();
		System.out.println("Security modes: " + java.util.Arrays.toString(modes));
		System.out.println("HTTPS policies: " + java.util.Arrays.toString(httpsPolicies));

		ApplicationDescription description = new ApplicationDescription();
		description.setApplicationName(new LocalizedText("ExampleServer", Locale.ENGLISH));
		description.setApplicationUri("urn:hostname:galbevo:ExampleServer");
		description.setProductUri("urn:galbevo:ExampleServer");
		description.setApplicationType(ApplicationType.Server);
		ApplicationIdentity identity = ApplicationIdentity.loadOrCreateCertificate(description, "Galbevo",
				null, pki, true);

		// The server is configured before init(), its namespace nodes are added between init() and
		// start(), and only then do clients connect.
		UaServer server = new UaServer();
		server.setApplicationIdentity(identity);
		server.setPort(4840);
		server.setServerName("ExampleServer");
		server.setUseLocalhost(true);
		server.setSecurityModes(modes);
		server.setHttpsSecurityPolicies(httpsPolicies);
		server.addUserTokenPolicy(UserTokenPolicy.ANONYMOUS);
		server.init();

		NodeManagerUaNode nodeManager = new NodeManagerUaNode(server, NAMESPACE);
		int ns = nodeManager.getNamespaceIndex();
		UaObjectNode device = new UaObjectNode(nodeManager, new NodeId(ns, "Device"), "Device", Locale.ENGLISH);
		// Organizes under the standard Objects folder lets a client browsing from Objects reach
		// Device.
		nodeManager.addNodeAndReference((UaNode) server.getNodeManagerRoot().getObjectsFolder(), device,
				Identifiers.Organizes);
		PlainVariable<Double> temperature = new PlainVariable<Double>(nodeManager, new NodeId(ns, "Temperature"),
				"Temperature", Locale.ENGLISH);
		temperature.setDataTypeId(Identifiers.Double);
		temperature.setAccessLevel(AccessLevel.READWRITE);
		// This 20.5 is what the first read and the first subscription notification report.
		temperature.setCurrentValue(20.5);
		nodeManager.addNodeAndReference(device, temperature, Identifiers.HasComponent);

		// Method Scale(Double value, Int32 factor) -> Double
		PlainMethod scale = new PlainMethod(nodeManager, new NodeId(ns, "Scale"), "Scale", Locale.ENGLISH);
		// A value rank of -1 marks each argument as a scalar, as the OPC UA standard defines it.
		scale.setInputArguments(new Argument[] { new Argument("Value", Identifiers.Double, -1, null, null),
				new Argument("Factor", Identifiers.Int32, -1, null, null) });
		scale.setOutputArguments(new Argument[] { new Argument("Result", Identifiers.Double, -1, null, null) });
		nodeManager.addNodeAndReference(device, scale, Identifiers.HasComponent);
		((MethodManagerUaNode) nodeManager.getMethodManager()).addCallListener(
				(context, objectId, object, methodId, method, inputs, inputResults, inputDiagnostics, outputs) -> {
					// The listener is consulted for method calls on this node manager's nodes;
					// returning false for any method other than Scale leaves those calls to other
					// handlers.
					if (!methodId.equals(scale.getNodeId())) {
						return false;
					}
					// Both inputs are read through Number, so any numeric Variant is accepted; for
					// example, 1.5 and 4 give 6.0.
					double value = ((Number) inputs[0].getValue()).doubleValue();
					int factor = ((Number) inputs[1].getValue()).intValue();
					outputs[0] = new Variant(value * factor);
					return true;
				});
		server.start();
		System.out.println("Server started: " + server.getEndpoints()[0].getEndpointUrl());

		// The client connects to the first endpoint the server reports.
		UaClient client = new UaClient(server.getEndpoints()[0].getEndpointUrl());
		// SecurityMode.NONE works only because the mode flags above include NONE.
		client.setSecurityMode(SecurityMode.NONE);
		client.connect();
		try {
			System.out.println("Read Temperature: " + client.readValue(temperature.getNodeId()).getValue());

			BlockingQueue<DataValue> changes = new LinkedBlockingQueue<DataValue>();
			Subscription subscription = new Subscription();
			MonitoredDataItem item = new MonitoredDataItem(temperature.getNodeId());
			// Each notification's new value goes into the queue, so the main thread can wait for
			// it with poll.
			item.setDataChangeListener((sender, prevValue, value) -> changes.add(value));
			subscription.addItem(item);
			client.addSubscription(subscription);
			// The first notification carries the current value, 20.5, before any write happens.
			System.out.println("Subscribed, value: " + changes.poll(10, TimeUnit.SECONDS).getValue());

			boolean written = client.writeValue(temperature.getNodeId(), 22.0);
			System.out.println("Write Temperature 22.0: " + written);
			// Writing 22.0 triggers a second notification, which this poll waits for for up to ten
			// seconds.
			System.out.println("Data change: " + changes.poll(10, TimeUnit.SECONDS).getValue());
			System.out.println("Read Temperature: " + client.readValue(temperature.getNodeId()).getValue());

			// The method's arguments as the host framework holds them
			BUaArgumentVector inputDefs = new BUaArgumentVector();
			// "i=11" and "i=6" are the standard Double and Int32 data type ids, matching the Value
			// and Factor arguments that Scale declares.
			inputDefs.add("value", new BUaArgument("i=11"));
			inputDefs.add("factor", new BUaArgument("i=6"));
			BVector userArgs = new BVector();
			userArgs.add("value0", BDouble.make(1.5));
			userArgs.add("value1", BInteger.make(4));
			Variant[] inputs = inputDefs.makeUaVariant(userArgs);
			// Scale is called on Device, its parent object, so 1.5 times 4 comes back as 6.0.
			Variant[] outputs = client.call(device.getNodeId(), scale.getNodeId(), inputs);
			BUaArgumentVector outputDefs = new BUaArgumentVector();
			outputDefs.add("result", new BUaArgument("i=11"));
			BVector results = outputDefs.makeResultVector(outputs);
			System.out.println("Call Scale(1.5, 4): " + results.get("result0"));

			// The subscription is removed while the session is still connected.
			client.removeSubscription(subscription);
		} finally {
			// The finally block releases the client and the server even if a read, write or call
			// above throws.
			client.disconnect();
			server.shutdown(0, new LocalizedText("Example done", Locale.ENGLISH));
		}
		System.out.println("Server shut down");
	}
}
