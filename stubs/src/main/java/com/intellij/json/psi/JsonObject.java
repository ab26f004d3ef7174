// Stand-in for the JSON plug-in: a JSON object with its properties.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public final class JsonObject extends JsonValue {
  public JsonObject() { super(JsonParser.OBJECT); }

  /** The first property of the name, or null. */
  public JsonProperty findProperty(String name) {
    for (PsiElement child : getChildren()) {
      if (child instanceof JsonProperty && name.equals(((JsonProperty)child).getName())) return (JsonProperty)child;
    }
    return null;
  }
}
