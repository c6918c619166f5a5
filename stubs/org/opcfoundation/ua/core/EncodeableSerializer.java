// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.encoding.EncodeType;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.encoding.IEncodeable;
import org.opcfoundation.ua.encoding.IEncoder;
import org.opcfoundation.ua.encoding.binary.IEncodeableSerializer;

/**
 * The registry of encodeable classes: it maps the structures of this package to their DataType
 * and encoding ids and back, and asks the serializers added with
 * {@link #addSerializer(IEncodeableSerializer)} about every other class. Encoding work is done by
 * the added serializers only.
 */
public class EncodeableSerializer implements IEncodeableSerializer {

  private static final Class<?>[] CORE_CLASSES = {
      ActivateSessionRequest.class,
      ActivateSessionResponse.class,
      AddNodesItem.class,
      AddNodesRequest.class,
      AddNodesResponse.class,
      AddNodesResult.class,
      AddReferencesItem.class,
      AddReferencesRequest.class,
      AddReferencesResponse.class,
      AggregateConfiguration.class,
      AggregateFilter.class,
      AggregateFilterResult.class,
      AnonymousIdentityToken.class,
      ApplicationDescription.class,
      Argument.class,
      AttributeOperand.class,
      BrowseDescription.class,
      BrowseNextRequest.class,
      BrowseNextResponse.class,
      BrowsePath.class,
      BrowsePathResult.class,
      BrowsePathTarget.class,
      BrowseRequest.class,
      BrowseResponse.class,
      BrowseResult.class,
      BuildInfo.class,
      CallMethodRequest.class,
      CallMethodResult.class,
      CallRequest.class,
      CallResponse.class,
      CancelRequest.class,
      CancelResponse.class,
      CloseSessionRequest.class,
      CloseSessionResponse.class,
      ContentFilter.class,
      ContentFilterElement.class,
      ContentFilterElementResult.class,
      ContentFilterResult.class,
      CreateMonitoredItemsRequest.class,
      CreateMonitoredItemsResponse.class,
      CreateSessionRequest.class,
      CreateSessionResponse.class,
      CreateSubscriptionRequest.class,
      CreateSubscriptionResponse.class,
      DataChangeFilter.class,
      DataChangeNotification.class,
      DataTypeAttributes.class,
      DeleteAtTimeDetails.class,
      DeleteEventDetails.class,
      DeleteMonitoredItemsRequest.class,
      DeleteMonitoredItemsResponse.class,
      DeleteNodesItem.class,
      DeleteNodesRequest.class,
      DeleteNodesResponse.class,
      DeleteRawModifiedDetails.class,
      DeleteReferencesItem.class,
      DeleteReferencesRequest.class,
      DeleteReferencesResponse.class,
      DeleteSubscriptionsRequest.class,
      DeleteSubscriptionsResponse.class,
      EUInformation.class,
      ElementOperand.class,
      EndpointConfiguration.class,
      EndpointDescription.class,
      EnumValueType.class,
      EventFieldList.class,
      EventFilter.class,
      EventFilterResult.class,
      EventNotificationList.class,
      FilterOperand.class,
      FindServersRequest.class,
      FindServersResponse.class,
      GetEndpointsRequest.class,
      GetEndpointsResponse.class,
      HistoryData.class,
      HistoryEvent.class,
      HistoryEventFieldList.class,
      HistoryModifiedData.class,
      HistoryReadDetails.class,
      HistoryReadRequest.class,
      HistoryReadResponse.class,
      HistoryReadResult.class,
      HistoryReadValueId.class,
      HistoryUpdateDetails.class,
      HistoryUpdateRequest.class,
      HistoryUpdateResponse.class,
      HistoryUpdateResult.class,
      IssuedIdentityToken.class,
      LiteralOperand.class,
      MethodAttributes.class,
      ModelChangeStructureDataType.class,
      ModificationInfo.class,
      ModifyMonitoredItemsRequest.class,
      ModifyMonitoredItemsResponse.class,
      ModifySubscriptionRequest.class,
      ModifySubscriptionResponse.class,
      MonitoredItemCreateRequest.class,
      MonitoredItemCreateResult.class,
      MonitoredItemModifyRequest.class,
      MonitoredItemModifyResult.class,
      MonitoredItemNotification.class,
      MonitoringFilter.class,
      MonitoringFilterResult.class,
      MonitoringParameters.class,
      NodeAttributes.class,
      NodeTypeDescription.class,
      NotificationData.class,
      NotificationMessage.class,
      ObjectAttributes.class,
      ObjectTypeAttributes.class,
      ProgramDiagnosticDataType.class,
      PublishRequest.class,
      PublishResponse.class,
      QueryDataDescription.class,
      QueryDataSet.class,
      QueryFirstRequest.class,
      QueryFirstResponse.class,
      QueryNextRequest.class,
      QueryNextResponse.class,
      Range.class,
      ReadAtTimeDetails.class,
      ReadEventDetails.class,
      ReadProcessedDetails.class,
      ReadRawModifiedDetails.class,
      ReadRequest.class,
      ReadResponse.class,
      ReadValueId.class,
      ReferenceDescription.class,
      ReferenceTypeAttributes.class,
      RegisterNodesRequest.class,
      RegisterNodesResponse.class,
      RegisterServerRequest.class,
      RegisterServerResponse.class,
      RegisteredServer.class,
      RelativePath.class,
      RelativePathElement.class,
      RepublishRequest.class,
      RepublishResponse.class,
      RequestHeader.class,
      ResponseHeader.class,
      SemanticChangeStructureDataType.class,
      ServerDiagnosticsSummaryDataType.class,
      ServerStatusDataType.class,
      ServiceCounterDataType.class,
      ServiceFault.class,
      SessionDiagnosticsDataType.class,
      SessionSecurityDiagnosticsDataType.class,
      SetMonitoringModeRequest.class,
      SetMonitoringModeResponse.class,
      SetPublishingModeRequest.class,
      SetPublishingModeResponse.class,
      SetTriggeringRequest.class,
      SetTriggeringResponse.class,
      SignatureData.class,
      SignedSoftwareCertificate.class,
      SimpleAttributeOperand.class,
      StatusChangeNotification.class,
      StatusResult.class,
      SubscriptionAcknowledgement.class,
      SubscriptionDiagnosticsDataType.class,
      TransferResult.class,
      TransferSubscriptionsRequest.class,
      TransferSubscriptionsResponse.class,
      TranslateBrowsePathsToNodeIdsRequest.class,
      TranslateBrowsePathsToNodeIdsResponse.class,
      UnregisterNodesRequest.class,
      UnregisterNodesResponse.class,
      UpdateDataDetails.class,
      UpdateEventDetails.class,
      UpdateStructureDataDetails.class,
      UserIdentityToken.class,
      UserNameIdentityToken.class,
      UserTokenPolicy.class,
      VariableAttributes.class,
      VariableTypeAttributes.class,
      ViewAttributes.class,
      ViewDescription.class,
      WriteRequest.class,
      WriteResponse.class,
      WriteValue.class,
      X509IdentityToken.class
  };

