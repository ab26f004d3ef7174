// Stand-in for the JSON plug-in: a "name": value property of an object.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;

public final class JsonProperty extends CompositePsiElement {
  public JsonProperty() { super(JsonParser.PROPERTY); }

  public JsonStringLiteral getNameElement() { return (JsonStringLiteral)getFirstChild(); }

  public String getName() { return getNameElement().getValue(); }

  /** The value after the ':', null when it is missing. */
  public JsonValue getValue() {
    PsiElement[] children = getChildren();
    for (int i = 1; i < children.length; i++) if (children[i] instanceof JsonValue) return (JsonValue)children[i];
    return null;
  }
}
