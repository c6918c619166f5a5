// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * The standard status codes.
 */
public final class StatusCodes {

  /**
   * Holds only some of the stack's status codes. Others, such as Bad_OutOfMemory, are not defined
   * here.
   */
  private StatusCodes() {
  }

  /** The operation succeeded. */
  public static final UnsignedInteger Good = new UnsignedInteger(0x00000000L);

  /** The operation was uncertain. */
  public static final UnsignedInteger Uncertain = new UnsignedInteger(0x40000000L);

  /** The operation failed. */
  public static final UnsignedInteger Bad = new UnsignedInteger(0x80000000L);

  /** An unexpected error occurred. */
  public static final UnsignedInteger Bad_UnexpectedError = new UnsignedInteger(0x80010000L);

  /** An internal error occurred as a result of a programming or configuration error. */
  public static final UnsignedInteger Bad_InternalError = new UnsignedInteger(0x80020000L);

  /** An operating system resource is not available. */
  public static final UnsignedInteger Bad_ResourceUnavailable = new UnsignedInteger(0x80040000L);

  /** Encoding halted because of invalid data in the objects being serialized. */
  public static final UnsignedInteger Bad_EncodingError = new UnsignedInteger(0x80060000L);

  /** Decoding halted because of invalid data in the stream. */
  public static final UnsignedInteger Bad_DecodingError = new UnsignedInteger(0x80070000L);

  /** The operation timed out. */
  public static final UnsignedInteger Bad_Timeout = new UnsignedInteger(0x800A0000L);

  /** The server does not support the requested service. */
  public static final UnsignedInteger Bad_ServiceUnsupported = new UnsignedInteger(0x800B0000L);

  /** The operation could not complete because the client is not connected to the server. */
  public static final UnsignedInteger Bad_ServerNotConnected = new UnsignedInteger(0x800D0000L);

  /** No processing could be done because there was nothing to do. */
  public static final UnsignedInteger Bad_NothingToDo = new UnsignedInteger(0x800F0000L);

  /** The request could not be processed because it specified too many operations. */
  public static final UnsignedInteger Bad_TooManyOperations = new UnsignedInteger(0x80100000L);

  /** The certificate provided as a parameter is not valid. */
  public static final UnsignedInteger Bad_CertificateInvalid = new UnsignedInteger(0x80120000L);

  /** An error occurred verifying security. */
  public static final UnsignedInteger Bad_SecurityChecksFailed = new UnsignedInteger(0x80130000L);

  /** The certificate is not trusted. */
  public static final UnsignedInteger Bad_CertificateUntrusted = new UnsignedInteger(0x801A0000L);

  /** The certificate has been revoked. */
  public static final UnsignedInteger Bad_CertificateRevoked = new UnsignedInteger(0x801D0000L);

  /** User does not have permission to perform the requested operation. */
  public static final UnsignedInteger Bad_UserAccessDenied = new UnsignedInteger(0x801F0000L);

  /** The user identity token is not valid. */
  public static final UnsignedInteger Bad_IdentityTokenInvalid = new UnsignedInteger(0x80200000L);

  /** The user identity token is valid but the server has rejected it. */
  public static final UnsignedInteger Bad_IdentityTokenRejected = new UnsignedInteger(0x80210000L);

  /** The specified secure channel is no longer valid. */
  public static final UnsignedInteger Bad_SecureChannelIdInvalid = new UnsignedInteger(0x80220000L);

  /** The nonce does appear to be not a random value or it is not the correct length. */
  public static final UnsignedInteger Bad_NonceInvalid = new UnsignedInteger(0x80240000L);

  /** The session id is not valid. */
  public static final UnsignedInteger Bad_SessionIdInvalid = new UnsignedInteger(0x80250000L);

  /** The session was closed by the client. */
  public static final UnsignedInteger Bad_SessionClosed = new UnsignedInteger(0x80260000L);

  /** The session cannot be used because ActivateSession has not been called. */
  public static final UnsignedInteger Bad_SessionNotActivated = new UnsignedInteger(0x80270000L);

  /** The subscription id is not valid. */
  public static final UnsignedInteger Bad_SubscriptionIdInvalid = new UnsignedInteger(0x80280000L);

