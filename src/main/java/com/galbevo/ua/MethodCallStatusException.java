/*
 * Signals a failed or partly failed method call, adding per-input-argument status codes and
 * diagnostics to the status code and optional diagnostic that the superclass keeps; toString lists
 * both arrays after the superclass text.
 */
package com.galbevo.ua;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.StatusCode;

/**
 * The status of an OPC-UA Method.Call service.
 */
public class MethodCallStatusException extends StatusException {
  private final DiagnosticInfo[] inputArgumentDiagnosticInfos;
  private final StatusCode[] inputArgumentResults;

  public MethodCallStatusException(StatusCode code, DiagnosticInfo diagnostic,
      StatusCode[] inputArgumentResults,
      DiagnosticInfo[] inputArgumentDiagnosticInfos) {
    super(code, diagnostic);
    this.inputArgumentResults = inputArgumentResults;
    this.inputArgumentDiagnosticInfos = inputArgumentDiagnosticInfos;
  }

  public MethodCallStatusException(StatusCode code,
      StatusCode[] inputArgumentResults,
      DiagnosticInfo[] inputArgumentDiagnosticInfos) {
    // Delegates with a null overall diagnostic, so only the per-argument arrays carry detail.
    this(code, null, inputArgumentResults, inputArgumentDiagnosticInfos);
  }

  public DiagnosticInfo[] getInputArgumentDiagnosticInfos() {
    return inputArgumentDiagnosticInfos;
  }

  public StatusCode[] getInputArgumentResults() {
    return inputArgumentResults;
  }

  @Override
  public String toString() {
    final StringBuilder s = new StringBuilder("; InputArgumentResults=");
    // The diagnostics label is written only when a diagnostics array exists, while the results
    // label is always written, even when the results array is null.
    final StringBuilder d = new StringBuilder(
        inputArgumentDiagnosticInfos == null ? "" : "; InputArgumentsDiagnostics=");
    if (inputArgumentResults != null) {
      for (int i = 0; i < inputArgumentResults.length; i++) {
        if (i > 0) {
          s.append(", ");
        }
        s.append(inputArgumentResults[i].toString());
        // Diagnostics are appended only for indices present in the diagnostic array, which may be
        // shorter than the results array or empty.
        if (inputArgumentDiagnosticInfos != null && i < inputArgumentDiagnosticInfos.length) {
          if (i > 0) {
            d.append(", ");
          }
          d.append(inputArgumentDiagnosticInfos[i].toString());
        }
      }
    }
    // Example: two results A and B with one diagnostic D0 gives "; InputArgumentResults=A, B;
    // InputArgumentsDiagnostics=D0" after the superclass text.
    return super.toString() + s.toString() + d.toString();
  }
}
