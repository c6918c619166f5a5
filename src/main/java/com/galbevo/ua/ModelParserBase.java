/*
 * Reads an OPC UA NodeSet-style XML model through SAX callbacks and then creates the collected
 * nodes and references through subclass hooks. parseFile sets up the reader, skips a leading BOM,
 * registers type-name mappings and parses. During the parse, startElement, characters and
 * endElement share mutable state: the current node, its attributes, pending references, a text
 * buffer and the Value nesting depth. Each finished node becomes an AddNodesItem with
 * binary-encoded attributes, and references are queued until the node's References element ends.
 * After the document, parent links given only by forward references are filled in. createModel
 * must run after parseFile; it adds nodes grouped by class, then every reference, and either
 * collects errors or throws at the first one.
 */
package com.galbevo.ua;

import com.galbevo.ua.nodes.UaDataType;
import com.galbevo.ua.nodes.UaNode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.builtintypes.XmlElement;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.common.ServerTable;
import org.opcfoundation.ua.core.AddNodesItem;
import org.opcfoundation.ua.core.AddReferencesItem;
import org.opcfoundation.ua.core.DataTypeAttributes;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.MethodAttributes;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ObjectAttributes;
import org.opcfoundation.ua.core.ObjectTypeAttributes;
import org.opcfoundation.ua.core.ReferenceTypeAttributes;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.VariableAttributes;
import org.opcfoundation.ua.core.VariableTypeAttributes;
import org.opcfoundation.ua.core.ViewAttributes;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.encoding.xml.XmlDecoder;
import org.opcfoundation.ua.utils.XMLFactoryCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Base class for the model parser
 * 
 * Processes the XML model description in a SAX style with model aware parsing
 * and then builds up the model from the collected nodes and references.
 */
public abstract class ModelParserBase {

	/**
	 * Special UTF-8 BOM character used to determine if there is a BOM marker in
	 * a specific UTF8 document.
	 */
	public static final String UTF8_BOM = "\uFEFF";

	// Detects whether the code runs on Android
	private static final boolean isAndroid = System.getProperty("java.runtime.name").toLowerCase().contains("android");

	/**
	 * Adapter that forwards SAX callbacks to the enclosing parser's protected methods, so
	 * subclasses can override startElement, endElement and characters. It is also registered as
	 * the error handler, so DefaultHandler's behaviour applies there: warnings and recoverable
	 * errors are ignored, and fatal errors are rethrown.
	 */
	private final class SaxHandler extends DefaultHandler {

		/**
		 * Always the enclosing parser instance, set in the constructor; setDocumentLocator writes
		 * to the outer field directly instead.
		 */
		private ModelParserBase parser;

		@Override
		public final void characters(char[] ch, int start, int length) throws SAXException {
			parser.characters(ch, start, length);
		}

		@Override
		public final void endElement(String namespaceUri, String localName, String qName) throws SAXException {
			parser.endElement(namespaceUri, localName, qName);
		}

		@Override
		public final void setDocumentLocator(Locator locator) {
			// Kept so that reportError can add the line number near which a failure happened.
			ModelParserBase.this.locator = locator;
		}

		@Override
		public final void startElement(String namespaceUri, String localName, String qName, Attributes attributes)
				throws SAXException {
			parser.startElement(namespaceUri, localName, qName, attributes);
		}

		private SaxHandler() {
			super();
			parser = ModelParserBase.this;
		}

	}

	private static final Logger logger = LoggerFactory.getLogger(ModelParserBase.class);

	/**
	 * One handler per parser, reused as both content and error handler by every parseFile call.
	 */
	private final SaxHandler contentHandler = new SaxHandler();

	/**
	 * Supplies the encoder context used to binary-encode node attributes and to decode Value
	 * contents.
	 */
	private final UaApplication application;

	/**
	 * Keys are lower-cased data type names. parseFile re-registers the same keys on each call, so
	 * repeated parses overwrite entries instead of adding new ones.
	 */
	private final Map<String, Class<?>> javaClasses;

	/**
	 * Nodes (by their NodeIds) that are ignored when creating the model.
	 */
	private final Set<ExpandedNodeId> ignoredNodes = new TreeSet<ExpandedNodeId>();

	/**
	 * The document's own namespace table, filled from its NamespaceUris element. Any namespace
	 * index written in the XML is looked up here first and then mapped to the global table.
	 */
	private final NamespaceTable localNamespaces;

	/**
	 * Messages collected while failOnFirstError is false. A non-empty list makes parseFile and
	 * createModel throw ModelException.
	 */
	private List<String> errors = new ArrayList<String>();

	private boolean failOnFirstError;

	/**
	 * Only used in debug messages about ignored elements.
	 */
	private String source;

	/**
	 * Optional aliases defined in the XML document. These are used to
	 * temporarily map AliasName's to NodeId's
	 */
	final private HashMap<String, NodeId> aliases = new HashMap<String, NodeId>();

	/**
	 * Name from the most recent Alias element, paired with that element's text when it ends.
	 */
	private String alias;

	public ModelParserBase(UaApplication application) {
		javaClasses = new HashMap<String, Class<?>>();
		this.application = application;
		localNamespaces = new NamespaceTable();
	}

	/**
	 * Node being read between a UA* start tag and its end tag, and null otherwise. A Reference
	 * start tag seen while this is null creates no reference.
	 */
	private AddNodesItem currentNodeItem;

	/**
	 * Class-specific attributes of the current node; Description, DisplayName, InverseName and
	 * Value fill them before they are encoded at the node's end.
	 */
	private NodeAttributes currentAttributes;

	/**
	 * Reference being read. Its source is set at the start tag and its target from the element
	 * text at the end tag.
	 */
	private AddReferencesItem currentReference;

	/**
	 * References of the current node, processed at the end of its References
	 * element.
	 */
	private final List<AddReferencesItem> pendingReferences = new ArrayList<AddReferencesItem>();

	/**
	 * Finished node items in document order; createModel regroups them by node class.
	 */
	private final List<AddNodesItem> nodes = new ArrayList<AddNodesItem>();

	/**
	 * Map from Nodes's id to a reference linking to the given Node. This will
	 * allow us to backtrack and find the parent for the given node.
	 */
	private final Map<ExpandedNodeId, AddReferencesItem> parentReferenceMap = new HashMap<ExpandedNodeId, AddReferencesItem>();