  private static final EncodeableSerializer INSTANCE = new EncodeableSerializer();

  /** @return the one registry of the application */
  public static EncodeableSerializer getInstance() {
    return INSTANCE;
  }

  private final Map<ExpandedNodeId, Class<? extends IEncodeable>> classById = new HashMap<>();
  private final Map<Class<?>, ExpandedNodeId[]> idsByClass = new HashMap<>();
  private final List<IEncodeableSerializer> serializers = new CopyOnWriteArrayList<>();

  private EncodeableSerializer() {
    for (Class<?> clazz : CORE_CLASSES) {
      ExpandedNodeId[] ids = new ExpandedNodeId[3];
      try {
        ids[0] = (ExpandedNodeId) clazz.getField("ID").get(null);
        ids[1] = (ExpandedNodeId) clazz.getField("BINARY").get(null);
        ids[2] = (ExpandedNodeId) clazz.getField("XML").get(null);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Structure without ids: " + clazz.getName(), e);
      }
      idsByClass.put(clazz, ids);
      for (ExpandedNodeId id : ids) {
        classById.put(id, clazz.asSubclass(IEncodeable.class));
      }
    }
  }

  /**
   * Adds a serializer that knows further classes.
   */
  public void addSerializer(IEncodeableSerializer serializer) {
    serializers.add(serializer);
  }

  @Override
  public Class<? extends IEncodeable> getClass(ExpandedNodeId id) {
    if (id == null) {
      return null;
    }
    Class<? extends IEncodeable> clazz = classById.get(id);
    if (clazz != null) {
      return clazz;
    }
    for (IEncodeableSerializer serializer : serializers) {
      clazz = serializer.getClass(id);
      if (clazz != null) {
        return clazz;
      }
    }
    return null;
  }

  @Override
  public ExpandedNodeId getNodeId(Class<?> clazz, EncodeType type) {
    ExpandedNodeId[] ids = idsByClass.get(clazz);
    if (ids != null) {
      return type == null ? ids[0] : type == EncodeType.Binary ? ids[1] : ids[2];
    }
    for (IEncodeableSerializer serializer : serializers) {
      ExpandedNodeId id = serializer.getNodeId(clazz, type);
      if (id != null) {
        return id;
      }
    }
    return null;
  }

  @Override
  public void calcEncodeable(IEncodeable encodeable, IEncoder calculator) throws EncodingException {
    IEncodeableSerializer serializer = serializerOf(encodeable.getClass());
    if (serializer == null) {
      throw new EncodingException("No serializer for " + encodeable.getClass().getName());
    }
    serializer.calcEncodeable(encodeable, calculator);
  }

  @Override
  public void putEncodeable(IEncodeable encodeable, IEncoder encoder) throws EncodingException {
    IEncodeableSerializer serializer = serializerOf(encodeable.getClass());
    if (serializer == null) {
      throw new EncodingException("No serializer for " + encodeable.getClass().getName());
    }
    serializer.putEncodeable(encodeable, encoder);
  }

  private IEncodeableSerializer serializerOf(Class<?> clazz) {
    for (IEncodeableSerializer serializer : serializers) {
      if (serializer.getNodeId(clazz, EncodeType.Binary) != null) {
        return serializer;
      }
    }
    return null;
  }
}
