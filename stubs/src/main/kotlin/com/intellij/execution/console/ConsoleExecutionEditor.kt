// Stand-in for the host platform: a console's input editor (headless: an editor over the console file's document).
package com.intellij.execution.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent
import javax.swing.JPanel

class ConsoleExecutionEditor(private val helper: LanguageConsoleImpl.Helper) : Disposable {
  val document: Document = Document("")
  val editor: EditorEx = EditorEx(helper.project, document, EditorKind.CONSOLE)
  val currentEditor: EditorEx get() = editor
  val virtualFile: VirtualFile get() = helper.virtualFile
  val component: JComponent = JPanel()
  var prompt: String? = "> "
  var promptAttributes: ConsoleViewContentType = ConsoleViewContentType.USER_INPUT
  var isEditable: Boolean = true

  fun initComponent() {}

  /**
   * Releases nothing in this stub; the platform class releases its editor here.
   */
  override fun dispose() {}
}
