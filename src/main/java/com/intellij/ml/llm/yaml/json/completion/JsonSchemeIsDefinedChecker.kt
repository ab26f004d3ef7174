/*
 * Skips completion at a location when the file has a JSON schema, returning the schema-defined
 * skip reason, and returns null otherwise.
 */
package com.intellij.ml.llm.yaml.json.completion

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason
import com.intellij.ml.llm.yaml.completion.YamlSkipLocationChecker

class JsonSchemeIsDefinedChecker : YamlSkipLocationChecker {
  override fun skipLocation(parameters: MLCompletionParameters): SkipLocationReason? {
    val reason = SkipLocationReason.YAML_CC_NOT_SUPPORTED_WHEN_SCHEMA_DEFINED
    return reason.takeIf { isYamlSchemaDefinedForFile(parameters.file) }
  }
}
