// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * The standard status codes.
 */
public final class StatusCodes {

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

  /** Not enough memory to complete the operation. */
  public static final UnsignedInteger Bad_OutOfMemory = new UnsignedInteger(0x80030000L);

  /** An operating system resource is not available. */
  public static final UnsignedInteger Bad_ResourceUnavailable = new UnsignedInteger(0x80040000L);

  /** A low level communication error occurred. */
  public static final UnsignedInteger Bad_CommunicationError = new UnsignedInteger(0x80050000L);

  /** Encoding halted because of invalid data in the objects being serialized. */
  public static final UnsignedInteger Bad_EncodingError = new UnsignedInteger(0x80060000L);

  /** Decoding halted because of invalid data in the stream. */
  public static final UnsignedInteger Bad_DecodingError = new UnsignedInteger(0x80070000L);

  /** The message encoding/decoding limits imposed by the stack have been exceeded. */
  public static final UnsignedInteger Bad_EncodingLimitsExceeded = new UnsignedInteger(0x80080000L);

  /** The request message size exceeds limits set by the server. */
  public static final UnsignedInteger Bad_RequestTooLarge = new UnsignedInteger(0x80B80000L);

  /** The response message size exceeds limits set by the client or server. */
  public static final UnsignedInteger Bad_ResponseTooLarge = new UnsignedInteger(0x80B90000L);

  /** An unrecognized response was received from the server. */
  public static final UnsignedInteger Bad_UnknownResponse = new UnsignedInteger(0x80090000L);

  /** The operation timed out. */
  public static final UnsignedInteger Bad_Timeout = new UnsignedInteger(0x800A0000L);

  /** The server does not support the requested service. */
  public static final UnsignedInteger Bad_ServiceUnsupported = new UnsignedInteger(0x800B0000L);

  /** The operation was cancelled because the application is shutting down. */
  public static final UnsignedInteger Bad_Shutdown = new UnsignedInteger(0x800C0000L);

  /** The operation could not complete because the client is not connected to the server. */
  public static final UnsignedInteger Bad_ServerNotConnected = new UnsignedInteger(0x800D0000L);

  /** The server has stopped and cannot process any requests. */
  public static final UnsignedInteger Bad_ServerHalted = new UnsignedInteger(0x800E0000L);

  /** No processing could be done because there was nothing to do. */
  public static final UnsignedInteger Bad_NothingToDo = new UnsignedInteger(0x800F0000L);

  /** The request could not be processed because it specified too many operations. */
  public static final UnsignedInteger Bad_TooManyOperations = new UnsignedInteger(0x80100000L);

  /** The request could not be processed because there are too many monitored items in the subscription. */
  public static final UnsignedInteger Bad_TooManyMonitoredItems = new UnsignedInteger(0x80DB0000L);

  /** The extension object cannot be (de)serialized because the data type id is not recognized. */
  public static final UnsignedInteger Bad_DataTypeIdUnknown = new UnsignedInteger(0x80110000L);

  /** The certificate provided as a parameter is not valid. */
  public static final UnsignedInteger Bad_CertificateInvalid = new UnsignedInteger(0x80120000L);

  /** An error occurred verifying security. */
  public static final UnsignedInteger Bad_SecurityChecksFailed = new UnsignedInteger(0x80130000L);

  /** The certificate does not meet the requirements of the security policy. */
  public static final UnsignedInteger Bad_CertificatePolicyCheckFailed = new UnsignedInteger(0x81140000L);

  /** The certificate has expired or is not yet valid. */
  public static final UnsignedInteger Bad_CertificateTimeInvalid = new UnsignedInteger(0x80140000L);

  /** An issuer certificate has expired or is not yet valid. */
  public static final UnsignedInteger Bad_CertificateIssuerTimeInvalid = new UnsignedInteger(0x80150000L);

  /** The HostName used to connect to a server does not match a HostName in the certificate. */
  public static final UnsignedInteger Bad_CertificateHostNameInvalid = new UnsignedInteger(0x80160000L);

  /** The URI specified in the ApplicationDescription does not match the URI in the certificate. */
  public static final UnsignedInteger Bad_CertificateUriInvalid = new UnsignedInteger(0x80170000L);

  /** The certificate may not be used for the requested operation. */
  public static final UnsignedInteger Bad_CertificateUseNotAllowed = new UnsignedInteger(0x80180000L);

  /** The issuer certificate may not be used for the requested operation. */
  public static final UnsignedInteger Bad_CertificateIssuerUseNotAllowed = new UnsignedInteger(0x80190000L);

  /** The certificate is not trusted. */
  public static final UnsignedInteger Bad_CertificateUntrusted = new UnsignedInteger(0x801A0000L);

  /** It was not possible to determine if the certificate has been revoked. */
  public static final UnsignedInteger Bad_CertificateRevocationUnknown = new UnsignedInteger(0x801B0000L);

  /** It was not possible to determine if the issuer certificate has been revoked. */
  public static final UnsignedInteger Bad_CertificateIssuerRevocationUnknown = new UnsignedInteger(0x801C0000L);

  /** The certificate has been revoked. */
  public static final UnsignedInteger Bad_CertificateRevoked = new UnsignedInteger(0x801D0000L);