	/**
	 * Creates the parsed nodes and references.
	 * 
	 * @param failOnFirstError
	 *            whether to throw on the first error instead of collecting
	 *            the errors
	 */
	public void createModel(boolean failOnFirstError) throws ModelException, ServiceException {

		// createModel reads only the collected lists, so parseFile has to have completed first.
		logger.debug("Starting model creation..");
		setFailOnFirstError(failOnFirstError);

		// Buckets for node classes; the order of the addNodes calls below decides which class is
		// created first.
		final List<AddNodesItem> referenceTypeNodes = new ArrayList<AddNodesItem>();
		final List<AddNodesItem> dataTypeNodes = new ArrayList<AddNodesItem>();
		final List<AddNodesItem> instanceNodes = new ArrayList<AddNodesItem>();
		final List<AddNodesItem> otherNodes = new ArrayList<AddNodesItem>();
		final List<AddNodesItem> instanceTypeNodes = new ArrayList<AddNodesItem>();
		final List<AddNodesItem> methodNodes = new ArrayList<AddNodesItem>();

		/**
		 * Sort nodes based on NodeClass
		 */

		for (AddNodesItem item : nodes) {
			// Ignored nodes are matched on their requested ExpandedNodeId, which parsing built
			// from the namespace URI and identifier.
			if (ignoredNodes.contains(item.getRequestedNewNodeId())) {
				logger.debug("ignored: {} NodeId={}", item.getBrowseName(), item.getRequestedNewNodeId());
				continue;
			}

			// Objects and Variables share the instance bucket, ObjectTypes and VariableTypes share
			// the type bucket, and Views join Unspecified nodes.
			switch (item.getNodeClass()) {
			case ReferenceType:
				referenceTypeNodes.add(item);
				break;
			case DataType:
				dataTypeNodes.add(item);
				break;
			case Method:
				methodNodes.add(item);
				break;
			case Object:
				instanceNodes.add(item);
				break;
			case ObjectType:
				instanceTypeNodes.add(item);
				break;
			case Unspecified:
				otherNodes.add(item);
				break;
			case Variable:
				instanceNodes.add(item);
				break;
			case VariableType:
				instanceTypeNodes.add(item);
				break;
			case View:
				otherNodes.add(item);
				break;
			// Node classes without a case are never created.
			default:
				break;
			}
		}

		{
			// Reference types are created first of all.
			addNodes(referenceTypeNodes, "ReferenceTypes");
		}

		// Data Type nodes are created before the type and instance nodes, as
		// they might be used as the DataType for those nodes.

		{
			addNodes(dataTypeNodes, "DataTypes");

			// Runs right after the data types exist, because it fetches the standard data type
			// nodes with getNode. A failure there becomes a RuntimeException that propagates
			// rather than entering the error list.
			linkTypeNodesAndJavaClasses();
		}

		{
			addNodes(instanceTypeNodes, "InstanceTypeNodes");
		}

		{
			addNodes(instanceNodes, "InstanceNodes");
		}

		{
			addNodes(otherNodes, "OtherNodes");
		}

		{
			addNodes(methodNodes, "MethodNodes");
		}

		{
			// References come after every node so that both ends can be resolved when each
			// reference is added.
			addReferences(references);
		}

		logger.debug("createModel: done. Errors={}", errors.size());

		// Reached only when failOnFirstError is false, because otherwise the first failure has
		// already thrown.
		if (!errors.isEmpty())
			throw new ModelException(errors);
	}

	public EncoderContext getEncoderContext() {
		return application.getEncoderContext();
	}

	/**
	 * Returns the errorList.
	 * 
	 * @return the errorList
	 */
	public List<String> getErrorList() {
		// Returns the live list, not a copy.
		return errors;
	}

	/**
	 * Returns the live set, so callers see later additions from setIgnoredNodes.
	 */
	public Collection<ExpandedNodeId> getIgnoredNodes() {
		return ignoredNodes;
	}

	public List<AddNodesItem> getNodes() {
		return nodes;
	}

	public List<AddReferencesItem> getReferences() {
		return references;
	}

	/**
	 * Returns the failOnFirstError.
	 * 
	 * @return the failOnFirstError
	 */
	public boolean isFailOnFirstError() {
		return failOnFirstError;
	}

	/**
	 * True between an Extensions start tag and its end tag; startElement skips everything inside.
	 */
	private boolean readingExtensions;

	public boolean isReadingExtensions() {
		return readingExtensions;
	}

	/**
	 * True inside NamespaceUris, where only Uri elements are read.
	 */
	private boolean readingNamespaces;

	/**
	 * Number of open Value elements. While it is above zero, every element and any non-blank text
	 * goes to the DOM builder instead of the model logic.
	 */
	private int valueDepth = 0;

	private Locator locator;

	/**
	 * Assumes UTF-8 when no charset is given.
	 */
	public void parseFile(InputStream inputStream) throws IOException, SAXException, ModelException {
		parseFile(inputStream, Charset.forName("UTF8"));
	}

	/**
	 * @param inputStream
	 * @param charset
	 *            Character set used to read the model file.
	 * @throws IOException
	 * @throws ModelException
	 * @throws SAXException
	 */
	public void parseFile(InputStream inputStream, Charset charset) throws IOException, SAXException, ModelException {
		logger.debug("parseFile: charset={}", charset);
		// Used only for log messages.
		source = "stream";
		// A new reader for each parse; the handler and every collection field persist between
		// calls.
		xreader = XMLReaderFactory.createXMLReader();
		try {
			// Turns off expansion of external general and parameter entities. A reader that
			// rejects these features is logged at debug level and used anyway.
			xreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			logger.debug("XML reader does not support disabling external entities", e);
		}
		xreader.setContentHandler(contentHandler);
		xreader.setErrorHandler(contentHandler);

		/*
		 * Read the first character: if it is not a BOM, the stream position is
		 * reset. The stream is wrapped in a BufferedInputStream if it does not
		 * support marking.
		 */

		if (!inputStream.markSupported())
			inputStream = new BufferedInputStream(inputStream);

		// The mark lets the stream be rewound when the first character turns out not to be a BOM.
		inputStream.mark(10);

		InputStreamReader in = new InputStreamReader(inputStream, charset);

		// Java reports UTF-8 under its historical name "UTF8", which the next read compares
		// against.
		logger.debug("encoding={}", in.getEncoding());

		char[] cbuf = new char[2];
		// Reads one character for UTF-8 and two for any other encoding.
		in.read(cbuf, 0, in.getEncoding().equals("UTF8") ? 1 : 2);

		if (logger.isDebugEnabled())
			logger.debug(String.format("cbuf=%04x %04x bom=%04x", (int) cbuf[0], (int) cbuf[1], (int) UTF8_BOM.charAt(0)));

		// With a UTF-8 BOM present, the existing reader is kept, already positioned after the BOM.
		// Otherwise the stream is rewound and a fresh reader starts from the first byte.
		if (cbuf[0] != UTF8_BOM.charAt(0)) {
			// Reset stream back to initial position.
			inputStream.reset();
			in = new InputStreamReader(inputStream, charset);
		}

		// Names are stored lower-cased. Duration maps to the same class as Double, and UtcTime to
		// the same class as DateTime.
		registerJavaClass("SByte", Byte.class);
		registerJavaClass("Int16", Short.class);
		registerJavaClass("Int32", Integer.class);
		registerJavaClass("Int64", Long.class);
		registerJavaClass("Byte", UnsignedByte.class);
		registerJavaClass("UInt16", UnsignedShort.class);
		registerJavaClass("UInt32", UnsignedInteger.class);
		registerJavaClass("UInt64", UnsignedLong.class);
		registerJavaClass("Float", Float.class);
		registerJavaClass("Double", Double.class);
		registerJavaClass("Duration", Double.class);
		registerJavaClass("Boolean", Boolean.class);
		registerJavaClass("ByteString", byte[].class);
		registerJavaClass("QualifiedName", QualifiedName.class);
		registerJavaClass("String", String.class);
		registerJavaClass("LocaleId", Locale.class);
		registerJavaClass("Guid", UUID.class);
		registerJavaClass("DateTime", DateTime.class);
		registerJavaClass("UtcTime", DateTime.class);
		registerJavaClass("DataValue", DataValue.class);
		registerJavaClass("DiagnosticInfo", DiagnosticInfo.class);
		registerJavaClass("LocalizedText", LocalizedText.class);
		registerJavaClass("ExpandedNodeId", ExpandedNodeId.class);
		registerJavaClass("NodeId", NodeId.class);
		registerJavaClass("XmlElement", XmlElement.class);
		registerJavaClass("ExtensionObject", ExtensionObject.class);

		// All callbacks run inside this call and fill nodes, references, aliases and the local
		// namespace table.
		xreader.parse(new InputSource(in));

		// Parse errors stop the method before parent backfilling.
		if (!errors.isEmpty()) {
			throw new ModelException(errors);
		}

		// Needs the whole document, because a parent can be named by a forward reference in a node
		// that appears after its child.
		applyParentReferences();
	}

