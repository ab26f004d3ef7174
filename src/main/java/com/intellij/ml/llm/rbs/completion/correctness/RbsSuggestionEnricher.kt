/*
 * Assembles the checks run against an RBS completion suggestion and builds the file they inspect.
 * The base class receives the annotator and highlighting tools, one inspection tool per listed RBS
 * inspection, and a syntax-error tool, together with the string literal supporter.
 * buildFileWithSuggestion produces a new RBS PSI file whose text has the suggestion spliced in at
 * the offset.
 */
package com.intellij.ml.llm.rbs.completion.correctness

import com.intellij.lang.ruby.rbs.inspections.inheritance.RbsModuleUsedAsSuperclassInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsBadTypeArgumentTypeInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsBadTypeVariableDefaultTypeInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsConflictingTypeVariableCountInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsConflictingTypeVariableVarianceInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsCyclicClassModuleAliasDeclarationInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsDuplicateDeclarationsInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsDuplicateKeywordParameterInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsInconsistentClassModuleAliasInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsIncorrectInclusionCallInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsIncorrectTypeArgumentCountInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsIncorrectTypeArgumentVarianceInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsInvalidMethodOverloadInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsInvalidTypeArgumentUsageInspection
import com.intellij.lang.ruby.rbs.inspections.probableBugs.RbsUnresolvedReferenceInspection
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricherBase
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.PsiFileFactoryImpl
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.util.PsiUtilCore
import com.intellij.ruby.rbs.common.RbsLanguage

internal class RbsSuggestionEnricher(stringLiteralSupporter: MLCompletionStringLiteralSupporter) : SuggestionEnricherBase(
  listOf(
    RbsAnnotatorEnrichmentTool(),
    RbsHighlightingEnrichmentTool(),

    // RBS Inspections
    RbsInspectionEnrichmentTool(RbsModuleUsedAsSuperclassInspection()),
    RbsInspectionEnrichmentTool(RbsBadTypeArgumentTypeInspection()),
    RbsInspectionEnrichmentTool(RbsBadTypeVariableDefaultTypeInspection()),
    RbsInspectionEnrichmentTool(RbsConflictingTypeVariableCountInspection()),
    RbsInspectionEnrichmentTool(RbsConflictingTypeVariableVarianceInspection()),
    RbsInspectionEnrichmentTool(RbsCyclicClassModuleAliasDeclarationInspection()),
    RbsInspectionEnrichmentTool(RbsDuplicateDeclarationsInspection()),
    RbsInspectionEnrichmentTool(RbsDuplicateKeywordParameterInspection()),
    RbsInspectionEnrichmentTool(RbsInconsistentClassModuleAliasInspection()),
    RbsInspectionEnrichmentTool(RbsIncorrectInclusionCallInspection()),
    RbsInspectionEnrichmentTool(RbsIncorrectTypeArgumentCountInspection()),
    RbsInspectionEnrichmentTool(RbsIncorrectTypeArgumentVarianceInspection()),
    RbsInspectionEnrichmentTool(RbsInvalidMethodOverloadInspection()),
    RbsInspectionEnrichmentTool(RbsInvalidTypeArgumentUsageInspection()),
    RbsInspectionEnrichmentTool(RbsUnresolvedReferenceInspection()),

    RbsSyntaxErrorEnrichmentTool()
  ),
  stringLiteralSupporter
) {
  /**
   * Builds the checked text from three parts: the original text up to the offset, then the
   * suggestion and a space, then the rest of the original after skipping one character per matched
   * enclosure index.
   */
  override fun buildFileWithSuggestion(
    originalFile: PsiFile,
    suggestionOffset: Int,
    suggestion: String,
    suffix: String,
    matchedEnclosuresIndices: Set<Int>?
  ): PsiFile {
    // Null indices count as zero, so no original character is skipped. Only the number of indices
    // matters, and the skipped characters are always the ones right after the offset.
    val eatenEnclosures = matchedEnclosuresIndices?.size ?: 0

    // Enclosing characters already matched by the suggestion are dropped from the original text
    val newFileBody = originalFile.text.let { it.take(suggestionOffset) + suggestion + " " + it.drop(suggestionOffset + eatenEnclosures) }
    // The cast assumes the project's PsiFileFactory is a PsiFileFactoryImpl. The new file reuses
    // the original's name and virtual file but is always parsed as RBS.
    return (PsiFileFactoryImpl.getInstance(originalFile.project) as PsiFileFactoryImpl).createFileFromText(
      originalFile.name,
      RbsLanguage.getInstance(),
      newFileBody,
      true,
      true,
      false,
      PsiUtilCore.getVirtualFile(originalFile)
    ).also {
      // Setting originalFile links the copy back to the edited file; a result that is not a
      // PsiFileImpl is returned without that link.
      if (it is PsiFileImpl) {
        it.originalFile = originalFile
      }
    }
  }
}