  /** The issuer certificate has been revoked. */
  public static final UnsignedInteger Bad_CertificateIssuerRevoked = new UnsignedInteger(0x801E0000L);

  /** The certificate chain is incomplete. */
  public static final UnsignedInteger Bad_CertificateChainIncomplete = new UnsignedInteger(0x810D0000L);

  /** User does not have permission to perform the requested operation. */
  public static final UnsignedInteger Bad_UserAccessDenied = new UnsignedInteger(0x801F0000L);

  /** The user identity token is not valid. */
  public static final UnsignedInteger Bad_IdentityTokenInvalid = new UnsignedInteger(0x80200000L);

  /** The user identity token is valid but the server has rejected it. */
  public static final UnsignedInteger Bad_IdentityTokenRejected = new UnsignedInteger(0x80210000L);

  /** The specified secure channel is no longer valid. */
  public static final UnsignedInteger Bad_SecureChannelIdInvalid = new UnsignedInteger(0x80220000L);

  /** The timestamp is outside the range allowed by the server. */
  public static final UnsignedInteger Bad_InvalidTimestamp = new UnsignedInteger(0x80230000L);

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

  /** The request was cancelled by the client. */
  public static final UnsignedInteger Bad_RequestCancelledByClient = new UnsignedInteger(0x802C0000L);

  /** Too many arguments were provided. */
  public static final UnsignedInteger Bad_TooManyArguments = new UnsignedInteger(0x80E50000L);

  /** The server requires a license to operate in general or to perform a service or operation, but existing license is expired. */
  public static final UnsignedInteger Bad_LicenseExpired = new UnsignedInteger(0x810E0000L);

  /** The server has limits on number of allowed operations / objects, based on installed licenses, and these limits where exceeded. */
  public static final UnsignedInteger Bad_LicenseLimitsExceeded = new UnsignedInteger(0x810F0000L);

  /** The server does not have a license which is required to operate in general or to perform a service or operation. */
  public static final UnsignedInteger Bad_LicenseNotAvailable = new UnsignedInteger(0x81100000L);

  /** The Server does not have the resources to process the request at this time. */
  public static final UnsignedInteger Bad_ServerTooBusy = new UnsignedInteger(0x80EE0000L);

  /** The log-on for the user succeeded but the user is required to change the password. */
  public static final UnsignedInteger Good_PasswordChangeRequired = new UnsignedInteger(0x00EF0000L);

  /** The subscription was transferred to another session. */
  public static final UnsignedInteger Good_SubscriptionTransferred = new UnsignedInteger(0x002D0000L);

  /** The processing will complete asynchronously. */
  public static final UnsignedInteger Good_CompletesAsynchronously = new UnsignedInteger(0x002E0000L);

  /** Sampling has slowed down due to resource limitations. */
  public static final UnsignedInteger Good_Overload = new UnsignedInteger(0x002F0000L);

  /** The value written was accepted but was clamped. */
  public static final UnsignedInteger Good_Clamped = new UnsignedInteger(0x00300000L);

  /** Communication with the data source is defined, but not established, and there is no last known value available. */
  public static final UnsignedInteger Bad_NoCommunication = new UnsignedInteger(0x80310000L);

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

  /** The written data does not match the IndexRange specified. */
  public static final UnsignedInteger Bad_IndexRangeDataMismatch = new UnsignedInteger(0x80EA0000L);

  /** The data encoding is invalid. */
  public static final UnsignedInteger Bad_DataEncodingInvalid = new UnsignedInteger(0x80380000L);

  /** The server does not support the requested data encoding for the node. */
  public static final UnsignedInteger Bad_DataEncodingUnsupported = new UnsignedInteger(0x80390000L);

  /** The access level does not allow reading or subscribing to the Node. */
  public static final UnsignedInteger Bad_NotReadable = new UnsignedInteger(0x803A0000L);

  /** The access level does not allow writing to the Node. */
  public static final UnsignedInteger Bad_NotWritable = new UnsignedInteger(0x803B0000L);

  /** The value was out of range. */
  public static final UnsignedInteger Bad_OutOfRange = new UnsignedInteger(0x803C0000L);

  /** The value is over the allowed range. */
  public static final UnsignedInteger Uncertain_OverRange = new UnsignedInteger(0x40F20000L);

  /** The value is under the allowed range. */
  public static final UnsignedInteger Uncertain_UnderRange = new UnsignedInteger(0x40F30000L);

  /** The requested operation is not supported. */
  public static final UnsignedInteger Bad_NotSupported = new UnsignedInteger(0x803D0000L);

  /** A requested item was not found or a search operation ended without success. */
  public static final UnsignedInteger Bad_NotFound = new UnsignedInteger(0x803E0000L);

  /** The object cannot be used because it has been deleted. */
  public static final UnsignedInteger Bad_ObjectDeleted = new UnsignedInteger(0x803F0000L);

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

  /** A mandatory structured parameter was missing or null. */
  public static final UnsignedInteger Bad_StructureMissing = new UnsignedInteger(0x80460000L);

  /** The event filter is not valid. */
  public static final UnsignedInteger Bad_EventFilterInvalid = new UnsignedInteger(0x80470000L);

