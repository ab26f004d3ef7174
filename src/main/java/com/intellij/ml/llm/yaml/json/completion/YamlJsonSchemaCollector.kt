/*
 * Registers the schema-based YAML context collector under a fixed name and order, and each
 * getCollector call builds a new YamlJsonSchemaContextCollector.
 */
package com.intellij.ml.llm.yaml.json.completion

import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.yaml.completion.context.YamlContextCollector

class YamlJsonSchemaCollector : YamlContextCollector {
  override fun getCollector(): ContextCollector = YamlJsonSchemaContextCollector()

  override val name: String = "yaml-json-schema-collector"

  override val order: Int = 1
}
