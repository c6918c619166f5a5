/*
 * Generic variable node that mirrors a scalar structure value as child variables. afterCreate
 * resolves the Java class of a Structure data type, gets its field list from the shared
 * StructureInfo cache, and makes sure each field has a component variable, creating missing ones
 * with a data type found by findFieldDataTypeId. Each field variable gets a listener that clones
 * the parent's structure, sets the changed field and writes the clone back as the parent's value,
 * so writing a field updates the parent.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.AnnotationUtils;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.nodes.DataChangeListener;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.nodes.UaType;
import com.galbevo.ua.nodes.UaVariable;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.StructureDataValue;
import com.galbevo.ua.server.StructureInfo;
import com.galbevo.ua.server.nodes.AbstractGeneratedVariableNode;
import com.galbevo.ua.types.opcua.BaseVariableType;

import java.lang.reflect.Method;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.encoding.IEncodeable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=62")
public class BaseVariableTypeNode extends AbstractGeneratedVariableNode
    implements BaseVariableType {

  static final Logger logger = LoggerFactory
      .getLogger(BaseVariableTypeNode.class);

  public BaseVariableTypeNode(NodeManagerUaNode manager, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName) {
    super(manager, nodeId, browseName, displayName);
  }

  @Override
  public void afterCreate() {
    semanticsChanged();

    final BaseVariableTypeNode variableNode = this;
    // Only scalar variables (value rank -1) with a known data type are expanded; a variable with
    // rank 1, for example, gets no field components.
    if ((variableNode.getValueRank().intValue() == -1)
        && (variableNode.getDataType() != null)) {

      if (variableNode.getDataType().inheritsFrom(Identifiers.Structure)) {
        Class<? extends IEncodeable> javaClass = variableNode.getDataType()
            .getJavaClass();

        // When the data type node carries no Java class, the encoder's serializer is asked by the
        // data type's expanded id.
        if (javaClass == null) {
          javaClass = variableNode
              .getNodeManager()
              .getServer()
              .getEncoderContext()
              .getEncodeableSerializer()
              .getClass(
                  variableNode
                      .getNodeManager()
                      .getServer()
                      .getNamespaceTable()
                      .toExpandedNodeId(variableNode.getDataType().getNodeId()));
        }

        // An unresolved class or one that is not a Structure adds no components.
        if (javaClass != null
            && Structure.class.isAssignableFrom(javaClass)) {

          final Class<?> finalJavaClass = javaClass;

          logger.trace("ComplexTypeCheck {}", javaClass);
          final StructureInfo structureInfo = variableNode
              .getNodeManager()
              .getNodeManagerTable()
              .getStructureInfoCache().getStructureInfo(javaClass.asSubclass(Structure.class));
          logger.trace("ComplexTypeCheck, getters and setters {}",
              structureInfo);

          // Component names use the type definition's namespace index, so a type definition in
          // namespace 2 yields names like 2:FieldName; without a type definition nothing is added.
          UaType typDef = variableNode.getTypeDefinition();
          if (typDef != null) {
            int namespaceIndex = typDef.getNodeId().getNamespaceIndex();
            logger.trace(
                "ComplexTypeCheck: determining namespaceIndex of sub-components to {}",
                namespaceIndex);

            for (final String fieldName : structureInfo.getFields()) {
              final QualifiedName qn = new QualifiedName(namespaceIndex,
                  fieldName);
              UaNode fieldNode = variableNode.getComponent(qn);
              // An existing component is reused as it stands and only receives the listener below.
              if (fieldNode != null) {
                logger.trace(
                    "ComplexTypeCheck: Node has already the component named {}",
                    qn);

              } else {
                final BaseVariableTypeNode fieldVariable = new BaseVariableTypeNode(
                    variableNode.getNodeManager(), variableNode
                        .getNodeManager().createNodeId(variableNode, qn), qn,
                    new LocalizedText(fieldName));
                // If no data type id is found, the error is logged and the component is still
                // added without one.
                fieldVariable.setValueRank(-1);
                try {
                  fieldVariable.setDataTypeId(findFieldDataTypeId(fieldName,
                      structureInfo));
                } catch (final Exception e) {
                  logger.error(
                      "Could not set the DataType NodeId for node:{}",
                      fieldVariable, e);
                }
                variableNode.addComponent(fieldVariable);

                logger.trace(
                    "Created new component for {}, component={} ",
                    variableNode, fieldVariable);

                // Running afterCreate on the child lets a field that is itself a scalar structure
                // get its own components the same way.
                fieldVariable.afterCreate();
                fieldNode = fieldVariable;
              }

              // Components that are not variables get no listener and so never update the parent.
              if (!(fieldNode instanceof UaVariable)) {
                logger.error("ERROR, the component is not UaVariable");
                continue;
              }

              // Writes changes of the field node back into a copy of the parent structure value
              ((UaVariable) fieldNode)
                  .addDataChangeListener(new DataChangeListener() {

                    @Override
                    public void onDataChange(final UaNode source,
                        DataValue oldValue, DataValue newValue) {
                      // Values marked as going to the leaf are not written back to the parent.
                      if ((newValue instanceof StructureDataValue)
                          && ((StructureDataValue) newValue)
                              .isGoingToLeaf()) {
                        return;
                      }

                      DataValue structureValue = variableNode
                          .getValue();
                      Structure structure = null;
                      // With no structure value on the parent yet, a fresh instance is made
                      // through the class's no-argument constructor and the changed field is set
                      // on it.
                      if (structureValue == null
                          || structureValue.isNull()
                          || !(structureValue.getValue().getValue() instanceof Structure)) {
                        try {
                          structure = (Structure) finalJavaClass
                              .newInstance();
                        } catch (final Exception e1) {
                          logger.error(
                              "Failed to instantiate new Structure, ignoring datachanges in lower nodes",
                              e1);
                          return;
                        }
                      } else {
                        structure = (Structure) structureValue
                            .getValue().getValue();
                      }

                      // The parent's structure is never modified in place; a copy made by its
                      // public clone method is changed and then replaces the parent's value.
                      if (!(structure instanceof Cloneable)) {
                        logger.error("The current Structure cannot be cloned");
                        return;
                      }

                      try {
                        final Class<? extends Structure> structureType = structure
                            .getClass();
                        final Method cloneMethod = structureType
                            .getMethod("clone");
                        final Structure newStructure = (Structure) cloneMethod
                            .invoke(structure);

                        // A null or null-valued new value sets the field to null.
                        structureInfo
                            .setFieldValue(newStructure, fieldName,
                                (newValue == null || newValue.isNull()) 
                                    ? null : newValue
                                  .getValue().getValue());

                        // The parent's new DataValue is a clone of the field's new value with only
                        // the variant swapped for the updated structure.
                        structureValue = (DataValue) newValue
                            .clone();
                        structureValue.setValue(new Variant(
                            newStructure));

                        variableNode.setValue(structureValue);
                      } catch (final Exception e) {
                        logger.error(
                            "Failed to create new structure using reflection",
                            e);
                        return;
                      }
                    }
                  });

            }
          }
        }
      }
    }
  }

  /**
   * Tries each source in turn: the data type converter, the encodeable serializer for IEncodeable
   * classes, a static ID field, then the TypeDefinitionId annotation. Failures in earlier steps
   * fall through silently, and if none gives an id the method throws.
   */
  private NodeId findFieldDataTypeId(String fieldName,
      StructureInfo structureInfo) throws Exception {

    Class<?> fieldJavaClass = structureInfo.getFieldJavaClass(fieldName);

    try {
      return getNodeManager().getNodeManagerTable().getDataTypeConverter()
          .getDataTypeForJavaClass(fieldJavaClass).getNodeId();
    } catch (final Exception e1) {
      if (IEncodeable.class.isAssignableFrom(fieldJavaClass)) {
        try {
          return getNodeManager()
              .getNamespaceTable()
              .toNodeId(
                  getNodeManager().getServer().getEncoderContext()
                      .getEncodeableSerializer()
                      .getNodeId(fieldJavaClass, null));
        } catch (final Exception e2) {
        }
      }
      try {
        // A public static field named ID is read reflectively; a null value counts as missing and
        // moves on to the annotation.
        NodeId id = (NodeId) fieldJavaClass.getField("ID").get(null);
        if (id == null) {
          throw new Exception();
        }
        return id;
      } catch (final Exception e3) {
        NodeId id;
        // An annotation that resolves to null ends the search with the "Cannot find datatype id"
        // exception.
        if ((id = getNodeManager().getServer().getNamespaceTable()
            .toNodeId(AnnotationUtils.readTypeDefinitionId(fieldJavaClass))) != null) {
          return id;
        }
        throw new Exception("Cannot find datatype id");
      }
    }
  }
}
