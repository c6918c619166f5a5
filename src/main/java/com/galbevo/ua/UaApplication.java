package com.galbevo.ua;

import com.galbevo.ua.nodes.UaInstance;

import java.util.Collection;
import java.util.Map;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application should implement UaApplication to support the basic methods
 * used by OPC-UA Client and Server
 */
public abstract class UaApplication {
	/**
	 * Disable or select the desired subset of the diagnostic information
	 */
	public static enum DiagnosticMask {
		/**
		 * AdditionalInfo bit.
		 */
		AdditionalInfo(4),
		/**
		 * InnerDiagnostics bit.
		 */
		InnerDiagnostics(16),
		/**
		 * InnerStatusCode bit.
		 */
		InnerStatusCode(8),
		/**
		 * LocalizedText bit.
		 */
		LocalizedText(2),
		/**
		 * SymbolicId bit.
		 */
		SymbolicId(1);

		/**
		 * A bit-mask value, for checking the bits.
		 */
		private int value;

		/**
		 * Each value has a single bit set, so several masks can be combined with bitwise OR.
		 */
		DiagnosticMask(int value) {
			this.value = value;
		}

		/**
		 * A bit-mask value, which has only one bit set.
		 *
		 * @return the value
		 */

		public final int getValue() {
			return value;
		}
	}

	/**
	 * Protocol enumeration for URL parsing
	 */
	public static enum Protocol {
		Http, Https, OpcTcp;

		/**
		 * @param pre
		 * @return the protocol
		 */
		public static Protocol parseProtocol(String pre) {
			final String lower = pre.toLowerCase();
			if (lower.equals("http")) {
				return Http;
			} else if (lower.equals("opc.tcp")) {
				return OpcTcp;
			} else if (lower.equals("https")) {
				return Https;
			} else {
				// Any other prefix falls back to the enum constant name, which is case-sensitive,
				// and valueOf() throws IllegalArgumentException if there is no match.
				return Protocol.valueOf(pre);
			}
		}

		public final String getTransportProfileUri() {
			// Http and Https return the same https transport profile URI.
			if (equals(Http)) {
				return "http://opcfoundation.org/UA-Profile/Transport/https-uabinary";
			}
			if (equals(Https)) {
				return "http://opcfoundation.org/UA-Profile/Transport/https-uabinary";
			}
			return "http://opcfoundation.org/UA-Profile/Transport/uatcp-uasc-uabinary";
		}

		@Override
		public final String toString() {
			if (equals(Http)) {
				return "http";
			}
			if (equals(Https)) {
				return "https";
			}
			return "opc.tcp";
		}
	}

	@SuppressWarnings("javadoc")
	public static String formatUri(Protocol protocol, String host, int port, String serverName) {
		if (serverName == null) {
			serverName = "";
		} else if (!serverName.isEmpty() && serverName.charAt(0) != '/') {
			// Append forward slash if missing
			serverName = "/" + serverName;
		}
		// Protocol.toString() supplies the scheme text, for example "opc.tcp".
		return String.format("%s://%s:%d%s", protocol, host, port, serverName);
	}

	private static Logger logger;

	static {
		logger = LoggerFactory.getLogger(UaApplication.class);
		logger.info("Sample OPC UA Java SDK v{}", getSdkVersion());
		logger.info("(c) Example Vendor Ltd. <http://vendor.example>");

		if (logger.isDebugEnabled()) {
			// Show information about the PC & JVM at DEBUG level
			for (final Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
				logger.debug("{}={}", e.getKey(), e.getValue());
			}
		}
	}

	/**
	 * Show the version of the UA SDK as a String
	 */
	public static String getSdkVersion() {
		return "2.2.J633-721";
	}

	/**
	 * Show the version of the UA SDK as a String
	 */
	@Deprecated
	public static String getVersion() {
		return "v" + getSdkVersion();
	}

	private UaCertificateValidator certificateValidator;

	/**
	 * The UaInstance classes registered for this application
	 */
	private final RegisteredClasses registeredClasses;

	public UaApplication() {
		registeredClasses = new RegisteredClassesImpl();
	}

	/**
	 * @return the AddressSpace used
	 */
	public abstract UaAddressSpace getAddressSpace();

	/**
	 * @return the certificateValidator
	 */
	public UaCertificateValidator getCertificateValidator() {
		return certificateValidator;
	}

	/**
	 * @return the encoderContext
	 */
	public abstract EncoderContext getEncoderContext();

	/**
	 * @return the namespaceTable
	 */
	public NamespaceTable getNamespaceTable() {
		return getEncoderContext().getNamespaceTable();
	}

	public RegisteredClasses getRegisteredClasses() {
		return registeredClasses;
	}

	/**
	 * Registers UaInstance classes, so that Components, Variables, etc. are
	 * automatically instantiated as UaInstance classes wherever they are used
	 * in the model.
	 *
	 * @param clz
	 *            the class to register.
	 * @throws AnnotationException
	 *             on failure to register the class.
	 */
	public void registerClass(Class<? extends UaInstance> clz) throws AnnotationException {
		registeredClasses.registerClass(clz);
	}

	/**
	 * Registers a UaInstance class for a given {@code ExpandedNodeId}.
	 *
	 * @param clazz
	 *            the {@code Class} to register.
	 * @param nodeId
	 *            the {@code ExpandedNodeId} to register to.
	 */
	public void registerClass(Class<? extends UaInstance> clazz, ExpandedNodeId nodeId) {
		registeredClasses.registerClass(clazz, nodeId);
	}

	/**
	 * Registers a UaInstance class for a given {@code NodeId}, converted to an
	 * {@code ExpandedNodeId} with the namespace table of this application.
	 * 
	 * @param clazz
	 *            the {@code Class} to register.
	 * @param nodeId
	 *            the {@code NodeId} to register to.
	 */
	public void registerClass(Class<? extends UaInstance> clazz, NodeId nodeId) {
		// The NodeId is turned into an ExpandedNodeId using the current namespace table, so it
		// must be called after the namespaces are registered.
		registerClass(clazz, getNamespaceTable().toExpandedNodeId(nodeId));
	}

	/**
	 * Registers all the classes in the collection
	 *
	 * @param classes
	 */
	public void registerClasses(Collection<Class<? extends UaInstance>> classes) {
		registeredClasses.registerClasses(classes);
	}

	/**
	 * Registers the model with this application.
	 *
	 * @param codegenInfo
	 */
	public void registerModel(CodegenModel codegenInfo) {
		codegenInfo.register(this);
	}

	/**
	 * @param certificateValidator
	 *            the certificateValidator to set
	 */
	public void setCertificateValidator(UaCertificateValidator certificateValidator) {
		this.certificateValidator = certificateValidator;
	}

	/**
	 * @param ai
	 *            the applicationInstance to validate
	 * @return status of this operation, the same as {@link StatusCode#GOOD} if
	 *         the validation succeeded
	 */
	protected StatusCode validateApplicationCertificate(ApplicationIdentity ai) {
		// Without a validator every certificate is accepted as GOOD.
		if (certificateValidator != null) {
			return certificateValidator.validateCertificate(ai);
		}
		return StatusCode.GOOD;
	}
}
