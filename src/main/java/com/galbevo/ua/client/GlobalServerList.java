/*
 * Connects to a server by URL with no security, checks that its ProductUri is the GDS URI, then
 * lists the applications registered with it. Starting at a fixed Applications node, it follows
 * Organizes references two levels down, and treats each second-level node as one application
 * record. For each record it resolves four properties with one browse-path translation and one
 * bulk read. It adds an ApplicationDescription to the inherited servers list only when the
 * record's type is Server. The client is created on first use, reused on later discover calls, and
 * disconnected when each call ends.
 */
package com.galbevo.ua.client;

import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaReference;

import java.net.URISyntaxException;
import java.util.Arrays;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.BrowsePath;
import org.opcfoundation.ua.core.BrowsePathResult;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.RelativePath;
import org.opcfoundation.ua.core.RelativePathElement;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GlobalServerList will discover registered servers from a GDS.
 */
public class GlobalServerList extends ServerListBase {

	/**
	 * Root of the browse in discover. The namespace is given by URI rather than index, so it is
	 * resolved against whatever namespace table the connected server reports.
	 */
	private static final ExpandedNodeId applicationsNodeId = new ExpandedNodeId(null, "http://opcfoundation.org/UA/GDS/", 586);
	private static Logger logger = LoggerFactory.getLogger(GlobalServerList.class);
	/**
	 * Created lazily by discover and kept between calls; each call reconfigures it for the given
	 * URL and reconnects it.
	 */
	private UaClient client;

	/**
	 * Construct an uninitialized instance (discover() must be called to
	 * initialize)
	 */
	public GlobalServerList() {
	}

	/**
	 * @param serverListUrl
	 *            URL of the GDS server
	 */
	public GlobalServerList(final String serverListUrl) throws ServerListException {
		super(serverListUrl);
	}

	@Override
	public void discover(final String serverListUrl) throws ServerListException {
		if (this.client == null) {
			this.client = new UaClient();
		}
		try {
			this.client.setUri(serverListUrl);
			this.client.setSecurityMode(SecurityMode.NONE);

			// For discovery we use a shorter operation timeout
			this.client.getEndpointConfiguration().setOperationTimeout(10000);

			this.client.connect();
			DataValue productUriValue = this.client.readValue(Identifiers.Server_ServerStatus_BuildInfo_ProductUri);
			// This server's index for the GDS namespace; it becomes the namespace index of the
			// property browse names that getApplicationDescription looks up.
			int gdsNsIndex = this.client.getNamespaceTable().getIndex("http://opcfoundation.org/UA/GDS/");
			Object productUri = productUriValue.getValue().getValue();
			// Stops before any browsing when the server reports a ProductUri other than the GDS
			// v1.0 URI.
			if (productUriValue.isNull() || !productUri.equals("http://opcfoundation.org/UA/GDS/v1.0")) {
				throw new ServerListException(
						String.format("The server is not a GDS server ProductUri=%s, expected=%s", productUri, "http://opcfoundation.org/UA/GDS/v1.0"));
			}
			// Find Applications node
			UaNode applications = this.client.getAddressSpace().getNode(applicationsNodeId);

			logger.debug("discover: applications={}", applications);
			// Browse for applications
			for (UaReference hostReference : applications.getReferences(Identifiers.Organizes, false)) {
				if (logger.isDebugEnabled()) {
					logger.debug("discover: hostReference=" + hostReference);
				}
				for (UaReference appReference : hostReference.getTargetNode().getReferences(Identifiers.Organizes, false)) {
					// Each application record is handled in its own try, so a record that cannot
					// be read is logged and skipped while the loop goes on to the rest.
					try {
						logger.debug("discover: appReference={}", appReference);
						UaNode applicationNode = appReference.getTargetNode();
						int nsIndex = gdsNsIndex;
						this.getApplicationDescription(applicationNode, nsIndex);
					} catch (Exception e) {
						logger.warn("Failed to read ApplicationDescription for node {}", appReference.getTargetNode());
					}
				}
			}
		} catch (ServiceException e) {
			logger.debug("ServiceException: ", e);
			// Only this branch keeps the cause; the other catch branches below drop it.
			throw new ServerListException("Cannot discover applications from " + serverListUrl.toString(), e);
		} catch (URISyntaxException e) {
			throw new ServerListException("Cannot discover applications from " + serverListUrl.toString());
		} catch (StatusException e) {
			throw new ServerListException("Cannot discover applications from " + serverListUrl.toString());
		} catch (AddressSpaceException e) {
			// Raised when the address space cannot return the Applications node.
			throw new ServerListException("Cannot discover applications from " + serverListUrl.toString() + " - Cannot find 'Applications' Node");
		} finally {
			// Runs on success and on every failure path, with a 5000 ms disconnect timeout.
			this.client.disconnect(5000);
		}
	}

