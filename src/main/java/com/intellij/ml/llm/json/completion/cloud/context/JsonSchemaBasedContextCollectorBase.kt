package com.intellij.ml.llm.json.completion.cloud.context

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker
import com.jetbrains.jsonSchema.impl.JsonSchemaObject

/**
 * Gives the keys the file's JSON schema allows near the caret: inside a property's value its own keys, after a property the
 * keys beside it, at the top the top-level ones; each with its type and description.
 */
abstract class JsonSchemaBasedContextCollectorBase : ContextCollector {
  abstract fun getId(): String

  abstract fun getOrigin(): String

  abstract fun isSchemaDefinedForFile(element: PsiFile): Boolean

  abstract fun PsiFile.getSchemaOrNull(project: Project): JsonSchemaObject?

  /** The element whose position in the schema is looked up for the property element, or null. */
  abstract fun findEffectiveElementToCheck(element: PsiElement, walker: JsonLikePsiWalker): PsiElement?

  /** The property nearest the element, with its name; null where there is none. */
  abstract fun getNearestKeyElement(psiElement: PsiElement): Pair<PsiElement, String>?

  override fun collect(parameters: MLCompletionParameters): List<ContextItem> {
    val file = parameters.file
    if (!isSchemaDefinedForFile(file)) return emptyList()
    val schema = file.getSchemaOrNull(file.project) ?: return emptyList()
    // The caret can sit just past the last token, where nothing is found, so the token before it
    // is tried, then the whole file.
    val element = file.findElementAt(parameters.offset) ?: file.findElementAt(parameters.offset - 1) ?: file
    val walker = JsonLikePsiWalker.getWalker(element, schema) ?: return emptyList()
    val nearest = getNearestKeyElement(element)
    val position = if (nearest == null) emptyList() else {
      // With no element to look up, the whole collector gives no context, not top-level keys.
      val keyPosition = walker.findPosition(findEffectiveElementToCheck(nearest.first, walker) ?: return emptyList())
      // A caret inside the nearest property (in its value) gets that property's own keys; a caret
      // after it gets its siblings. For example, position ["a", "b"] becomes ["a"].
      if (generateSequence(element) { it.parent }.any { it == nearest.first }) keyPosition else keyPosition.dropLast(1)
    }
    val properties = schema.findRelativeDefinition(position)?.properties.orEmpty()
    // Where the schema allows no keys here, no item is made.
    if (properties.isEmpty()) return emptyList()
    val place = if (position.isEmpty()) "top-level keys" else "keys under ${position.joinToString(".")}"
    val text = properties.entries.joinToString("\n") { (name, property) ->
      name + (property.type?.let { ": $it" } ?: "") + (property.description?.let { "  # $it" } ?: "")
    }
    // The title reads, for example, "id: keys under a.b (near 'c')".
    return listOf(ContextItem(getOrigin(), "${getId()}: $place" + (nearest?.let { " (near '${it.second}')" } ?: ""), text))
  }
}
