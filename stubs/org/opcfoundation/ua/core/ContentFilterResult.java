// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class ContentFilterResult implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.ContentFilterResult);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 609));
  /**
   * XML is declared, but this stub has no getXmlEncodeId, which the stack's class implements to
   * return it.
   */
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 608));

  private ContentFilterElementResult[] elementResults;
  private DiagnosticInfo[] elementDiagnosticInfos;

  public ContentFilterResult() {
  }

  public ContentFilterResult(
      ContentFilterElementResult[] elementResults,
      DiagnosticInfo[] elementDiagnosticInfos) {
    this.elementResults = elementResults;
    this.elementDiagnosticInfos = elementDiagnosticInfos;
  }

  public ContentFilterElementResult[] getElementResults() {
    return elementResults;
  }

  public void setElementResults(ContentFilterElementResult[] elementResults) {
    this.elementResults = elementResults;
  }

  public DiagnosticInfo[] getElementDiagnosticInfos() {
    return elementDiagnosticInfos;
  }

  public void setElementDiagnosticInfos(DiagnosticInfo[] elementDiagnosticInfos) {
    this.elementDiagnosticInfos = elementDiagnosticInfos;
  }

  @Override
  public ExpandedNodeId getTypeId() {
    return ID;
  }

  @Override
  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  @Override
  public ContentFilterResult clone() {
    ContentFilterResult result = new ContentFilterResult();
    result.elementResults = elementResults == null ? null : cloneAll(elementResults);
    result.elementDiagnosticInfos = elementDiagnosticInfos == null ? null : elementDiagnosticInfos.clone();
    return result;
  }

  private static ContentFilterElementResult[] cloneAll(ContentFilterElementResult[] array) {
    ContentFilterElementResult[] copy = new ContentFilterElementResult[array.length];
    for (int i = 0; i < array.length; i++) {
      copy[i] = array[i] == null ? null : array[i].clone();
    }
    return copy;
  }
}