  /** The header for the request is missing or invalid. */
  public static final UnsignedInteger Bad_RequestHeaderInvalid = new UnsignedInteger(0x802A0000L);

  /** The timestamps to return parameter is invalid. */
  public static final UnsignedInteger Bad_TimestampsToReturnInvalid = new UnsignedInteger(0x802B0000L);

  /** The subscription was transferred to another session. */
  public static final UnsignedInteger Good_SubscriptionTransferred = new UnsignedInteger(0x002D0000L);

  /** The processing will complete asynchronously. */
  public static final UnsignedInteger Good_CompletesAsynchronously = new UnsignedInteger(0x002E0000L);

  /** Waiting for the server to obtain values from the underlying data source. */
  public static final UnsignedInteger Bad_WaitingForInitialData = new UnsignedInteger(0x80320000L);

  /** The syntax the node id is not valid or refers to a node that is not valid for the operation. */
  public static final UnsignedInteger Bad_NodeIdInvalid = new UnsignedInteger(0x80330000L);

  /** The node id refers to a node that does not exist in the server address space. */
  public static final UnsignedInteger Bad_NodeIdUnknown = new UnsignedInteger(0x80340000L);

  /** The attribute is not supported for the specified Node. */
  public static final UnsignedInteger Bad_AttributeIdInvalid = new UnsignedInteger(0x80350000L);

  /** The syntax of the index range parameter is invalid. */
  public static final UnsignedInteger Bad_IndexRangeInvalid = new UnsignedInteger(0x80360000L);

  /** No data exists within the range of indexes specified. */
  public static final UnsignedInteger Bad_IndexRangeNoData = new UnsignedInteger(0x80370000L);

  /** The data encoding is invalid. */
  public static final UnsignedInteger Bad_DataEncodingInvalid = new UnsignedInteger(0x80380000L);

  /** The server does not support the requested data encoding for the node. */
  public static final UnsignedInteger Bad_DataEncodingUnsupported = new UnsignedInteger(0x80390000L);

  /** The access level does not allow reading or subscribing to the Node. */
  public static final UnsignedInteger Bad_NotReadable = new UnsignedInteger(0x803A0000L);

  /** The access level does not allow writing to the Node. */
  public static final UnsignedInteger Bad_NotWritable = new UnsignedInteger(0x803B0000L);

  /** The requested operation is not supported. */
  public static final UnsignedInteger Bad_NotSupported = new UnsignedInteger(0x803D0000L);

  /** A requested item was not found or a search operation ended without success. */
  public static final UnsignedInteger Bad_NotFound = new UnsignedInteger(0x803E0000L);

  /** Requested operation is not implemented. */
  public static final UnsignedInteger Bad_NotImplemented = new UnsignedInteger(0x80400000L);

  /** The monitoring mode is invalid. */
  public static final UnsignedInteger Bad_MonitoringModeInvalid = new UnsignedInteger(0x80410000L);

  /** The monitoring item id does not refer to a valid monitored item. */
  public static final UnsignedInteger Bad_MonitoredItemIdInvalid = new UnsignedInteger(0x80420000L);

  /** The monitored item filter parameter is not valid. */
  public static final UnsignedInteger Bad_MonitoredItemFilterInvalid = new UnsignedInteger(0x80430000L);

  /** The server does not support the requested monitored item filter. */
  public static final UnsignedInteger Bad_MonitoredItemFilterUnsupported = new UnsignedInteger(0x80440000L);

  /** A monitoring filter cannot be used in combination with the attribute specified. */
  public static final UnsignedInteger Bad_FilterNotAllowed = new UnsignedInteger(0x80450000L);

  /** The event filter is not valid. */
  public static final UnsignedInteger Bad_EventFilterInvalid = new UnsignedInteger(0x80470000L);

  /** An unrecognized operator was provided in a filter. */
  public static final UnsignedInteger Bad_FilterOperatorInvalid = new UnsignedInteger(0x80C10000L);

  /** A valid operator was provided, but the server does not provide support for this filter operator. */
  public static final UnsignedInteger Bad_FilterOperatorUnsupported = new UnsignedInteger(0x80C20000L);

  /** The operand used in a content filter is not valid. */
  public static final UnsignedInteger Bad_FilterOperandInvalid = new UnsignedInteger(0x80490000L);

