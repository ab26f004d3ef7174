// Stand-in for the LLM completion plug-in: the context sent with a completion request, from collectors. The two common
// strategies pick text of the project's other files of the given languages by the words they share with the file.
package com.intellij.ml.llm.completion.cloud.context.mainEditor

import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.psi.util.PsiUtilCore
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isRegularFile
import kotlin.io.path.name
import kotlin.io.path.readText

/** A piece of context: where it comes from, what it is about and its text. */
class ContextItem(val origin: String, val name: String, val text: String)

interface ContextCollector {
  fun collect(parameters: MLCompletionParameters): List<ContextItem>

  companion object {
    val EMPTY: ContextCollector = object : ContextCollector {
      override fun collect(parameters: MLCompletionParameters) = emptyList<ContextItem>()
    }
  }
}

/** The context of each of the collectors, in turn. */
class CombinedCollector(val name: String, private val collectors: List<ContextCollector>) : ContextCollector {
  override fun collect(parameters: MLCompletionParameters) = collectors.flatMap { it.collect(parameters) }
}

/** The launcher keeps no history of viewed files, so there is nothing recently viewed. */
object RecentlyViewedContextCollector : ContextCollector {
  override fun collect(parameters: MLCompletionParameters) = emptyList<ContextItem>()
}

object CodeEngineCommonStrategies {
  /** The chunks (up to 4 lines) of other files that share the most words with the 3 lines before the caret; the best 2. */
  fun fullLineRag(languages: Set<Language>): ContextCollector = object : ContextCollector {
    override fun collect(parameters: MLCompletionParameters): List<ContextItem> {
      val query = words(parameters.file.text.take(parameters.offset).lines().takeLast(3).joinToString("\n"))
      return otherFiles(parameters, languages).flatMap { (path, text) ->
        text.lines().chunked(4).mapIndexed { index, chunk -> Triple("$path:${index * 4 + 1}", chunk.joinToString("\n"), iou(query, words(chunk.joinToString(" ")))) }
      }.filter { it.third > 0 }.sortedByDescending { it.third }.take(2).map { ContextItem("rag", it.first, it.second) }
    }
  }

  /** The other file whose words overlap most with the file's (intersection over union). */
  fun intersectionOverUnion(languages: Set<Language>): ContextCollector = object : ContextCollector {
    override fun collect(parameters: MLCompletionParameters): List<ContextItem> {
      val own = words(parameters.file.text)
      return otherFiles(parameters, languages).map { (path, text) -> Triple(path, text, iou(own, words(text))) }
        .filter { it.third > 0 }.maxByOrNull { it.third }?.let { listOf(ContextItem("iou", it.first, it.second)) }.orEmpty()
    }
  }

  private fun words(text: String) = Regex("\\w+").findAll(text).map { it.value }.toSet()

  private fun iou(a: Set<String>, b: Set<String>) = if (a.isEmpty() && b.isEmpty()) 0.0 else (a intersect b).size.toDouble() / (a union b).size

  /** The project's other files of the languages, by path from the project folder, with their text. */
  private fun otherFiles(parameters: MLCompletionParameters, languages: Set<Language>): List<Pair<String, String>> {
    val root = Path.of(parameters.file.project.basePath)
    val own = PsiUtilCore.getVirtualFile(parameters.file)?.toNioPath()
    return Files.walk(root).use { paths ->
      paths.filter { it.isRegularFile() && it != own && root.relativize(it).none { part -> part.name.startsWith(".") } }
        .filter { (FileTypeManager.getInstance().getFileTypeByFileName(it.name) as? LanguageFileType)?.language in languages }
        .sorted().toList()
    }.map { root.relativize(it).toString() to it.readText() }
  }
}
