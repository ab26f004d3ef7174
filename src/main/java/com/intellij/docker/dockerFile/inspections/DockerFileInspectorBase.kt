/*
 * Base visitor for Dockerfile inspections: it keeps the problems holder and the on-the-fly flag
 * that each descriptor it registers needs.
 */
package com.intellij.docker.dockerFile.inspections

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.dockerFile.parser.psi.DockerFileStringLiteral
import com.intellij.docker.dockerFile.parser.psi.DockerFileVisitor
import com.intellij.psi.PsiElement

abstract class DockerFileInspectorBase(protected val myHolder: ProblemsHolder, protected val isOnTheFly: Boolean) : DockerFileVisitor() {
  /** One problem over the elements, from the first to the last. */
  protected fun registerProblem(elements: List<PsiElement>, message: String, type: ProblemHighlightType, vararg fixes: LocalQuickFix) {
    // The list must not be empty, since first() throws on it. A one-element list gives a range
    // over just that element.
    myHolder.registerProblem(myHolder.manager.createProblemDescriptor(elements.first(), elements.last(), message, type, isOnTheFly, *fixes))
  }

  /**
   * The lexer makes STRING tokens for both quote kinds in the JSON form, so this picks out the
   * single-quoted ones.
   */
  protected fun isSingleQuoted(literal: DockerFileStringLiteral): Boolean = literal.text.startsWith("'")
}