  /** The content filter is not valid. */
  public static final UnsignedInteger Bad_ContentFilterInvalid = new UnsignedInteger(0x80480000L);

  /** An unrecognized operator was provided in a filter. */
  public static final UnsignedInteger Bad_FilterOperatorInvalid = new UnsignedInteger(0x80C10000L);

  /** A valid operator was provided, but the server does not provide support for this filter operator. */
  public static final UnsignedInteger Bad_FilterOperatorUnsupported = new UnsignedInteger(0x80C20000L);

  /** The number of operands provided for the filter operator was less then expected for the operand provided. */
  public static final UnsignedInteger Bad_FilterOperandCountMismatch = new UnsignedInteger(0x80C30000L);

  /** The operand used in a content filter is not valid. */
  public static final UnsignedInteger Bad_FilterOperandInvalid = new UnsignedInteger(0x80490000L);

  /** The referenced element is not a valid element in the content filter. */
  public static final UnsignedInteger Bad_FilterElementInvalid = new UnsignedInteger(0x80C40000L);

  /** The referenced literal is not a valid value. */
  public static final UnsignedInteger Bad_FilterLiteralInvalid = new UnsignedInteger(0x80C50000L);

  /** The continuation point provide is longer valid. */
  public static final UnsignedInteger Bad_ContinuationPointInvalid = new UnsignedInteger(0x804A0000L);

  /** The operation could not be processed because all continuation points have been allocated. */
  public static final UnsignedInteger Bad_NoContinuationPoints = new UnsignedInteger(0x804B0000L);

  /** The reference type id does not refer to a valid reference type node. */
  public static final UnsignedInteger Bad_ReferenceTypeIdInvalid = new UnsignedInteger(0x804C0000L);

  /** The browse direction is not valid. */
  public static final UnsignedInteger Bad_BrowseDirectionInvalid = new UnsignedInteger(0x804D0000L);

  /** The node is not part of the view. */
  public static final UnsignedInteger Bad_NodeNotInView = new UnsignedInteger(0x804E0000L);

  /** The number was not accepted because of a numeric overflow. */
  public static final UnsignedInteger Bad_NumericOverflow = new UnsignedInteger(0x81120000L);

  /** The locale in the requested write operation is not supported. */
  public static final UnsignedInteger Bad_LocaleNotSupported = new UnsignedInteger(0x80ED0000L);

  /** The variable has no default value and no initial value. */
  public static final UnsignedInteger Bad_NoValue = new UnsignedInteger(0x80F00000L);

  /** The ServerUri is not a valid URI. */
  public static final UnsignedInteger Bad_ServerUriInvalid = new UnsignedInteger(0x804F0000L);

  /** No ServerName was specified. */
  public static final UnsignedInteger Bad_ServerNameMissing = new UnsignedInteger(0x80500000L);

  /** No DiscoveryUrl was specified. */
  public static final UnsignedInteger Bad_DiscoveryUrlMissing = new UnsignedInteger(0x80510000L);

  /** The semaphore file specified by the client is not valid. */
  public static final UnsignedInteger Bad_SemaphoreFileMissing = new UnsignedInteger(0x80520000L);

  /** The security token request type is not valid. */
  public static final UnsignedInteger Bad_RequestTypeInvalid = new UnsignedInteger(0x80530000L);

  /** The security mode does not meet the requirements set by the server. */
  public static final UnsignedInteger Bad_SecurityModeRejected = new UnsignedInteger(0x80540000L);

  /** The security policy does not meet the requirements set by the server. */
  public static final UnsignedInteger Bad_SecurityPolicyRejected = new UnsignedInteger(0x80550000L);

  /** The server has reached its maximum number of sessions. */
  public static final UnsignedInteger Bad_TooManySessions = new UnsignedInteger(0x80560000L);

  /** The user token signature is missing or invalid. */
  public static final UnsignedInteger Bad_UserSignatureInvalid = new UnsignedInteger(0x80570000L);

  /** The signature generated with the client certificate is missing or invalid. */
  public static final UnsignedInteger Bad_ApplicationSignatureInvalid = new UnsignedInteger(0x80580000L);

  /** The client did not provide at least one software certificate that is valid and meets the profile requirements for the server. */
  public static final UnsignedInteger Bad_NoValidCertificates = new UnsignedInteger(0x80590000L);

  /** The server does not support changing the user identity assigned to the session. */
  public static final UnsignedInteger Bad_IdentityChangeNotSupported = new UnsignedInteger(0x80C60000L);

  /** The request was cancelled by the client with the Cancel service. */
  public static final UnsignedInteger Bad_RequestCancelledByRequest = new UnsignedInteger(0x805A0000L);

  /** The parent node id does not to refer to a valid node. */
  public static final UnsignedInteger Bad_ParentNodeIdInvalid = new UnsignedInteger(0x805B0000L);

  /** The reference could not be created because it violates constraints imposed by the data model. */
  public static final UnsignedInteger Bad_ReferenceNotAllowed = new UnsignedInteger(0x805C0000L);

  /** The requested node id was reject because it was either invalid or server does not allow node ids to be specified by the client. */
  public static final UnsignedInteger Bad_NodeIdRejected = new UnsignedInteger(0x805D0000L);