	/**
	 * Parse a file
	 * 
	 * @param uri
	 *            The location of the file to parse.
	 * @throws SAXException
	 *             If a SAX underlying exception occurs.
	 * @throws ModelException
	 *             If an error occurs during parse.
	 * @throws IOException
	 */
	public void parseFile(URI uri) throws SAXException, IOException, ModelException {

		if (logger.isDebugEnabled()) {
			logger.debug("parseFile:" + uri);
		}

		source = uri.toString();

		// Delegates to the stream overload, which applies UTF-8 and BOM handling.
		parseFile(uri.toURL().openStream());
	}

	/**
	 * Sets the failOnFirstError.
	 * 
	 * @param failOnFirstError
	 *            the new failOnFirstError
	 */
	public void setFailOnFirstError(boolean failOnFirstError) {
		this.failOnFirstError = failOnFirstError;
	}

	/**
	 * Defines Nodes (based on their node ids) that should be ignored during
	 * model loading.
	 * 
	 * @param list
	 */
	public void setIgnoredNodes(Collection<ExpandedNodeId> list) {
		// Null is a no-op. Entries are added to the existing set and never replace it.
		if (list != null) {
			ignoredNodes.addAll(list);
		}
	}

	/**
	 * Server index zero is written into every ExpandedNodeId built from the document, marking ids
	 * of the local server.
	 */
	private final UnsignedInteger serverIndex = UnsignedInteger.ZERO;

	/**
	 * Resolved references in document order, added in createModel after all nodes exist.
	 */
	private final List<AddReferencesItem> references = new ArrayList<AddReferencesItem>();

	/**
	 * Local indexes follow the order of Uri elements in the document; the URI is also added to the
	 * global table so that mapNamespaceIndex can find it there.
	 */
	protected void addNamespaceUri(String s) {
		localNamespaces.add(s);
		getNamespaceTable().add(s);
	}

	/**
	 * doAddNode creates each node. Only identifier values are compared, not namespaces, and a
	 * differing actual id is logged as a warning rather than treated as an error.
	 */
	protected void addNodes(List<AddNodesItem> nodes, String name) throws ModelException, ServiceException {

		logger.debug("addNodes: {}", name);
		for (AddNodesItem item : nodes) {
			try {

				NodeId createNodeId = doAddNode(item);
				if (!createNodeId.getValue().equals(item.getRequestedNewNodeId().getValue())) {
					logger.warn("addNode: {} requested NodeId={} actual NodeId={}", item.getBrowseName(),
							item.getRequestedNewNodeId(), createNodeId);
				} else {
					logger.debug("addNode:{} requested NodeId={}", item.getBrowseName(), item.getRequestedNewNodeId());
				}

			} catch (Exception e) {
				// Either throws a ModelException right away or records the message and continues
				// with the next node.
				reportError(failOnFirstError, errors, e,
						"Failed to create node: " + item.getBrowseName() + " with id:" + item.getRequestedNewNodeId());
			}
		}
	}

	/**
	 * Same error handling as addNodes, except that failures involving an ignored node are dropped
	 * silently.
	 */
	protected void addReferences(List<AddReferencesItem> references) throws ModelException {

		for (AddReferencesItem item : references) {
			try {

				doAddReference(item);

				if (logger.isDebugEnabled())
					logger.debug("createModel: Adding refitem: " + item.getSourceNodeId().toString() + " --> "
							+ item.getTargetNodeId().toString() + " forward:" + item.getIsForward() + " type: "
							+ item.getReferenceTypeId());

			} catch (Exception e) {
				if (!isIgnoredReference(item))
					reportError(failOnFirstError, errors, e, "Failed to create reference: " + item.getSourceNodeId()
							+ "--->" + item.getTargetNodeId() + " forward:" + item.getIsForward() + " type: "
							+ item.getReferenceTypeId());
			}
		}

	}

	protected void afterCreate(AddNodesItem item) {

	}

	/**
	 * SAX may deliver one text node in several chunks, so chunks are appended to the buffer. Text
	 * outside a value is kept only while a collecting element is open.
	 */
	protected void characters(char[] ch, int start, int length) {
		try {
			if (!isReadingValue()) {
				if (collectingText)
					text = text + new String(ch, start, length);
				return;
			}

			valueCharacters(ch, start, length);
		} catch (Exception e) {
			// Exceptions here are logged only and never reach the error list.
			logger.error("Error in ModelParser2.characters, start=" + start + ", length=" + length, e);
		}
	}

	/**
	 * Forwards value text to the DOM builder that records the Value subtree.
	 */
	private void valueCharacters(char[] ch, int start, int length) {
		try {
			String trimmed = new String(ch, start, length).trim();
			// Whitespace-only text is not passed to the value handler
			if (trimmed.isEmpty())
				return;
			logger.debug("valueCharacters: {}", trimmed);
			// The untrimmed chunk is forwarded, so non-blank text keeps its surrounding spaces.
			valueHandler.characters(ch, start, length);
		} catch (SAXException e) {
			logger.error("Error in valueCharacters, start=" + start + " ,length=" + length + " ch len=" + ch.length, e);
		} catch (Exception e) {
			String trimmed = new String(ch, start, length).trim();
			logger.error("Error in valueCharacters, start=" + start + " ,length=" + length + " ch len=" + ch.length
					+ " chars:" + (trimmed.isEmpty() ? "isEmpty()=true" : trimmed), e);
		}
	}

	/**
	 * For each node with no parent yet, uses the forward hierarchical reference recorded against
	 * its id. For example, if node A lists HasComponent forward to B and B lists no inverse
	 * hierarchical reference, B gets parent A and reference type HasComponent.
	 */
	private void applyParentReferences() {
		for (AddNodesItem node : nodes) {
			if (ExpandedNodeId.isNull(node.getParentNodeId())) {
				// Lookup if has parentMapping for the node, was not able to
				// match it during reference parsing
				if (parentReferenceMap.containsKey(node.getRequestedNewNodeId())) {
					AddReferencesItem addReferencesItem = parentReferenceMap.get(node.getRequestedNewNodeId());
					// The reference's source was stored with a global namespace index, so it is
					// converted back to a URI-based ExpandedNodeId through the global table.
					node.setParentNodeId(getNamespaceTable().toExpandedNodeId(addReferencesItem.getSourceNodeId()));
					node.setReferenceTypeId(addReferencesItem.getReferenceTypeId());
					logger.debug("backtracking parent for:{} NodeId={} Parent={} ReferenceType={}",
							node.getBrowseName(), node.getRequestedNewNodeId().getValue(), node.getParentNodeId()
									.getValue(), node.getReferenceTypeId().getValue());
				}
			}
		}
	}

