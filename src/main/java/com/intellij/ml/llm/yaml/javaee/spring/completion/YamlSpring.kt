/*
 * Exposes SpringContextCollector through the YAML collector interface, so it can be used alone or
 * as the second child in YamlIouAndSpring and YamlRagAndSpring.
 */
package com.intellij.ml.llm.yaml.javaee.spring.completion

import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.javaee.spring.completion.context.SpringContextCollector
import com.intellij.ml.llm.yaml.completion.context.YamlContextCollector

class YamlSpring : YamlContextCollector {
  override val name: String = "SpringContextCollector"
  override val order: Int = 10
  /**
   * Each call returns a new SpringContextCollector instead of sharing one.
   */
  override fun getCollector(): ContextCollector = SpringContextCollector()
}
