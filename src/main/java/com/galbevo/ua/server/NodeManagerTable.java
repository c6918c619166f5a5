/*
 * Routes UA address-space operations (node lookup, attribute I/O, history, monitoring, browsing,
 * method calls, node and reference management) to the NodeManager registered for a node's
 * namespace index, using the server's NamespaceTable to turn namespace URIs into indexes. The
 * nested SAX handler reads a model-design XML document in two phases: parseFile builds
 * AddNodesItems and AddReferencesItems from the elements and their symbolic names, then
 * createModel feeds them back through this table's addNode and addReference. loadNodesFromXml
 * joins both phases, running the second only when the first recorded no errors. The NodeManager
 * map, the namespace table owned by the server and the lazily built identifier caches are shared
 * by every caller.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.DataTypeConverter;
import com.galbevo.ua.ModelException;
import com.galbevo.ua.ServiceException;
import com.galbevo.ua.StatusException;
import com.galbevo.ua.UaAddressSpace;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaNodeFactoryException;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.server.nodes.UaExternalNode;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.IdentifierDescriptions;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.common.ServerTable;
import org.opcfoundation.ua.common.ServiceFaultException;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.AccessLevel;
import org.opcfoundation.ua.core.AddNodesItem;
import org.opcfoundation.ua.core.AddReferencesItem;
import org.opcfoundation.ua.core.AggregateFilterResult;
import org.opcfoundation.ua.core.Argument;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.BrowsePathTarget;
import org.opcfoundation.ua.core.BrowseResultMask;
import org.opcfoundation.ua.core.DataTypeAttributes;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.EventFilterResult;
import org.opcfoundation.ua.core.HistoryReadDetails;
import org.opcfoundation.ua.core.HistoryUpdateDetails;
import org.opcfoundation.ua.core.HistoryUpdateResult;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.MethodAttributes;
import org.opcfoundation.ua.core.MonitoringFilter;
import org.opcfoundation.ua.core.MonitoringParameters;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ObjectAttributes;
import org.opcfoundation.ua.core.ObjectTypeAttributes;
import org.opcfoundation.ua.core.QueryFirstRequest;
import org.opcfoundation.ua.core.QueryFirstResponse;
import org.opcfoundation.ua.core.QueryNextRequest;
import org.opcfoundation.ua.core.QueryNextResponse;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.opcfoundation.ua.core.ReferenceTypeAttributes;
import org.opcfoundation.ua.core.RelativePath;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.VariableAttributes;
import org.opcfoundation.ua.core.VariableTypeAttributes;
import org.opcfoundation.ua.core.ViewAttributes;
import org.opcfoundation.ua.core.ViewDescription;
import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.utils.NumericRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Mediates operations between {@link NodeManager}s and UaAddressSpace
 * implementation for the server.
 */
public class NodeManagerTable implements UaAddressSpace {

    /**
     * SAX handler that turns model-design XML into pending node and reference requests. Open node
     * elements are tracked on parallel lists that grow together in startElement and shrink
     * together in endElement: element names, node attributes, AddNodesItems and symbolic names.
     * parseFile must run before createModel, because parseFile creates the lists that createModel
     * reads.
     */
    public static class ModelParserForUaDefinedTypes extends DefaultHandler {

        /**
         * startElement and endElement both map an element's local name with ElementName.valueOf,
         * which is case-sensitive and throws IllegalArgumentException for any name not listed
         * here. The exception leaves the SAX parse and parseFile records it as an error, so a
         * document containing an unlisted element produces no model.
         */
        private enum ElementName {
            Argument,
            BrowseName,
            Children,
            ClassName,
            DataType,
            DefaultValue,
            Description,
            Dictionary,
            DisplayName,
            Encoding,
            Encodings,
            Field,
            Fields,
            InputArguments,
            InverseName,
            Method,
            ModelDesign,
            Namespace,
            Namespaces,
            Object,
            ObjectType,
            OutputArguments,
            Property,
            Reference,
            References,
            ReferenceType,
            TargetId,
            Variable,
            VariableType,
            View
        }

        /**
         * An object to hold a parent definition for a NodeId symbolic name
         *
         */
        public static class ParentDefinition {

            /**
             * Explicit parent used by findParentId when it is non-null; a null parent lets the
             * other parent rules apply.
             */
            private final NodeId parent;
            /**
             * Reference type used by addNodeItem in place of the one inferred from the node class;
             * null falls back to that inference.
             */
            private final NodeId parentReferenceType;

            public ParentDefinition(NodeId parent, NodeId parentReferenceType) {
                this.parent = parent;
                this.parentReferenceType = parentReferenceType;
            }

            /**
             * @return the parent
             */
            public NodeId getParent() {
                return parent;
            }

            /**
             * @return the parentReferenceType
             */
            public NodeId getParentReferenceType() {
                return parentReferenceType;
            }

        }

        /**
         * Property elements pass this value as their type definition, and addNodeItem compares
         * against it to choose HasProperty as the reference type.
         */
        private static final ExpandedNodeId propertyTypeId = new ExpandedNodeId(Identifiers.PropertyType);

        /**
         * Filled once, on the first call to getIdentifierPairs, and then shared by every parser
         * instance.
         */
        private static Map<String, PredefinedIdPair> identifierPairs = null;

        private static final Logger logger = LoggerFactory.getLogger(ModelParserForUaDefinedTypes.class);

        /**
         * Built once, like identifierPairs, but keyed the other way round: raw identifier value to
         * field name.
         */
        private static Map<Object, String> reverseIdentifierPairs = null;

        /**
         * Reads a map of symbolic names to predefined NodeId values (Strings
         * or Integers) from a CSV file with the columns name, id and node
         * class.
         *
         * @return the map of identifiers
         */
        public static Map<String, PredefinedIdPair> getCsvIds(URL csvIdUrl) throws NumberFormatException,
        IllegalArgumentException, IOException {
            // Later lines with the same symbolic name overwrite earlier ones, because every line
            // is put into one HashMap.
            Map<String, PredefinedIdPair> ids = new HashMap<String, PredefinedIdPair>();
            BufferedReader br = new BufferedReader(new InputStreamReader(csvIdUrl.openStream()));
            String line;
            // Each line must have at least three comma-separated columns; a shorter line makes the
            // array access throw, which ends the whole read.
            while ((line = br.readLine()) != null) {
                String[] values = line.split(",");
                try {
                    // A numeric second column becomes an UnsignedInteger id, so the line
                    // Foo,5,Object gives key Foo with numeric id 5 and node class Object. A third
                    // column that is not a NodeClass constant name throws IllegalArgumentException
                    // out of this method.
                    ids.put(values[0],
                            new PredefinedIdPair(new UnsignedInteger(Integer.parseInt(values[1])), NodeClass
                                    .valueOf(values[2])));

                } catch (NumberFormatException ex) {
                    // The id stays a String when the second column is not an int, for example
                    // Bar,abc,Variable, and also when it overflows an int, so 3000000000 is kept
                    // as the string "3000000000".
                    ids.put(values[0], new PredefinedIdPair(values[1], NodeClass.valueOf(values[2])));
                }
            }
            // The reader is left to the caller's JVM; the map is returned fully built, and no
            // entry refers back to the URL.
            return ids;
        }

        /**
         * Creates a map of NodeId Identifiers (Strings) to corresponding NodeId
         * values (Strings or Integers), read from the fields of
         * {@link Identifiers}.
         *
         * @return the map of identifiers
         */
        public static synchronized Map<String, PredefinedIdPair> getIdentifierPairs() {
            // Synchronized lazy initialisation: the map is only reachable through this
            // synchronized getter, so no caller sees it half filled even though the field is
            // assigned before the loop runs.
            if (identifierPairs == null) {
                identifierPairs = new ConcurrentHashMap<String, PredefinedIdPair>();
                final Class<Identifiers> clazz = Identifiers.class;
                // getFields yields only public fields; reading them with a null target works
                // because the NodeId constants are static.
                for (final Field field : clazz.getFields()) {
                    Object o;
                    try {
                        // A field that cannot be read is skipped rather than failing the whole
                        // build.
                        o = field.get(null);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        // Not applicable
                        continue;
                    }
                    if (o instanceof NodeId) {
                        // The key is the Java field name and the id is the raw identifier value
                        // without its namespace index. NodeClass is Unspecified because the fields
                        // carry no node class.
                        identifierPairs.put(field.getName(), new PredefinedIdPair(((NodeId) o).getValue(),
                                NodeClass.Unspecified));
                    }

                }
            }
            return identifierPairs;

        }

        /**
         * Gets the reverse Identifier pairs, for looking up NodeId names by
         * their values. The values in the map are the keys in the
         * getIdentifierPairs map.
         *
         * Keys in the map are the NodeId values of the {@link Identifiers}
         * fields.
         *
         * @return the map of NodeId values to Identifier keys
         */
        public static synchronized Map<Object, String> getReverseIdentifierPairs() {
            // Built separately from identifierPairs, under the same class lock, on the first call.
            if (reverseIdentifierPairs == null) {
                reverseIdentifierPairs = new ConcurrentHashMap<Object, String>();
                final Class<Identifiers> clazz = Identifiers.class;
                for (final Field field : clazz.getFields()) {
                    Object o;
                    try {
                        o = field.get(null);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        // Not applicable
                        continue;
                    }
                    if (o instanceof NodeId) {
                        // When two fields hold the same identifier value, the field that comes
                        // later in getFields order overwrites the earlier one, and that order is
                        // not defined by reflection.
                        reverseIdentifierPairs.put(((NodeId) o).getValue(), field.getName());
                    }

                }
            }
            return reverseIdentifierPairs;

        }

        /**
         * Used by loadNodesFromXml when no CSV URL is given, so standard models resolve design ids
         * against field names of Identifiers.
         */
        public static Map<String, PredefinedIdPair> getStandardIds() throws IOException, IllegalArgumentException,
        IllegalAccessException {
            return getIdentifierPairs();
        }

        /**
         * Arguments of the currently open InputArguments or OutputArguments element. The list is
         * cleared when that element opens and turned into the node's value array when it closes.
         */
        private List<Argument> arguments;

        /**
         * Finished node requests in the order their elements closed. A child element closes before
         * its parent, so child items come before their parent's item in this list.
         */
        private List<AddNodesItem> addNodesItems;

        /**
         * Finished reference requests, one for each closed Reference element whose source id
         * resolved.
         */
        private List<AddReferencesItem> addReferencesItems;

        /**
         * Names of open elements. startElement appends each one; endElement removes one entry
         * equal to the last, and Description reads the second-to-last entry to find its parent
         * element.
         */
        private List<ElementName> elementStack;

        /**
         * Attributes of open node elements. Text elements such as DisplayName, Description and
         * InverseName write into the last entry.
         */
        private List<NodeAttributes> nodeAttributesStack;

        /**
         * AddNodesItems of open node elements. The last entry is the enclosing node that supplies
         * the parent id, the reference source and the Input/OutputArguments parent. Its size is
         * also the number of enclosing names that symbolicNodeId prefixes.
         */
        private List<AddNodesItem> pendingItems;

        /**
         * Symbolic names pushed together with pendingItems, so both lists stay the same length.
         * symbolicNamePath and symbolicNodeId join their last colon segments into design ids.
         */
        private List<String> symbolicNameStack;

        /**
         * Last SymbolicName attribute seen by readCommonAttributes. It keeps that value until
         * another element sets it, so InputArguments and OutputArguments push the enclosing node's
         * name.
         */
        private String currentSymbolicName;

