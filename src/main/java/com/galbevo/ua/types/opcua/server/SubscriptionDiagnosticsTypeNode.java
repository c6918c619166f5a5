package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.Subscription;

import java.lang.reflect.Method;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.SubscriptionDiagnosticsDataType;

/**
 * A SubscriptionDiagnosticsType node: the diagnostics of one subscription, as a
 * SubscriptionDiagnosticsDataType value with one component variable per field.
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2172")
public class SubscriptionDiagnosticsTypeNode extends BaseDataVariableTypeNode {

  protected SubscriptionDiagnosticsTypeNode(NodeManagerUaNode nodeManager, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName) {
    super(nodeManager, nodeId, browseName, displayName);
  }

  /**
   * Sets the subscription whose diagnostics the node shows and takes its parameters into the value.
   * The counters that the subscription does not keep start at 0.
   */
  public void setSubscription(Subscription subscription) {
    final SubscriptionDiagnosticsDataType data = new SubscriptionDiagnosticsDataType();
    // Reflection reaches every UInt32 setter of the data type, so counters need no listing here.
    // The parameters set below then overwrite their zeros.
    for (final Method m : data.getClass().getMethods()) {
      // Every UInt32 field, such as ModifyCount, starts at 0.
      if (m.getName().startsWith("set") && m.getParameterTypes().length == 1
          && m.getParameterTypes()[0].equals(UnsignedInteger.class)) {
        try {
          m.invoke(data, UnsignedInteger.ZERO);
        } catch (final Exception e) {
          // Rethrown unchecked, since setSubscription declares no checked exception.
          throw new RuntimeException(e);
        }
      }
    }
    // A subscription without a session keeps the SessionId the new data object starts with.
    if (subscription.getSession() != null) {
      data.setSessionId(subscription.getSession().getSessionId());
    }
    data.setSubscriptionId(subscription.getSubscriptionId());
    data.setPriority(UnsignedByte.valueOf(subscription.getPriority()));
    data.setPublishingInterval(subscription.getPublishingInterval());
    data.setMaxKeepAliveCount(UnsignedInteger.valueOf(subscription.getMaxKeepAliveCount()));
    // MaxLifetimeCount takes the subscription's lifetime count.
    data.setMaxLifetimeCount(UnsignedInteger.valueOf(subscription.getLifetimeCount()));
    data.setMaxNotificationsPerPublish(UnsignedInteger.valueOf(subscription
        .getMaxNotificationsPerPublish()));
    data.setPublishingEnabled(subscription.isPublishingEnabled());
    data.setMonitoredItemCount(UnsignedInteger.valueOf(subscription.getItemCount()));
    // A failing setValue is rethrown unchecked, so callers need not handle StatusException.
    try {
      setValue(data);
    } catch (final StatusException e) {
      throw new RuntimeException(e);
    }
  }
}
