/*
 * Limits the shared schema error enrichment to YAML files, whose roots come from the YAML
 * JSON-like PSI walker.
 */
package com.intellij.ml.llm.yaml.json.completion

import com.intellij.ml.llm.json.completion.cloud.corectness.JsonSchemaEnrichmentToolBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.schema.YamlJsonPsiWalker

class YamlJsonSchemaErrorEnrichmentTool : JsonSchemaEnrichmentToolBase() {
  override fun isTargetType(file: PsiFile): Boolean = file is YAMLFile

  override fun getFileRoots(file: PsiFile): Collection<PsiElement> {
    // Other file types get an empty root list and never reach the YAML walker.
    if (!isTargetType(file)) return emptyList()
    return YamlJsonPsiWalker.INSTANCE.getRoots(file)
  }
}