  /** The requested node id is already used by another node. */
  public static final UnsignedInteger Bad_NodeIdExists = new UnsignedInteger(0x805E0000L);

  /** The node class is not valid. */
  public static final UnsignedInteger Bad_NodeClassInvalid = new UnsignedInteger(0x805F0000L);

  /** The browse name is invalid. */
  public static final UnsignedInteger Bad_BrowseNameInvalid = new UnsignedInteger(0x80600000L);

  /** The browse name is not unique among nodes that share the same relationship with the parent. */
  public static final UnsignedInteger Bad_BrowseNameDuplicated = new UnsignedInteger(0x80610000L);

  /** The node attributes are not valid for the node class. */
  public static final UnsignedInteger Bad_NodeAttributesInvalid = new UnsignedInteger(0x80620000L);

  /** The type definition node id does not reference an appropriate type node. */
  public static final UnsignedInteger Bad_TypeDefinitionInvalid = new UnsignedInteger(0x80630000L);

  /** The source node id does not reference a valid node. */
  public static final UnsignedInteger Bad_SourceNodeIdInvalid = new UnsignedInteger(0x80640000L);

  /** The target node id does not reference a valid node. */
  public static final UnsignedInteger Bad_TargetNodeIdInvalid = new UnsignedInteger(0x80650000L);

  /** The reference type between the nodes is already defined. */
  public static final UnsignedInteger Bad_DuplicateReferenceNotAllowed = new UnsignedInteger(0x80660000L);

  /** The server does not allow this type of self reference on this node. */
  public static final UnsignedInteger Bad_InvalidSelfReference = new UnsignedInteger(0x80670000L);

  /** The reference type is not valid for a reference to a remote server. */
  public static final UnsignedInteger Bad_ReferenceLocalOnly = new UnsignedInteger(0x80680000L);

  /** The server will not allow the node to be deleted. */
  public static final UnsignedInteger Bad_NoDeleteRights = new UnsignedInteger(0x80690000L);

  /** The server was not able to delete all target references. */
  public static final UnsignedInteger Uncertain_ReferenceNotDeleted = new UnsignedInteger(0x40BC0000L);

  /** The server index is not valid. */
  public static final UnsignedInteger Bad_ServerIndexInvalid = new UnsignedInteger(0x806A0000L);

  /** The view id does not refer to a valid view node. */
  public static final UnsignedInteger Bad_ViewIdUnknown = new UnsignedInteger(0x806B0000L);

  /** The view timestamp is not available or not supported. */
  public static final UnsignedInteger Bad_ViewTimestampInvalid = new UnsignedInteger(0x80C90000L);

  /** The view parameters are not consistent with each other. */
  public static final UnsignedInteger Bad_ViewParameterMismatch = new UnsignedInteger(0x80CA0000L);

  /** The view version is not available or not supported. */
  public static final UnsignedInteger Bad_ViewVersionInvalid = new UnsignedInteger(0x80CB0000L);

  /** The list of references may not be complete because the underlying system is not available. */
  public static final UnsignedInteger Uncertain_NotAllNodesAvailable = new UnsignedInteger(0x40C00000L);

  /** The server should have followed a reference to a node in a remote server but did not. The result set may be incomplete. */
  public static final UnsignedInteger Good_ResultsMayBeIncomplete = new UnsignedInteger(0x00BA0000L);

  /** The provided Nodeid was not a type definition nodeid. */
  public static final UnsignedInteger Bad_NotTypeDefinition = new UnsignedInteger(0x80C80000L);

  /** One of the references to follow in the relative path references to a node in the address space in another server. */
  public static final UnsignedInteger Uncertain_ReferenceOutOfServer = new UnsignedInteger(0x406C0000L);

  /** The requested operation has too many matches to return. */
  public static final UnsignedInteger Bad_TooManyMatches = new UnsignedInteger(0x806D0000L);

  /** The requested operation requires too many resources in the server. */
  public static final UnsignedInteger Bad_QueryTooComplex = new UnsignedInteger(0x806E0000L);

  /** The requested operation has no match to return. */
  public static final UnsignedInteger Bad_NoMatch = new UnsignedInteger(0x806F0000L);

  /** The max age parameter is invalid. */
  public static final UnsignedInteger Bad_MaxAgeInvalid = new UnsignedInteger(0x80700000L);

  /** The operation is not permitted over the current secure channel. */
  public static final UnsignedInteger Bad_SecurityModeInsufficient = new UnsignedInteger(0x80E60000L);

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

  /** The executable attribute does not allow the execution of the method. */
  public static final UnsignedInteger Bad_NotExecutable = new UnsignedInteger(0x81110000L);

  /** The server has reached its maximum number of subscriptions. */
  public static final UnsignedInteger Bad_TooManySubscriptions = new UnsignedInteger(0x80770000L);

  /** The server has reached the maximum number of queued publish requests. */
  public static final UnsignedInteger Bad_TooManyPublishRequests = new UnsignedInteger(0x80780000L);

  /** There is no subscription available for this session. */
  public static final UnsignedInteger Bad_NoSubscription = new UnsignedInteger(0x80790000L);

