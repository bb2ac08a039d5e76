package com.selbeto.commons.xml;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A parsed XML document
 */
public class XMLUtils {

  private Document document = null;

  public XMLUtils(InputStream in) throws Exception {
    document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
  }

  /**
   * @return the first element of the document with that name, or null
   */
  public Element getFirstChild(String name) {
    return (Element) document.getElementsByTagName(name).item(0);
  }

  /**
   * Adds the direct child elements of parent with that name to list
   */
  public static void getAllChildren(Element parent, String name, ArrayList<Element> list) {
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && name.equals(node.getNodeName())) {
        list.add((Element) node);
      }
    }
  }
}
