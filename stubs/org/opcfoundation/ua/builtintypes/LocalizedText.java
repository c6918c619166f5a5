// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.builtintypes;

import java.util.Locale;

/** OPC UA LocalizedText: a text and the locale it is written in. */
public final class LocalizedText {

  /** The locale of texts that have none; its language is "". */
  public static final Locale NO_LOCALE = Locale.ROOT;

  public static final LocalizedText NULL = new LocalizedText(null, NO_LOCALE);

  private final String text;
  private final String localeId;
  private final Locale locale;

  public LocalizedText(String text) {
    this(text, NO_LOCALE);
  }

  public LocalizedText(String text, String localeId) {
    this.text = text;
    this.localeId = localeId;
    this.locale = toLocale(localeId);
  }

  public LocalizedText(String text, Locale locale) {
    this.text = text;
    this.locale = locale;
    this.localeId = locale == null ? null : locale.toString();
  }

  /** A locale id such as "en", "en-US" or "en_US" as a Locale; null for null, NO_LOCALE for "". */
  public static Locale toLocale(String localeId) {
    if (localeId == null) {
      return null;
    }
    if (localeId.isEmpty()) {
      return NO_LOCALE;
    }
    return Locale.forLanguageTag(localeId.replace('_', '-'));
  }

  public String getText() {
    return text;
  }

  public String getLocaleId() {
    return localeId;
  }

  public Locale getLocale() {
    return locale;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LocalizedText)) {
      return false;
    }
    LocalizedText other = (LocalizedText) obj;
    return (text == null ? other.text == null : text.equals(other.text))
        && (locale == null ? other.locale == null : locale.equals(other.locale));
  }

  @Override
  public int hashCode() {
    return (text == null ? 0 : text.hashCode()) * 31 + (locale == null ? 0 : locale.hashCode());
  }

  @Override
  public String toString() {
    return localeId == null || localeId.isEmpty() ? String.valueOf(text) : "(" + localeId + ") " + text;
  }
}
