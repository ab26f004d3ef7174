/*
 * Lists the context collectors for RBS completion as enum constants, each forwarding every
 * ContextCollector call to the collector passed to it, so a strategy can be chosen by constant
 * name.
 */
package com.intellij.ml.llm.rbs.completion.context

import com.intellij.ml.llm.completion.cloud.context.mainEditor.CodeEngineCommonStrategies
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.RecentlyViewedContextCollector

enum class RbsCollectors(collector: ContextCollector) : ContextCollector by collector {
  Rag(CodeEngineCommonStrategies.fullLineRag(rbsLanguages)),
  Iou(CodeEngineCommonStrategies.intersectionOverUnion(rbsLanguages)),
  File(ContextCollector.EMPTY),
  Recent(RecentlyViewedContextCollector)
}
