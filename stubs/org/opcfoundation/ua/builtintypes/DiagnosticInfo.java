// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import java.util.List;

/**
 * OPC UA DiagnosticInfo. SymbolicId, NamespaceUri, Locale and LocalizedText are indexes into the
 * string table of the response.
 */
public class DiagnosticInfo {

  private String additionalInfo;
  private StatusCode innerStatusCode;
  private DiagnosticInfo innerDiagnosticInfo;
  private Integer localizedText;
  private Integer locale;
  private Integer namespaceUri;
  private Integer symbolicId;
  private List<String> stringTable;

  public DiagnosticInfo() {
  }

  public DiagnosticInfo(String additionalInfo, StatusCode innerStatusCode, DiagnosticInfo innerDiagnosticInfo,
      Integer localizedText, Integer locale, Integer namespaceUri, Integer symbolicId) {
    this.additionalInfo = additionalInfo;
    this.innerStatusCode = innerStatusCode;
    this.innerDiagnosticInfo = innerDiagnosticInfo;
    this.localizedText = localizedText;
    this.locale = locale;
    this.namespaceUri = namespaceUri;
    this.symbolicId = symbolicId;
  }

  public void setAdditionalInfo(String additionalInfo) {
    this.additionalInfo = additionalInfo;
  }

  public void setLocalizedText(int localizedText) {
    this.localizedText = localizedText;
  }

  public void setLocale(int locale) {
    this.locale = locale;
  }

  public void setNamespaceUri(int namespaceUri) {
    this.namespaceUri = namespaceUri;
  }

  public void setSymbolicId(int symbolicId) {
    this.symbolicId = symbolicId;
  }

  public List<String> getStringTable() {
    return stringTable;
  }

  public void setStringTable(List<String> stringTable) {
    this.stringTable = stringTable;
  }

  private String lookup(Integer index) {
    if (index == null || index < 0) {
      return null;
    }
    return stringTable != null && index < stringTable.size() ? stringTable.get(index) : "#" + index;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    append(sb, "SymbolicId", lookup(symbolicId));
    append(sb, "NamespaceUri", lookup(namespaceUri));
    append(sb, "Locale", lookup(locale));
    append(sb, "LocalizedText", lookup(localizedText));
    append(sb, "AdditionalInfo", additionalInfo);
    append(sb, "InnerStatusCode", innerStatusCode == null ? null : innerStatusCode.toString());
    append(sb, "InnerDiagnosticInfo", innerDiagnosticInfo == null ? null : "[" + innerDiagnosticInfo + "]");
    return sb.toString();
  }

  private static void append(StringBuilder sb, String name, String value) {
    if (value != null) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(name).append('=').append(value);
    }
  }
}
