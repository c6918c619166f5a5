package com.galbevo.ua;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.LocalizedText;

/**
 * An utility class to map locales to localized texts
 */
public class LocalizedTextMap {
  public static LocalizedTextMap[] createMany(LocalizedText[] localizedTexts) {
    final LocalizedTextMap[] l = new LocalizedTextMap[localizedTexts.length];
    for (int i = 0; i < localizedTexts.length; i++) {
      l[i] = new LocalizedTextMap(localizedTexts[i]);
    }
    return l;
  }

  public static LocalizedText[] getArrayValues(LocalizedTextMap[] texts,
      Locale preferredLocale) {
    if (texts == null) {
      return null;
    }
    // A null element in texts throws NullPointerException here.
    final LocalizedText[] values = new LocalizedText[texts.length];
    for (int i = 0; i < texts.length; i++) {
      values[i] = texts[i].getLocalizedText(preferredLocale);
    }
    return values;
  }

  /**
   * Stays null until the first text is set; once set, it always holds at least one entry, and
   * entry 0 is the default.
   */
  private LocalizedText[] localizedTexts = null;

  public LocalizedTextMap(LocalizedText text) {
    super();
    setLocalizedText(text);
  }

  public LocalizedTextMap(String text, Locale locale) {
    super();
    // A null locale is stored as NO_LOCALE, so a later lookup by that locale can find it.
    if (locale == null) {
      locale = LocalizedText.NO_LOCALE;
    }
    setText(text, locale);
  }

  /**
   * Get the default locale for this map
   *
   * @return the locale of the first entry
   */
  public Locale getDefaultLocale() {
    if (localizedTexts == null) {
      return null;
    }
    // When the array is non-null it is never empty, because setLocalizedText always adds at least
    // one entry.
    return localizedTexts[0].getLocale();
  }

  /**
   * Gets the LocalizedText for the specified locale. If not found, then the
   * LocalizedText with the default locale (the first in the map) is returned.
   *
   * @return LocalizedText
   */
  public LocalizedText getLocalizedText(Locale preferredLocale) {
    final int index = indexOfLocale(preferredLocale);
    if (index >= 0) {
      return localizedTexts[index];
    }
    // The null check has to come after indexOfLocale, which already returns -1 for a null array,
    // so that an empty map gives null rather than the first entry.
    if (localizedTexts == null) {
      return null;
    }
    return localizedTexts[0];
  }

  /**
   * Gets the text for the specified locale. If not found, then the text with
   * the default locale (the first in the map) is returned.
   *
   * @return String
   */
  public String getText(Locale preferredLocale) {
    final LocalizedText text = getLocalizedText(preferredLocale);
    if (text == null) {
      return null;
    }
    return text.getText();
  }

  /**
   * Checks if the locale exists in this map.
   *
   * @return true, if the map has an entry (LocalizedText) for the locale
   */
  public boolean hasText(Locale locale) {
    final int i = indexOfLocale(locale);
    if (i >= 0) {
      return true;
    }
    return false;
  }

  public void setLocalizedText(LocalizedText ltext) {
    if (ltext == null) {
      // A null text is stored as LocalizedText.NULL, so the map never holds null entries.
      ltext = LocalizedText.NULL;
    }
    // If we already have a match, replace the text.
    int index = indexOfLocale(ltext.getLocale());
    if (index >= 0) {
      localizedTexts[index] = ltext;
      return;
    }
    // lengthen the array and add the new entry.
    int oldLength = 0;
    if (localizedTexts != null) {
      oldLength = localizedTexts.length;
    }
    // The array grows by one on every new locale and keeps insertion order, so the first text
    // added stays the default.
    final LocalizedText[] lts = new LocalizedText[oldLength + 1];
    for (index = 0; index < oldLength; index++) {
      lts[index] = localizedTexts[index];
    }
    lts[oldLength] = ltext;
    localizedTexts = lts;
  }

  public void setText(String text, Locale locale) {
    setLocalizedText(new LocalizedText(text, locale));
  }

  @Override
  public String toString() {
    if (localizedTexts == null) {
      return "";
    }
    final StringBuilder s = new StringBuilder();
    for (final LocalizedText l : localizedTexts) {
      s.append(l);
      s.append(",");
    }
    // Drops the trailing comma; this is safe only because a non-null array always has at least one
    // entry.
    s.deleteCharAt(s.length() - 1);
    return s.toString();
  }

  /**
   * Returns -1 if the locale was not found in the map.
   *
   * @param locale
   * @return the index of the entry for the locale, or -1
   */
  private int indexOfLocale(Locale locale) {
    if (localizedTexts == null) {
      return -1;
    }
    // A null locale never matches, so lookups by null fall back to the default entry.
    if (locale != null) {
      for (int i = 0; i < localizedTexts.length; i++) {
        // Locales are matched by their string form against the stored locale id, not by
        // Locale.equals.
        if (locale.toString().equals(localizedTexts[i].getLocaleId())) {
          return i;
        }
      }
    }
    return -1;
  }
}
