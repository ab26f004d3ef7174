package com.intellij.ml.llm.yaml.completion.context

import com.intellij.ml.llm.completion.cloud.context.mainEditor.CodeEngineCommonStrategies
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import org.jetbrains.yaml.YAMLLanguage

/** The pieces of the project's YAML files most like the lines before the caret (retrieval). */
class YamlRag : ContextCollector by CodeEngineCommonStrategies.fullLineRag(setOf(YAMLLanguage.INSTANCE))
