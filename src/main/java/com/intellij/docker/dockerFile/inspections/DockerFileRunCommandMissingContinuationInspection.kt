/*
 * Flags lines inside a Dockerfile RUN command that end without a backslash continuation, and
 * offers one fix that adds the missing backslashes. The visitor collects the offending whitespace
 * elements and reports each one on the element just before it. It hands the whole list to one
 * shared quick fix, which rewrites those whitespace elements in place.
 */
package com.intellij.docker.dockerFile.inspections

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.docker.dockerFile.utils.addProblem
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.util.PsiTreeUtil

class DockerFileRunCommandMissingContinuationInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) : PsiElementVisitor {
    // Non-Docker files get the empty visitor, so RUN checks never run on other file types.
    return if (holder.file is DockerPsiFile) RunInspector(holder, isOnTheFly) else PsiElementVisitor.EMPTY_VISITOR
  }

  private class RunInspector(holder: ProblemsHolder, isOnTheFly: Boolean) : DockerFileInspectorBase(holder, isOnTheFly) {
    override fun visitRunCommand(o: DockerFileRunCommand) {
      // Searches all descendants, not only direct children, so line breaks nested deeper in the
      // command's subtree are also checked.
      val whiteSpaces = PsiTreeUtil.findChildrenOfType(o, PsiWhiteSpace::class.java)
      // A whitespace counts only if, after dropping spaces, it is exactly one newline: two spaces
      // plus a newline matches, but two newlines or a tab plus a newline do not. Whitespace right
      // after a comment is skipped.
      val missingContinuations = whiteSpaces
                                   .filter { whiteSpace -> (whiteSpace.text.filter { it != ' '} == "\n") && whiteSpace.prevSibling !is PsiComment }
      if (missingContinuations.isEmpty()) return
      // Every problem carries the same fix built from the full list, so applying it from any one
      // highlight repairs every reported break in this command.
      missingContinuations.forEach { missingContinuation ->
        myHolder.addProblem(missingContinuation.prevSibling, DockerBundle.message("DockerFileRunCommandMissingContinuationInspection.description"), fixes = arrayOf<LocalQuickFix>(AddBackslashesQuickFix(missingContinuations)), onTheFly = true)
      }
    }
  }

  private class AddBackslashesQuickFix(private val missingContinuations: List<PsiWhiteSpace>): LocalQuickFix {
    override fun getFamilyName(): String =  DockerBundle.message("AddBacklashesQuickFix.intention.family")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      // Each whitespace is cast to a leaf so its text can be replaced. A break after text becomes
      // a space, a backslash and a newline. A break after other whitespace gets only a backslash
      // and a newline, so spacing is not doubled.
      missingContinuations.forEach { whiteSpace -> (whiteSpace as LeafElement).replaceWithText(if(whiteSpace.prevSibling is PsiWhiteSpace) "\\\n" else " \\\n") }
    }

    override fun getFileModifierForPreview(target: PsiFile): FileModifier {
      // The preview works on a copy of the file, so each stored element is mapped to its
      // counterpart in target and the real file stays untouched.
      return AddBackslashesQuickFix(missingContinuations.map { whiteSpace -> PsiTreeUtil.findSameElementInCopy(whiteSpace, target) })
    }
  }
}
