package com.intellij.ml.llm.yaml.completion.context

import com.intellij.ml.llm.completion.cloud.context.mainEditor.CodeEngineCommonStrategies
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import org.jetbrains.yaml.YAMLLanguage

/** The YAML file of the project most like the one completed in (intersection over union). */
class YamlIou : ContextCollector by CodeEngineCommonStrategies.intersectionOverUnion(setOf(YAMLLanguage.INSTANCE))
