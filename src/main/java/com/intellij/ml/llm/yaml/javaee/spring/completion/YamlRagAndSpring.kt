/*
 * Plugs a YAML context collector whose collector merges YamlRag and YamlSpring into one
 * CombinedCollector, labelled "RagAndSpring" through the shared name property.
 */
package com.intellij.ml.llm.yaml.javaee.spring.completion

import com.intellij.ml.llm.completion.cloud.context.mainEditor.CombinedCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.yaml.completion.context.YamlContextCollector
import com.intellij.ml.llm.yaml.completion.context.YamlRag

class YamlRagAndSpring: YamlContextCollector {
  override val name: String = "RagAndSpring"
  override val order: Int = 3
  /**
   * Each call builds a new CombinedCollector and new children, with YamlRag listed before
   * YamlSpring.
   */
  override fun getCollector(): ContextCollector = CombinedCollector(name, listOf(YamlRag(), YamlSpring()))
}
