// Stand-in for the host platform: a console with an input line in a language (no editors here: no history viewer).
package com.intellij.execution.console

import com.intellij.execution.ui.ConsoleViewImpl
import com.intellij.openapi.editor.Editor

open class LanguageConsoleImpl(title: String) : ConsoleViewImpl(title) {
  /**
   * Always null in this stub; the platform's console gives its history editor.
   */
  val historyViewer: Editor? get() = null

  /** What a console is made of: its project, its file and title. */
  open class Helper(val project: com.intellij.openapi.project.Project, val virtualFile: com.intellij.openapi.vfs.VirtualFile) {
    var title: String = virtualFile.name

    open fun getFile(): com.intellij.psi.PsiFile? = null

    fun getFileSafe(): com.intellij.psi.PsiFile? = getFile()

    open fun setupEditor(editor: com.intellij.openapi.editor.ex.EditorEx) {}

    fun setLanguage(language: com.intellij.lang.Language) {}
  }
}
