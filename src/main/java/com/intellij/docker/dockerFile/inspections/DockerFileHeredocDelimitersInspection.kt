/*
 * Detects heredocs in ADD, COPY and RUN commands that never reach their closing marker, and offers
 * a quick fix that appends the missing markers. Both command visitors pass their heredoc starts
 * and bodies to one counting check. That check treats the trailing starts as the unclosed ones and
 * registers an error on them. The quick fix carries the marker lines prepared by the check and
 * writes them at the end of the flagged element, or of its parent when that element is a heredoc
 * start.
 */
package com.intellij.docker.dockerFile.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileHeredoc
import com.intellij.docker.dockerFile.parser.psi.DockerFileHeredocStart
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.psi.util.endOffset

class DockerFileHeredocDelimitersInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    return if (holder.file is DockerPsiFile) HeredocDelimitersInspector(holder, isOnTheFly) else PsiElementVisitor.EMPTY_VISITOR
  }

  private class HeredocDelimitersInspector(holder: ProblemsHolder, onTheFly: Boolean) : DockerFileInspectorBase(holder, onTheFly) {
    override fun visitAddOrCopyCommand(o: DockerFileAddOrCopyCommand) {
      if (PsiTreeUtil.hasErrorElements(o)) return
      val heredocStartList = o.heredocStartList
      val heredocList = o.heredocList
      checkArgumentMismatch(heredocStartList, heredocList)
    }

    override fun visitRunCommand(o: DockerFileRunCommand) {
      if (PsiTreeUtil.hasErrorElements(o)) return
      val heredocStartList = o.heredocStartList
      val heredocList = o.heredocList
      checkArgumentMismatch(heredocStartList, heredocList)
    }

    /**
     * diff counts starts that have no body, plus one if the final body lacks its end marker. For
     * example, three starts and two bodies with the last one unterminated give 1 + 1 = 2, so the
     * last two starts are flagged. A diff of zero or less reports nothing.
     */
    private fun checkArgumentMismatch(heredocStartList: List<DockerFileHeredocStart>, heredocList: List<DockerFileHeredoc>) {
      var diff = heredocStartList.size - heredocList.size
      heredocList.lastOrNull()?.let {
        if (it.lastChild.elementType != DockerTokenTypes.HEREDOC_MARKER_END) diff++
      }

      if (diff > 0) {
        val unclosedMarkers = heredocStartList.takeLast(diff)
        // The marker text of each unclosed start is taken from its last child.
        val unclosedMarkersText = unclosedMarkers.map { it.lastChild.text }
        // Markers EOF and END give "EOF, END" for the message and "\nEOF\nEND" for the fix.
        val text = unclosedMarkersText.joinToString(", ")
        val textNl = unclosedMarkersText.joinToString("\n", prefix = "\n") // prefix puts the first marker on its own line
        val problemText = DockerBundle.message("DockerFileHeredocDelimitersInspection.problem", text)
        registerProblem(unclosedMarkers, problemText, ProblemHighlightType.GENERIC_ERROR, AppendMissingMarkersQuickFix(textNl))
      }
    }
  }

  /**
   * text is fixed when the problem is built, so applying the fix appends every marker from that
   * check at once.
   */
  private class AppendMissingMarkersQuickFix(val text: String) : LocalQuickFix {
    override fun getFamilyName(): String {
      return DockerBundle.message("DockerFileHeredocDelimitersInspection.quickfix")
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      var elem = descriptor.psiElement
      // A heredoc start is replaced by its parent, so the markers land after the element that
      // contains it rather than right after the start token.
      if (elem.elementType == DockerTokenTypes.HEREDOC_START) {
        elem = elem.parent
      }
      val fileDocument = elem.containingFile.fileDocument
      fileDocument.insertString(elem.endOffset, text)
    }
  }
}