  /** The sequence number is unknown to the server. */
  public static final UnsignedInteger Bad_SequenceNumberUnknown = new UnsignedInteger(0x807A0000L);

  /** The Server does not support retransmission queue and acknowledgement of sequence numbers is not available. */
  public static final UnsignedInteger Good_RetransmissionQueueNotSupported = new UnsignedInteger(0x00DF0000L);

  /** The requested notification message is no longer available. */
  public static final UnsignedInteger Bad_MessageNotAvailable = new UnsignedInteger(0x807B0000L);

  /** The client of the current session does not support one or more Profiles that are necessary for the subscription. */
  public static final UnsignedInteger Bad_InsufficientClientProfile = new UnsignedInteger(0x807C0000L);

  /** The sub-state machine is not currently active. */
  public static final UnsignedInteger Bad_StateNotActive = new UnsignedInteger(0x80BF0000L);

  /** An equivalent rule already exists. */
  public static final UnsignedInteger Bad_AlreadyExists = new UnsignedInteger(0x81150000L);

  /** The server cannot process the request because it is too busy. */
  public static final UnsignedInteger Bad_TcpServerTooBusy = new UnsignedInteger(0x807D0000L);

  /** The type of the message specified in the header invalid. */
  public static final UnsignedInteger Bad_TcpMessageTypeInvalid = new UnsignedInteger(0x807E0000L);

  /** The SecureChannelId and/or TokenId are not currently in use. */
  public static final UnsignedInteger Bad_TcpSecureChannelUnknown = new UnsignedInteger(0x807F0000L);

  /** The size of the message chunk specified in the header is too large. */
  public static final UnsignedInteger Bad_TcpMessageTooLarge = new UnsignedInteger(0x80800000L);

  /** There are not enough resources to process the request. */
  public static final UnsignedInteger Bad_TcpNotEnoughResources = new UnsignedInteger(0x80810000L);

  /** An internal error occurred. */
  public static final UnsignedInteger Bad_TcpInternalError = new UnsignedInteger(0x80820000L);

  /** The server does not recognize the QueryString specified. */
  public static final UnsignedInteger Bad_TcpEndpointUrlInvalid = new UnsignedInteger(0x80830000L);

  /** The request could not be sent because of a network interruption. */
  public static final UnsignedInteger Bad_RequestInterrupted = new UnsignedInteger(0x80840000L);

  /** Timeout occurred while processing the request. */
  public static final UnsignedInteger Bad_RequestTimeout = new UnsignedInteger(0x80850000L);

  /** The secure channel has been closed. */
  public static final UnsignedInteger Bad_SecureChannelClosed = new UnsignedInteger(0x80860000L);

  /** The token has expired or is not recognized. */
  public static final UnsignedInteger Bad_SecureChannelTokenUnknown = new UnsignedInteger(0x80870000L);

  /** The sequence number is not valid. */
  public static final UnsignedInteger Bad_SequenceNumberInvalid = new UnsignedInteger(0x80880000L);

  /** The applications do not have compatible protocol versions. */
  public static final UnsignedInteger Bad_ProtocolVersionUnsupported = new UnsignedInteger(0x80BE0000L);

  /** There is a problem with the configuration that affects the usefulness of the value. */
  public static final UnsignedInteger Bad_ConfigurationError = new UnsignedInteger(0x80890000L);

  /** The variable should receive its value from another variable, but has never been configured to do so. */
  public static final UnsignedInteger Bad_NotConnected = new UnsignedInteger(0x808A0000L);

  /** There has been a failure in the device/data source that generates the value that has affected the value. */
  public static final UnsignedInteger Bad_DeviceFailure = new UnsignedInteger(0x808B0000L);

  /** There has been a failure in the sensor from which the value is derived by the device/data source. */
  public static final UnsignedInteger Bad_SensorFailure = new UnsignedInteger(0x808C0000L);

  /** The source of the data is not operational. */
  public static final UnsignedInteger Bad_OutOfService = new UnsignedInteger(0x808D0000L);

  /** The deadband filter is not valid. */
  public static final UnsignedInteger Bad_DeadbandFilterInvalid = new UnsignedInteger(0x808E0000L);

  /** Communication to the data source has failed. The variable value is the last value that had a good quality. */
  public static final UnsignedInteger Uncertain_NoCommunicationLastUsableValue = new UnsignedInteger(0x408F0000L);

  /** Whatever was updating this value has stopped doing so. */
  public static final UnsignedInteger Uncertain_LastUsableValue = new UnsignedInteger(0x40900000L);

  /** The value is an operational value that was manually overwritten. */
  public static final UnsignedInteger Uncertain_SubstituteValue = new UnsignedInteger(0x40910000L);

  /** The value is an initial value for a variable that normally receives its value from another variable. */
  public static final UnsignedInteger Uncertain_InitialValue = new UnsignedInteger(0x40920000L);

  /** The value is at one of the sensor limits. */
  public static final UnsignedInteger Uncertain_SensorNotAccurate = new UnsignedInteger(0x40930000L);

  /** The value is outside of the range of values defined for this parameter. */
  public static final UnsignedInteger Uncertain_EngineeringUnitsExceeded = new UnsignedInteger(0x40940000L);

