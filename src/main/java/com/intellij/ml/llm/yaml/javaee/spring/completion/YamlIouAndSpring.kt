/*
 * Plugs a YAML context collector whose collector merges YamlIou and YamlSpring into one
 * CombinedCollector, labelled "IouAndSpring" through the shared name property.
 */
package com.intellij.ml.llm.yaml.javaee.spring.completion

import com.intellij.ml.llm.completion.cloud.context.mainEditor.CombinedCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.yaml.completion.context.YamlContextCollector
import com.intellij.ml.llm.yaml.completion.context.YamlIou

class YamlIouAndSpring: YamlContextCollector {
  override val name: String = "IouAndSpring"
  override val order: Int = 2
  /**
   * Each call builds a new CombinedCollector and new children, with YamlIou listed before
   * YamlSpring.
   */
  override fun getCollector(): ContextCollector = CombinedCollector(name, listOf(YamlIou(), YamlSpring()))
}
