/*
 * Turns an OPC UA EventFilter into evaluable operators and per-element results. parseEventFilter
 * collects the browse paths of the select clauses. It then has a ContentFilterDefinition parse the
 * where clause into one operator per element and copies that definition's element results and
 * diagnostics into the EventFilterResult. evaluate later runs the operator at index 0 as the root
 * of the expression against one event.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.EventData;

import java.util.Arrays;
import java.util.List;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.ContentFilter;
import org.opcfoundation.ua.core.ContentFilterElement;
import org.opcfoundation.ua.core.ContentFilterElementResult;
import org.opcfoundation.ua.core.ContentFilterResult;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.EventFilterResult;
import org.opcfoundation.ua.core.SimpleAttributeOperand;
import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supports the parsing of event filters.
 */
public class ContentFilterDefinition {

  private static Logger logger = LoggerFactory
      .getLogger(ContentFilterDefinition.class);

  public static void parseEventFilter(NodeManagerRoot root,
      EventFilter filter,
      List<List<QualifiedName>> selectedBrowsePaths,
      ContentFilterDefinition contentFilterDefinition,
      EventFilterResult filterResult) {
    List<QualifiedName> browsePathList;
    // The caller's list is reused, so any earlier selections are discarded.
    selectedBrowsePaths.clear();
    final SimpleAttributeOperand[] selectClauses = filter.getSelectClauses();
    if (selectClauses != null) {
      for (SimpleAttributeOperand t : selectClauses) {
        if (t != null) {
          final QualifiedName[] browsePath = t.getBrowsePath();
          logger.debug("BrowsePath={}", Arrays.toString(browsePath));
          // A Value selection adds its browse path, but one with a null path adds nothing; clauses
          // for attributes other than Value and NodeId are skipped.
          if (t.getAttributeId().equals(Attributes.Value)) {
            if (browsePath != null) {
              browsePathList = Arrays.asList(browsePath);
              selectedBrowsePaths.add(browsePathList);
            }
          } else if (t.getAttributeId().equals(Attributes.NodeId)) {
            // TODO: in this case the typeDefinitionId should be used to decide
            // which event types to include -> implement check accordingly
            // NOTE: the set value is marked with null, so that the browsePath
            // is not substituted, just the newly read value
            selectedBrowsePaths.add(null);
            t.getTypeDefinitionId();
          }
        }
      }
    }

    // Must run before the result is built, because the element results and diagnostics are filled
    // only by parse.
    contentFilterDefinition.parse(filter.getWhereClause(), root);

    filterResult.setWhereClauseResult(new ContentFilterResult(
        contentFilterDefinition.getElementResults(),
        contentFilterDefinition.getElementDiagnosticInfos()));
  }

  private FilterOperatorDefinition[] filterOperators;

  private ContentFilterElementResult[] elementResults;

  private DiagnosticInfo[] elementDiagnosticInfos;

  public ContentFilterDefinition() {
  }

  public Boolean evaluate(EventData data, Boolean expected) {
    // With no operators, or no root operator, there is no condition to test, so every event
    // passes.
    if (filterOperators == null || filterOperators.length == 0
        || filterOperators[0] == null) {
      return true;
    }
    Boolean result;
    try {
      // A non-Boolean result from the root operator yields null rather than an exception.
      result = (Boolean) filterOperators[0].evaluate(data, expected);
    } catch (final ClassCastException e) {
      result = null;
    }
    logger.debug("evaluate: {}", result);
    return result;
  }

  public DiagnosticInfo[] getElementDiagnosticInfos() {
    return elementDiagnosticInfos;
  }

  public ContentFilterElementResult[] getElementResults() {
    return elementResults;
  }

  public void parse(ContentFilter whereClause, NodeManagerRoot root) {
    ContentFilterElement[] elements;

    // With no where clause or no elements, the three arrays keep their previous values, null on a
    // new instance, so the getters can return null.
    elements = whereClause == null ? null : whereClause.getElements();

    if (elements == null) {
      return;
    }
    if (logger.isDebugEnabled()) {
      logger.debug("parse: elements.length={}", elements.length);
    }
    filterOperators = new FilterOperatorDefinition[elements.length];
    elementResults = new ContentFilterElementResult[elements.length];
    elementDiagnosticInfos = new DiagnosticInfo[elements.length];
    // NOTE: The elements MUST be parsed on the reversed order
    // of their index in the list.
    for (int i = elements.length - 1; i >= 0; i--) {
      final ContentFilterElement element = elements[i];
      logger.debug("parse: i={} element={}", i, element);
      if (element != null) {
        // Because elements are built from the last index down, every higher-index entry of
        // filterOperators is already filled when element i is built and can be reached through the
        // array passed here.
        filterOperators[i] = FilterOperatorDefinition.newOperator(
            element.getFilterOperator(), element.getFilterOperands(), root,
            this.filterOperators);
        // An unknown operator gets Bad_FilterOperatorUnsupported and no diagnostic entry; a null
        // element leaves all three slots null.
        if (filterOperators[i] == null) {
          elementResults[i] = new ContentFilterElementResult(
              new StatusCode(StatusCodes.Bad_FilterOperatorUnsupported), null,
              null);
        } else {
          elementResults[i] = this.filterOperators[i].getElementResult();
          elementDiagnosticInfos[i] = this.filterOperators[i]
              .getElementDiagnosticInfo();
        }
        if (logger.isDebugEnabled()) {
          logger.debug("parse: i={} operator={}", i, filterOperators[i]);
        }
      }
    }
  }
}