  /** The data value is derived from multiple sources and has less than the required number of Good sources. */
  public static final UnsignedInteger Uncertain_SubNormal = new UnsignedInteger(0x40950000L);

  /** The value has been overridden. */
  public static final UnsignedInteger Good_LocalOverride = new UnsignedInteger(0x00960000L);

  /** The value is derived from multiple sources and has the required number of Good sources, but less than the full number of Good sources. */
  public static final UnsignedInteger Good_SubNormal = new UnsignedInteger(0x00EB0000L);

  /** This Condition refresh failed, a Condition refresh operation is already in progress. */
  public static final UnsignedInteger Bad_RefreshInProgress = new UnsignedInteger(0x80970000L);

  /** This condition has already been disabled. */
  public static final UnsignedInteger Bad_ConditionAlreadyDisabled = new UnsignedInteger(0x80980000L);

  /** This condition has already been enabled. */
  public static final UnsignedInteger Bad_ConditionAlreadyEnabled = new UnsignedInteger(0x80CC0000L);

  /** Property not available, this condition is disabled. */
  public static final UnsignedInteger Bad_ConditionDisabled = new UnsignedInteger(0x80990000L);

  /** The specified event id is not recognized. */
  public static final UnsignedInteger Bad_EventIdUnknown = new UnsignedInteger(0x809A0000L);

  /** The event cannot be acknowledged. */
  public static final UnsignedInteger Bad_EventNotAcknowledgeable = new UnsignedInteger(0x80BB0000L);

  /** The dialog condition is not active. */
  public static final UnsignedInteger Bad_DialogNotActive = new UnsignedInteger(0x80CD0000L);

  /** The response is not valid for the dialog. */
  public static final UnsignedInteger Bad_DialogResponseInvalid = new UnsignedInteger(0x80CE0000L);

  /** The condition branch has already been acknowledged. */
  public static final UnsignedInteger Bad_ConditionBranchAlreadyAcked = new UnsignedInteger(0x80CF0000L);

  /** The condition branch has already been confirmed. */
  public static final UnsignedInteger Bad_ConditionBranchAlreadyConfirmed = new UnsignedInteger(0x80D00000L);

  /** The condition has already been shelved. */
  public static final UnsignedInteger Bad_ConditionAlreadyShelved = new UnsignedInteger(0x80D10000L);

  /** The condition is not currently shelved. */
  public static final UnsignedInteger Bad_ConditionNotShelved = new UnsignedInteger(0x80D20000L);

  /** The shelving time not within an acceptable range. */
  public static final UnsignedInteger Bad_ShelvingTimeOutOfRange = new UnsignedInteger(0x80D30000L);

  /** No data exists for the requested time range or event filter. */
  public static final UnsignedInteger Bad_NoData = new UnsignedInteger(0x809B0000L);

  /** No data found to provide upper or lower bound value. */
  public static final UnsignedInteger Bad_BoundNotFound = new UnsignedInteger(0x80D70000L);

  /** The server cannot retrieve a bound for the variable. */
  public static final UnsignedInteger Bad_BoundNotSupported = new UnsignedInteger(0x80D80000L);

  /** Data is missing due to collection started/stopped/lost. */
  public static final UnsignedInteger Bad_DataLost = new UnsignedInteger(0x809D0000L);

  /** Expected data is unavailable for the requested time range due to an un-mounted volume, an off-line archive or tape, or similar reason for temporary unavailability. */
  public static final UnsignedInteger Bad_DataUnavailable = new UnsignedInteger(0x809E0000L);

  /** The data or event was not successfully inserted because a matching entry exists. */
  public static final UnsignedInteger Bad_EntryExists = new UnsignedInteger(0x809F0000L);

  /** The data or event was not successfully updated because no matching entry exists. */
  public static final UnsignedInteger Bad_NoEntryExists = new UnsignedInteger(0x80A00000L);

  /** The Client requested history using a TimestampsToReturn the Server does not support. */
  public static final UnsignedInteger Bad_TimestampNotSupported = new UnsignedInteger(0x80A10000L);

  /** The data or event was successfully inserted into the historical database. */
  public static final UnsignedInteger Good_EntryInserted = new UnsignedInteger(0x00A20000L);

  /** The data or event field was successfully replaced in the historical database. */
  public static final UnsignedInteger Good_EntryReplaced = new UnsignedInteger(0x00A30000L);

  /** The aggregate value is derived from multiple values and has less than the required number of Good values. */
  public static final UnsignedInteger Uncertain_DataSubNormal = new UnsignedInteger(0x40A40000L);

  /** No data exists for the requested time range or event filter. */
  public static final UnsignedInteger Good_NoData = new UnsignedInteger(0x00A50000L);

  /** More data is available in the time range beyond the number of values requested. */
  public static final UnsignedInteger Good_MoreData = new UnsignedInteger(0x00A60000L);

  /** The requested number of Aggregates does not match the requested number of NodeIds. */
  public static final UnsignedInteger Bad_AggregateListMismatch = new UnsignedInteger(0x80D40000L);

