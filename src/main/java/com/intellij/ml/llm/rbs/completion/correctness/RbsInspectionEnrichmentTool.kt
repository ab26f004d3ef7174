/*
 * Wraps one RBS local inspection as a correctness check. The base class runs the inspection and
 * hands over its problem descriptors, and this class keeps those that fall inside the suggestion.
 */
package com.intellij.ml.llm.rbs.completion.correctness

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.EnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.InspectionBasedEnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.psi.PsiFile

class RbsInspectionEnrichmentTool(
  inspection: LocalInspectionTool
) : InspectionBasedEnrichmentTool(inspection, aspect = EnrichmentTool.Aspect.RED_CODE_ANALYSIS) {
  override fun convertInspectionsResults(originalPsi: PsiFile, offset: Int, suggestion: String, problemDescriptors: List<ProblemDescriptor>): List<CorrectnessError> {
    return problemDescriptors.mapNotNull { problemDescriptor ->
      val locationInSuggestion = getLocationInSuggestion(problemDescriptor, offset, suggestion) ?: return@mapNotNull null
      // Every kept problem is CRITICAL regardless of the inspection's own level, and its message
      // is the tool wrapper's id rather than the descriptor's text.
      CorrectnessError(locationInSuggestion, Severity.CRITICAL, toolWrapper.id)
    }
  }
}
