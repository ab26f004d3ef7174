// Stand-in for the host platform: the launcher's command for completion checks, and the inline-completion host's part in
// them: it runs the enrichers registered for the file's language on a suggestion, asks the registered YAML skip-location
// checkers and context collectors (YAML files only) about the caret, and prints what they give.
package host

import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.EnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.SpecialRange
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricherBase
import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextItem
import com.intellij.ml.llm.yaml.completion.YamlSkipLocationChecker
import com.intellij.ml.llm.yaml.completion.context.YamlContextCollector
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.YAMLLanguage

object CompletionChecks {
  /** The enrichers registered for the file's language (made with its string-literal support), and one over the tools registered for it. */
  fun enrichers(file: PsiFile): List<SuggestionEnricherBase> {
    val supporter = MLCompletionStringLiteralSupporter()
    fun forLanguage(name: String) = PluginXml.extensionPoint("com.intellij.ml.inline.completion.$name").filter { it.attributes["language"] == file.language.id }
    val enrichers = forLanguage("suggestionEnricher").map {
      val type = Class.forName(it.attributes.getValue("implementationClass"))
      type.getDeclaredConstructor(MLCompletionStringLiteralSupporter::class.java).also { c -> c.isAccessible = true }.newInstance(supporter) as SuggestionEnricherBase
    }
    val tools = forLanguage("enrichmentTool").map { it.instance as EnrichmentTool }
    return enrichers + listOfNotNull(tools.takeIf { it.isNotEmpty() }?.let { SuggestionEnricherBase(it, supporter) })
  }

  /** What the enrichers find in the suggestion at the offset; the rest of the caret's line is its suffix. */
  fun enrich(file: PsiFile, offset: Int, suggestion: String): List<SpecialRange> {
    val suffix = file.text.substring(offset).substringBefore('\n')
    return enrichers(file).flatMap { it.enrich(file, offset, suggestion, suffix, null) }
  }

  /** The first reason a registered checker gives to skip completion at the caret, with the checker. */
  fun skipReason(file: PsiFile, offset: Int): Pair<SkipLocationReason, YamlSkipLocationChecker>? {
    if (file.language != YAMLLanguage.INSTANCE) return null
    return PluginXml.extensions<YamlSkipLocationChecker>("com.intellij.ml.llm.yaml.skipLocationChecker")
      .firstNotNullOfOrNull { checker -> checker.skipLocation(MLCompletionParameters(file, offset))?.let { it to checker } }
  }

  /** The registered context collectors by their order, with what each gives at the caret. */
  fun context(file: PsiFile, offset: Int): List<Pair<YamlContextCollector, List<ContextItem>>> {
    if (file.language != YAMLLanguage.INSTANCE) return emptyList()
    return PluginXml.extensions<YamlContextCollector>("com.intellij.ml.llm.yaml.contextCollector").sortedBy { it.order }
      .map { it to it.collect(MLCompletionParameters(file, offset)) }
  }
}

internal val completionChecksCommands: Map<String, Command>
  get() = mapOf(
    "suggest" to { argument ->
      val (path, position, text) = argument.split(' ', limit = 3)
      val suggestion = text.replace("\\n", "\n")
      val file = PsiManager.getInstance(project).findFile(file(path))
      val offset = file.text.lineSequence().take(position.substringBefore(':').toInt() - 1).sumOf { it.length + 1 } + position.substringAfter(':').toInt() - 1
      println("Suggestion \"$text\" at $path $position (${file.language.id})")
      val enrichers = CompletionChecks.enrichers(file)
      println("Enrichers: " + enrichers.joinToString { it.javaClass.simpleName }.ifEmpty { "none" })
      for (range in CompletionChecks.enrich(file, offset, suggestion)) {
        val start = range.range.startOffset
        val end = range.range.endOffset
        println("  " + if (range is CorrectnessError) "${range.severity} $start-$end \"${suggestion.substring(start, end)}\": ${range.message}" else "$range")
      }
      val skip = CompletionChecks.skipReason(file, offset)
      println("Completion: " + (skip?.let { "skipped, ${it.first} (${it.second.javaClass.simpleName})" } ?: "offered"))
      val context = CompletionChecks.context(file, offset)
      println("Context collectors:" + if (context.isEmpty()) " none" else "")
      for ((collector, items) in context) {
        println("  ${collector.order} ${collector.name}:" + if (items.isEmpty()) " nothing" else "")
        for (item in items) {
          println("    [${item.origin}] ${item.name}")
          item.text.trimEnd().lines().forEach { println("      $it") }
        }
      }
    },
  )