	/**
	 * Keeps the order of results, so entry i of the returned array is the node for browse path i.
	 */
	private NodeId[] getNodeIds(BrowsePathResult[] results) throws ServiceResultException, ServiceException, StatusException {
		NodeId[] nodeIds = new NodeId[results.length];
		for (int i = 0; i < results.length; i++) {
			nodeIds[i] = this.getNodeId(results, i);
		}
		return nodeIds;

	}

	/**
	 * Fills in a description from the node's display name and four properties, then records it
	 * only if it is a server.
	 */
	private void getApplicationDescription(UaNode applicationNode, int nsIndex) throws ServiceException, StatusException, ServiceResultException {
		ApplicationDescription appDesc = new ApplicationDescription();
		appDesc.setApplicationName(applicationNode.getDisplayName());

		// The order of these four paths fixes the indexes used below: 0 type, 1 URI, 2 machine
		// name, 3 discovery URLs.
		BrowsePath appTypeName = this.createBrowsePath(applicationNode, nsIndex, "ApplicationType");
		BrowsePath appUriName = this.createBrowsePath(applicationNode, nsIndex, "ApplicationUri");
		BrowsePath machineNameName = this.createBrowsePath(applicationNode, nsIndex, "MachineName");
		BrowsePath discoveryUrisName = this.createBrowsePath(applicationNode, nsIndex, "DiscoveryUrls");
		logger.debug("getApplicationDescription: appTypeName={} appUriName={}, machineNameName={}, discoveryUrisName={}s", appTypeName, appUriName,
				machineNameName, discoveryUrisName);

		// Translates all four paths in one request; the results come back in argument order.
		BrowsePathResult[] results = this.client.getAddressSpace().translateBrowsePathsToNodeIds(appTypeName, appUriName, machineNameName, discoveryUrisName);

		if (logger.isDebugEnabled()) {
			logger.debug("getApplicationDescription: results={}", Arrays.toString(results));
		}

		// Since we have the node ids we will now do one request to read the
		// attribute from all nodes at once
		DataValue[] values = this.client.readValues(this.getNodeIds(results), TimestampsToReturn.Neither);

		if (logger.isDebugEnabled()) {
			logger.debug("getApplicationDescription: values={}", Arrays.toString(values));
		}

		// Fill the ApplicationDescription
		appDesc.setApplicationType(ApplicationType.valueOf(this.getStringValue(values, 0)));
		// A property whose read status is not Good becomes an empty string here.
		appDesc.setApplicationUri(this.getStringValue(values, 1));
		// Index 3 is read as a String array, or set to null when its status is not Good.
		appDesc.setDiscoveryUrls(values[3].getStatusCode().isGood() ? (String[]) values[3].getValue().getValue() : null);

		// Records of any other application type are read but dropped.
		if (appDesc.getApplicationType().equals(ApplicationType.Server)) {
			this.servers.add(appDesc);
		}

	}

	/**
	 * One-step relative path: a forward HasProperty reference, subtypes excluded, to the target
	 * with the given browse name in the given namespace.
	 */
	protected BrowsePath createBrowsePath(UaNode node, int namespaceIndex, String browseName) {
		return new BrowsePath(node.getNodeId(), //
				new RelativePath(new RelativePathElement[] { //
						new RelativePathElement(Identifiers.HasProperty, false, false, new QualifiedName(namespaceIndex, browseName)) }));
	}

	protected NodeId getNodeId(BrowsePathResult[] results, int i) throws ServiceResultException, ServiceException, StatusException {
		// Uses only the first target of result i, and converts its expanded id through the
		// client's namespace table.
		return this.client.getNamespaceTable().toNodeId(results[i].getTargets()[0].getTargetId());
	}

	/**
	 * Returns the empty string instead of the value when the status is not Good.
	 */
	protected String getStringValue(DataValue[] values, int i) {
		return values[i].getStatusCode().isGood() ? (String) values[i].getValue().getValue() : "";
	}

}
