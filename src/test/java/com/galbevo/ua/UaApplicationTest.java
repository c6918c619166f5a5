package com.galbevo.ua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.transport.security.SecurityMode;

import com.galbevo.ua.client.ConnectException;
import com.galbevo.ua.client.UaClient;
import com.galbevo.ua.nodes.UaInstance;
import com.galbevo.ua.nodes.UaObjectType;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.UaServer;
import com.galbevo.ua.types.opcua.server.BaseObjectTypeNode;
import com.galbevo.ua.types.opcua.server.ServerTypeNode;

/**
 * A5: certificate validation of peer applications; A6: registering typed Java classes.
 */
public class UaApplicationTest {

	private static final String MODEL_URI = "urn:test:models";
	private static final String URL = "opc.tcp://localhost:48405/ValidatorTest";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static UaServer server;
	private static ApplicationIdentity clientIdentity;

	/** A class for a type of the test model, found by its annotation. */
	@TypeDefinitionId("nsu=" + MODEL_URI + ";i=1001")
	public static class PumpNode extends BaseObjectTypeNode {
		public PumpNode(NodeManagerUaNode nm, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
			super(nm, nodeId, browseName, displayName);
		}
	}

	/** A class registered for a type id given at registration. */
	public static class ValveNode extends BaseObjectTypeNode {
		public ValveNode(NodeManagerUaNode nm, NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
			super(nm, nodeId, browseName, displayName);
		}
	}

	private static ApplicationDescription description(String name, ApplicationType type) {
		ApplicationDescription d = new ApplicationDescription();
		d.setApplicationName(new LocalizedText(name, Locale.ENGLISH));
		d.setApplicationUri("urn:test:" + name);
		d.setProductUri("urn:galbevo:test");
		d.setApplicationType(type);
		return d;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = new UaServer();
		server.setApplicationIdentity(ApplicationIdentity.loadOrCreateCertificate(
				description("ValidatorServer", ApplicationType.Server), "Org", null, folder.getRoot(), true));
		server.setPort(48405);
		server.setServerName("ValidatorTest");
		server.setUseLocalhost(true);
		server.setSecurityModes(new SecurityMode[] { SecurityMode.NONE, SecurityMode.BASIC256SHA256_SIGN });
		server.addUserTokenPolicy(UserTokenPolicy.ANONYMOUS);
		server.start();
		clientIdentity = ApplicationIdentity.loadOrCreateCertificate(description("ValidatorClient",
				ApplicationType.Client), "Org", null, folder.getRoot(), true);
	}

	@AfterClass
	public static void stopServer() {
		server.setCertificateValidator(null);
		server.shutdown(0, "done");
	}

	private static UaClient signingClient() throws Exception {
		UaClient client = new UaClient(URL);
		client.setSecurityMode(SecurityMode.BASIC256SHA256_SIGN);
		client.setApplicationIdentity(clientIdentity);
		return client;
	}

	@Test
	public void validatorDecidesAndNoValidatorAcceptsAll() {
		UaServer app = new UaServer();
		assertEquals(StatusCode.GOOD, app.validateApplicationCertificate(clientIdentity));
		AtomicReference<ApplicationIdentity> seen = new AtomicReference<>();
		app.setCertificateValidator(ai -> {
			seen.set(ai);
			return new StatusCode(StatusCodes.Bad_CertificateUntrusted);
		});
		assertEquals(new StatusCode(StatusCodes.Bad_CertificateUntrusted), app.validateApplicationCertificate(clientIdentity));
		assertSame(clientIdentity, seen.get());
	}

	@Test
	public void serverRejectsClientCertificateWithTheValidatorsCode() throws Exception {
		AtomicReference<ApplicationIdentity> seen = new AtomicReference<>();
		server.setCertificateValidator(ai -> {
			seen.set(ai);
			return new StatusCode(StatusCodes.Bad_CertificateUntrusted);
		});
		UaClient client = signingClient();
		try {
			client.connect();
			client.disconnect();
			fail("client certificate accepted");
		} catch (ConnectException e) {
			// the CreateSession fault carries the validator's code
			assertEquals(StatusCodes.Bad_CertificateUntrusted,
					((ServiceResultException) e.getCause()).getStatusCode().getValue());
			assertEquals(clientIdentity.getCertificate(), seen.get().getCertificate());
		} finally {
			server.setCertificateValidator(null);
		}
		// without a validator the same client connects
		client.connect();
		client.disconnect();
	}

	@Test
	public void clientRejectsServerCertificateWithTheValidatorsCode() throws Exception {
		UaClient client = signingClient();
		AtomicReference<ApplicationIdentity> seen = new AtomicReference<>();
		client.setCertificateValidator(ai -> {
			seen.set(ai);
			return new StatusCode(StatusCodes.Bad_CertificateRevoked);
		});
		try {
			client.connect();
			client.disconnect();
			fail("server certificate accepted");
		} catch (ServiceException e) {
			assertEquals("Invalid server certificate", e.getMessage());
			assertEquals(StatusCodes.Bad_CertificateRevoked, e.getServiceResult().getValue());
			assertEquals(server.getApplicationIdentity().getCertificate(), seen.get().getCertificate());
		}
		assertFalse(client.isConnected());
	}

	@Test
	public void registeredClassesAreUsedForNodesOfTheirTypes() throws Exception {
		// the standard model is registered by the server itself
		assertTrue(server.getAddressSpace().getNode(Identifiers.Server) instanceof ServerTypeNode);

		NodeManagerUaNode nm = new NodeManagerUaNode(server, MODEL_URI);
		int ns = nm.getNamespaceIndex();
		UaObjectType base = (UaObjectType) server.getAddressSpace().getType(Identifiers.BaseObjectType);
		nm.addType(new NodeId(ns, 1001), "PumpType", base);
		nm.addType(new NodeId(ns, 1002), "ValveType", base);
		server.registerClass(PumpNode.class);
		server.registerClass(ValveNode.class, new NodeId(ns, 1002));

		PumpNode pump = nm.createInstance(PumpNode.class, "Pump1");
		assertEquals(new NodeId(ns, 1001), server.getNamespaceTable().toNodeId(pump.getTypeDefinitionId()));
		UaInstance valve = nm.createInstance(new NodeId(ns, 1002), "Valve1");
		assertTrue(valve.getClass().getName(), valve instanceof ValveNode);
		assertSame(ValveNode.class,
				nm.getNodeFactory().getClassType(NodeClass.Object, new ExpandedNodeId(UnsignedInteger.ZERO, MODEL_URI, UnsignedInteger.valueOf(1002))));
	}

	@Test
	public void registrationErrors() throws Exception {
		try {
			server.registerClass(ValveNode.class);
			fail("class without TypeDefinitionId registered");
		} catch (AnnotationException e) {
			// expected
		}
		try {
			new CodegenModel(null);
			fail("null class list accepted");
		} catch (NullPointerException e) {
			// expected
		}
		// a model registers all its classes with each application
		CodegenModel model = new CodegenModel(Arrays.asList(PumpNode.class));
		UaServer other = new UaServer();
		other.registerModel(model);
		assertSame(PumpNode.class, other.getRegisteredClasses().getClass(AnnotationUtils.readTypeDefinitionId(PumpNode.class)));
		other.registerClasses(Collections.singletonList(ValveNode.class));
		assertEquals(null, other.getRegisteredClasses().getTypeDefinitionId(ValveNode.class));
	}
}
