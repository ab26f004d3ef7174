/*
 * Fits the shared JSON-schema context collection to YAML: the base class drives collection, and
 * these overrides supply the YAML schema lookup through the shared helpers, choose which PSI
 * element is matched against the schema and find the nearest YAML key.
 */
package com.intellij.ml.llm.yaml.json.completion

import com.intellij.json.psi.JsonPsiUtil
import com.intellij.ml.llm.json.completion.cloud.context.JsonSchemaBasedContextCollectorBase
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker
import com.jetbrains.jsonSchema.impl.JsonSchemaObject
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.psi.YAMLKeyValue

class YamlJsonSchemaContextCollector : JsonSchemaBasedContextCollectorBase() {

  override fun getId(): String = "json schema based context collector for yaml files"

  override fun getOrigin(): String = "yaml-json-schema"

  override fun isSchemaDefinedForFile(element: PsiFile) = isYamlSchemaDefinedForFile(element)

  override fun PsiFile.getSchemaOrNull(project: Project): JsonSchemaObject? {
    return getJsonSchemaForYamlFileOrNull(project)
  }

  /**
   * Files are returned whole, key-value pairs are narrowed to their key (which may be null), YAML
   * property keys are used as they are, and anything else is passed to the walker.
   */
  override fun findEffectiveElementToCheck(element: PsiElement, walker: JsonLikePsiWalker): PsiElement? {
    return when {
      element is PsiFile -> element
      element is YAMLKeyValue -> element.key
      element.language == YAMLLanguage.INSTANCE && JsonPsiUtil.isPropertyKey(element) -> element
      else -> walker.findElementToCheck(element)
    }
  }

  override fun getNearestKeyElement(psiElement: PsiElement): Pair<PsiElement, String>? {
    // A preceding sibling key-value is preferred over an enclosing one, and with neither the
    // result is null.
    val nearestKeyElement = PsiTreeUtil.getPrevSiblingOfType(psiElement, YAMLKeyValue::class.java)
                            ?: PsiTreeUtil.getParentOfType(psiElement, YAMLKeyValue::class.java)
                            ?: return null
    return Pair(nearestKeyElement, nearestKeyElement.keyText)
  }

}
