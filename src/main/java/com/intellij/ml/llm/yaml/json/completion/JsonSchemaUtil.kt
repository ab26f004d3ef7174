/*
 * Tells whether a file has a JSON schema by asking the project's JsonSchemaService for the file's
 * schema object, where null means none.
 */
package com.intellij.ml.llm.yaml.json.completion

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.jsonSchema.ide.JsonSchemaService
import com.jetbrains.jsonSchema.impl.JsonSchemaObject

fun isYamlSchemaDefinedForFile(psiFile: PsiFile): Boolean {
  // Any non-null schema counts as defined, because the file type is not checked here.
  return psiFile.getJsonSchemaForYamlFileOrNull(psiFile.project) != null
}

fun PsiFile.getJsonSchemaForYamlFileOrNull(project: Project): JsonSchemaObject? {
  return JsonSchemaService.Impl.get(project).getSchemaObject(this)
}
