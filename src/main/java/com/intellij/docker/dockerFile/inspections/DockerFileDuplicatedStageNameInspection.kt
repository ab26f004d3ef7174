/*
 * Reports every FROM stage whose declared name repeats an earlier one, marking each repeat and the
 * first declaration as errors. The visitor keeps a map from each seen name to its first declaring
 * element. That entry becomes null once the first element has been reported.
 */
package com.intellij.docker.dockerFile.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromStageDeclaration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

import java.util.LinkedHashMap

class DockerFileDuplicatedStageNameInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    return if (holder.file is DockerPsiFile) DuplicatedStageNameInspector(holder, isOnTheFly) else PsiElementVisitor.EMPTY_VISITOR
  }

  private class DuplicatedStageNameInspector(holder: ProblemsHolder, isOnTheFly: Boolean) : DockerFileInspectorBase(holder, isOnTheFly) {
    /**
     * The map is created with each visitor built in buildVisitor, so names are collected anew on
     * every pass.
     */
    private val usedNames: MutableMap<String, PsiElement?> = LinkedHashMap()

    override fun visitFromStageDeclaration(o: DockerFileFromStageDeclaration) {
      val nameElement = o.declaredName
      val name = nameElement.text
      if (usedNames.containsKey(name)) {
        reportProblem(nameElement, name)
        val prevElem = usedNames[name]
        if (prevElem != null) {
          reportProblem(prevElem, name)
          // Null marks the first declaration as already reported. For stages named a, a, a, the
          // second reports itself and the first, and the third reports only itself.
          usedNames[name] = null
        }
      }
      else {
        usedNames[name] = nameElement
      }
    }

    private fun reportProblem(nameElement: PsiElement, name: String) {
      registerProblem(listOf(nameElement), DockerBundle.message("DockerFileDuplicatedStageNameInspection.problem", name), ProblemHighlightType.GENERIC_ERROR)
    }
  }
}