	/**
	 * Capture the first error. If the failOnFirstError parameter is false, we
	 * will use the errors list to collect error. Otherwise we will throw a
	 * ModelException back to caller.
	 * 
	 * @param failOnFirstError
	 * @param errors
	 * @param e
	 * @param errMessage
	 *            final error message
	 * @throws ModelException
	 */
	private void reportError(boolean failOnFirstError, List<String> errors, Exception e, String errMessage)
			throws ModelException {
		// Every error is logged. In fail-fast mode the exception carries the locator's line when
		// one is known; otherwise the message is stored with the exception text and the line
		// appended.
		logger.warn("createModel: " + errMessage + " ", e);
		if (failOnFirstError) {
			if (locator != null)
				throw new ModelException(errMessage, e, locator.getLineNumber());
			throw new ModelException(errMessage, e);

		}

		if (locator != null) {
			errors.add(errMessage + e + " (near line " + locator.getLineNumber() + ")");
		} else {
			errors.add(errMessage + e);
		}
	}

	/**
	 * A missing NodeId throws, and startElement catches and reports it. The id is stored in URI
	 * form, converted through the local namespace table.
	 */
	private AddNodesItem createNode(Attributes attributes) {
		AddNodesItem item = new AddNodesItem();

		ExpandedNodeId nodeId = getExpandedNodeIdAttribute(attributes, "NodeId");
		if (nodeId != null) {
			item.setRequestedNewNodeId(nodeId);
		} else {
			throw new NullPointerException("createNode: NodeId should not be null");
		}
		QualifiedName browseName = getQualifiedNameAttribute(attributes, "BrowseName");

		item.setBrowseName(browseName);

		logger.debug("Creating node: {}", item.getBrowseName().getName());

		return item;
	}

	/**
	 * Runs at the end of a References element. It splits the current node's queued references into
	 * the node's parent link and plain references, and records forward hierarchical ones for later
	 * parent backfilling.
	 */
	private void finishReferences() {

		List<AddReferencesItem> parentReferences = new ArrayList<AddReferencesItem>();

		if (pendingReferences.size() == 0) {
			logger.debug("Zero references..");
		}

		for (AddReferencesItem item : pendingReferences) {
			// A forward HasTypeDefinition sets the node's type definition and is also passed on as
			// an ordinary reference below.
			if (item.getReferenceTypeId().equals(Identifiers.HasTypeDefinition) && item.getIsForward()) {
				// This is the typedefinition.
				currentNodeItem.setTypeDefinition(item.getTargetNodeId());
			}

			// Inverse hierarchical references are held back here; the first one is expressed by
			// the node's parent and any further ones are added to the reference list below.
			if (!item.getIsForward() && isHierarchicalReference(item.getReferenceTypeId())) {
				// The target of an inverse hierarchical reference is the parent, so it is held
				// back from the reference list for now.
				logger.debug("parentReferences.add {}", referenceToString(item));
				parentReferences.add(item);
			} else {
				references.add(item);
			}

			// A forward hierarchical reference is stored under its target's id so that
			// applyParentReferences can give that target a parent. Only the first one per target
			// is kept.
			if (item.getIsForward() && isHierarchicalReference(item.getReferenceTypeId())) {
				logger.debug("mapToParentMap {}", referenceToString(item));

				AddReferencesItem parentReference = item;

				if (parentReferenceMap.containsKey(parentReference.getTargetNodeId())) {
					logger.debug("ParentMap Should only have one AddReferenceItem per node");
				} else {
					logger.debug("adding to parentmap; source:{} to target:{} typeofref:{}",
							parentReference.getSourceNodeId(), parentReference.getTargetNodeId(),
							parentReference.getReferenceTypeId());

					parentReferenceMap.put(parentReference.getTargetNodeId(), parentReference);

				}
			}
		}

		/**
		 * The first inverse hierarchical reference defines the parent node and
		 * the reference type of the current node.
		 */

		if (parentReferences.size() >= 1) {
			// Example: with three inverse hierarchical references, the first sets parent and
			// reference type and the other two are added as ordinary references.
			AddReferencesItem item = parentReferences.get(0);
			references.addAll(parentReferences.subList(1, parentReferences.size()));
			logger.debug("setParent: node={} ref={}", currentNodeItem.getBrowseName(), referenceToString(item));

			// The parent is replaced even when one was already set; only a warning is logged.
			if (!ExpandedNodeId.isNull(currentNodeItem.getParentNodeId())) {
				logger.warn("setParent: already defined!");
			}

			currentNodeItem.setParentNodeId(item.getTargetNodeId());
			currentNodeItem.setReferenceTypeId(item.getReferenceTypeId());

		} else if (parentReferences.size() == 0) {
			logger.debug("Zero parent references");
		} else {
			logger.debug("More than one parent reference");
		}

		// Cleared so that the next node's References element starts empty.
		pendingReferences.clear();
	}