        private final NamespaceTable namespaceTable;

        private Locale defaultLocale;

        /**
         * Text accumulated across characters callbacks, because SAX may deliver one element's
         * content in several chunks.
         */
        private String text = "";

        private AddReferencesItem currentReference;

        /**
         * True only between a text element's start and its end case in endElement, so whitespace
         * between other elements is ignored.
         */
        private boolean collectingText = false;

        private final URL url;

        /**
         * Design id to identifier lookup table; nodeIdFor, symbolicNodeId and the
         * Input/OutputArguments cases read it by keys built from symbolic name paths.
         */
        private final Map<String, PredefinedIdPair> predefinedIds;

        private final EncoderContext encoderContext;

        /**
         * Namespace URI placed into every requested node id. It is set by setTargetNamespace,
         * defaulted in parseFile, and replaced by a ModelDesign TargetNamespace attribute during
         * the parse.
         */
        private String targetNamespace;

        private String namespaceName;

        /**
         * Problems are collected here instead of being thrown, so one parse can report several.
         * parseFile returns this list and loadNodesFromXml checks that it is empty.
         */
        private final List<Exception> errors;

        private final NodeManagerTable nodeManagerTable;

        /**
         * Optional parent overrides keyed by the full SymbolicName attribute value; it is null
         * when the four-argument constructor is used.
         */
        private Map<String, ParentDefinition> parentDefinitions;

        public ModelParserForUaDefinedTypes(NodeManagerTable nodeManagerTable,
                URL url,
                Map<String, PredefinedIdPair> predefinedIds,
                NamespaceTable namespaceTable) {
            super();
            this.nodeManagerTable = nodeManagerTable;
            // Taken once at construction from the table, so the table's server must already
            // provide its encoder context at this point.
            this.encoderContext = this.nodeManagerTable.getEncoderContext();
            this.url = url;
            this.predefinedIds = predefinedIds;
            this.namespaceTable = namespaceTable;
            errors = new ArrayList<>();
        }

        public ModelParserForUaDefinedTypes(NodeManagerTable nodeManagerTable,
                URL url, Map<String, PredefinedIdPair> predefinedIds,
                NamespaceTable namespaceTable, Map<String, ParentDefinition> parentDefinitions) {
            // Same setup as the four-argument constructor, plus the parent overrides used by
            // findParentId and addNodeItem.
            this(nodeManagerTable, url, predefinedIds, namespaceTable);
            this.parentDefinitions = parentDefinitions;
        }

        @Override
        public void characters(char ch[], int start, int length) throws SAXException {
            // Chunks are appended only while a text element is open. For example, "Pu" followed by
            // "mp" gives "Pump"; startCollectingText resets the text before each new element.
            if (collectingText) {
                text += new String(ch, start, length);
            }
        }

