// Stand-in for the JSON-schema plug-in: checks a value of a JSON-like file against a schema; here, that every property of an
// object is one its schema allows.
package com.jetbrains.jsonSchema.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker;
import com.jetbrains.jsonSchema.extension.adapters.JsonPropertyAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonSchemaComplianceChecker {
  private final JsonSchemaObject mySchema;
  private final JsonLikePsiWalker myWalker;

  public JsonSchemaComplianceChecker(JsonSchemaObject schema, JsonLikePsiWalker walker) {
    mySchema = schema;
    myWalker = walker;
  }

  /** The problems under the root value, by the element they are on. */
  public Map<PsiElement, String> annotate(PsiElement root) {
    Map<PsiElement, String> problems = new LinkedHashMap<>();
    check(root, mySchema, problems);
    return problems;
  }

  private void check(PsiElement value, JsonSchemaObject schema, Map<PsiElement, String> problems) {
    List<JsonPropertyAdapter> properties = myWalker.getPropertyList(value);
    if (properties != null) {
      for (JsonPropertyAdapter property : properties) {
        JsonSchemaObject propertySchema = schema.getProperties().get(property.name());
        if (propertySchema == null && !schema.isAdditionalPropertiesAllowed()) {
          problems.put(property.nameElement(), "Property '" + property.name() + "' is not allowed");
        }
        if (propertySchema == null) propertySchema = schema.getAdditionalPropertiesSchema();
        if (propertySchema != null && property.value() != null) check(property.value(), propertySchema, problems);
      }
    }
    List<PsiElement> items = myWalker.getArrayItems(value);
    if (items != null && schema.getItemsSchema() != null) items.forEach(item -> check(item, schema.getItemsSchema(), problems));
  }
}
