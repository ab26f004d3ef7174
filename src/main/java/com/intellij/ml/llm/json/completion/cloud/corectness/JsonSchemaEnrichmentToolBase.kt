package com.intellij.ml.llm.json.completion.cloud.corectness

import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.EnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker
import com.jetbrains.jsonSchema.ide.JsonSchemaService
import com.jetbrains.jsonSchema.impl.JsonSchemaComplianceChecker

/**
 * Checks the file with the suggestion against the original file's JSON schema; what the schema does not allow inside the
 * suggestion is a critical error there.
 */
abstract class JsonSchemaEnrichmentToolBase : EnrichmentTool {
  override val aspect: EnrichmentTool.Aspect = EnrichmentTool.Aspect.RED_CODE_ANALYSIS

  abstract fun isTargetType(file: PsiFile): Boolean

  /** The top-level values of the file, each checked against the whole schema. */
  abstract fun getFileRoots(file: PsiFile): Collection<PsiElement>

  override fun enrich(originalFile: PsiFile, fileWithSuggestion: PsiFile, suggestionOffset: Int, suggestion: String): List<CorrectnessError> {
    if (!isTargetType(fileWithSuggestion)) return emptyList()
    // The schema is found for the original file, while the walker and checker run on the file with
    // the suggestion.
    val schema = JsonSchemaService.Impl.get(originalFile.project).getSchemaObject(originalFile) ?: return emptyList()
    val checker = JsonSchemaComplianceChecker(schema, JsonLikePsiWalker.getWalker(fileWithSuggestion, schema) ?: return emptyList())
    // Each root is checked on its own, and the problems of all roots are joined.
    return getFileRoots(fileWithSuggestion).flatMap { root ->
      checker.annotate(root).mapNotNull { (element, message) ->
        val locationInSuggestion = getLocationInSuggestion(element.textRange, suggestionOffset, suggestion) ?: return@mapNotNull null
        CorrectnessError(locationInSuggestion, Severity.CRITICAL, message)
      }
    }
  }
}