        /**
         * Creates a model of the nodes defined in the XML definitions, using the NodeManager in the server
         */
        public void createModel() throws ServiceResultException, StatusException {
            // Non-ReferenceType items are held back so that every ReferenceType node is added
            // before any other node, whatever the document order.
            List<AddNodesItem> nodesItems = new ArrayList<>();

            // The first addNode or addReference that throws stops this method; nodes and
            // references added before it stay in the address space.
            for (AddNodesItem item : addNodesItems) {
                if (item.getNodeClass().equals(NodeClass.ReferenceType)) {
                    nodeManagerTable.addNode(ServiceContext.INTERNAL_OPERATION_CONTEXT, item);
                } else {
                    nodesItems.add(item);
                }
            }

            // Second pass: all other nodes, in the closing order kept in addNodesItems.
            for (AddNodesItem item : nodesItems) {
                nodeManagerTable.addNode(ServiceContext.INTERNAL_OPERATION_CONTEXT, item);
            }

            // References are added only after every node request has been processed. Each request
            // is routed by the namespace of its source node.
            for (AddReferencesItem item : addReferencesItems) {
                nodeManagerTable.addReference(ServiceContext.INTERNAL_OPERATION_CONTEXT, item);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Read before any stack changes, so it is the item of the innermost open node element,
            // or null at the top level.
            final AddNodesItem tail = currentAddNodesItem();
            // Throws for unlisted element names, aborting the parse as in startElement.
            final ElementName elementName = ElementName.valueOf(localName);

            switch (elementName) {
                case ReferenceType:
                    // collectingText together with an open node means startElement treated this
                    // ReferenceType as the type of a Reference; its text becomes the reference
                    // type. The break sits inside the if, so a top-level ReferenceType falls
                    // through to the node-finalising cases below.
                    if (collectingText && tail != null) {
                        // This is a reference type inside a Node definition
                        ExpandedNodeId referenceId = parseExpandedNodeId(text);
                        // A reference type that the namespace table cannot resolve is recorded as
                        // an error, and the reference keeps a null type.
                        try {
                            currentReference.setReferenceTypeId(namespaceTable.toNodeId(referenceId));
                        } catch (ServiceResultException e) {
                            addError(e);
                        }
                        // Cleared here rather than after the switch, because the fall-through path
                        // does not collect text.
                        collectingText = false;
                        break;
                    }
                    // otherwise this ends a ReferenceType node definition
                case Object:
                case ObjectType:
                case Variable:
                case VariableType:
                case Method:
                case DataType:
                case Property:
                case InputArguments:
                case OutputArguments:
                case View:
                    // Finalize the NodeAttributes for this node and create the
                    // AddNodesItem
                    if (elementName.equals(ElementName.InputArguments) || elementName.equals(ElementName.OutputArguments)) {
                        Argument[] argumentsArray = arguments.toArray(new Argument[0]);
                        ((VariableAttributes) currentNodeAttributes()).setValue(new Variant(
                                argumentsArray));
                        ((VariableAttributes) currentNodeAttributes()).setValueRank(1);
                        ((VariableAttributes) currentNodeAttributes()).setArrayDimensions(new UnsignedInteger[] { new UnsignedInteger(argumentsArray.length) });
                    }

                    // Attributes are encoded again at the close, because DisplayName, Description,
                    // InverseName and argument text changed them after addNodeItem encoded them at
                    // the start. An encoding failure is recorded and leaves null attributes on the
                    // item.
                    ExtensionObject nodeAttributesXO = null;
                    try {
                        nodeAttributesXO = ExtensionObject.binaryEncode(currentNodeAttributes(), encoderContext);
                    } catch (EncodingException e) {
                        addError(e);
                    }
                    currentAddNodesItem().setNodeAttributes(nodeAttributesXO);

                    // Removing the finished item makes the enclosing node current again for later
                    // siblings.
                    AddNodesItem tail2 = currentAddNodesItem();
                    if (tail2 != null) {
                        pendingItems.remove(tail2);
                    }

                    // -- Add the NodeAttributes to the AddNodesItem
                    AddNodesItem item = tail2;
                    // Property items get PropertyType again, here in the namespace-table form,
                    // replacing the type definition set when the element opened.
                    if (ElementName.valueOf(localName) == ElementName.Property) {
                        item.setTypeDefinition(namespaceTable.toExpandedNodeId(Identifiers.PropertyType));
                    }
                    // Each node element contributes exactly one request, added when its element
                    // closes.
                    addNodesItems.add(item);

                    // Drops the symbolic name pushed with this node, so symbolicNameStack stays
                    // aligned with pendingItems.
                    String prevSymbolicName = null;
                    if (symbolicNameStack.size() != 0) {
                        prevSymbolicName = symbolicNameStack.get(symbolicNameStack.size()
                                - 1);
                    }
                    if (prevSymbolicName != null) {
                        symbolicNameStack.remove(prevSymbolicName);
                    }

                    // Drops this node's attributes, so text elements that follow target the
                    // enclosing node.
                    NodeAttributes atts = currentNodeAttributes();
                    if (atts != null) {
                        nodeAttributesStack.remove(atts);
                    }
                    break;
                // Element text replaces the browse name that addNodeItem derived from the
                // SymbolicName attribute.
                case BrowseName:
                    if (collectingText) {
                        currentAddNodesItem().setBrowseName(new QualifiedName(text));
                    }
                    collectingText = false;
                    break;
                case DefaultValue:
                    collectingText = false;
                    break;
                // The last elementStack entry is Description itself, so the second-to-last entry
                // is the element that contains it.
                case Description:
                    if (collectingText) {
                        ElementName previousElementName = null;
                        if (elementStack.size() >= 2) {
                            previousElementName = elementStack.get(elementStack.size() - 2);
                        }

                        // Inside an Argument, the description goes to the most recently parsed
                        // argument instead of the node.
                        if (previousElementName.equals(ElementName.Argument)) {
                            // Add Description to Argument item
                            Argument currentArgument = null;
                            if (this.arguments.size() != 0) {
                                currentArgument = this.arguments.get(this.arguments.size() - 1);
                            }
                            currentArgument.setDescription(new LocalizedText(text, defaultLocale));
                        } else {
                            // Otherwise the description belongs to the innermost open node, in the
                            // default locale set by parseFile.
                            currentNodeAttributes().setDescription(new LocalizedText(text, defaultLocale));
                        }
                    }
                    collectingText = false;
                    break;
                // Display names always use defaultLocale, which parseFile sets to English.
                case DisplayName:
                    if (collectingText) {
                        currentNodeAttributes().setDisplayName(
                                new LocalizedText(text, defaultLocale));
                    }
                    collectingText = false;
                    break;
                // Assumes the innermost open node is a ReferenceType definition, whose attributes
                // are ReferenceTypeAttributes.
                case InverseName:
                    if (collectingText) {
                        ((ReferenceTypeAttributes) currentNodeAttributes()).setInverseName(new LocalizedText(
                                text, defaultLocale));
                    }
                    collectingText = false;
                    break;
                // Registers the element text as a namespace URI, passing -1 as the index. Failures
                // are recorded and parsing continues.
                case Namespace:
                    if (collectingText) {
                        try {
                            namespaceTable.add(-1, text);
                        } catch (Exception e) {
                            addError(e);
                        }
                        collectingText = false;
                    }
                    break;
                // Resolved with the same prefix rules as other ids, then stored on the open
                // Reference; the source is filled in when the Reference closes.
                case TargetId:
                    if (collectingText) {
                        ExpandedNodeId targetId = parseExpandedNodeId(text);
                        currentReference.setTargetNodeId(targetId);
                        collectingText = false;
                    }
                    break;
                // The source is the innermost open node. Its requested id, held in
                // target-namespace URI form, is converted to a local NodeId, so the target
                // namespace must already be in the namespace table.
                case Reference:
                    ExpandedNodeId sourceId = currentAddNodesItem().getRequestedNewNodeId();
                    ExpandedNodeId targetId = currentReference.getTargetNodeId();
                    // A clone is stored, so the next Reference element's fresh item never touches
                    // requests already collected.
                    AddReferencesItem item2 = currentReference.clone();

                    try {
                        logger.debug("sourceId={}", sourceId);
                        // If the source id does not resolve, the error is recorded and this
                        // reference is dropped.
                        item2.setSourceNodeId(toNodeId(sourceId));
                    } catch (ServiceResultException e) {
                        addError(e);
                        break;
                    }
                    item2.setTargetNodeId(targetId);
                    addReferencesItems.add(item2);
                    break;
                default:
                    break;
            }

            // Runs for every element, including the cases that broke out early, so elementStack
            // stays in step with element nesting.
            ElementName prevElementName = null;
            if (elementStack.size() != 0) {
                prevElementName = elementStack.get(elementStack.size() - 1);
            }
            if (prevElementName != null) {
                elementStack.remove(prevElementName);
            }
        }

        /**
         * Every per-parse list is recreated, but errors is not, so a second call on the same
         * instance also returns the first call's errors. Exceptions are returned instead of
         * thrown; the parse stops at the first exception that leaves a handler, and the lists keep
         * what was built until then.
         */
        public List<Exception> parseFile() {

            arguments = new ArrayList<>();
            addNodesItems = new ArrayList<>();
            addReferencesItems = new ArrayList<>();
            elementStack = new ArrayList<>();
            nodeAttributesStack = new ArrayList<>();
            pendingItems = new ArrayList<>();
            symbolicNameStack = new ArrayList<>();

            // Used as the locale of every LocalizedText created from element text.
            defaultLocale = Locale.ENGLISH;

            // With no target namespace given, ids are placed in the standard UA namespace URI.
            if (this.targetNamespace == null) {
                this.targetNamespace = "http://opcfoundation.org/UA/";
            }

            List<Exception> exceptionResult = new ArrayList<Exception>();

            XMLReader parser;
            try {
                // Failing to obtain a reader ends the call with the error recorded; nothing is
                // parsed.
                parser = XMLReaderFactory.createXMLReader();
            } catch (Exception e) {
                addError(e);
                return errors;
            }

            // Model files need no external entities
            try {
                // A reader that does not support either feature only logs it and continues with
                // its default entity handling.
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                logger.debug("Could not disable external entities: {}", e.toString());
            }

            logger.debug("XMLReader class: {}", parser.getClass());

            // The same object receives content events and error events. DefaultHandler ignores
            // warnings and recoverable errors and rethrows fatal errors, which ends the parse.
            parser.setContentHandler(this);

            parser.setErrorHandler(this);

            InputStreamReader inputStreamReader;
            try {
                // Both failure branches record the exception and return before any parsing starts.
                inputStreamReader = new InputStreamReader(url.openStream());
            } catch (FileNotFoundException e) {
                addError(e);
                return errors;
            } catch (IOException e) {
                addError(e);
                return errors;
            }
            try {
                // The InputStreamReader decodes with the platform default charset. Any exception
                // thrown from a handler method, such as a missing design id, also surfaces here.
                parser.parse(new InputSource(inputStreamReader));
            } catch (Exception e) {
                logger.error("Exception while parsing", e);
                addError(e);
                return errors;
            }

            return errors;
        }

        /**
         * Only takes effect for ids built after it is called. loadNodesFromXml calls it before
         * parseFile, and a ModelDesign TargetNamespace attribute still overrides it.
         */
        public void setTargetNamespace(String targetNamespace) {
            this.targetNamespace = targetNamespace;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Unknown element names throw here, before anything is pushed.
            ElementName elementName = ElementName.valueOf(localName);
            elementStack.add(elementName);

            String name = null;
            String designId;

            switch (elementName) {
                case DisplayName:
                case InverseName:
                case Description:
                case DefaultValue:
                case BrowseName:
                case TargetId:
                    // Each of these elements starts a fresh text buffer; its end case in
                    // endElement consumes the text and clears collectingText.
                    startCollectingText();
                    break;
                case Reference:
                    // Starts a partial reference request: the nested ReferenceType and TargetId
                    // elements fill in the type and target, and the Reference end case fills in
                    // the source.
                    currentReference = parseReference(attributes);
                    break;
                case InputArguments:
                    // The argument list property is a Variable with data type Argument; its value
                    // is filled in when the element closes.
                    VariableAttributes inputAtts = new VariableAttributes();
                    inputAtts.setDataType(Identifiers.Argument);

                    pushNodeAttributes(inputAtts);

                    // Read before the push below, so the parent is the enclosing method node.
                    ExpandedNodeId inputArgumentsParentId = currentAddNodesItem().getRequestedNewNodeId();
                    // The design id is the joined symbolic path plus a suffix: the stack
                    // tns:PumpType, tns:Start gives PumpType_Start_InputArguments. An id missing
                    // from predefinedIds makes get return null, and the resulting exception aborts
                    // the parse.
                    designId = symbolicNamePath() + "_InputArguments";
                    // Server index 0 and the target namespace URI, with the identifier taken from
                    // the design-id table.
                    ExpandedNodeId inputArgumentsId = new ExpandedNodeId(new UnsignedInteger(0),
                            targetNamespace,
                            predefinedIds.get(designId).getId());
                    ExpandedNodeId typeDefinition = namespaceTable.toExpandedNodeId(Identifiers.PropertyType);
                    NodeId referenceType = Identifiers.HasProperty;

                    // Browse name InputArguments in namespace index 0, linked by HasProperty and
                    // typed as PropertyType; attributes are null until the element closes.
                    pushAddNodesItem(new AddNodesItem(inputArgumentsParentId, referenceType,
                            inputArgumentsId, new QualifiedName(0, "InputArguments"),
                            NodeClass.Variable, null, typeDefinition));
                    // The current symbolic name is pushed again so that symbolicNameStack keeps
                    // one entry for each pending item.
                    pushSymbolicName(currentSymbolicName);

                    // Arguments collected for an earlier method must not end up in this method's
                    // list.
                    arguments.clear();
                    break;
                case OutputArguments:
                    VariableAttributes outputAtts = new VariableAttributes();
                    outputAtts.setDataType(Identifiers.Argument);

                    pushNodeAttributes(outputAtts);

                    ExpandedNodeId outputArgumentsParentId = currentAddNodesItem().getRequestedNewNodeId();
                    // OutputArguments build their id from the full symbolic name path, as
                    // InputArguments do.
                    designId = symbolicNamePath() + "_OutputArguments";

                    // Same construction as for input arguments, with the OutputArguments suffix
                    // and browse name.
                    ExpandedNodeId outputArgumentsId = new ExpandedNodeId(new UnsignedInteger(0), targetNamespace,
                            predefinedIds.get(designId).getId());
                    ExpandedNodeId typeDefinition2 = namespaceTable.toExpandedNodeId(Identifiers.PropertyType);
                    NodeId referenceType2 = Identifiers.HasProperty;

                    pushAddNodesItem(new AddNodesItem(outputArgumentsParentId, referenceType2,
                            outputArgumentsId, new QualifiedName(0, "OutputArguments"),
                            NodeClass.Variable, null, typeDefinition2));
                    // Keeps the symbolic-name stack aligned with pendingItems, as for input
                    // arguments.
                    pushSymbolicName(currentSymbolicName);

                    arguments.clear();
                    break;
                case Object:
                    // Objects take their type definition from the TypeDefinition attribute;
                    // parseObject reads only the shared attributes.
                    addNodeWithTypeDefinition(attributes, parseObject(attributes), NodeClass.Object);
                    break;
                case ObjectType:
                    // IsAbstract is matched case-insensitively and parsed with
                    // Boolean.parseBoolean, so any value other than true gives false.
                    ObjectTypeAttributes objectTypeAtts = new ObjectTypeAttributes();
                    for (int i = 0; i < attributes.getLength(); i++) {
                        name = attributes.getLocalName(i);
                        if (name.equalsIgnoreCase("IsAbstract")) {
                            objectTypeAtts.setIsAbstract(Boolean.parseBoolean(attributes.getValue(i)));
                        }
                    }
                    // readCommonAttributes sets currentSymbolicName, which must happen before
                    // addNodeWithTypeDefinition because the parent lookup and the
                    // parentDefinitions lookup read it.
                    readCommonAttributes(objectTypeAtts, attributes);
                    addNodeWithTypeDefinition(attributes, objectTypeAtts, NodeClass.ObjectType);
                    break;
                case ReferenceType:
                    // Inside a node definition this holds the type of a reference
                    if (currentAddNodesItem() != null) {
                        startCollectingText();
                        break;
                    }
                    // A top-level ReferenceType is a definition node, added under a parent and
                    // with a reference type chosen by addNodeItem.
                    addNodeWithTypeDefinition(attributes, parseReferenceType(attributes), NodeClass.ReferenceType);

                    break;
                case Variable:
                    addNodeWithTypeDefinition(attributes, parseVariable(attributes), NodeClass.Variable);
                    break;
                case Method:
                    addNodeWithTypeDefinition(attributes, parseMethod(attributes), NodeClass.Method);
                    break;
                case Property:
                    // A Property is always a Variable with PropertyType as type definition; any
                    // TypeDefinition attribute is not read.
                    addNodeItem(attributes, parseVariable(attributes), NodeClass.Variable,
                            propertyTypeId);
                    break;
                case VariableType:
                    addNodeWithTypeDefinition(attributes, parseVariableType(attributes), NodeClass.VariableType);
                    break;
                case DataType:
                    addNodeWithTypeDefinition(attributes, parseDataType(attributes), NodeClass.DataType);
                    break;
                case View:
                    addNodeWithTypeDefinition(attributes, parseView(attributes), NodeClass.View);
                    break;
                case Argument:
                    // Arguments are collected for the enclosing InputArguments or OutputArguments
                    // element.
                    parseArgument(attributes);
                    break;
                case ModelDesign:
                    // The localName parameter is reused as the loop variable; a TargetNamespace
                    // attribute replaces the namespace for every id built after this element.
                    for (int i = 0; i < attributes.getLength(); i++) {
                        localName = attributes.getLocalName(i);
                        if (localName.equalsIgnoreCase("TargetNamespace")) {
                            targetNamespace = attributes.getValue(i);
                        }
                    }
                    break;
                case Namespace:
                    // The Name attribute is read here, and the URI itself arrives as element text,
                    // which the Namespace end case registers.
                    readNamespace(attributes);
                    startCollectingText();
                    break;
            }
        }

        /**
         * Collects the exception for parseFile's caller instead of throwing it, so parsing
         * continues.
         */
        private void addError(Exception ex) {
            errors.add(ex);
        }

        /**
         * An Argument gets ValueRank -1 (scalar) and no array dimensions; a nested Description
         * element adds its description later.
         */
        private void parseArgument(Attributes attributes) {
            String name = null;
            String datatype = null;
            Argument argument;

            // Attribute names are matched case-insensitively; a repeated attribute keeps its last
            // value.
            for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getLocalName(i).equalsIgnoreCase("Name")) {
                    name = attributes.getValue(i);
                }
                if (attributes.getLocalName(i).equalsIgnoreCase("DataType")) {
                    datatype = attributes.getValue(i);
                }
            }

            // The data type uses the same prefix rules as other ids. When it cannot be mapped to a
            // local NodeId, an error is recorded and the argument is left out, so the argument
            // array is shorter.
            try {
                argument = new Argument(name, namespaceTable.toNodeId(parseExpandedNodeId(datatype)),
                        Integer.valueOf(-1), null, null);
            } catch (ServiceResultException e) {
                errors.add(new Exception("Unable to get a data type for argument=" + name
                        + ", data type=" + datatype));
                return;
            }
            arguments.add(argument);
        }

        /**
         * Adds the specified nodeAttributes as a node definition in this builder
         *
         * @param nodeAttributes
         *            the attributes of the node
         */
        private void addNodeWithTypeDefinition(Attributes attributes, NodeAttributes nodeAttributes, NodeClass nodeClass) {

            // With no TypeDefinition attribute the request carries a null type definition.
            ExpandedNodeId typeDefinition = null;

            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getLocalName(i);
                if (name.equalsIgnoreCase("TypeDefinition")) {
                    String typeDefId = attributes.getValue(i);
                    typeDefinition = parseExpandedNodeId(typeDefId);
                }
            }