  /** The requested Aggregate is not support by the server. */
  public static final UnsignedInteger Bad_AggregateNotSupported = new UnsignedInteger(0x80D50000L);

  /** The aggregate value could not be derived due to invalid data inputs. */
  public static final UnsignedInteger Bad_AggregateInvalidInputs = new UnsignedInteger(0x80D60000L);

  /** The aggregate configuration is not valid for specified node. */
  public static final UnsignedInteger Bad_AggregateConfigurationRejected = new UnsignedInteger(0x80DA0000L);

  /** The request specifies fields which are not valid for the EventType or cannot be saved by the historian. */
  public static final UnsignedInteger Good_DataIgnored = new UnsignedInteger(0x00D90000L);

  /** The request was rejected by the server because it did not meet the criteria set by the server. */
  public static final UnsignedInteger Bad_RequestNotAllowed = new UnsignedInteger(0x80E40000L);

  /** The request has not been processed by the server yet. */
  public static final UnsignedInteger Bad_RequestNotComplete = new UnsignedInteger(0x81130000L);

  /** The operation is not allowed because a transaction is in progress. */
  public static final UnsignedInteger Bad_TransactionPending = new UnsignedInteger(0x80E80000L);

  /** The operation failed and all changes which were part of the transaction are rolled back. */
  public static final UnsignedInteger Bad_TransactionFailed = new UnsignedInteger(0x80F10000L);

  /** The device identity needs a ticket before it can be accepted. */
  public static final UnsignedInteger Bad_TicketRequired = new UnsignedInteger(0x811F0000L);

  /** The device identity needs a ticket before it can be accepted. */
  public static final UnsignedInteger Bad_TicketInvalid = new UnsignedInteger(0x81200000L);

  /** The requested operation is not allowed, because the Node is locked by a different application. */
  public static final UnsignedInteger Bad_Locked = new UnsignedInteger(0x80E90000L);

  /** The requested operation is not allowed, because the Node is not locked by the application. */
  public static final UnsignedInteger Bad_RequiresLock = new UnsignedInteger(0x80EC0000L);

  /** The value does not come from the real source and has been edited by the server. */
  public static final UnsignedInteger Good_Edited = new UnsignedInteger(0x00DC0000L);

  /** There was an error in execution of these post-actions. */
  public static final UnsignedInteger Good_PostActionFailed = new UnsignedInteger(0x00DD0000L);

  /** The related EngineeringUnit has been changed but the Variable Value is still provided based on the previous unit. */
  public static final UnsignedInteger Uncertain_DominantValueChanged = new UnsignedInteger(0x40DE0000L);

  /** A dependent value has been changed but the change has not been applied to the device. */
  public static final UnsignedInteger Good_DependentValueChanged = new UnsignedInteger(0x00E00000L);

  /** The related EngineeringUnit has been changed but this change has not been applied to the device. The Variable Value is still dependent on the previous unit but its status is currently Bad. */
  public static final UnsignedInteger Bad_DominantValueChanged = new UnsignedInteger(0x80E10000L);

  /** A dependent value has been changed but the change has not been applied to the device. The quality of the dominant variable is uncertain. */
  public static final UnsignedInteger Uncertain_DependentValueChanged = new UnsignedInteger(0x40E20000L);

  /** A dependent value has been changed but the change has not been applied to the device. The quality of the dominant variable is Bad. */
  public static final UnsignedInteger Bad_DependentValueChanged = new UnsignedInteger(0x80E30000L);

  /** It is delivered with a dominant Variable value when a dependent Variable has changed but the change has not been applied. */
  public static final UnsignedInteger Good_Edited_DependentValueChanged = new UnsignedInteger(0x01160000L);

  /** It is delivered with a dependent Variable value when a dominant Variable has changed but the change has not been applied. */
  public static final UnsignedInteger Good_Edited_DominantValueChanged = new UnsignedInteger(0x01170000L);

  /** It is delivered with a dependent Variable value when a dominant or dependent Variable has changed but change has not been applied. */
  public static final UnsignedInteger Good_Edited_DominantValueChanged_DependentValueChanged = new UnsignedInteger(0x01180000L);

  /** It is delivered with a Variable value when Variable has changed but the value is not legal. */
  public static final UnsignedInteger Bad_Edited_OutOfRange = new UnsignedInteger(0x81190000L);

  /** It is delivered with a Variable value when a source Variable has changed but the value is not legal. */
  public static final UnsignedInteger Bad_InitialValue_OutOfRange = new UnsignedInteger(0x811A0000L);

  /** It is delivered with a dependent Variable value when a dominant Variable has changed and the value is not legal. */
  public static final UnsignedInteger Bad_OutOfRange_DominantValueChanged = new UnsignedInteger(0x811B0000L);

  /** It is delivered with a dependent Variable value when a dominant Variable has changed, the value is not legal and the change has not been applied. */
  public static final UnsignedInteger Bad_Edited_OutOfRange_DominantValueChanged = new UnsignedInteger(0x811C0000L);

  /** It is delivered with a dependent Variable value when a dominant or dependent Variable has changed and the value is not legal. */
  public static final UnsignedInteger Bad_OutOfRange_DominantValueChanged_DependentValueChanged = new UnsignedInteger(0x811D0000L);

