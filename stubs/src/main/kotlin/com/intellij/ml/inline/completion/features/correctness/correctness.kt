// Stand-in for the inline-completion plug-in: checks of a suggestion. An enricher puts the suggestion into a copy of the file
// and its tools report ranges of the suggestion: correctness errors and highlighting.
package com.intellij.ml.inline.completion.features.correctness

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.PsiFileFactoryImpl
import com.intellij.psi.util.PsiUtilCore
import host.CodeInsight

/** A range found in a suggestion. */
abstract class SpecialRange(val range: TextRange)

enum class Severity { CRITICAL, ACCEPTABLE }

class CorrectnessError(location: TextRange, val severity: Severity, val message: String?) : SpecialRange(location) {
  override fun toString() = "$severity $range: $message"
}

class HighlightedRange(range: TextRange, val attributes: TextAttributes) : SpecialRange(range) {
  override fun toString() = "highlighted $range: $attributes"
}

interface EnrichmentTool {
  enum class Aspect { RED_CODE_ANALYSIS, HIGHLIGHTING }

  val aspect: Aspect

  /** What the tool finds in the file with the suggestion put in at the offset. */
  fun enrich(originalFile: PsiFile, fileWithSuggestion: PsiFile, suggestionOffset: Int, suggestion: String): List<SpecialRange>

  /** The part of the file's range that lies in the suggestion, counted from the suggestion's start; null where none does. */
  fun getLocationInSuggestion(range: TextRange, suggestionOffset: Int, suggestion: String): TextRange? {
    val start = maxOf(range.startOffset, suggestionOffset)
    val end = minOf(range.endOffset, suggestionOffset + suggestion.length)
    if (start > end || start == end && range.startOffset != range.endOffset) return null
    return TextRange(start - suggestionOffset, end - suggestionOffset)
  }
}

/** Runs on each element of the file with the suggestion that overlaps the suggestion. */
abstract class OnRangeElementsEnrichmentTool(override val aspect: EnrichmentTool.Aspect) : EnrichmentTool {
  abstract fun runForElement(originalFile: PsiFile, suggestionOffset: Int, suggestion: String, element: PsiElement): List<SpecialRange>

  override fun enrich(originalFile: PsiFile, fileWithSuggestion: PsiFile, suggestionOffset: Int, suggestion: String): List<SpecialRange> {
    val end = suggestionOffset + suggestion.length
    return CodeInsight.descendants(fileWithSuggestion).filter { it.textRange.startOffset <= end && it.textRange.endOffset >= suggestionOffset }
      .flatMap { runForElement(originalFile, suggestionOffset, suggestion, it) }
  }
}

class LocalInspectionToolWrapper(val tool: LocalInspectionTool) {
  val id: String get() = tool.javaClass.simpleName.removeSuffix("Inspection")
}

/** Runs an inspection on the file with the suggestion. */
abstract class InspectionBasedEnrichmentTool(inspection: LocalInspectionTool, override val aspect: EnrichmentTool.Aspect) : EnrichmentTool {
  val toolWrapper = LocalInspectionToolWrapper(inspection)

  abstract fun convertInspectionsResults(originalPsi: PsiFile, offset: Int, suggestion: String, problemDescriptors: List<ProblemDescriptor>): List<CorrectnessError>

  fun getLocationInSuggestion(problemDescriptor: ProblemDescriptor, offset: Int, suggestion: String): TextRange? =
    getLocationInSuggestion(problemDescriptor.startElement.textRange, offset, suggestion)

  override fun enrich(originalFile: PsiFile, fileWithSuggestion: PsiFile, suggestionOffset: Int, suggestion: String): List<SpecialRange> {
    val holder = ProblemsHolder(InspectionManager(), fileWithSuggestion, true)
    val visitor = toolWrapper.tool.buildVisitor(holder, true)
    CodeInsight.descendants(fileWithSuggestion).forEach { it.accept(visitor) }
    return convertInspectionsResults(originalFile, suggestionOffset, suggestion, holder.results)
  }
}

/** Checks a suggestion for a language with its tools, on a copy of the file with the suggestion in it. */
open class SuggestionEnricherBase(private val tools: List<EnrichmentTool>, val stringLiteralSupporter: MLCompletionStringLiteralSupporter) {
  /** The suggestion goes in at the offset; the text after it stays as it is. */
  open fun buildFileWithSuggestion(originalFile: PsiFile, suggestionOffset: Int, suggestion: String, suffix: String,
                                   matchedEnclosuresIndices: Set<Int>?): PsiFile {
    val text = originalFile.text
    return (PsiFileFactoryImpl.getInstance(originalFile.project) as PsiFileFactoryImpl).createFileFromText(
      originalFile.name, originalFile.language, text.take(suggestionOffset) + suggestion + text.drop(suggestionOffset), false, true, false,
      PsiUtilCore.getVirtualFile(originalFile))
  }

  fun enrich(originalFile: PsiFile, suggestionOffset: Int, suggestion: String, suffix: String, matchedEnclosuresIndices: Set<Int>?): List<SpecialRange> {
    val file = buildFileWithSuggestion(originalFile, suggestionOffset, suggestion, suffix, matchedEnclosuresIndices)
    return tools.flatMap { it.enrich(originalFile, file, suggestionOffset, suggestion) }
  }
}
