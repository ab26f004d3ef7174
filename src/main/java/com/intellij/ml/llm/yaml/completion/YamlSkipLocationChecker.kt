package com.intellij.ml.llm.yaml.completion

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason

/**
 * Decides where YAML inline completion is not offered; registered under the extension point
 * `com.intellij.ml.llm.yaml.skipLocationChecker`.
 */
interface YamlSkipLocationChecker {
  /** Why completion is skipped at the place, or null where it is offered. */
  fun skipLocation(parameters: MLCompletionParameters): SkipLocationReason?
}