  /** The continuation point provide is longer valid. */
  public static final UnsignedInteger Bad_ContinuationPointInvalid = new UnsignedInteger(0x804A0000L);

  /** The operation could not be processed because all continuation points have been allocated. */
  public static final UnsignedInteger Bad_NoContinuationPoints = new UnsignedInteger(0x804B0000L);

  /** The reference type id does not refer to a valid reference type node. */
  public static final UnsignedInteger Bad_ReferenceTypeIdInvalid = new UnsignedInteger(0x804C0000L);

  /** The browse direction is not valid. */
  public static final UnsignedInteger Bad_BrowseDirectionInvalid = new UnsignedInteger(0x804D0000L);

  /** The ServerUri is not a valid URI. */
  public static final UnsignedInteger Bad_ServerUriInvalid = new UnsignedInteger(0x804F0000L);

  /** The security mode does not meet the requirements set by the server. */
  public static final UnsignedInteger Bad_SecurityModeRejected = new UnsignedInteger(0x80540000L);

  /** The security policy does not meet the requirements set by the server. */
  public static final UnsignedInteger Bad_SecurityPolicyRejected = new UnsignedInteger(0x80550000L);

  /** The server has reached its maximum number of sessions. */
  public static final UnsignedInteger Bad_TooManySessions = new UnsignedInteger(0x80560000L);

  /** The signature generated with the client certificate is missing or invalid. */
  public static final UnsignedInteger Bad_ApplicationSignatureInvalid = new UnsignedInteger(0x80580000L);

  /** The parent node id does not to refer to a valid node. */
  public static final UnsignedInteger Bad_ParentNodeIdInvalid = new UnsignedInteger(0x805B0000L);

  /** The requested node id was reject because it was either invalid or server does not allow node ids to be specified by the client. */
  public static final UnsignedInteger Bad_NodeIdRejected = new UnsignedInteger(0x805D0000L);

  /** The requested node id is already used by another node. */
  public static final UnsignedInteger Bad_NodeIdExists = new UnsignedInteger(0x805E0000L);

  /** The node class is not valid. */
  public static final UnsignedInteger Bad_NodeClassInvalid = new UnsignedInteger(0x805F0000L);

  /** The browse name is invalid. */
  public static final UnsignedInteger Bad_BrowseNameInvalid = new UnsignedInteger(0x80600000L);

  /** The node attributes are not valid for the node class. */
  public static final UnsignedInteger Bad_NodeAttributesInvalid = new UnsignedInteger(0x80620000L);

  /** The type definition node id does not reference an appropriate type node. */
  public static final UnsignedInteger Bad_TypeDefinitionInvalid = new UnsignedInteger(0x80630000L);

  /** The source node id does not reference a valid node. */
  public static final UnsignedInteger Bad_SourceNodeIdInvalid = new UnsignedInteger(0x80640000L);

  /** The target node id does not reference a valid node. */
  public static final UnsignedInteger Bad_TargetNodeIdInvalid = new UnsignedInteger(0x80650000L);

  /** The server index is not valid. */
  public static final UnsignedInteger Bad_ServerIndexInvalid = new UnsignedInteger(0x806A0000L);

  /** The view id does not refer to a valid view node. */
  public static final UnsignedInteger Bad_ViewIdUnknown = new UnsignedInteger(0x806B0000L);

  /** The requested operation has no match to return. */
  public static final UnsignedInteger Bad_NoMatch = new UnsignedInteger(0x806F0000L);

  /** The max age parameter is invalid. */
  public static final UnsignedInteger Bad_MaxAgeInvalid = new UnsignedInteger(0x80700000L);

  /** The history details parameter is not valid. */
  public static final UnsignedInteger Bad_HistoryOperationInvalid = new UnsignedInteger(0x80710000L);

  /** The server does not support the requested operation. */
  public static final UnsignedInteger Bad_HistoryOperationUnsupported = new UnsignedInteger(0x80720000L);

  /** The defined timestamp to return was invalid. */
  public static final UnsignedInteger Bad_InvalidTimestampArgument = new UnsignedInteger(0x80BD0000L);

