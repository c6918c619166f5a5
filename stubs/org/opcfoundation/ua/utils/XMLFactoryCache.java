// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.utils;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;

/** Shared XML transformer factories. */
public final class XMLFactoryCache {

  private static TransformerFactory transformerFactory;
  private static SAXTransformerFactory saxTransformerFactory;

  private XMLFactoryCache() {
  }

  public static synchronized TransformerFactory getTransformerFactory() {
    if (transformerFactory == null) {
      transformerFactory = TransformerFactory.newInstance();
    }
    return transformerFactory;
  }

  public static synchronized SAXTransformerFactory getSAXTransformerFactory() {
    if (saxTransformerFactory == null) {
      saxTransformerFactory = (SAXTransformerFactory) TransformerFactory.newInstance();
    }
    return saxTransformerFactory;
  }
}
