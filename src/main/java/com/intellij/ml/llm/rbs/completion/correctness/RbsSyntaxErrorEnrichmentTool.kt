package com.intellij.ml.llm.rbs.completion.correctness

import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.EnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

/**
 * Reports the syntax errors of the RBS file with the suggestion in it that lie within the suggestion, as critical errors
 * with their range in the suggestion.
 */
internal class RbsSyntaxErrorEnrichmentTool : EnrichmentTool {
  override val aspect: EnrichmentTool.Aspect = EnrichmentTool.Aspect.RED_CODE_ANALYSIS

  override fun enrich(originalFile: PsiFile, fileWithSuggestion: PsiFile, suggestionOffset: Int, suggestion: String): List<CorrectnessError> {
    // This searches the whole file, so errors outside the suggestion are found too; they map to
    // null and are dropped.
    return PsiTreeUtil.findChildrenOfType(fileWithSuggestion, PsiErrorElement::class.java).mapNotNull { error ->
      val locationInSuggestion = getLocationInSuggestion(error.textRange, suggestionOffset, suggestion) ?: return@mapNotNull null
      // The parser's own message is the error text.
      CorrectnessError(locationInSuggestion, Severity.CRITICAL, error.errorDescription)
    }
  }
}
