package com.intellij.ml.llm.yaml.completion.context

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextItem

/**
 * A context collector for YAML completion, registered under the extension point `com.intellij.ml.llm.yaml.contextCollector`;
 * collectors are used by ascending [order], and each gives the context of its [getCollector].
 */
interface YamlContextCollector : ContextCollector {
  val name: String
  /**
   * Lower values are used first.
   */
  val order: Int

  fun getCollector(): ContextCollector

  /**
   * Implementations give only getCollector; collecting is always passed to it.
   */
  override fun collect(parameters: MLCompletionParameters): List<ContextItem> = getCollector().collect(parameters)
}
