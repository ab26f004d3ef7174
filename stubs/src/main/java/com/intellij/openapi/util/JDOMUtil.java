// Stand-in for the host platform: reads XML text into an org.jdom tree (with the JDK's parser) and writes it back.
package com.intellij.openapi.util;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

public final class JDOMUtil {
  public static Element load(String text) throws IOException, JDOMException {
    try {
      return convert(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement());
    }
    catch (SAXException | ParserConfigurationException e) {
      throw new JDOMException(e.getMessage(), e);
    }
  }

  private static Element convert(org.w3c.dom.Element dom) {
    Element element = new Element(dom.getTagName());
    for (int i = 0; i < dom.getAttributes().getLength(); i++) {
      Node attribute = dom.getAttributes().item(i);
      element.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
    }
    for (int i = 0; i < dom.getChildNodes().getLength(); i++) {
      if (dom.getChildNodes().item(i) instanceof org.w3c.dom.Element child) element.addContent(convert(child));
    }
    return element;
  }

  public static String write(Element element) {
    StringBuilder out = new StringBuilder();
    write(element, out, "");
    return out.toString();
  }

  private static void write(Element element, StringBuilder out, String indent) {
    out.append(indent).append('<').append(element.getName());
    for (Map.Entry<String, String> attribute : element.getAttributes().entrySet()) {
      out.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
    }
    if (element.getChildren().isEmpty()) {
      out.append(" />\n");
      return;
    }
    out.append(">\n");
    for (Element child : element.getChildren()) write(child, out, indent + "  ");
    out.append(indent).append("</").append(element.getName()).append(">\n");
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;");
  }
}
