/*
 * Weakly warns when a shell-form ENTRYPOINT does not begin its command with exec, and offers a
 * quick fix that inserts it. The visitor compares the text of the first code leaf after the
 * command's first child with exec. The fix uses that same first child as its insertion point, so
 * both sides depend on the keyword being the command element's first child.
 */
package com.intellij.docker.dockerFile.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.parser.psi.DockerFileEntrypointCommand
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset

class DockerFileEntrypointWithoutExecInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    return if (holder.file is DockerPsiFile) EntrypointWithExecInspector(holder, isOnTheFly) else PsiElementVisitor.EMPTY_VISITOR
  }

  private class EntrypointWithExecInspector(holder: ProblemsHolder, onTheFly: Boolean) : DockerFileInspectorBase(holder, onTheFly) {
    override fun visitEntrypointCommand(o: DockerFileEntrypointCommand) {
      // in case of errors in parsing
      if (PsiTreeUtil.findChildOfType(o, PsiErrorElement::class.java) != null) return
      // json form
      if (o.parametersInJsonForm != null) return
      val entrypointElem = o.firstChild
      // nextCodeLeaf skips whitespace. A bare ENTRYPOINT with no argument yields null, and nothing
      // is reported.
      val firstArg = PsiTreeUtil.nextCodeLeaf(entrypointElem) ?: return
      if (firstArg.text != "exec") {
        // The problem is registered on the whole command, which the quick fix then receives as
        // descriptor.psiElement.
        registerProblem(listOf(o), DockerBundle.message("DockerFileEntrypointWithoutExecInspection.problem"), ProblemHighlightType.WEAK_WARNING, EntrypointWithExecQuickFix())
      }
    }
  }

  private class EntrypointWithExecQuickFix : LocalQuickFix {
    override fun getFamilyName(): String {
      return DockerBundle.message("DockerFileEntrypointWithoutExecInspection.quickfix")
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      val entrypointElem = descriptor.psiElement.firstChild
      val fileDocument = entrypointElem!!.containingFile.fileDocument
      // The fix edits the document text directly, so ENTRYPOINT nginx -g becomes ENTRYPOINT exec
      // nginx -g.
      fileDocument.insertString(entrypointElem.endOffset, " exec")
    }
  }
}
