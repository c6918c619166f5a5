/*
 * Keeps one diagnostics child node per subscription under an array-valued variable node.
 * addSubscription has the node manager create a SubscriptionDiagnosticsTypeNode, binds the
 * subscription to it, records it in a list and attaches it as a component. removeSubscription
 * finds that component by a name built from the subscription id, takes it out of the list and the
 * component set, then deletes it from the node manager. afterCreate gives the node an empty
 * one-dimensional value typed as SubscriptionDiagnosticsDataType.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.Subscription;
import com.galbevo.ua.server.UaInstantiationException;
import com.galbevo.ua.types.opcua.SubscriptionDiagnosticsArrayType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.SubscriptionDiagnosticsDataType;
import org.opcfoundation.ua.utils.MultiDimensionArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The diagnostic information for the subscriptions opened in the Session.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2171")
public class SubscriptionDiagnosticsArrayTypeNode
    extends SubscriptionDiagnosticsArrayTypeNodeBase {

    private static final Logger logger = LoggerFactory
        .getLogger(SubscriptionDiagnosticsArrayType.class);

    /**
     * Holds the children made by addSubscription; a copy-on-write list lets code iterate it while
     * adds and removes run, without a ConcurrentModificationException.
     */
    private final List<SubscriptionDiagnosticsTypeNode> subscriptionNodes = new CopyOnWriteArrayList<SubscriptionDiagnosticsTypeNode>();

    protected SubscriptionDiagnosticsArrayTypeNode(NodeManagerUaNode context,
        NodeId nodeId, QualifiedName browseName, LocalizedText displayName) {
        super(context, nodeId, browseName, displayName);
    }

    public void addSubscription(Subscription subscription) {
        SubscriptionDiagnosticsTypeNode node;
        try {
            // The browse name is the subscription id as text and the node id is a fresh random
            // GUID in this manager's namespace, so adding the same subscription twice creates a
            // second node with the same name but a different id.
            node = getNodeManager().createInstance(
                SubscriptionDiagnosticsTypeNode.class,
                subscription.getSubscriptionId().toString(),
                NodeId.randomGUID(getNodeManager().getNamespaceIndex()));
        } catch (final UaInstantiationException e) {
            // If instantiation fails, the unchecked exception leaves the list and the components
            // unchanged.
            throw new RuntimeException(e);
        }
        node.setSubscription(subscription);
        subscriptionNodes.add(node);
        addComponent(node);
        if (logger.isDebugEnabled()) {
            logger.debug("Created SubscriptoionDiagnosticsTypeNode node:"
                + MultiDimensionArrayUtils.toString(node));
        }
    }

    @Override
    public void afterCreate() {
        super.afterCreate();

        // Initialize value node
        final SubscriptionDiagnosticsDataType initialArray[] = new SubscriptionDiagnosticsDataType[0];
        // An empty array, rather than no value, lets readers see zero subscriptions before any are
        // added.
        try {
            setValue(initialArray);
        } catch (final StatusException e) {
            throw new RuntimeException(e);
        }
        setDataTypeId(Identifiers.SubscriptionDiagnosticsDataType);
        // A dimension of 0 with value rank 1 declares a one-dimensional array whose length is not
        // fixed, as OPC UA defines these attributes.
        setArrayDimensions(new UnsignedInteger[] { UnsignedInteger.ZERO });
        setValueRank(1);
    }

    public void removeSubscription(Subscription subscription) {
        // The lookup name pairs the node manager's namespace index with the same id string used as
        // the browse name in addSubscription.
        final QualifiedName name = new QualifiedName(getNodeManager().getNamespaceIndex(), subscription.getSubscriptionId().toString());
        if ( logger.isDebugEnabled() )
        {
            logger.debug("removeSubscription, name=" + name);
        }
        final UaNode node = getComponent(name);
        // A null result means no child carries that name, for example when the subscription was
        // never added or was already removed; in that case nothing changes.
        if ( node == null )
        {
            return;
        }
        subscriptionNodes.remove(node);
        removeComponent(node);
        try {
            // The node is already unlinked by this point, so a failed delete is only logged at
            // info level and the subscription still counts as removed here.
            getNodeManager().deleteNode(node, true, true);
        } catch (final StatusException e) {
            logger.info("Deleting subscription diagnostics node failed", e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Removed SubscriptionDiagnosticsType node:"
                + MultiDimensionArrayUtils.toString(node));
        }
    }

}
