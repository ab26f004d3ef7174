// Stand-in for the host platform: the Alt+Enter actions at the caret (the fixes of the problems the registered
// inspections find on the caret's line), invoking one, and the popup that lists them.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import host.CodeInsight
import host.Host

class IntentionActionWithTextCaching(val action: IntentionAction) {
  /**
   * Reads the action's text on each call; the platform class caches it when made.
   */
  override fun toString(): String = action.text
}

class CachedIntentions(
  val intentions: List<IntentionActionWithTextCaching>,
  val inspectionFixes: List<IntentionActionWithTextCaching>,
  val errorFixes: List<IntentionActionWithTextCaching>,
  val notifications: List<IntentionActionWithTextCaching>,
) {
  val all: List<IntentionActionWithTextCaching> get() = intentions + inspectionFixes + errorFixes + notifications
}

private class QuickFixIntention(private val problem: CodeInsight.Problem, private val fix: LocalQuickFix) : IntentionAction {
  override fun getText(): String = fix.name

  override fun invoke(project: Project, editor: Editor, file: PsiFile) = CodeInsight.applyFix(project, problem, fix)
}

object ShowIntentionActionsHandler {
  fun calcCachedIntentions(project: Project, editor: Editor, file: PsiFile): CachedIntentions {
    val line = CodeInsight.lineOf(file, editor.caretOffset)
    val (errors, others) = CodeInsight.inspect(file).filter { it.line == line }
      .partition { it.descriptor.highlightType == ProblemHighlightType.GENERIC_ERROR }
    fun fixes(problems: List<CodeInsight.Problem>) = problems.flatMap { p -> p.descriptor.fixes.map { IntentionActionWithTextCaching(QuickFixIntention(p, it)) } }
    // Intentions and notifications stay empty here; the platform also lists intention actions.
    return CachedIntentions(emptyList(), fixes(others), fixes(errors), emptyList())
  }

  fun chooseActionAndInvoke(file: PsiFile, editor: Editor?, action: IntentionAction, text: String): Boolean {
    Host.log("Alt+Enter invokes: $text")
    action.invoke(file.project, editor!!, file)
    return true
  }
}

object IntentionHintComponent {
  fun showIntentionHint(project: Project, file: PsiFile, editor: Editor, showExpanded: Boolean, cachedIntentions: CachedIntentions) {
    // Only logs in this stub; the platform shows a popup.
    Host.log("Alt+Enter popup: ${cachedIntentions.all}")
  }
}
