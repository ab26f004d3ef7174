/*
 * Produces highlighting for a suggestion. For each element the base tool passes in, a fresh
 * RbsHighlightingAnnotator runs in an annotation session over the element's file. Every annotation
 * it collects becomes a HighlightedRange coloured from the global scheme.
 */
package com.intellij.ml.llm.rbs.completion.correctness

import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl
import com.intellij.codeInsight.daemon.impl.AnnotationSessionImpl
import com.intellij.lang.ruby.rbs.lang.annotator.RbsHighlightingAnnotator
import com.intellij.ml.inline.completion.features.correctness.EnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.HighlightedRange
import com.intellij.ml.inline.completion.features.correctness.OnRangeElementsEnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.SpecialRange
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Turns annotations of [RbsHighlightingAnnotator] into highlighted ranges,
 * using the text attributes of the global color scheme.
 */
internal class RbsHighlightingEnrichmentTool : OnRangeElementsEnrichmentTool(EnrichmentTool.Aspect.HIGHLIGHTING) {
  override fun runForElement(originalFile: PsiFile, suggestionOffset: Int, suggestion: String, element: PsiElement): List<SpecialRange> {
    val annotator = RbsHighlightingAnnotator()
    return AnnotationSessionImpl.computeWithSession(element.containingFile, false, annotator) { holder ->
      (holder as AnnotationHolderImpl).runAnnotatorWithContext(element)
      // This uses map with no check against the suggestion's location, so every annotation is kept
      // and its range stays in the offsets of the element's file.
      return@computeWithSession holder.map { annotation ->
        val highlightingAttributes = EditorColorsManager.getInstance().globalScheme.getAttributes(annotation.textAttributes)
        val range = TextRange(annotation.startOffset, annotation.endOffset)
        // This relies on the scheme returning attributes for every key the annotator sets; a null
        // value throws here and fails the whole result.
        HighlightedRange(range, highlightingAttributes!!)
      }
    }
  }
}
