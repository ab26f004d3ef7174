// Stand-in for the JSON plug-in: a JSON value (a literal, array or object); other literals keep their text.
package com.intellij.json.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

public class JsonValue extends CompositePsiElement {
  public JsonValue(IElementType type) { super(type); }
}
