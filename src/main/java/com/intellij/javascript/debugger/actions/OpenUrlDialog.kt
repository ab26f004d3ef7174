/*
 * Shows a modal dialog where the user types or picks a URL, then opens the matching virtual file
 * in an editor. The editable combo box is filled from the project's recent URL entries, and each
 * edit re-validates the typed text to enable or disable OK. On OK the URL is resolved through
 * VirtualFileManager. An unresolved URL shows an error and keeps the dialog open; a resolved one
 * closes the dialog, is stored as a recent entry and is opened with focus.
 */
package com.intellij.javascript.debugger.actions

import com.intellij.CommonBundle
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.ui.RecentsManager
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.Urls
import com.intellij.util.ui.JBUI
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.text.JTextComponent
import org.jetbrains.annotations.NonNls

internal class OpenUrlDialog(private val project: Project) : DialogWrapper(project, true) {
  private val comboBoxModel = DefaultComboBoxModel<String>()
  private lateinit var urlComboBox: ComboBox<String>
  private val panel: DialogPanel

  init {
    panel = panel {
      row(JSDebuggerBundle.message("action.JavaScriptDebugger.OpenUrl.dialog.label")) {
        urlComboBox = comboBox(comboBoxModel)
          .align(AlignX.FILL)
          .applyToComponent {
            preferredSize = JBUI.size(300, preferredSize.height)
            isEditable = true
          }
          .validationOnInput {
            enableOkIfValid()
            null
          }
          .component
      }
    }
    title = JSDebuggerBundle.message("action.JavaScriptDebugger.OpenUrl.dialog.title")

    @Suppress("UNCHECKED_CAST")
    val urls = RecentsManager.getInstance(project).getRecentEntries(RECENT_URLS_KEY) as MutableList<String>?
    if (urls.isNullOrEmpty()) {
      comboBoxModel.selectedItem = HTTP
    }
    else {
      comboBoxModel.addAll(urls)
    }
    // init() builds the dialog from createCenterPanel, so it has to come after panel is assigned
    // above.
    init()
    initValidation()
  }

  private fun enableOkIfValid() {
    okAction.isEnabled = isUrlValid()
  }

  private fun isUrlValid(): Boolean {
    // Reads the editor's text rather than the model's selection, so the check follows each
    // keystroke.
    val url = (urlComboBox.editor.editorComponent as JTextComponent).text
    if (url.isEmpty()) return false
    // Both a parse that throws and one that yields null count as invalid; an empty string returns
    // false before parsing.
    return try {
      Urls.parseEncoded(url)?.toExternalForm() != null
    }
    catch (e: Throwable) {
      false
    }
  }

  override fun doOKAction() {
    val url = getUrl()
    val file = VirtualFileManager.getInstance().findFileByUrl(url)
    if (file == null) {
      Messages.showErrorDialog(project,
                               JSDebuggerBundle.message("action.JavaScriptDebugger.OpenUrl.dialog.error", url),
                               CommonBundle.getErrorTitle())
      // Returning before super.doOKAction keeps the dialog open so the user can correct the URL.
      return
    }

    super.doOKAction()
    RecentsManager.getInstance(project).registerRecentEntry(RECENT_URLS_KEY, url)
    FileEditorManager.getInstance(project).openFile(file, true)!!
  }

  private fun getUrl() = comboBoxModel.selectedItem as String

  override fun createCenterPanel() = panel

  override fun getPreferredFocusedComponent() = urlComboBox
}

/**
 * Key shared by the constructor, which reads the recent URLs, and doOKAction, which records them.
 */
@NonNls
internal const val RECENT_URLS_KEY = "OPEN_URL_DIALOG"

@NlsSafe
internal const val HTTP = "http://"
