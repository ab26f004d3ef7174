// Stand-in for the host platform's XML tree (its JDOM fork): an element with attributes and child elements.
package org.jdom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Element {
  private final String myName;
  private final Map<String, String> myAttributes = new LinkedHashMap<>();
  private final List<Element> myChildren = new ArrayList<>();

  public Element(String name) { myName = name; }

  public String getName() { return myName; }

  public String getAttributeValue(String name) { return myAttributes.get(name); }

  public Map<String, String> getAttributes() { return myAttributes; }

  public Element setAttribute(String name, String value) {
    myAttributes.put(name, value);
    return this;
  }

  /**
   * JDOM sets the child's parent and throws when the child already has one, but this stub only
   * appends it.
   */
  public Element addContent(Element child) {
    myChildren.add(child);
    return this;
  }

  public List<Element> getChildren() { return myChildren; }

  public List<Element> getChildren(String name) { return myChildren.stream().filter(it -> it.myName.equals(name)).toList(); }

  public Element getChild(String name) { return myChildren.stream().filter(it -> it.myName.equals(name)).findFirst().orElse(null); }
}
