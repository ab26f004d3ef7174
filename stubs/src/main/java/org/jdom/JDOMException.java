// Stand-in for the host platform's XML tree (its JDOM fork): XML that cannot be read.
package org.jdom;

public class JDOMException extends Exception {
  public JDOMException(String message, Throwable cause) { super(message, cause); }
}
