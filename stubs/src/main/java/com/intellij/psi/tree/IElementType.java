// Stand-in for the host platform: the type of a token or tree element.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IElementType {
  private final String myDebugName;

  /**
   * The language is dropped here. The platform keeps it and registers the type.
   */
  public IElementType(String debugName, Language language) {
    myDebugName = debugName;
  }

  @Override
  public String toString() { return myDebugName; }
}