            // Parent, requested id, browse name and reference type are worked out in addNodeItem.
            addNodeItem(attributes, nodeAttributes, nodeClass, typeDefinition);
        }

        /**
         * Adds the specified nodeAttributes as a node definition in this builder
         *
         * @param nodeAttributes
         *            the attributes of the node
         */
        private void addNodeItem(Attributes attributes, NodeAttributes nodeAttributes, NodeClass nodeClass, ExpandedNodeId typeDefinitionNodeId) {
            // A null value comes from parseVariable after a resolution failure; nothing is pushed
            // for such an element.
            if (nodeAttributes == null) {
                return;
            }
            // Pushed first, so text elements nested in this node write into these attributes.
            pushNodeAttributes(nodeAttributes);

            // Computed before this node's item is pushed, so the enclosing node is still the
            // current item when findParentId uses it.
            ExpandedNodeId parentId = findParentId(nodeClass, attributes);
            // Built from the enclosing symbolic names, which must still be on the stack.
            ExpandedNodeId requestedNewNodeId = symbolicNodeId(attributes);

            QualifiedName symbolicBrowseName = symbolicBrowseName(attributes);

            // Precedence: a parentDefinitions entry for the current symbolic name, then
            // PropertyType, then the node class.
            NodeId referenceType = null;
            // Get package defined parent
            if (parentDefinitions != null) {
                ParentDefinition parentDefinition = parentDefinitions.get(currentSymbolicName);
                if (parentDefinition != null) {
                    referenceType = parentDefinition.getParentReferenceType();
                }
            }

            if (referenceType == null) {
                // Determine reference from element name
                if (propertyTypeId.equals(typeDefinitionNodeId)) {
                    referenceType = Identifiers.HasProperty;
                } else {
                    switch (nodeClass) {
                        case Object:
                        case Variable:
                        case Method:
                            referenceType = Identifiers.HasComponent;
                            break;
                        case DataType:
                            referenceType = Identifiers.HasSubtype;
                            break;
                        case ReferenceType:
                            referenceType = Identifiers.HasSubtype;
                            break;
                        case ObjectType:
                        case VariableType:
                            referenceType = Identifiers.HasSubtype;
                            break;
                        case View:
                            referenceType = Identifiers.Organizes;
                            break;
                    }
                }
            }

            // This first encoding holds the attributes read from XML attributes only; endElement
            // encodes them again after nested text has been applied.
            ExtensionObject nodeAttributesXO = null;
            try {
                nodeAttributesXO = ExtensionObject.binaryEncode(nodeAttributes, encoderContext);
            } catch (EncodingException e) {
                logger.error("EncodingException: ", e);
                nodeAttributesXO = null;
            }
            // The item becomes current, so nested elements treat this node as their parent.
            pushAddNodesItem(new AddNodesItem(parentId, referenceType,
                    requestedNewNodeId, symbolicBrowseName, nodeClass,
                    nodeAttributesXO, typeDefinitionNodeId));
            // Pushed together with the item so both stacks keep the same length.
            pushSymbolicName(currentSymbolicName);
        }

        /**
         * IsInverse="true" produces isForward false. Source, type and target stay null until the
         * nested elements and the Reference end case fill them in.
         */
        private AddReferencesItem parseReference(Attributes attributes) {
            boolean isInverse = false;
            boolean isOneWay = false;

            for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getLocalName(i).equalsIgnoreCase("IsInverse")) {
                    isInverse = Boolean.parseBoolean(attributes.getValue(i));
                }
                if (attributes.getLocalName(i).equalsIgnoreCase("IsOneWay")) {
                    isOneWay = Boolean.parseBoolean(attributes.getValue(i));
                }
            }
            return new AddReferencesItem(null, null, Boolean.valueOf(!isInverse), null,
                    null, null);

        }

        /**
         * Parent used when no other rule finds one. For example, a Method falls back to
         * ObjectTypesFolder and an ObjectType to BaseObjectType.
         */
        private NodeId defaultParentId(NodeClass nodeClass) {
            switch (nodeClass) {
                case Object:
                    return Identifiers.ObjectsFolder;
                case Variable:
                    // Variables have no fallback parent; the error stops loadNodesFromXml from
                    // creating the model.
                    addError(new Exception("No default parent id for Variables"));
                    return NodeId.NULL;
                case Method:
                    return Identifiers.ObjectTypesFolder;
                case DataType:
                    return Identifiers.DataTypesFolder;
                case View:
                    return Identifiers.ViewsFolder;
                case ObjectType:
                    return Identifiers.BaseObjectType;
                case ReferenceType:
                    return Identifiers.ReferenceTypesFolder;
                case VariableType:
                    return Identifiers.BaseVariableType;
            }
            return NodeId.NULL;
        }

        /**
         * Objects carry no class-specific attributes here; only SymbolicName and WriteAccess are
         * read.
         */
        private ObjectAttributes parseObject(Attributes attributes) {
            ObjectAttributes result = new ObjectAttributes();
            String name;

            for (int i = 0; i < attributes.getLength(); i++) {
                name = attributes.getLocalName(i);
            }
            readCommonAttributes(result, attributes);
            return result;
        }

        /**
         * The attribute is negated, so NonExecutable="true" gives Executable false; without the
         * attribute Executable keeps the default of MethodAttributes.
         */
        private MethodAttributes parseMethod(Attributes attributes) {
            MethodAttributes result = new MethodAttributes();
            String name;

            for (int i = 0; i < attributes.getLength(); i++) {
                name = attributes.getLocalName(i);
                if (name.equalsIgnoreCase("NonExecutable")) {
                    result.setExecutable(!Boolean.parseBoolean(attributes.getValue(i)));
                }
            }
            readCommonAttributes(result, attributes);
            return result;
        }

        /**
         * IsAbstract and Symmetric are read case-insensitively; any value other than true gives
         * false.
         */
        private ReferenceTypeAttributes parseReferenceType(Attributes attributes) {
            ReferenceTypeAttributes result = new ReferenceTypeAttributes();
            String name;
            for (int i = 0; i < attributes.getLength(); i++) {
                name = attributes.getLocalName(i);
                if (name.equalsIgnoreCase("IsAbstract")) {
                    result.setIsAbstract(Boolean.parseBoolean(attributes.getValue(i)));
                }
                if (name.equalsIgnoreCase("Symmetric")) {
                    result.setSymmetric(Boolean.parseBoolean(attributes.getValue(i)));
                }
            }
            readCommonAttributes(result, attributes);
            return result;
        }

        /**
         * Only the Name attribute is kept; the namespace URI comes from the element text.
         */
        private void readNamespace(Attributes attributes) {
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getLocalName(i);
                if (name.equalsIgnoreCase("Name")) {
                    namespaceName = attributes.getValue(i);
                }
            }
        }

        /**
         * Values are gathered in one pass and the default value is converted afterwards, so
         * attribute order does not matter. Any ServiceResultException makes this return null, and
         * addNodeItem then skips the element.
         */
        private VariableAttributes parseVariable(Attributes attributes) {
            VariableAttributes result = null;
            try {
                result = new VariableAttributes();
                String name;
                String defaultValue = null;
                for (int i = 0; i < attributes.getLength(); i++) {
                    name = attributes.getLocalName(i);
                    if (name.equalsIgnoreCase("DataType")) {
                        // The DataType attribute resolves through parseExpandedNodeId and then to
                        // a local NodeId in the namespace table.
                        result.setDataType(namespaceTable.toNodeId(parseExpandedNodeId(attributes.getValue(i))));
                    }
                    if (name.equalsIgnoreCase("Historizing")) {
                        result.setHistorizing(Boolean.parseBoolean(attributes.getValue(i)));
                    }
                    if (name.equalsIgnoreCase("MinimumSamplingInterval")) {
                        result.setMinimumSamplingInterval(Double.parseDouble(attributes.getValue(i)));
                    }
                    if (name.equalsIgnoreCase("DefaultValue")) {
                        defaultValue = attributes.getValue(i);
                    }
                }

                NodeId dataTypeId = result.getDataType();
                // Without a data type, or without a default value, the value is the raw string in
                // a Variant; when both are missing that string is null.
                if (defaultValue == null || dataTypeId == null) {
                    result.setValue(new Variant(defaultValue));
                } else {
                    // With both present, the root node manager's converter parses the string for
                    // that data type, for example "42" as the Int32 value 42 when DataType is
                    // Int32.
                    result.setValue(nodeManagerTable.getNodeManagerRoot().getDataTypeConverter().parseVariant(defaultValue, dataTypeId));
                }
                readCommonAttributes(result, attributes);
            } catch (ServiceResultException e) {
                logger.error("ServiceResultException: ", e);
                return null;
            }

            // A variable with no access level, or access level 0, becomes readable by default:
            // CurrentRead only.
            if (result.getAccessLevel() == null || result.getAccessLevel().intValue() == 0) {
                result.setAccessLevel(AccessLevel.getMask(AccessLevel.CurrentRead));
            }
            return result;
        }

        /**
         * IsAbstract is the only class-specific attribute read for variable types.
         */
        private VariableTypeAttributes parseVariableType(Attributes attributes) {
            VariableTypeAttributes result = new VariableTypeAttributes();
            String name;
            for (int i = 0; i < attributes.getLength(); i++) {
                name = attributes.getLocalName(i);
                // The "IsAbstract" attribute sets IsAbstract.
                if (name.equalsIgnoreCase("IsAbstract")) {
                    result.setIsAbstract(Boolean.parseBoolean(attributes.getValue(i)));
                }
            }
            readCommonAttributes(result, attributes);
            return result;
        }

        /**
         * IsAbstract is the only class-specific attribute read for data types.
         */
        private DataTypeAttributes parseDataType(Attributes attributes) {
            DataTypeAttributes result = new DataTypeAttributes();
            String name;
            for (int i = 0; i < attributes.getLength(); i++) {
                name = attributes.getLocalName(i);
                if (name.equalsIgnoreCase("IsAbstract")) {
                    result.setIsAbstract(Boolean.parseBoolean(attributes.getValue(i)));
                }
            }
            readCommonAttributes(result, attributes);
            return result;
        }

        /**
         * ContainsNoLoops is the only class-specific attribute read for views.
         */
        private ViewAttributes parseView(Attributes attributes) {
            ViewAttributes result = new ViewAttributes();
            String name;
            for (int i = 0; i < attributes.getLength(); i++) {
                name = attributes.getLocalName(i);
                if (name.equalsIgnoreCase("ContainsNoLoops")) {
                    result.setContainsNoLoops(Boolean.parseBoolean(attributes.getValue(i)));
                }
            }
            readCommonAttributes(result, attributes);

            return result;
        }

        /**
         * Called by every parse method. It has the side effect of updating the shared
         * currentSymbolicName, which findParentId and addNodeItem read afterwards.
         */
        private void readCommonAttributes(NodeAttributes atts, Attributes attributes) {
            String writeAccess;

            for (int i = 0; i < attributes.getLength(); i++) {
                // The full attribute value, including any prefix such as tns:, is kept as the
                // symbolic name.
                if (attributes.getLocalName(i).equalsIgnoreCase("SymbolicName")) {
                    currentSymbolicName = attributes.getValue(i);
                }
                if (attributes.getLocalName(i).equalsIgnoreCase("WriteAccess")) {
                    writeAccess = attributes.getValue(i);
                    // WriteAccess is a decimal number used directly as the write mask, so "3"
                    // gives mask 3. A non-numeric value throws NumberFormatException and aborts
                    // the parse.
                    atts.setWriteMask(new UnsignedInteger(Long.parseLong(writeAccess)));
                }
            }
        }

        /**
         * Only the last colon segment becomes the browse name, so tns:Pump gives Pump; without a
         * SymbolicName attribute the name is empty.
         */
        private static QualifiedName symbolicBrowseName(Attributes attributes) {
            for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getLocalName(i).equalsIgnoreCase("SymbolicName")) {
                    String symbolicName = attributes.getValue(i);
                    String[] names = symbolicName.split(":");
                    String[] path = names;
                    return new QualifiedName(path[path.length - 1]);
                }
            }
            return new QualifiedName("");
        }

        /**
         * The design id must be present in predefinedIds; an absent key makes get return null, and
         * the call then throws.
         */
        private NodeId nodeIdFor(int index, String nodeId) {
            Object identifier = predefinedIds.get(nodeId).getId();
            if (identifier instanceof UnsignedInteger) {
                return new NodeId(index, (UnsignedInteger) identifier);
            } else if (identifier instanceof String) {
                return new NodeId(index, (String) identifier);
            }
            // Only the two identifier kinds produced by getCsvIds and getIdentifierPairs are
            // accepted.
            throw new RuntimeException(
                    "Other Id types than UnsignedIntegers and Strings are not yet supported");
        }

        /**
         * Design ids are the last colon segments of the enclosing symbolic names joined with
         * underscores, followed by this element's own name. Example: with tns:Pump on the stack,
         * SymbolicName tns:Speed gives Pump_Speed.
         */
        private ExpandedNodeId symbolicNodeId(Attributes attributes) {
            // The attribute is looked up with an empty namespace URI, meaning an unqualified
            // attribute.
            String symbolicNameFull = attributes.getValue("", "SymbolicName");

            if (symbolicNameFull == null) {
                return ExpandedNodeId.NULL;
            }
            // A SymbolicName without a colon is used whole.
            String[] names = symbolicNameFull.split(":");
            String symbolicName = names[names.length - 1];

            StringBuilder sb = new StringBuilder();
            // The loop runs over the pendingItems count while reading symbolicNameStack, which
            // relies on the two lists having the same length.
            for (int i = 0; i < this.pendingItems.size(); i++) {
                String[] path = symbolicNameStack.get(i).split(":");
                sb.append(path[path.length - 1]);
                sb.append("_");
            }
            sb.append(symbolicName);
            String designId = sb.toString();

            try {
                // Server index 0 plus the target namespace URI, so the table resolves the
                // namespace later, when addNode runs.
                return new ExpandedNodeId(UnsignedInteger.ZERO, targetNamespace, predefinedIds.get(designId).getId());
            } catch (Exception e) {
                // A design id missing from predefinedIds is recorded and the request gets a null
                // id.
                addError(new RuntimeException("NodeId not found for designId=" + designId, e));
                return null;
            }
        }

        /**
         * Parent rules, in order: a parentDefinitions entry, the BaseType attribute, the enclosing
         * open node, a node named by the symbolic name prefix, and finally the per-class default.
         */
        private ExpandedNodeId findParentId(NodeClass nodeClass, Attributes attributes) {

            ExpandedNodeId parentId = null;

            // Get package defined parent
            if (parentDefinitions != null) {
                // Looked up by the symbolic name that readCommonAttributes just set for this
                // element.
                ParentDefinition parentDefinition = parentDefinitions.get(currentSymbolicName);
                if (parentDefinition != null) {
                    final NodeId parent = parentDefinition.getParent();
                    if (parent != null) {
                        parentId = namespaceTable.toExpandedNodeId(parent);
                        return parentId;
                    }
                }
            }

            // Baseline approach to finding the parent
            for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getLocalName(i).equalsIgnoreCase("BaseType")) {
                    String immediateBaseType = attributes.getValue(i);
                    // Every tns: is removed. A ua: prefix is resolved as a standard identifier
                    // name, so ua:BaseObjectType names the standard base object type; any other
                    // name is looked up in predefinedIds with namespace index 0.
                    immediateBaseType = immediateBaseType.replaceAll("tns:", "");
                    ExpandedNodeId prefix = immediateBaseType.startsWith("ua:")
                            ? namespaceTable.toExpandedNodeId(IdentifierDescriptions.toNodeId(immediateBaseType.substring(3)))
                            : namespaceTable.toExpandedNodeId(nodeIdFor(0, immediateBaseType));
                    parentId = prefix;
                    break;
                }
            }

            if (parentId != null) {
                return parentId;
            }

            // Try referring to the current construct
            if (this.pendingItems.size() > 0) {
                // A node nested inside another node element is attached to that enclosing node.
                parentId = currentAddNodesItem().getRequestedNewNodeId();
            }

            if (parentId != null) {
                return parentId;
            }

            // Try look for a related construct by the symbolic name prefix
            String[] names = currentSymbolicName.split("_");
            // Only symbolic names that contain an underscore have a prefix to try.
            if (names.length > 1) {
                // The prefix is the name without its last underscore segment, so tns:Pump_Speed
                // gives tns:Pump and then Pump. replaceAll treats its first argument as a regular
                // expression and replaces every match.
                String prefix = currentSymbolicName.replaceAll(
                        "_" + names[names.length - 1], "");
                prefix = prefix.replaceAll("tns:", "");

                try {
                    // The prefix is looked up as a design id and placed in namespace index 0.
                    parentId = new ExpandedNodeId(nodeIdFor(
                            0, prefix));
                } catch (Exception e) {
                    try {
                        new ExpandedNodeId(nodeIdFor(
                                0, prefix + "Type"));

                    } catch (Exception e2) {
                        // Neither is known: use the default parent of the current node
                        addError(new Exception("Unable to find implicit parent "
                                + prefix));
                        // The node class of the node being added selects the default.
                        parentId = namespaceTable.toExpandedNodeId(defaultParentId(nodeClass));
                    }
                }
            }

            if (parentId != null) {
                return parentId;
            }

            // Return a default parent id, based on the node class
            final NodeId defaultParentId = defaultParentId(nodeClass);
            // The per-class default keeps its own namespace index and identifier, with server
            // index 0.
            return new ExpandedNodeId(new UnsignedInteger(0), defaultParentId.getNamespaceIndex(), defaultParentId.getValue());
        }

        /**
         * Rethrows resolution failures unchanged, so callers see the namespace table's own status.
         */
        private NodeId toNodeId(ExpandedNodeId expandedNodeId) throws ServiceResultException {
            try {
                return namespaceTable.toNodeId(expandedNodeId);
            } catch (ServiceResultException e) {
                throw e;
            }
        }

        /**
         * No colon: a design id in the target namespace. ua:Name: a standard identifier placed in
         * the standard UA namespace URI. Any other prefix: the part after the colon as a design id
         * in the target namespace. Three or more colon-separated parts give ExpandedNodeId.NULL.
         */
        private ExpandedNodeId parseExpandedNodeId(String content) {

            // For example, tns:Pump splits into tns and Pump, and the lookup key is Pump.
            String[] namespaceAndId = content.split(":");

            ExpandedNodeId eNodeId = ExpandedNodeId.NULL;

            // The target namespace index is read from the namespace table when this runs, so a
            // Namespace element earlier in the document can make the URI known.
            if (namespaceAndId.length == 1) {
                eNodeId = new ExpandedNodeId(nodeIdFor(namespaceTable.getIndex(targetNamespace),
                        content));
            } else if (namespaceAndId.length == 2) {
                // The "ua" prefix is resolved through the standard identifier descriptions and
                // placed in the standard UA namespace URI.
                if (namespaceAndId[0].equals("ua")) {
                    // IdentifierDescriptions resolves the standard name; only its identifier value
                    // is kept, paired with the standard namespace URI and server index 0.
                    NodeId nodeId = IdentifierDescriptions.toNodeId(namespaceAndId[1]);
                    eNodeId = new ExpandedNodeId(new UnsignedInteger(0), "http://opcfoundation.org/UA/", nodeId.getValue());
                } else {
                    // Other prefixes are resolved in the target namespace
                    eNodeId = new ExpandedNodeId(nodeIdFor(namespaceTable.getIndex(targetNamespace),
                            namespaceAndId[1]));
                }
            }
            return eNodeId;
        }

        /**
         * Returns null when no node element is open.
         */
        private NodeAttributes currentNodeAttributes() {
            if (nodeAttributesStack.size() != 0) {
                return nodeAttributesStack.get(nodeAttributesStack.size() - 1);
            } else {
                return null;
            }
        }

        /**
         * Returns null when no node element is open, which is how endElement and startElement tell
         * a top-level ReferenceType definition from a reference's type.
         */
        private AddNodesItem currentAddNodesItem() {
            if (pendingItems.size() != 0) {
                return pendingItems.get(pendingItems.size() - 1);
            } else {
                return null;
            }
        }

        /**
         * Resets the buffer, so text from an earlier element never leaks into the next one.
         */
        private void startCollectingText() {
            collectingText = true;
            text = "";
        }

        private void pushNodeAttributes(NodeAttributes atts) {
            nodeAttributesStack.add(atts);
        }

        /**
         * Appends, making the item the current one; callers push the matching symbolic name right
         * after.
         */
        private void pushAddNodesItem(AddNodesItem item) {
            AddNodesItem tail = currentAddNodesItem();
            pendingItems.add(item);
        }

        private void pushSymbolicName(String name) {
            symbolicNameStack.add(name);
        }

        /**
         * Joins the last colon segments with underscores, so tns:PumpType and tns:Start give
         * PumpType_Start; an empty stack returns null.
         */
        private String symbolicNamePath() {
            if (symbolicNameStack.size() != 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < symbolicNameStack.size(); i++) {
                    String name = symbolicNameStack.get(i);
                    String[] parts = name.split(":");
                    String lastPart = parts[parts.length - 1];
                    if (i > 0) {
                        sb.append("_");
                    }
                    sb.append(lastPart);
                }
                return sb.toString();
            } else {
                return null;
            }
        }

    }

    /**
     * Logger of the outer table, separate from the parser's logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(NodeManagerTable.class);

    /**
     * Created on first use by getDataTypeConverter, with this table as its address space.
     */
    private DataTypeConverter dataTypeConverter;

    /**
     * Created in the constructor with this table; it supplies nodes that no namespace manager has.
     */
    private final ExternalNodeManager externalNodeManager;

    private final InstanceDeclarationHierarchyCache instanceDeclarationHierarchyCache = new InstanceDeclarationHierarchyCache();

    /**
     * queryFirst and queryNext are delegated here; while it is null both fail with
     * Bad_NotImplemented.
     */
    private NodeManagerTableListener listener = null;
    /**
     * Defaults to false. createNewNodeManager and checkNodeManagementEnabled consult it, and
     * internal contexts bypass it in createNewNodeManager.
     */
    private boolean nodeManagementEnabled;

    /**
     * Keyed by namespace index. The sorted concurrent map makes init, start and close visit
     * managers in ascending index order and allows lookups while managers are added.
     */
    private final Map<Integer, NodeManager> nodeManagers = new ConcurrentSkipListMap<Integer, NodeManager>();

    private final UaServer server;

    private final StructureInfoCache structureInfoCache = new StructureInfoCache();

    /**
     * The server supplies the namespace table, encoder context and root node manager that the
     * other methods read.
     */
    public NodeManagerTable(UaServer server) {
        super();
        this.server = server;
        this.externalNodeManager = new ExternalNodeManager(this);
    }

    @Override
    public void addNode(UaNode node) {
        NodeManager nm = null;
        // The manager is chosen by the node's namespace index. With no manager for that index
        // nothing happens, and a manager's StatusException is only logged.
        if ((nm = nodeManagers.get(node.getNodeId().getNamespaceIndex())) != null) {
            try {
                nm.addNode(node);
            } catch (StatusException e) {
                logger.error("Could not add node", e);
            }
        }
    }

    /**
     * Adds the specified {@link NodeManager} to this table. If the namespace
     * URI of the NodeManager is not yet in the NamespaceTable, it is added
     * using the given namespace index.
     *
     * @param namespaceIndex
     *            the index value to be used when adding the namespace of this
     *            NodeManager to the NamespaceTable
     * @param nodeManager
     *            the new NodeManager
     * @return the index of the namespace of the NodeManager
     */
    public int addNodeManager(int namespaceIndex, NodeManager nodeManager) {
        // An already-registered URI keeps its index and the requested index is ignored: a URI at
        // index 3 registered with namespaceIndex 5 ends up at 3. A manager already at that index
        // is replaced.
        String uri = nodeManager.getNamespaceUri();
        int idx = getNamespaceTable().getIndex(uri);
        if (idx == -1) {
            idx = getNamespaceTable().add(namespaceIndex, uri);
        }
        nodeManagers.put(idx, nodeManager);

        // Only a running server has its namespace array refreshed here; createNewNodeManager
        // refreshes it unconditionally.
        if (this.server.isRunning()) {
            this.server.updateNamespaceArray();
        }
        return idx;
    }

    public void close() {
        // Managers are closed in ascending namespace index order.
        for (NodeManager nm : nodeManagers.values()) {
            nm.close();
        }
    }

    /**
     * @see com.galbevo.ua.UaAddressSpace#findNode
     * */
    @Override
    public UaNode findNode(NodeId nodeId) {
        // A null or NULL id and a namespace without a manager both give null instead of an
        // exception.
        if (NodeId.isNull(nodeId)) {
            return null;
        }
        try {
            return getNodeManager(nodeId).findNode(nodeId);
        } catch (StatusException e) {
            return null;
        }
    }

    @Override
    public DataTypeConverter getDataTypeConverter() {
        // Created lazily on first call and then reused.
        if (dataTypeConverter == null) {
            this.dataTypeConverter = new DataTypeConverter(this);
        }
        return dataTypeConverter;
    }

    @Override
    public EncoderContext getEncoderContext() {
        // Taken from the server on every call.
        return server.getEncoderContext();
    }

    public UaNode getExternalNode(NodeId externalNodeId) throws StatusException {
        return externalNodeManager.getNode(externalNodeId);
    }

    public ExternalNodeManager getExternalNodeManager() {
        return externalNodeManager;
    }

    public HistoryManager getHistoryManager(NodeId nodeId) throws StatusException {
        // A missing node manager gives Bad_NodeIdUnknown; a manager without history support gives
        // Bad_NotSupported.
        HistoryManager m = getNodeManager(nodeId).getHistoryManager();
        if (m == null) {
            throw new StatusException(StatusCodes.Bad_NotSupported);
        }
        return m;
    }

    /**
     * @return the instance declaration hierarchy cache
     */
    public InstanceDeclarationHierarchyCache getInstanceDeclarationHierarchyCache() {
        return instanceDeclarationHierarchyCache;
    }

    public IoManager getIoManager(NodeId nodeId) throws StatusException {
        // Same lookup as getHistoryManager, for attribute I/O.
        IoManager m = getNodeManager(nodeId).getIoManager();
        if (m == null) {
            throw new StatusException(StatusCodes.Bad_NotSupported);
        }
        return m;
    }

    public NodeManagerTableListener getListener() {
        return listener;
    }

    @Override
    public NamespaceTable getNamespaceTable() {
        // The table belongs to the server, so namespaces added through it are visible to the
        // server.
        return getServer().getNamespaceTable();
    }

    public UaNode getNode(NodeId nodeId) throws StatusException {
        // A null or NULL id is rejected before any manager lookup.
        if (NodeId.isNull(nodeId)) {
            throw new StatusException("nodeId==null", StatusCodes.Bad_NodeIdUnknown);
        }
        NodeManager nm = getNodeManager(nodeId);
        UaNode node = nm.findNode(nodeId);
        // When the manager requires UaNode objects, a missing or external node is unknown.
        // Otherwise the manager's hasNode decides, and the returned node may be null for managers
        // that do not build UaNodes.
        if ((node == null || node instanceof UaExternalNode) && nm.requireUaNode()) {
            // node not present and node requires UaNode
        } else if (nm.hasNode(nodeId)) {
            return node;
        }

        logger.debug("getNode: nodeId={} nodeManager={}", nodeId, nm);

        throw new StatusException("nodeId=" + nodeId, StatusCodes.Bad_NodeIdUnknown);
    }

    public NodeClass getNodeClass(ExpandedNodeId nodeId, UaNode node) {
        try {
            // Any lookup failure is reported as NodeClass.Unspecified instead of an exception.
            return getNodeManager(nodeId).getNodeClass(nodeId, node);
        } catch (StatusException e) {
            return NodeClass.Unspecified;
        }
    }

    public NodeClass getNodeClass(NodeId nodeId, UaNode node) {
        try {
            return getNodeManager(nodeId).getNodeClass(nodeId, node);
        } catch (StatusException e) {
            return NodeClass.Unspecified;
        }
    }

    /**
     * Returns true, if new NodeManagers can be added and Namespaces added to
     * NamespaceTable.
     *
     * @return true, if node management is enabled
     */
    public boolean getNodeManagementEnabled() {
        return nodeManagementEnabled;
    }

    /**
     * Get the NodeManager that manages the specified node.
     */
    public NodeManager getNodeManager(ExpandedNodeId nodeId) throws StatusException {
        // Index 0 is treated as an expanded id whose namespace is given by URI and resolved
        // through the namespace table; a non-zero index is used directly.
        int idx = nodeId.getNamespaceIndex();
        if (idx == 0) {
            // This is expanded, we must resolve the index using the Namespace
            // Uri
            try {
                NodeId localNodeId = getNamespaceTable().toNodeId(nodeId);
                idx = localNodeId.getNamespaceIndex();
            } catch (ServiceResultException e) {
                throw new StatusException(e);
            }
        }

        return getNodeManager(idx);
    }

    public NodeManager getNodeManager(int namespaceIndex) throws StatusException {
        final NodeManager nodeManager;
        // Bad_NodeIdUnknown covers both an unregistered namespace index and -1 from an unknown
        // URI.
        if ((nodeManager = nodeManagers.get(namespaceIndex)) == null) {
            throw new StatusException(StatusCodes.Bad_NodeIdUnknown);
        }
        return nodeManager;
    }

    /**
     * Get the {@link NodeManager} that manages the specified node.
     *
     * @param nodeId
     *            the node to find the manager for
     * @return the corresponding manager, if found
     * @throws StatusException
     *             no manager was found for the given node
     */
    public NodeManager getNodeManager(NodeId nodeId) throws StatusException {
        // Only the namespace index decides; the node itself need not exist.
        return getNodeManager(nodeId.getNamespaceIndex());
    }

    /**
     * Get the {@link NodeManager} that manages the specified namespace URI.
     *
     * @param namespaceUri
     *            the URI identifying the namespace of the node manager
     * @return the corresponding manager, if found
     * @throws StatusException
     *             no manager was found for the given namespace URI
     */
    public NodeManager getNodeManager(String namespaceUri) throws StatusException {
        // An unknown URI gives index -1, for which no manager is registered, so the lookup below
        // throws Bad_NodeIdUnknown.
        int namespaceIndex = getNamespaceTable().getIndex(namespaceUri);

        return getNodeManager(namespaceIndex);

    }

    /**
     * @return the root node manager of this server
     */
    public NodeManagerRoot getNodeManagerRoot() {
        // The root manager belongs to the server; the parser uses it for its DataTypeConverter.
        return server.getNodeManagerRoot();
    }

    /**
     * The namespace manager is tried first. A null result, or no manager for the namespace, falls
     * back to the external node manager.
     */
    public UaNode getNodeOrExternal(NodeId nodeId) throws StatusException {
        try {
            UaNode node = getNodeManager(nodeId).findNode(nodeId);
            if (node != null) {
                return node;
            }
            return getExternalNode(nodeId);
        } catch (StatusException e) {
            // OK if not found, we'll check for an external node
            return externalNodeManager.getNode(nodeId);
        }
    }

    public UaServer getServer() {
        return server;
    }

    public ServerTable getServerTable() {
        // Server URIs come from the same encoder context used to encode node attributes.
        return getEncoderContext().getServerTable();
    }

    /**
     * @return the structure info cache of this server node manager table
     */
    public StructureInfoCache getStructureInfoCache() {
        return structureInfoCache;
    }

    /**
     * Returns the UaType for a given type node id.
     *
     * @param typeId
     *            the id of the type node
     * @return the UaType for a given node id.
     * @see UaType
     */
    public UaType getType(NodeId typeId) throws StatusException {
        // Throws ClassCastException when the node found is not a UaType.
        return (UaType) getNode(typeId);
    }

    /**
     * No manager for the namespace counts as not present.
     */
    public boolean hasNode(NodeId nodeId) {
        try {
            return getNodeManager(nodeId).hasNode(nodeId);
        } catch (StatusException e) {
            return false;
        }
    }

    /**
     * Check if this NodeManagerTable has registered a corresponding
     * NodeManager.
     *
     * @param namespaceUri
     *            the URI identifying the namespace of the node manager
     * @return true, if a node manager is found, otherwise false
     */
    public boolean hasNodeManager(String namespaceUri) {
        // An unknown URI gives index -1, which has no manager, so the result is false.
        int namespaceIndex = getNamespaceTable().getIndex(namespaceUri);
        final NodeManager nodeManager = nodeManagers.get(namespaceIndex);
        if (nodeManager != null) {
            return true;
        } else {
            return false;
        }
    }

    public HistoryResult historyRead(ServiceContext c, Object targetHandle, TimestampsToReturn timestampsToReturn,
            NodeId nodeId, NumericRange indexRange,
            HistoryContinuationPoint continuationPoint,
            HistoryReadDetails details, int numValuesPerNode) throws StatusException {
        // Throws Bad_NotSupported when the node's manager has no history manager.
        return getHistoryManager(nodeId).historyRead(c, targetHandle, timestampsToReturn, nodeId, indexRange,
                continuationPoint, details, numValuesPerNode);
    }

    public void historyUpdate(ServiceContext c, Object targetId, HistoryUpdateDetails updateDetails, HistoryUpdateResult result) throws StatusException {
        // The manager is chosen by the node id inside the update details.
        getHistoryManager(updateDetails.getNodeId()).historyUpdate(c, targetId, updateDetails, result);
    }

    public boolean isTypeOf(NodeId nodeId, UaType baseType, NodeId compareTo, UaType compareToType) throws StatusException {
        // Answered by the manager of the node being tested, not by the manager of compareTo.
        return getNodeManager(nodeId).getIsOfType(nodeId, baseType, compareTo, compareToType);
    }

    @Override
    public void loadModel(InputStream inputStream) throws SAXException, IOException, ModelException {
        loadModel(inputStream, null, false);
    }

    /**
     * Loads nodes to the address spaces from the inputstream
     *
     * @param inputStream
     *            Stream which is read
     * @param ignoredNodes
     *            Set of node ids which are ignored.
     * @param validate
     *            passed on to the model creation
     */
    public void loadModel(InputStream inputStream, Collection<ExpandedNodeId> ignoredNodes, boolean validate)
            throws SAXException, ModelException, IOException {

        // Unlike loadNodesFromXml, the ModelParser used here reads the XML without a design-id
        // table.
        logger.info("Loading model from inputStream");

        // A fresh parser for each load, so no state carries over between models.
        ModelParser mp = new ModelParser(this);
        mp.setIgnoredNodes(ignoredNodes);
        logger.debug("loadModel: Parsing XML");
        mp.parseFile(inputStream);

        logger.debug("loadModel: Creating model");
        try {
            // Service failures during model creation are logged and rethrown unchecked; SAX, I/O
            // and model exceptions reach the caller as declared.
            mp.createModel(validate);
            logger.debug("loadModel: Completed");
        } catch (ServiceException e) {
            logger.warn("Failed to load model from stream", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void loadModel(URI xmlDefinition) throws SAXException, IOException, ModelException {
        // No ignored nodes and no validation.
        loadModel(xmlDefinition, null, false);
    }

    /**
     * Load an OPC UA node model from an XML file
     *
     * @param xmlDefinition
     *            The URI of the model to load
     * @param ignoredNodes
     *            Set of node ids which are ignored.
     * @param validate
     *            passed on to the model creation
     */
    public synchronized void loadModel(URI xmlDefinition, Collection<ExpandedNodeId> ignoredNodes, boolean validate)
            throws SAXException, IOException, ModelException {
        // Synchronized on the table, so it runs one at a time with the other synchronized loaders.
        logger.info("Loading model from {}", xmlDefinition);

        ModelParser mp = new ModelParser(this);
        mp.setIgnoredNodes(ignoredNodes);
        logger.debug("loadModel: Parsing XML");
        mp.parseFile(xmlDefinition);

        logger.debug("loadModel: Creating model");
        try {
            mp.createModel(validate);
            logger.debug("loadModel: Completed");
        } catch (ServiceException e) {
            logger.warn("Failed to load model from " + xmlDefinition, e);
            throw new RuntimeException(e);
        }
    }

    public void loadNodesFromXml(URL xmlSchemeUrl, final URL predefinedNodes, Map<String, ModelParserForUaDefinedTypes.ParentDefinition> parentDefinitions) throws NumberFormatException,
    IllegalArgumentException, IOException, IllegalAccessException {
        // With a null target namespace the parser's default, or the document's ModelDesign
        // attribute, applies.
        loadNodesFromXml(xmlSchemeUrl, predefinedNodes, parentDefinitions, null);
    }

    /**
     * Loads nodes to the address spaces from the xml schema documents
     *
     * @param xmlSchemeUrl
     *            Url to the xml schema which contains the nodes to be imported
     * @param predefinedNodes
     *            url to the csv file with predefined node id information, or
     *            null to use the standard identifiers.
     * @param parentDefinitions
     *            parent definitions by symbolic name
     * @param targetNamespace
     *            the target namespace of the nodes
     */
    public synchronized void loadNodesFromXml(URL xmlSchemeUrl, final URL predefinedNodes, Map<String, ModelParserForUaDefinedTypes.ParentDefinition> parentDefinitions, String targetNamespace)
            throws NumberFormatException,
            IllegalArgumentException, IOException, IllegalAccessException {
        // A null CSV URL selects the shared standard identifier map; otherwise the CSV is read for
        // every call.
        Map<String, PredefinedIdPair> ids = predefinedNodes == null ? ModelParserForUaDefinedTypes.getStandardIds() : ModelParserForUaDefinedTypes
                .getCsvIds(predefinedNodes);

        // The parser writes namespaces from the document into the server's namespace table.
        ModelParserForUaDefinedTypes testXmlSAXParsing = new ModelParserForUaDefinedTypes(this, xmlSchemeUrl, ids,
                getNamespaceTable(), parentDefinitions);

        // Set before parsing, so every id built during the parse uses it unless a ModelDesign
        // element overrides it.
        if (targetNamespace != null) {
            testXmlSAXParsing.setTargetNamespace(targetNamespace);
        }

        // Each parse error is logged with the document URL.
        for (Exception ex : testXmlSAXParsing.parseFile()) {
            logger.error("Parsing error - " + xmlSchemeUrl + " - ", ex);
        }

        // The model is created only when parsing recorded no error. Creation failures are logged
        // and not rethrown, so nodes added before the failure remain.
        if (testXmlSAXParsing.errors.isEmpty()) {
            try {
                testXmlSAXParsing.createModel();
            } catch (ServiceFaultException e) {
                logger.error("Model creation failed due to ServiceFaultException - " + xmlSchemeUrl + " - ", e);
            } catch (ServiceResultException e) {
                logger.error("Model creation failed due to ServiceResultException - " + xmlSchemeUrl + " - ", e);
            } catch (StatusException e) {
                logger.error("Model creation failed due to StatusException - " + xmlSchemeUrl + " - ", e);
            }
        }
    }

    /**
     * Removes the NodeManager with the given namespace index.
     *
     * @param namespaceIndex
     *            the namespace index of the NodeManager
     * @return the NodeManager that was removed or null if not found
     */
    public NodeManager removeNodeManager(int namespaceIndex) {
        // The namespace entry is removed before the manager, so the index no longer resolves even
        // while the manager is being removed.
        getNamespaceTable().remove(namespaceIndex);
        return nodeManagers.remove(namespaceIndex);
    }

    public void setListener(NodeManagerTableListener listener) {
        this.listener = listener;
    }

    /**
     * Enables or disables adding new {@link NodeManager}s and Namespaces to
     * {@link NamespaceTable} via this NodeManagerTable.
     *
     * @param nodeManagementEnabled
     *            true to enable node management
     */
    public void setNodeManagementEnabled(boolean nodeManagementEnabled) {
        this.nodeManagementEnabled = nodeManagementEnabled;
    }

    public BrowsePathTarget[] translateBrowsePathToNodeIds(NodeId startingNode, RelativePath relativePath)
            throws StatusException, ServiceException {
        // Runs with the internal operation context.
        return translateBrowsePath(ServiceContext.INTERNAL_OPERATION_CONTEXT, startingNode, relativePath);
    }

    /**
     * Resolves the request's ids and decodes its attributes, then routes to the manager of the new
     * node's namespace. Failures map to Bad_NodeIdInvalid, Bad_ParentNodeIdInvalid or
     * Bad_NodeAttributesInvalid.
     */
    protected NodeId addNode(ServiceContext context, AddNodesItem request) throws StatusException {

        ExpandedNodeId newExpandedNodeId = request.getRequestedNewNodeId();
        NodeId newNodeId = null;
        try {
            newNodeId = getNamespaceTable().toNodeId(newExpandedNodeId);
        } catch (ServiceResultException ex) {
            // Try create a new NodeManager
            logger.debug("addNode: NodeManager for namespace {} not found: trying to create", newExpandedNodeId.getNamespaceUri());
            // An unknown namespace URI first triggers creation of a manager for it; that creation
            // may throw Bad_NodeIdRejected, which leaves this method unchanged.
            createNewNodeManager(context, newExpandedNodeId.getNamespaceUri());
            try {
                newNodeId = getNamespaceTable().toNodeId(newExpandedNodeId);
            } catch (ServiceResultException ex1) {
                logger.error("addNode: ", ex1);
                throw new StatusException(StatusCodes.Bad_NodeIdInvalid);
            }
        }

        // Parent Node Id

        NodeId parentNodeId;

        try {
            // The parent may be in any registered namespace; only its URI has to be resolvable.
            parentNodeId = getNamespaceTable().toNodeId(request.getParentNodeId());
        } catch (ServiceResultException ex) {
            logger.error("addNode: ", ex);
            throw new StatusException(StatusCodes.Bad_ParentNodeIdInvalid);
        }

        // NodeAttributes

        NodeAttributes nodeAttributes;

        try {
            // Attributes arrive encoded as an ExtensionObject and are decoded with the server's
            // encoder context.
            nodeAttributes = (NodeAttributes) request.getNodeAttributes().decode(getEncoderContext());
        } catch (DecodingException ex) {
            logger.error("addNode: ", ex);
            throw new StatusException(StatusCodes.Bad_NodeAttributesInvalid);
        }

        ExpandedNodeId typeDefinition = request.getTypeDefinition();

        return addNode(context, newNodeId, parentNodeId, request.getBrowseName(), request.getNodeClass(), typeDefinition, nodeAttributes,
                request.getReferenceTypeId());

    }

    protected NodeId addNode(ServiceContext context, NodeId newNodeId, NodeId parentNodeId, QualifiedName browseName, NodeClass nodeClass, ExpandedNodeId typeDefinition,
            NodeAttributes nodeAttributes, NodeId referenceTypeId) throws StatusException {
        NodeId addedNodeId = null;
        try {
            // The manager of the new node's namespace creates the node; the id it returns is
            // passed back.
            addedNodeId = getNodeManager(newNodeId).addNode(context, newNodeId,
                    parentNodeId, browseName, nodeClass, typeDefinition,
                    nodeAttributes, referenceTypeId);
        } catch (StatusException e) {
            e.printStackTrace();
            throw e;
        }
        return addedNodeId;
    }

    protected void addReference(ServiceContext context, AddReferencesItem request) throws StatusException {
        // Only the source node's manager receives the request, chosen by the source's namespace
        // index.
        NodeId sourceNodeId = request.getSourceNodeId();
        ExpandedNodeId targetNodeId = request.getTargetNodeId();
        NodeId referenceTypeId = request.getReferenceTypeId();
        boolean isForward = request.getIsForward();
        NodeClass targetNodeClass = request.getTargetNodeClass();
        String targetServerUri = request.getTargetServerUri();
        NodeId sourceId = sourceNodeId;

        NodeManager manager = getNodeManager(request.getSourceNodeId());
        manager.addReference(context, sourceId, targetNodeId, referenceTypeId, isForward, targetNodeClass, targetServerUri);

    }

    protected void afterCreateMonitoredDataItem(ServiceContext context, Subscription subscription, MonitoredDataItem item) throws StatusException {
        // Monitoring callbacks are routed by the item's node id, so each manager only sees its own
        // items.
        getNodeManager(item.getNodeId()).afterCreateMonitoredDataItem(context, subscription, item);
    }

    protected void afterCreateMonitoredEventItem(ServiceContext context, Subscription subscription, MonitoredEventItem item) throws StatusException {
        getNodeManager(item.getNodeId()).afterCreateMonitoredEventItem(context, subscription, item);
    }

    protected void afterDeleteMonitoredItem(ServiceContext context, Subscription subscription, MonitoredItem item) throws StatusException {
        getNodeManager(item.getNodeId()).afterDeleteMonitoredItem(context, subscription, item);
    }

    protected void afterModifyMonitoredDataItem(ServiceContext context, Subscription subscription, MonitoredDataItem item) throws StatusException {
        getNodeManager(item.getNodeId()).afterModifyMonitoredDataItem(context, subscription, item);
    }

    protected void afterModifyMonitoredEventItem(ServiceContext context, Subscription subscription, MonitoredEventItem item) throws StatusException {
        getNodeManager(item.getNodeId()).afterModifyMonitoredEventItem(context, subscription, item);
    }

    protected BrowseContinuationPoint browseNode(ServiceContext context, List<ReferenceDescription> resultTargets, NodeId nodeId, int maxReferencesToReturn,
            BrowseDirection browseDirection, NodeId referenceTypeId, Boolean includeSubtypes,
            QualifiedName browseName, EnumSet<NodeClass> nodeClassMask,
            EnumSet<BrowseResultMask> resultMask, ViewDescription viewDescription,
            int remainingReferencesToReturn) throws ServiceException, StatusException {
        return getNodeManager(nodeId).browseNode(context, resultTargets, nodeId, maxReferencesToReturn,
                browseDirection, referenceTypeId, includeSubtypes, browseName, nodeClassMask, resultMask,
                viewDescription, remainingReferencesToReturn);
    }

    /**
     * The manager of the object, not of the method node, handles the call.
     */
    protected Variant[] callMethod(ServiceContext context, NodeId objectId, NodeId methodNodeId, Variant[] inputArguments, StatusCode[] inputArgumentResults,
            DiagnosticInfo[] inputArgumentDiagnosticInfos) throws StatusException {
        logger.debug("callMethod: objectId={}; methodId={}", objectId, methodNodeId);
        logger.debug(" inputArguments={}", Arrays.toString(inputArguments));
        NodeManager manager = getNodeManager(objectId);
        return manager.callMethod(context, objectId, methodNodeId, inputArguments, inputArgumentResults, inputArgumentDiagnosticInfos);
    }

    /**
     * Reports Bad_ServiceUnsupported when node management is disabled.
     */
    protected void checkNodeManagementEnabled() throws ServiceException {
        if (!getNodeManagementEnabled()) {
            throw new ServiceException(StatusCodes.Bad_ServiceUnsupported);
        }

    }

    protected void createMonitoredDataItem(ServiceContext context, Subscription subscription, NodeId nodeId, UnsignedInteger attributeId, NumericRange indexRange,
            MonitoringParameters parameters, MonitoringFilter filter, AggregateFilterResult filterResult) throws StatusException {
        getNodeManager(nodeId).createMonitoredDataItem(context, subscription, nodeId, attributeId, indexRange, parameters, filter, filterResult);
    }

    protected void createMonitoredEventItem(ServiceContext context, Subscription subscription, NodeId nodeId, EventFilter filter,
            EventFilterResult filterResult) throws StatusException {
        getNodeManager(nodeId).createMonitoredEventItem(context, subscription, nodeId, filter, filterResult);
    }

    /**
     * Create a new NodeManager and add it to the NamespaceTable in (server)
     * context
     *
     * @param context
     *            context of the operation
     * @param namespaceUri
     *            the namespace URI of the new NodeManager
     * @throws StatusException
     *             if node management is not allowed or no NodeManager was
     *             created
     */
    protected void createNewNodeManager(ServiceContext context, String namespaceUri) throws StatusException {
        // Internal contexts create managers even when node management is disabled; others get
        // Bad_NodeIdRejected.
        if (!context.isInternal() && !getNodeManagementEnabled()) {
            throw new StatusException(StatusCodes.Bad_NodeIdRejected);
        }
        // The server decides how a manager for the URI is built; a null result is rejected below.
        NodeManager newNodeManager = server.createNewNodeManager(context, namespaceUri);
        if (newNodeManager != null) {
            // Registered under the manager's own namespace index, unless its URI is already in the
            // table with another index.
            addNodeManager(newNodeManager.getNamespaceIndex(), newNodeManager);
            // Make sure the server updates its internal structures immediately
            server.updateNamespaceArray();
            logger.debug("createNewNodeManager: newNodeManager={}", newNodeManager);
        } else {
            throw new StatusException(StatusCodes.Bad_NodeIdRejected);
        }
    }

    protected void deleteMonitoredItem(ServiceContext context, Subscription subscription, MonitoredItem item) throws StatusException {
        getNodeManager(item.getNodeId()).deleteMonitoredItem(context, subscription, item);
    }

    /**
     * The expanded id is resolved to a local NodeId; an unresolvable id gives Bad_NodeIdInvalid.
     */
    protected void deleteNode(ServiceContext context, ExpandedNodeId nodeId, boolean deleteTargetReferences) throws StatusException {

        NodeId localNodeId;

        try {
            localNodeId = getNamespaceTable().toNodeId(nodeId);
        } catch (ServiceResultException ex) {
            throw new StatusException(StatusCodes.Bad_NodeIdInvalid);
        }

        getNodeManager(nodeId).deleteNode(context, localNodeId, deleteTargetReferences);
    }

    protected void deleteNode(ServiceContext context, NodeId nodeId, Boolean deleteTargetReferences) throws StatusException {
        getNodeManager(nodeId).deleteNode(context, nodeId, deleteTargetReferences);
    }

    protected void deleteReference(ServiceContext context, NodeId sourceNodeId, ExpandedNodeId targetNodeId, NodeId referenceTypeId,
            Boolean isForward, Boolean deleteBidirectional) throws StatusException {
        // The source node's manager always deletes. When the target is in another namespace, that
        // namespace's manager is called with the same arguments too.
        getNodeManager(sourceNodeId).deleteReference(context, sourceNodeId, targetNodeId, referenceTypeId, isForward, deleteBidirectional);
        if (!getNamespaceTable().namespaceEquals(sourceNodeId, targetNodeId)) {
            getNodeManager(targetNodeId).deleteReference(context, sourceNodeId, targetNodeId, referenceTypeId, isForward, deleteBidirectional);
        }
    }

    /**
     * Managers are initialised in ascending namespace index order; the first StatusException stops
     * the rest.
     */
    protected void init() throws StatusException, UaNodeFactoryException {
        for (final NodeManager nm : nodeManagers.values()) {
            logger.debug("Initializing NodeManager: {}", nm);
            nm.init();
        }
    }

    /**
     * Initializes the MonitoredDataItem {@link DataValue} before monitoring
     * starts
     *
     * @param context
     *            context of the operation
     * @param item
     *            the item to initialize
     * @param dataValue
     *            the value to initialize
     * @see com.galbevo.ua.server.ServiceContext
     * @see com.galbevo.ua.server.MonitoredDataItem
     */
    protected void initializeMonitoredDataItem(ServiceContext context, MonitoredDataItem item, DataValue dataValue) throws StatusException {
        // Throws Bad_NotSupported when the node's manager has no IoManager.
        getIoManager(item.getNodeId()).initializeMonitoredDataItem(context, item, dataValue);
    }

    protected void modifyMonitoredDataItem(ServiceContext context, Subscription subscription, MonitoredDataItem item,
            MonitoringParameters parameters, MonitoringFilter filter,
            AggregateFilterResult filterResult) throws StatusException {
        getNodeManager(item.getNodeId()).modifyMonitoredDataItem(context, subscription, item,
                parameters, filter, filterResult);
    }

    protected void modifyMonitoredEventItem(ServiceContext context, Subscription subscription, MonitoredEventItem item, EventFilter filter,
            EventFilterResult filterResult) throws StatusException {
        getNodeManager(item.getNodeId()).modifyMonitoredEventItem(context, subscription, item, filter, filterResult);
    }

    /**
     * Queries are answered only by a listener; without one the service is not implemented.
     */
    protected void queryFirst(ServiceContext context, QueryFirstRequest request, QueryFirstResponse response) throws ServiceException {
        if (listener == null) {
            throw new ServiceException(StatusCodes.Bad_NotImplemented);
        }
        listener.queryFirst(context, request, response);
    }

    /**
     * Same rule as queryFirst for continued queries.
     */
    protected void queryNext(ServiceContext context, QueryNextRequest request, QueryNextResponse response) throws ServiceException {
        if (listener == null) {
            throw new ServiceException(StatusCodes.Bad_NotImplemented);
        }
        listener.queryNext(context, request, response);
    }

    /**
     * Reads the specified attribute with the IoManager of the node.
     *
     * @param context
     *            context of the operation. Includes for example the session
     * @param targetHandle
     *            the handle of the target
     * @param nodeId
     *            the id of the node being read
     * @param attributeId
     *            the id of the attribute being read
     * @param indexRange
     *            the index range to read
     * @param timestampsToReturn
     *            the timestamps to return
     * @param notOlderThan
     *            the earliest timestamp allowed for cached values
     * @param value
     *            the result DataValue object to which the attribute data is
     *            written.
     * @see com.galbevo.ua.server.ServiceContext
     * */
    protected void readAttribute(ServiceContext context, Object targetHandle,
            NodeId nodeId, UnsignedInteger attributeId,
            NumericRange indexRange, TimestampsToReturn timestampsToReturn, DateTime notOlderThan, DataValue value)
            throws StatusException {
        // Attribute reads go to the IoManager of the node's manager; missing managers give
        // Bad_NodeIdUnknown or Bad_NotSupported.
        getIoManager(nodeId).readAttribute(context, targetHandle, nodeId,
                attributeId, indexRange, timestampsToReturn, notOlderThan, value);
    }

    /**
     * The manager of the node's namespace decides which id is returned for the registered node.
     */
    protected NodeId registerNode(ServiceContext context, NodeId nodeIdToRegister) throws StatusException {
        return getNodeManager(nodeIdToRegister).registerNode(context, nodeIdToRegister);
    }

    protected void releaseHistoryContinuationPoint(ServiceContext c, NodeId sourceId, byte[] id) throws StatusException {
        // The continuation point is released by the history manager of the source node's
        // namespace.
        getHistoryManager(sourceId).releaseHistoryContinuationPoint(c, sourceId, id);
    }

    /**
     * Managers are started in ascending namespace index order, like init.
     */
    protected void start() throws StatusException, UaNodeFactoryException {
        for (final NodeManager nm : nodeManagers.values()) {
            nm.start();
        }
    }

    /**
     * Only the starting node's manager resolves the path.
     */
    protected BrowsePathTarget[] translateBrowsePath(ServiceContext context, NodeId startingNode, RelativePath relativePath) throws StatusException, ServiceException {
        NodeManager manager = getNodeManager(startingNode);
        return manager.translateBrowsePath(context, startingNode, relativePath);
    }

    /**
     * Routed by the node's namespace index, like registerNode.
     */
    protected void unregisterNode(ServiceContext context, NodeId nodeIdToUnregister) throws StatusException {
        getNodeManager(nodeIdToUnregister).unregisterNode(context, nodeIdToUnregister);
    }

    /**
     * Writes the DataValue to the specified attribute with the IoManager of
     * the node.
     *
     * @param context
     *            context of the operation. Includes for example the session
     * @param targetHandle
     *            the handle of the target
     * @param nodeId
     *            the id of the node being written
     * @param attributeId
     *            the id of the attribute being written
     * @param indexRange
     *            UaArray or UaStructure index range (Variants only)
     * @param value
     *            the DataValue object containing the target value for the
     *            attribute being written
     * @return the result of the IoManager
     * @see com.galbevo.ua.server.ServiceContext
     */
    protected boolean writeAttribute(ServiceContext context, Object targetHandle, NodeId nodeId, UnsignedInteger attributeId,
            NumericRange indexRange, DataValue value) throws StatusException {
        // The boolean result comes from the IoManager of the node's manager.
        return getIoManager(nodeId).writeAttribute(context, targetHandle, nodeId, attributeId, indexRange, value);
    }
}
