// Stand-in for the inline-completion plug-in: why completion is not offered at a place, and the string-literal support a
// language's enricher is made with.
package com.intellij.ml.inline.completion.impl.kit

enum class SkipLocationReason { YAML_CC_NOT_SUPPORTED_WHEN_SCHEMA_DEFINED }

open class MLCompletionStringLiteralSupporter