  /** The server does not support writing the combination of value, status and timestamps provided. */
  public static final UnsignedInteger Bad_WriteNotSupported = new UnsignedInteger(0x80730000L);

  /** The value supplied for the attribute is not of the same type as the attribute's value. */
  public static final UnsignedInteger Bad_TypeMismatch = new UnsignedInteger(0x80740000L);

  /** The method id does not refer to a method for the specified object. */
  public static final UnsignedInteger Bad_MethodInvalid = new UnsignedInteger(0x80750000L);

  /** The client did not specify all of the input arguments for the method. */
  public static final UnsignedInteger Bad_ArgumentsMissing = new UnsignedInteger(0x80760000L);

  /** The client specified more input arguments than the method takes. */
  public static final UnsignedInteger Bad_TooManyArguments = new UnsignedInteger(0x80E50000L);

  /** The server has reached its maximum number of subscriptions. */
  public static final UnsignedInteger Bad_TooManySubscriptions = new UnsignedInteger(0x80770000L);

  /** The server has reached the maximum number of queued publish requests. */
  public static final UnsignedInteger Bad_TooManyPublishRequests = new UnsignedInteger(0x80780000L);

  /** There is no subscription available for this session. */
  public static final UnsignedInteger Bad_NoSubscription = new UnsignedInteger(0x80790000L);

  /** The sequence number is unknown to the server. */
  public static final UnsignedInteger Bad_SequenceNumberUnknown = new UnsignedInteger(0x807A0000L);

  /** The requested notification message is no longer available. */
  public static final UnsignedInteger Bad_MessageNotAvailable = new UnsignedInteger(0x807B0000L);

  /** The secure channel has been closed. */
  public static final UnsignedInteger Bad_SecureChannelClosed = new UnsignedInteger(0x80860000L);

  /** The variable should receive its value from another variable, but has never been configured to do so. */
  public static final UnsignedInteger Bad_NotConnected = new UnsignedInteger(0x808A0000L);

  /** The deadband filter is not valid. */
  public static final UnsignedInteger Bad_DeadbandFilterInvalid = new UnsignedInteger(0x808E0000L);

  /** This condition has already been disabled. */
  public static final UnsignedInteger Bad_ConditionAlreadyDisabled = new UnsignedInteger(0x80980000L);

  /** This condition has already been enabled. */
  public static final UnsignedInteger Bad_ConditionAlreadyEnabled = new UnsignedInteger(0x80CC0000L);

  /** Property not available, this condition is disabled. */
  public static final UnsignedInteger Bad_ConditionDisabled = new UnsignedInteger(0x80990000L);

  /** The specified event id is not recognized. */
  public static final UnsignedInteger Bad_EventIdUnknown = new UnsignedInteger(0x809A0000L);

  /** The condition branch has already been acknowledged. */
  public static final UnsignedInteger Bad_ConditionBranchAlreadyAcked = new UnsignedInteger(0x80CF0000L);

  /** The condition branch has already been confirmed. */
  public static final UnsignedInteger Bad_ConditionBranchAlreadyConfirmed = new UnsignedInteger(0x80D00000L);

  /** The condition has already been shelved. */
  public static final UnsignedInteger Bad_ConditionAlreadyShelved = new UnsignedInteger(0x80D10000L);

  /** The shelving time not within an acceptable range. */
  public static final UnsignedInteger Bad_ShelvingTimeOutOfRange = new UnsignedInteger(0x80D30000L);

  /** No data exists for the requested time range or event filter. */
  public static final UnsignedInteger Good_NoData = new UnsignedInteger(0x00A50000L);

  /** The requested number of Aggregates does not match the requested number of NodeIds. */
  public static final UnsignedInteger Bad_AggregateListMismatch = new UnsignedInteger(0x80D40000L);

  /** One or more arguments are invalid. */
  public static final UnsignedInteger Bad_InvalidArgument = new UnsignedInteger(0x80AB0000L);

  /** Could not establish a network connection to remote server. */
  public static final UnsignedInteger Bad_ConnectionRejected = new UnsignedInteger(0x80AC0000L);

  /** The operation cannot be completed because the object is closed, uninitialized or in some other invalid state. */
  public static final UnsignedInteger Bad_InvalidState = new UnsignedInteger(0x80AF0000L);
}
