/*
 * Reports single-quoted string literals inside JSON-form Dockerfile parameters as errors, and
 * offers a fix that rewrites them with double quotes. All single-quoted literals of one JSON array
 * go into one problem with one fix. The fix rebuilds each literal by parsing a throwaway ADD
 * command and swapping in the literal it yields.
 */
package com.intellij.docker.dockerFile.inspections

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.agent.util.unquote
import com.intellij.docker.dockerFile.DockerLanguage
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileParametersInJsonForm
import com.intellij.docker.dockerFile.parser.psi.DockerFileStringLiteral
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil

/**
 * Inspection for detecting JSON parameters with single quotes
 * and provide quick-fix to convert to double quotes.
 */
class DockerJsonFormStringLiteralsInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    // Only Docker files are inspected; other files get the empty visitor.
    return if (holder.file is DockerPsiFile) JsonFormInspector(holder, isOnTheFly) else PsiElementVisitor.EMPTY_VISITOR
  }

  private class JsonFormInspector(holder: ProblemsHolder, isOnTheFly: Boolean) : DockerFileInspectorBase(holder, isOnTheFly) {
    override fun visitParametersInJsonForm(o: DockerFileParametersInJsonForm) {
      // Keeps only the literals for which isSingleQuoted holds, so any double-quoted entries in
      // the same array are left alone.
      val singleQuotedLiterals = o.stringLiteralList.filter { isSingleQuoted(it) }

      // An array with no single-quoted literal produces no problem at all.
      if (singleQuotedLiterals.isNotEmpty()) {
        registerProblem(singleQuotedLiterals,
                        DockerBundle.message("DockerJsonFormStringLiteralsInspection.problem"),
                        ProblemHighlightType.GENERIC_ERROR,
                        AddDoubleQuotesFix(singleQuotedLiterals)
        )
      }
    }
  }

  private class AddDoubleQuotesFix(private val literals: List<DockerFileStringLiteral>) : LocalQuickFix {
    override fun getFamilyName(): String {
      return DockerBundle.message("DockerJsonFormStringLiteralsInspection.quickfix")
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      // Each literal's text goes through unquote, and the result is wrapped in double quotes
      // inside a synthetic ADD command with one JSON element.
      literals.forEach { literal ->

        val unquoted = unquote(literal.text)

        // Parsing a small in-memory Docker file yields a properly typed string-literal element,
        // which replace needs instead of plain text.
        val content = PsiFileFactory.getInstance(project).createFileFromText(
          DockerLanguage, "ADD [\"$unquoted\"]") as DockerPsiFile

        // Relies on the synthetic text parsing into an ADD or COPY command as the first child,
        // with JSON-form parameters; otherwise the cast or the non-null assertion throws.
        val parametersInJsonForm = (content.firstChild as DockerFileAddOrCopyCommand).parametersInJsonForm!!
        val element: PsiElement = parametersInJsonForm.stringLiteralList.first()

        // Only the literal itself is swapped, so the rest of the array and the command keep their
        // original text.
        literal.replace(element)
      }
    }

    override fun getFileModifierForPreview(target: PsiFile): FileModifier {
      // The preview runs on a copy, so the stored literals are mapped to their matching elements
      // in target before the fix is replayed there.
      return AddDoubleQuotesFix(literals.map { literal -> PsiTreeUtil.findSameElementInCopy(literal, target) })
    }
  }
}
