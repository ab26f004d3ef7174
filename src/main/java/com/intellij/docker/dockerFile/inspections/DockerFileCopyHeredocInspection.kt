/*
 * Flags an ADD or COPY command in shell form whose final argument is a heredoc, reporting an error
 * on that last heredoc. Commands with parse errors or JSON-form parameters are skipped.
 */
package com.intellij.docker.dockerFile.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.i18n.DockerBundle
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.util.PsiTreeUtil

class DockerFileCopyHeredocInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    return if (holder.file is DockerPsiFile) HeredocCopyInspector(holder, isOnTheFly) else PsiElementVisitor.EMPTY_VISITOR
  }

  private class HeredocCopyInspector(holder: ProblemsHolder, onTheFly: Boolean) : DockerFileInspectorBase(holder, onTheFly) {
    override fun visitAddOrCopyCommand(o: DockerFileAddOrCopyCommand) {
      if (PsiTreeUtil.hasErrorElements(o)) return
      // json form
      if (o.parametersInJsonForm != null) return
      val lastHeredoc = o.heredocStartList.lastOrNull() ?: return
      val lastFile = o.fileOrUrlList.lastOrNull()
      // If a file or URL comes after the last heredoc, the heredoc is not the final argument, as
      // in COPY <<EOF /dst, so nothing is reported.
      if (lastFile != null && lastHeredoc.textRange.startOffset < lastFile.textRange.startOffset) return
      // no file arguments and a single heredoc
      if (lastFile == null && o.heredocStartList.size < 2) return
      // The COPY or ADD keyword text is placed in the message. If neither keyword is present,
      // nothing is reported.
      val cmd = o.copyKeyword?.text ?: o.addKeyword?.text ?: return
      registerProblem(listOf(lastHeredoc), DockerBundle.message("DockerFileCopyHeredocInspection.problem", cmd), ProblemHighlightType.GENERIC_ERROR)
    }
  }
}