  /** It is delivered with a dependent Variable value when a dominant or dependent Variable has changed, the value is not legal and the change has not been applied. */
  public static final UnsignedInteger Bad_Edited_OutOfRange_DominantValueChanged_DependentValueChanged = new UnsignedInteger(0x811E0000L);

  /** The communication layer has raised an event. */
  public static final UnsignedInteger Good_CommunicationEvent = new UnsignedInteger(0x00A70000L);

  /** The system is shutting down. */
  public static final UnsignedInteger Good_ShutdownEvent = new UnsignedInteger(0x00A80000L);

  /** The operation is not finished and needs to be called again. */
  public static final UnsignedInteger Good_CallAgain = new UnsignedInteger(0x00A90000L);

  /** A non-critical timeout occurred. */
  public static final UnsignedInteger Good_NonCriticalTimeout = new UnsignedInteger(0x00AA0000L);

  /** One or more arguments are invalid. */
  public static final UnsignedInteger Bad_InvalidArgument = new UnsignedInteger(0x80AB0000L);

  /** Could not establish a network connection to remote server. */
  public static final UnsignedInteger Bad_ConnectionRejected = new UnsignedInteger(0x80AC0000L);

  /** The server has disconnected from the client. */
  public static final UnsignedInteger Bad_Disconnect = new UnsignedInteger(0x80AD0000L);

  /** The network connection has been closed. */
  public static final UnsignedInteger Bad_ConnectionClosed = new UnsignedInteger(0x80AE0000L);

  /** The operation cannot be completed because the object is closed, uninitialized or in some other invalid state. */
  public static final UnsignedInteger Bad_InvalidState = new UnsignedInteger(0x80AF0000L);

  /** Cannot move beyond end of the stream. */
  public static final UnsignedInteger Bad_EndOfStream = new UnsignedInteger(0x80B00000L);

  /** No data is currently available for reading from a non-blocking stream. */
  public static final UnsignedInteger Bad_NoDataAvailable = new UnsignedInteger(0x80B10000L);

  /** The asynchronous operation is waiting for a response. */
  public static final UnsignedInteger Bad_WaitingForResponse = new UnsignedInteger(0x80B20000L);

  /** The asynchronous operation was abandoned by the caller. */
  public static final UnsignedInteger Bad_OperationAbandoned = new UnsignedInteger(0x80B30000L);

  /** The stream did not return all data requested (possibly because it is a non-blocking stream). */
  public static final UnsignedInteger Bad_ExpectedStreamToBlock = new UnsignedInteger(0x80B40000L);

  /** Non blocking behaviour is required and the operation would block. */
  public static final UnsignedInteger Bad_WouldBlock = new UnsignedInteger(0x80B50000L);

  /** A value had an invalid syntax. */
  public static final UnsignedInteger Bad_SyntaxError = new UnsignedInteger(0x80B60000L);

  /** The operation could not be finished because all available connections are in use. */
  public static final UnsignedInteger Bad_MaxConnectionsReached = new UnsignedInteger(0x80B70000L);

  /** The value may not be accurate because the transducer is in manual mode. */
  public static final UnsignedInteger Uncertain_TransducerInManual = new UnsignedInteger(0x42080000L);

  /** The value is simulated. */
  public static final UnsignedInteger Uncertain_SimulatedValue = new UnsignedInteger(0x42090000L);

  /** The value may not be accurate due to a sensor calibration fault. */
  public static final UnsignedInteger Uncertain_SensorCalibration = new UnsignedInteger(0x420A0000L);

  /** The value may not be accurate due to a configuration issue. */
  public static final UnsignedInteger Uncertain_ConfigurationError = new UnsignedInteger(0x420F0000L);

  /** The value source supports cascade handshaking and the value has been Initialized based on an initialization request from a cascade secondary. */
  public static final UnsignedInteger Good_CascadeInitializationAcknowledged = new UnsignedInteger(0x04010000L);

  /** The value source supports cascade handshaking and is requesting initialization of a cascade primary. */
  public static final UnsignedInteger Good_CascadeInitializationRequest = new UnsignedInteger(0x04020000L);

  /** The value source supports cascade handshaking, however, the source's current state does not allow for cascade. */
  public static final UnsignedInteger Good_CascadeNotInvited = new UnsignedInteger(0x04030000L);

  /** The value source supports cascade handshaking, however, the source has not selected the corresponding cascade primary for use. */
  public static final UnsignedInteger Good_CascadeNotSelected = new UnsignedInteger(0x04040000L);

  /** There is a fault state condition active in the value source. */
  public static final UnsignedInteger Good_FaultStateActive = new UnsignedInteger(0x04070000L);

  /** A fault state condition is being requested of the destination. */
  public static final UnsignedInteger Good_InitiateFaultState = new UnsignedInteger(0x04080000L);

  /** The value is accurate, and the signal source supports cascade handshaking. */
  public static final UnsignedInteger Good_Cascade = new UnsignedInteger(0x04090000L);

  /** The DataSet specified for the DataSetWriter creation is invalid. */
  public static final UnsignedInteger Bad_DataSetIdInvalid = new UnsignedInteger(0x80E70000L);
}
