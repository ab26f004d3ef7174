/*
 * Checks a suggestion with the RBS annotator. For each element the base tool passes in, a fresh
 * RbsAnnotator runs in an annotation session over that element's file. Each resulting annotation
 * that maps into the suggestion becomes a CorrectnessError that carries the annotation's message.
 */
package com.intellij.ml.llm.rbs.completion.correctness

import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl
import com.intellij.codeInsight.daemon.impl.AnnotationSessionImpl
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.lang.ruby.rbs.lang.annotator.RbsAnnotator
import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.EnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.OnRangeElementsEnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Reports annotations of [RbsAnnotator] that lie within the suggestion as correctness errors;
 * error-level annotations are critical, all others acceptable.
 */
internal class RbsAnnotatorEnrichmentTool : OnRangeElementsEnrichmentTool(EnrichmentTool.Aspect.RED_CODE_ANALYSIS) {
  override fun runForElement(originalFile: PsiFile, suggestionOffset: Int, suggestion: String, element: PsiElement): List<CorrectnessError> {
    val annotator = RbsAnnotator()
    // The session is opened on element.containingFile, not on originalFile, so the annotator sees
    // the file that actually holds the element.
    return AnnotationSessionImpl.computeWithSession(element.containingFile, false, annotator) { holder ->
      (holder as AnnotationHolderImpl).runAnnotatorWithContext(element)
      return@computeWithSession holder.mapNotNull { annotation ->
        val range = TextRange(annotation.startOffset, annotation.endOffset)
        // An annotation whose range does not map into the suggestion gives null and is dropped by
        // mapNotNull, so annotations outside the suggestion are never reported.
        val locationInSuggestion = getLocationInSuggestion(range, suggestionOffset, suggestion) ?: return@mapNotNull null
        val severity = if (annotation.severity == HighlightSeverity.ERROR) Severity.CRITICAL else Severity.ACCEPTABLE
        CorrectnessError(locationInSuggestion, severity, annotation.message)
      }
    }
  }
}
