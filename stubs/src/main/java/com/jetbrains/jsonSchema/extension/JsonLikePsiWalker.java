// Stand-in for the JSON-schema plug-in: how a JSON-like language's syntax tree is read as objects, arrays and values.
package com.jetbrains.jsonSchema.extension;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.jsonSchema.extension.adapters.JsonPropertyAdapter;
import com.jetbrains.jsonSchema.impl.JsonSchemaObject;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.schema.YamlJsonPsiWalker;

import java.util.Collection;
import java.util.List;

public interface JsonLikePsiWalker {
  /** The property name or value the element is part of, or null. */
  PsiElement findElementToCheck(PsiElement element);

  /** The property names from the root to the element ("*" for an array item). */
  List<String> findPosition(PsiElement element);

  /** The top-level values of the file. */
  Collection<PsiElement> getRoots(PsiFile file);

  /** The properties of an object value, or null where the value is no object. */
  List<JsonPropertyAdapter> getPropertyList(PsiElement value);

  /** The items of an array value, or null where the value is no array. */
  List<PsiElement> getArrayItems(PsiElement value);

  /** The walker for the element's language (YAML's is the only one here). */
  static JsonLikePsiWalker getWalker(PsiElement element, JsonSchemaObject schema) {
    // Null for every language but YAML here; the plug-in also walks JSON.
    return element.getLanguage() == YAMLLanguage.INSTANCE ? YamlJsonPsiWalker.INSTANCE : null;
  }
}
