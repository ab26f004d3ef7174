// Stand-in for the JSON-schema plug-in: a JSON schema (or a part of one) read from its parsed JSON: type, description,
// properties, additionalProperties and items.
package com.jetbrains.jsonSchema.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonSchemaObject {
  private final Map<?, ?> mySchema;

  public JsonSchemaObject(Map<?, ?> schema) { mySchema = schema; }

  public String getType() { return mySchema.get("type") instanceof String type ? type : null; }

  public String getDescription() { return mySchema.get("description") instanceof String description ? description : null; }

  public Map<String, JsonSchemaObject> getProperties() {
    Map<String, JsonSchemaObject> properties = new LinkedHashMap<>();
    if (mySchema.get("properties") instanceof Map<?, ?> map) {
      map.forEach((name, schema) -> properties.put(String.valueOf(name), schema instanceof Map<?, ?> m ? new JsonSchemaObject(m) : new JsonSchemaObject(Map.of())));
    }
    return properties;
  }

  /** Whether properties other than the listed ones may be there (they may unless additionalProperties is false). */
  public boolean isAdditionalPropertiesAllowed() { return !Boolean.FALSE.equals(mySchema.get("additionalProperties")); }

  public JsonSchemaObject getAdditionalPropertiesSchema() {
    return mySchema.get("additionalProperties") instanceof Map<?, ?> map ? new JsonSchemaObject(map) : null;
  }

  public JsonSchemaObject getItemsSchema() { return mySchema.get("items") instanceof Map<?, ?> map ? new JsonSchemaObject(map) : null; }

  /** The schema at the position (property names, "*" for an array item), or null where the schema says nothing of it. */
  public JsonSchemaObject findRelativeDefinition(List<String> position) {
    JsonSchemaObject schema = this;
    for (String step : position) {
      if (schema == null) return null;
      // No $ref, allOf, anyOf or oneOf is followed here, unlike the plug-in's schema objects.
      schema = step.equals("*") ? schema.getItemsSchema()
        : schema.getProperties().containsKey(step) ? schema.getProperties().get(step) : schema.getAdditionalPropertiesSchema();
    }
    return schema;
  }
}
