package com.galbevo.ua;

import java.util.List;

/**
 * An exception during the creation of the UA model. It may
 * contain one or more messages (a list of those in the case it contains more
 * than one message), or a single message.
 */
public class ModelException extends Exception {

  private static final long serialVersionUID = 1L;

  private List<String> errorList = null;

  /**
   * Stays null unless the line-number constructor is used; only then does getMessage add the line
   * suffix.
   */
  private Integer errorLine = null;

  public ModelException(List<String> errorList) {
    this.errorList = errorList;
  }

  public ModelException(String message) {
    super(message);
  }

  public ModelException(String message, Exception e, int line) {
    super(message, e);
    errorLine = line;
  }

  public ModelException(String message, Throwable cause) {
    super(message, cause);
  }

  public ModelException(Throwable cause) {
    super(cause);
  }

  public List<String> getErrorList() {
    return errorList;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Throwable#getMessage()
   */
  @Override
  public String getMessage() {
    // A list-based exception has no detail message, so the text is built from the list instead.
    if (errorList != null) {
      final StringBuilder s = new StringBuilder(
          errorList.size() + " individual model errors:");
      if (errorList.size() > 50) {
        s.append(
            "\n(only 50 first included in message; read ErrorList of the exception for a full list)");
      }
      int n = 0;
      for (final String i : errorList) {
        // Caps the message at 50 entries. For example, with 70 errors, 50 are listed, followed by
        // a line saying 20 more errors.
        if (++n > 50) {
          s.append("\n" + (errorList.size() - 50)
              + " more errors - read ErrorList of the exception for a full list");
          break;
        }
        s.append("\n" + i);
      }
      return s.toString();
    }
    if (errorLine != null) {
      return super.getMessage() + " (near line " + errorLine + ")";
    }
    return super.getMessage();
  }

}