	/**
	 * Matches the attribute name case-insensitively. A missing or empty value gives null, "2,3"
	 * gives [2, 3], and any part that fails to parse makes the whole result null.
	 */
	private static UnsignedInteger[] getUnsignedIntegersAttribute(Attributes attributes, String name,
			String defaultValue) {
		final String attributeValue;

		String output = defaultValue;
		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getLocalName(i).equalsIgnoreCase(name)) {
				output = attributes.getValue(i);
				break;
			}
		}
		attributeValue = output;

		if ("".equals(attributeValue) || attributeValue == null) {
			return null;
		}

		if (attributeValue.indexOf(",") >= 0) {
			// Comma separated list of values
			String[] parts = attributeValue.split(",");

			try {
				UnsignedInteger[] vect = new UnsignedInteger[parts.length];
				for (int i = 0; i < parts.length; ++i) {
					vect[i] = UnsignedInteger.parseUnsignedInteger(parts[i]);
				}
				return vect;
			} catch (Exception err) {
				return null;
			}
		} else {

			try {
				return new UnsignedInteger[] { UnsignedInteger.parseUnsignedInteger(attributeValue) };
			} catch (Exception err) {
				return null;
			}
		}
	}

	/**
	 * Uses Boolean.parseBoolean, so only "true" in any letter case counts as true; any other
	 * present value, such as "1" or "yes", gives false even where the default is true.
	 */
	private static Boolean getBooleanAttribute(Attributes attributes, String name, boolean defaultValue) {
		boolean output;
		output = defaultValue;

		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getLocalName(i).equalsIgnoreCase(name)) {
				output = Boolean.parseBoolean(attributes.getValue(i));
				break;
			}
		}

		return output;
	}

	/**
	 * Parses the first attribute whose name matches case-insensitively. A malformed number throws
	 * NumberFormatException, which startElement reports.
	 */
	private static Double getDoubleAttribute(Attributes attributes, String name, double defaultValue) {
		double output;
		output = 0;

		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getLocalName(i).equalsIgnoreCase(name)) {
				output = Double.parseDouble(attributes.getValue(i));
				break;
			}
		}

		return output;
	}

	/**
	 * Returns null when the attribute is missing. Otherwise the NodeId string is parsed and its
	 * namespace index replaced by the URI from the local table.
	 */
	private ExpandedNodeId getExpandedNodeIdAttribute(Attributes attributes, String name) {
		ExpandedNodeId output = null;
		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getLocalName(i).equalsIgnoreCase(name)) {
				NodeId nodeId = NodeId.parseNodeId(attributes.getValue(i));
				output = toGlobalExpandedNodeId(nodeId);
				break;
			}
		}

		return output;
	}

	/**
	 * Parses the first case-insensitive match with Integer.parseInt, so a malformed value throws
	 * and startElement reports it.
	 */
	private static Integer getIntegerAttribute(Attributes attributes, String name, int defaultValue) {
		int output;
		output = -2;

		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getLocalName(i).equalsIgnoreCase(name)) {
				output = Integer.parseInt(attributes.getValue(i));
				break;
			}
		}

		return output;
	}

	/**
	 * Both masks are 0 when the attribute is absent.
	 */
	private void setWriteMasks(Attributes attributes, NodeAttributes attr) {
		attr.setUserWriteMask(getUnsignedIntegerAttribute(attributes, "UserWriteMask", UnsignedInteger.valueOf(0)));
		attr.setWriteMask(getUnsignedIntegerAttribute(attributes, "WriteMask", UnsignedInteger.valueOf(0)));
	}

	/**
	 * Aliases are resolved, but the returned id still uses the document's namespace index; callers
	 * pass it through toGlobalNodeId.
	 */
	private NodeId getNodeIdAttribute(Attributes attributes, String name, NodeId defaultValue) {

		NodeId output = defaultValue;
		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getLocalName(i).equalsIgnoreCase(name)) {
				output = resolveNodeId(attributes.getValue(i), true);
				break;
			}
		}

		return output;
	}

	private XMLReader xreader;

	/* Helper methods used during parsing */

	/**
	 * Resolve a Node Id that may refer to an alias name. The alias names are
	 * tracked in the alias table as they are read during parsing.
	 * 
	 * @param nodeId
	 *            The node id in string format to be mapped.
	 * @return The non aliased NodeId object for the given node Id
	 */

	private NodeId resolveNodeId(String nodeId, boolean alias) {
		// The alias table is consulted only when the flag is set. Alias definitions themselves are
		// resolved with the flag off, so an alias cannot point to another alias.
		if (alias && aliases.containsKey(nodeId)) {
			return aliases.get(nodeId);
		}

		return NodeId.parseNodeId(nodeId);
	}

	/**
	 * Parses a string such as "1:Motor" and maps local namespace index 1 to the index of the same
	 * URI in the global table.
	 */
	private QualifiedName getQualifiedNameAttribute(Attributes attributes, String name) {
		QualifiedName output = null;

		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getLocalName(i).equalsIgnoreCase(name)) {
				QualifiedName parseQualifiedName = QualifiedName.parseQualifiedName(attributes.getValue(i));

				int nsi = mapNamespaceIndex(parseQualifiedName.getNamespaceIndex());

				output = new QualifiedName(nsi, parseQualifiedName.getName());
				break;
			}
		}

		return output;
	}

	private static String getStringAttribute(Attributes attributes, String name, String defaultValue) {
		String output;
		output = defaultValue;

		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getLocalName(i).equalsIgnoreCase(name)) {
				output = attributes.getValue(i);
				break;
			}
		}

		return output;
	}

	/**
	 * Returns the default when the attribute is absent; a malformed value throws from the parse.
	 */
	private static UnsignedByte getUnsignedByteAttribute(Attributes attributes, String name, UnsignedByte defaultValue) {
		UnsignedByte output = defaultValue;

		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getLocalName(i).equalsIgnoreCase(name)) {
				output = UnsignedByte.parseUnsignedByte(attributes.getValue(i));
				break;
			}
		}

		return output;
	}

	/**
	 * Same lookup as the byte variant, used for the write masks.
	 */
	private static UnsignedInteger getUnsignedIntegerAttribute(Attributes attributes, String name,
			UnsignedInteger defaultValue) {

		UnsignedInteger output = defaultValue;

		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getLocalName(i).equalsIgnoreCase(name)) {
				output = UnsignedInteger.parseUnsignedInteger(attributes.getValue(i));
				break;
			}
		}

		return output;
	}

	/**
	 * Lower-cases the key, so lookups must use lower-cased names as well.
	 */
	private void registerJavaClass(String dataType, Class<?> klass) {
		javaClasses.put(dataType.toLowerCase(), klass);
	}

	/**
	 * Only these six exact reference type ids count as hierarchical; any other id, including their
	 * subtypes, is treated as non-hierarchical.
	 */
	private static boolean isHierarchicalReference(NodeId nodeId) {

		if (nodeId.equals(Identifiers.HasComponent) || nodeId.equals(Identifiers.HasOrderedComponent)
				|| nodeId.equals(Identifiers.HasProperty) || nodeId.equals(Identifiers.Organizes)
				|| nodeId.equals(Identifiers.HasSubtype) || nodeId.equals(Identifiers.HasEncoding)) {
			return true;
		}

		return false;
	}

	private boolean isReadingValue() {
		if (valueDepth > 0)
			return true;

		return false;
	}

	/**
	 * Assumes the node returned for the id is a UaDataType. A StatusException from getNode is
	 * rethrown unchecked.
	 */
	private void linkDataType(NodeId nodeId, Class<?> klass) {
		try {
			((UaDataType) getNode(nodeId)).setJavaClass(klass);
		} catch (StatusException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Links the base data type nodes of the model to the corresponding Java
	 * classes.
	 */
	private void linkTypeNodesAndJavaClasses() {

		// Every id here is a standard type id, so each of those data type nodes must already be
		// reachable through getNode.
		logger.debug("linkTypeNodesAndJavaClasses");

		// Number
		linkDataType(Identifiers.SByte, Byte.class);
		linkDataType(Identifiers.Int16, Short.class);
		linkDataType(Identifiers.Int32, Integer.class);
		linkDataType(Identifiers.Int64, Long.class);
		linkDataType(Identifiers.Byte, UnsignedByte.class);
		linkDataType(Identifiers.UInt16, UnsignedShort.class);
		linkDataType(Identifiers.UInt32, UnsignedInteger.class);
		linkDataType(Identifiers.UInt64, UnsignedLong.class);
		linkDataType(Identifiers.Float, Float.class);
		linkDataType(Identifiers.Double, Double.class);
		linkDataType(Identifiers.Duration, Double.class);

		// Boolean
		linkDataType(Identifiers.Boolean, Boolean.class);

		// ByteString
		linkDataType(Identifiers.ByteString, byte[].class);

		// The base data type Enumeration is linked to Integer
		linkDataType(Identifiers.Enumeration, Integer.class);

		// String
		linkDataType(Identifiers.QualifiedName, QualifiedName.class);
		linkDataType(Identifiers.String, String.class);
		linkDataType(Identifiers.LocaleId, Locale.class);

		linkDataType(Identifiers.Guid, UUID.class);

		// Time
		linkDataType(Identifiers.DateTime, DateTime.class);
		linkDataType(Identifiers.UtcTime, DateTime.class);

		// Misc
		linkDataType(Identifiers.DataValue, DataValue.class);
		linkDataType(Identifiers.DiagnosticInfo, DiagnosticInfo.class);
		linkDataType(Identifiers.LocalizedText, LocalizedText.class);

		// Special types
		linkDataType(Identifiers.ExpandedNodeId, ExpandedNodeId.class);
		linkDataType(Identifiers.NodeId, NodeId.class);
		linkDataType(Identifiers.XmlElement, XmlElement.class);
	}

	/**
	 * Goes from local index to URI to global index. For example, if local index 1 holds the URI
	 * that the global table keeps at 3, the result is 3.
	 */
	private int mapNamespaceIndex(int index) {

		final String uri = localNamespaces.getUri(index);
		return getNamespaceTable().getIndex(uri);

	}

	/**
	 * Text gathered from the most recent collecting element; it is reset by startTextCollection
	 * and read at the matching end tag.
	 */
	private String text;

	/**
	 * True from the start of an Alias, DisplayName, Description, InverseName, Reference or Uri
	 * element; end tags turn it off for most of these.
	 */
	private boolean collectingText;

	/**
	 * Resetting here keeps text from an earlier element out of the next value.
	 */
	private void startTextCollection() {
		collectingText = true;
		text = "";
	}

	private String locale; // locale used for most recent DisplayName or
							// Description

	private void readAlias(Attributes attributes) {
		// An Alias element without an Alias attribute is stored under the empty name.
		alias = getStringAttribute(attributes, "Alias", "");
	}

	private void readLocale(Attributes attributes) {
		// Without a Locale attribute the LocalizedText is built with an empty locale.
		locale = getStringAttribute(attributes, "Locale", "");
	}

	private static String referenceToString(AddReferencesItem reference) {
		return String.format("finalizeReference: %s->%s (isForward=%s)", reference.getSourceNodeId(),
				reference.getTargetNodeId(), reference.getIsForward());
	}

	/**
	 * DOM builder for the current outermost Value element; null after that element ends.
	 */
	private TransformerHandler valueHandler;

	/**
	 * Holds the DOM tree built from the Value subtree until it is serialized and decoded.
	 */
	private DOMResult valueResult;

	/**
	 * SAX errors are logged and never reported as model errors.
	 */
	private void startValueElement(String namespaceUri, String localName, String qName, Attributes attributes) {
		logger.debug("valueStartElement: {}", localName);
		try {
			valueHandler.startElement(namespaceUri, localName, qName, attributes);
		} catch (SAXException e) {
			logger.error("Error in valueStartElement", e);
		}
	}

	/**
	 * Get the namespace table
	 */
	protected abstract NamespaceTable getNamespaceTable();

	/**
	 * Return node for the given node id
	 * 
	 * @throws StatusException
	 */
	protected abstract UaNode getNode(NodeId nodeId) throws StatusException;

	/**
	 * Get the server table
	 */
	protected abstract ServerTable getServerTable();

	/**
	 * The source is stored with a global index and converted back through the global table; the
	 * target is already a URI-based ExpandedNodeId.
	 */
	protected boolean isIgnoredReference(AddReferencesItem item) {
		if (ignoredNodes.contains(getNamespaceTable().toExpandedNodeId(item.getSourceNodeId()))
				|| ignoredNodes.contains(item.getTargetNodeId()))
			return true;

		return false;
	}

	/**
	 * @return true if reading Namespaces, false otherwise
	 */
	protected boolean isReadingNamespaces() {
		return readingNamespaces;
	}

	/**
	 * Dispatch order matters: value mode captures every element first, then namespace mode and
	 * extension mode swallow theirs, and only then are element names interpreted.
	 */
	protected void startElement(String namespaceUri, String localName, String qName, Attributes attributes)
			throws SAXException {

		logger.debug("startElement: {} readingValue={}", localName, valueDepth);

		try {
			if (isReadingValue()) {
				// Nested Value elements raise the depth so that the inner end tag does not finish
				// the outer value. An outer Value with one inner Value reaches depth 2, and both
				// end tags are needed to get back to 0.
				if (localName.equals("Value")) {
					// Track the depth of nested Value elements
					valueDepth++;
				}

				startValueElement(namespaceUri, localName, qName, attributes);
				return;
			}

			// Inside NamespaceUris only Uri elements start text collection; every other element is
			// skipped.
			if (isReadingNamespaces()) {
				if (localName.equals("Uri")) {
					startTextCollection();
				}
				return;
			}

			if (isReadingExtensions()) {
				return;
			}

			ElementName elementName;
			try {
				// valueOf is case-sensitive and matches the local name exactly, so any other name
				// is skipped with a debug log.
				elementName = ElementName.valueOf(localName);

			} catch (IllegalArgumentException e) {
				logger.debug("Ignoring element {} in {}", localName, source);
				return;
			}

			switch (elementName) {
			case UAObject: {
				// Every UA* start tag replaces the current node and attributes, and the matching
				// end tag stores them.
				currentNodeItem = createNode(attributes);

				ObjectAttributes attr = new ObjectAttributes();
				setWriteMasks(attributes, attr);

				// EventNotifier defaults to 0 when absent.
				attr.setEventNotifier(getUnsignedByteAttribute(attributes, "EventNotifier", UnsignedByte.valueOf(0)));

				currentAttributes = attr;
				currentNodeItem.setNodeClass(NodeClass.Object);
				break;
			}

			case UADataType: {
				currentNodeItem = createNode(attributes);

				DataTypeAttributes attr = new DataTypeAttributes();
				setWriteMasks(attributes, attr);
				attr.setIsAbstract(getBooleanAttribute(attributes, "IsAbstract", false));

				currentAttributes = attr;
				currentNodeItem.setNodeClass(NodeClass.DataType);
				break;

			}

			case UAReferenceType: {
				currentNodeItem = createNode(attributes);

				ReferenceTypeAttributes attr = new ReferenceTypeAttributes();
				setWriteMasks(attributes, attr);

				attr.setIsAbstract(getBooleanAttribute(attributes, "IsAbstract", false));
				attr.setSymmetric(getBooleanAttribute(attributes, "Symmetric", false));

				currentAttributes = attr;
				currentNodeItem.setNodeClass(NodeClass.ReferenceType);

				break;
			}

			case UAMethod: {
				currentNodeItem = createNode(attributes);

				MethodAttributes attr = new MethodAttributes();
				setWriteMasks(attributes, attr);

				// Executable and UserExecutable default to true, but a present value other than
				// "true" makes them false.
				attr.setExecutable(getBooleanAttribute(attributes, "Executable", true));
				attr.setUserExecutable(getBooleanAttribute(attributes, "UserExecutable", true));

				currentAttributes = attr;
				currentNodeItem.setNodeClass(NodeClass.Method);
				break;
			}

			case UAObjectType: {
				currentNodeItem = createNode(attributes);

				ObjectTypeAttributes attr = new ObjectTypeAttributes();

				setWriteMasks(attributes, attr);
				attr.setIsAbstract(getBooleanAttribute(attributes, "IsAbstract", false));

				currentAttributes = attr;
				currentNodeItem.setNodeClass(NodeClass.ObjectType);
				break;
			}

			case UAView: {
				currentNodeItem = createNode(attributes);
				ViewAttributes attr = new ViewAttributes();
				setWriteMasks(attributes, attr);

				attr.setContainsNoLoops(getBooleanAttribute(attributes, "ContainsNoLoops", false));

				currentAttributes = attr;

				currentNodeItem.setNodeClass(NodeClass.View);
				break;
			}

			case UAVariableType: {
				currentNodeItem = createNode(attributes);
				VariableTypeAttributes attr = new VariableTypeAttributes();

				setWriteMasks(attributes, attr);

				attr.setIsAbstract(getBooleanAttribute(attributes, "IsAbstract", false));

				// ValueRank is read from the attribute when present; a malformed value throws and
				// is reported.
				attr.setValueRank(getIntegerAttribute(attributes, "ValueRank", -2));

				// An absent or empty ArrayDimensions leaves the dimensions null.
				attr.setArrayDimensions(getUnsignedIntegersAttribute(attributes, "ArrayDimensions", ""));

				// DataType may be an alias; the result is mapped to the global namespace index,
				// with BaseDataType used when the attribute is absent.
				attr.setDataType(toGlobalNodeId(getNodeIdAttribute(attributes, "DataType", Identifiers.BaseDataType)));

				currentAttributes = attr;
				currentNodeItem.setNodeClass(NodeClass.VariableType);

				break;
			}

			case UAVariable: {

				currentNodeItem = createNode(attributes);
				VariableAttributes attr = new VariableAttributes();

				setWriteMasks(attributes, attr);

				// AccessLevel and UserAccessLevel both default to 1.
				attr.setAccessLevel(getUnsignedByteAttribute(attributes, "AccessLevel", UnsignedByte.valueOf(1)));

				attr.setArrayDimensions(getUnsignedIntegersAttribute(attributes, "ArrayDimensions", ""));

				attr.setDataType(toGlobalNodeId(getNodeIdAttribute(attributes, "DataType", Identifiers.BaseDataType)));

				attr.setHistorizing(getBooleanAttribute(attributes, "Historizing", false));

				// NOTE If attribute is not found, the
				// MinimumSamplingInterval
				// will be assigned 0.0D.

				attr.setMinimumSamplingInterval(getDoubleAttribute(attributes, "MinimumSamplingInterval", 0.0));

				attr.setUserAccessLevel(getUnsignedByteAttribute(attributes, "UserAccessLevel",
						UnsignedByte.valueOf(1)));

				attr.setValueRank(getIntegerAttribute(attributes, "ValueRank", -2));

				currentAttributes = attr;
				currentNodeItem.setNodeClass(NodeClass.Variable);

				break;
			}

			// The alias value comes from the element text, which is stored in the alias table at
			// the end tag.
			case Alias:
				readAlias(attributes);
				startTextCollection();
				break;

			// Listed here so that valueOf succeeds and the element is not logged as ignored.
			case Definition: {
				// Nothing to be done here
				break;
			}

			case Field: {
				break;
			}

			// DisplayName, Description and InverseName all record the locale and collect text that
			// endElement turns into LocalizedText.
			case DisplayName: {
				readLocale(attributes);
				startTextCollection();
				break;
			}

			case Description: {

				readLocale(attributes);
				startTextCollection();

				break;
			}

			case InverseName: {
				readLocale(attributes);
				startTextCollection();
				break;
			}

			// A Reference outside any node still starts text collection, but since
			// currentReference stays null its end tag records nothing.
			case Reference: {
				// The reference is added to the model only after all nodes
				// have been created.

				if (currentNodeItem != null) {

					currentReference = new AddReferencesItem();

					// IsForward defaults to true and ReferenceType to the generic References type;
					// the type may be given as an alias.
					currentReference.setIsForward(getBooleanAttribute(attributes, "IsForward", true));

					currentReference.setReferenceTypeId(toGlobalNodeId(getNodeIdAttribute(attributes, "ReferenceType",
							Identifiers.References)));

					// The source is the current node's id, converted from URI form to a global
					// namespace index.
					NodeId nodeId = toGlobalNodeId(currentNodeItem.getRequestedNewNodeId());
					currentReference.setSourceNodeId(nodeId);

				}

				startTextCollection();

				break;
			}

			case References: {
				break;
			}

			// Stays set until the NamespaceUris end tag; each Uri inside adds one namespace.
			case NamespaceUris: {
				readingNamespaces = true;
				break;
			}

			// The outermost Value builds a new DOM. Raising the depth before forwarding the start
			// tag routes every later element and text to the same builder.
			case Value: {
				// The content of the Value element is collected into a DOM
				// and decoded when the element ends.
				valueDepth++;
				valueResult = new DOMResult();

				valueHandler = XMLFactoryCache.getSAXTransformerFactory().newTransformerHandler();
				valueHandler.setResult(valueResult);
				valueHandler.startDocument();
				logger.debug("Created valueHandler");
				// Forwarding the Value element itself makes it the root of the DOM that endElement
				// serializes.
				startValueElement(namespaceUri, localName, qName, attributes);
				logger.debug("Start - readingValue={}, element={}", valueDepth, localName);

				break;

			}

			// Everything inside Extensions is skipped until its end tag.
			case Extensions:
				readingExtensions = true;
				logger.debug("Reading extensions");
				break;

			default:
				logger.debug("Ignoring element {} in {}", localName, source);
				break;
			}

		} catch (Exception e) {
			// Any failure is reported. In fail-fast mode the ModelException is wrapped in a
			// SAXException, which ends the parse.
			try {
				reportError(failOnFirstError, errors, e, "Error in ModelParser2.startElement: localName=" + localName);
			} catch (ModelException e1) {
				throw new SAXException("Error in ModelParser2.startElement: localName=" + localName, e1);
			}
		}
	}

	/**
	 * For example, "ns=1;i=5" with local index 1 holding a URI gives an ExpandedNodeId with server
	 * index 0, that URI and identifier 5.
	 */
	protected ExpandedNodeId toGlobalExpandedNodeId(NodeId nodeId) {

		// Maps the namespace index through the local namespace table
		String uri = localNamespaces.getUri(nodeId.getNamespaceIndex());
		// A namespace index the document never declared cannot be converted.
		if (uri == null)
			throw new IllegalArgumentException("Invalid NamespaceIndex for nodeId=" + nodeId + " localNamespaceTable="
					+ localNamespaces);
		return new ExpandedNodeId(serverIndex, uri, nodeId.getValue());
	}

	/**
	 * Converts ExpandedNodeId into NodeId through a mapping table.
	 * 
	 * @param expandedNodeId
	 * @return the NodeId using the namespace index of the namespace table
	 */
	protected NodeId toGlobalNodeId(ExpandedNodeId expandedNodeId) {

		// map to namespace index
		return NodeId.get(expandedNodeId.getIdType(), getNamespaceTable().getIndex(expandedNodeId.getNamespaceUri()),
				expandedNodeId.getValue());
	}

	/**
	 * Keeps the id type and value and replaces only the namespace index with the global one.
	 */
	protected NodeId toGlobalNodeId(NodeId nodeId) {

		// map to namespace index
		return NodeId.get(nodeId.getIdType(), mapNamespaceIndex(nodeId.getNamespaceIndex()), nodeId.getValue());
	}

	/**
	 * Default that fails every node with Bad_NotImplemented, which addNodes reports; subclasses
	 * override it to create nodes.
	 */
	protected NodeId doAddNode(AddNodesItem item) throws StatusException, ServiceException {
		throw new StatusException(StatusCodes.Bad_NotImplemented);
	}

	/**
	 * Same default for references, reported by addReferences.
	 */
	protected void doAddReference(AddReferencesItem item) throws StatusException, ServiceException {
		throw new StatusException(StatusCodes.Bad_NotImplemented);
	}

	/**
	 * In value mode every end tag goes to the DOM builder first; only a Value end tag can finish
	 * the value.
	 */
	protected void endElement(String namespaceUri, String localName, String qName) throws SAXException {

		logger.debug("endElement: {}", localName);

		try {

			if (isReadingValue()) {

				logger.debug("valueEndElement: localName={}", localName);
				try {
					valueHandler.endElement(namespaceUri, localName, qName);
				} catch (SAXException e) {
					logger.error("Error in valueEndElement: localName=" + localName, e);
				} catch (EmptyStackException e) {
					logger.error("Error in valueEndElement: localName=" + localName, e);
				}

				// End tags other than Value change nothing more and return.
				if (localName.equals("Value")) {
					logger.debug("endElement: readingValue={}", valueDepth);
					// Track the depth of nested Value elements
					valueDepth--;
				} else {
					return;
				}

				// At depth 0 the outermost Value has closed and the collected DOM is decoded.
				if (valueDepth <= 0) {
					// We ended the value handling
					valueHandler.endDocument();

					// On Android the DOM is not decoded, so the node keeps no value from the
					// document.
					if (!isAndroid) {

						logger.debug("finalizing value:{}", valueResult.getNode());

						// Process value chain to XML
						StringWriter writer = new StringWriter();

						Transformer transformer = XMLFactoryCache.getTransformerFactory().newTransformer();
						// Leaving out the XML declaration makes the serialized text start directly
						// with the Value element.
						transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
						transformer.transform(new DOMSource(valueResult.getNode()), new StreamResult(writer));
						String xml = writer.toString();

						logger.debug("Parsed XML of value:\n{}", xml);

						// The serialized XML is handed to the stack's XML decoder, using the
						// application's encoder context.
						XmlElement xe = new XmlElement(xml);
						XmlDecoder in = new XmlDecoder(xe, getEncoderContext());

						try {
							// Namespace indexes inside the value are the document's own, so the
							// decoder uses the local table.
							in.setNamespaceTable(localNamespaces);

							Variant variant = in.getVariant("");
							// Only Variable and VariableType attributes take a value; for other
							// node classes the decoded value is dropped.
							if (currentAttributes != null) {
								logger.debug("addValue: {}", variant);
								if (currentAttributes instanceof VariableAttributes)
									((VariableAttributes) currentAttributes).setValue(variant);
								if (currentAttributes instanceof VariableTypeAttributes)
									((VariableTypeAttributes) currentAttributes).setValue(variant);
							}

						} finally {
							in.close();
						}
					} else {
						logger.debug("finalizing value: skipping because we are on android");
					}

					// Cleared so that the next Value element creates a fresh handler.
					valueHandler = null;
				}

				return;
			}

			// Trimmed so that indentation around the URI text is not stored.
			if (isReadingNamespaces() && localName.equals("Uri")) {
				String string = text.trim();
				addNamespaceUri(string);
				return;
			}

			// An unknown name throws IllegalArgumentException here, which the catch below logs.
			ElementName elementName = ElementName.valueOf(localName);

			switch (elementName) {
			case NamespaceUris:
				readingNamespaces = false;
				break;

			// Text is applied only if collection is still on and a node is open; collection then
			// stops.
			case Description:
				if (collectingText) {
					if (currentAttributes != null) {
						LocalizedText value = new LocalizedText(text, locale);
						currentAttributes.setDescription(value);
					}
				}
				collectingText = false;
				break;

			case DisplayName:
				if (collectingText) {
					if (currentAttributes != null) {
						LocalizedText value = new LocalizedText(text, locale);
						currentAttributes.setDisplayName(value);
					}
				}
				collectingText = false;
				break;

			// Casting assumes that only reference type nodes carry an InverseName. Any other class
			// throws ClassCastException, which is reported.
			case InverseName:
				if (collectingText)
					if (currentAttributes != null) {
						LocalizedText value = new LocalizedText(text, locale);
						((ReferenceTypeAttributes) currentAttributes).setInverseName(value);
					}
				collectingText = false;
				break;

			// Every node class ends the same way: its attributes are binary-encoded and the node
			// is stored.
			case UADataType:
			case UAMethod:
			case UAObject:
			case UAReferenceType:
			case UAObjectType:
			case UAView:
			case UAVariableType:
			case UAVariable:

				if (currentAttributes != null) {

					ExtensionObject ext = null;
					try {
						ext = ExtensionObject.binaryEncode(currentAttributes, getEncoderContext());
					} catch (EncodingException e) {
						// After an encoding failure the node is still added, with null attributes.
						logger.error("Encoding error in finalizing node:", e);
					}

					currentNodeItem.setNodeAttributes(ext);
					nodes.add(currentNodeItem);
					// Cleared so that later elements outside a node attach nothing to this node.
					currentNodeItem = null;
					currentAttributes = null;
				}

				break;

			// The target comes from the element text, parsed as a NodeId and converted through the
			// local namespace table; no alias lookup is done here.
			case Reference:

				if (currentReference != null) {

					if (collectingText)
						currentReference.setTargetNodeId(toGlobalExpandedNodeId(NodeId.parseNodeId(text)));
					collectingText = false;

					if (logger.isDebugEnabled())
						logger.debug("referenceToString(nodeReference): {}", referenceToString(currentReference));

					// Queued until the References end tag, when finishReferences sorts them.
					pendingReferences.add(currentReference);
					currentReference = null;
				}

				break;

			// finishReferences uses currentNodeItem, so References must sit inside a node element.
			case References:
				finishReferences();
				break;
			// A later Alias with the same name overwrites the earlier entry.
			case Alias:

				aliases.put(alias, resolveNodeId(text, false));
				break;

			case Value:
				// Value elements are handled while reading the value, so
				// this should not be reached.
				logger.error("endElement reached Value with readingValue false, localName={}", localName);
				break;

			case Extensions:
				readingExtensions = false;
				logger.debug("Read extensions");
				break;

			default:
				break;
			}
		} catch (IllegalArgumentException e) {
			if (!isReadingExtensions())
				logger.info("Unknown element in XML: " + localName);
		} catch (Exception e) {
			try {
				reportError(failOnFirstError, errors, e, "Error in ModelParser2.endElement: localName=" + localName);
			} catch (ModelException e1) {
				throw new SAXException("Error in ModelParser2.endElement: localName=" + localName, e1);
			}
		}
	}

	/**
	 * Constants must match XML local names exactly. Names that no switch case handles, such as
	 * UANodeSet, ModelInfo or Aliases, fall to the default branches and are skipped.
	 */
	private enum ElementName {
		UANodeSet, ModelInfo, NamespaceUris, ServerUris, Aliases, UAObject, UAVariable, UAMethod, UAVariableType, UAObjectType, UAReferenceType, UADataType, UAView, DisplayName, Alias, Reference, Value, Extensions, Extension, Definition, Field, InverseName, Description, References
	}

}
