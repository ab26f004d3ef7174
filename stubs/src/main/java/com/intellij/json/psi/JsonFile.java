// Stand-in for the JSON plug-in: the syntax tree of a JSON file (JsonParser).
package com.intellij.json.psi;

import com.intellij.json.JsonLanguage;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;

import java.util.List;

public final class JsonFile extends PsiFileImpl {
  public JsonFile(FileViewProvider viewProvider) { super(viewProvider, JsonLanguage.INSTANCE); }

  @Override
  protected List<? extends PsiElement> parse(CharSequence text) { return JsonParser.parse(text.toString()); }

  /** The file's value (an object, array, string, ...), null for an empty file. */
  public JsonValue getTopLevelValue() {
    for (PsiElement child : getChildren()) if (child instanceof JsonValue) return (JsonValue)child;
    return null;
  }
}
