/*
 * Shows a read-only view of a script's source from a JavaScript debug VM, with a loading panel
 * until that source is downloaded. On construction it asks each attached JavaScript debug process
 * that has a VM for the script source, and starts a download through the VmScriptFile only if one
 * of them did not reject at once. Success puts a viewer-mode text editor inside the loading panel,
 * and failure marks the editor invalid. Until then, focus, selection and the text editor getter
 * work without an inner editor.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.BaseRemoteFileEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.XDebuggerManager
import java.awt.BorderLayout
import java.util.function.Consumer
import javax.swing.JComponent
import org.jetbrains.concurrency.Promise

class VmFileEditor(project: Project, file: VmScriptFile) : BaseRemoteFileEditor(project) {
  companion object {
    @NlsSafe
    private val EDITOR_NAME = "Vm"
  }

  private val file: VmScriptFile
  private var textEditor: TextEditor? = null
  private val loadingPanel: JBLoadingPanel

  /**
   * Written from the constructor and the download's error callback, and read through isValid(), so
   * writes must be visible across threads.
   */
  @Volatile
  private var isValid: Boolean

  init {
    this.file = file
    // The editor itself is passed as the parent disposable of the loading panel.
    loadingPanel = JBLoadingPanel(BorderLayout(), this, 300)
    isValid = true
    loadingPanel.startLoading()
    // download only if some attached debug process can provide the script source
    var downloadNeeded = false
    for (debugProcess in XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess::class.java)) {
      val viewSupport = debugProcess.debuggerViewSupport
      if (viewSupport.vm == null) {
        continue
      }
      // Only a source promise that is already rejected rules a process out. A pending or resolved
      // one counts as able to provide the script.
      if (debugProcess.getScriptSource(file.script).state != Promise.State.REJECTED) {
        downloadNeeded = true
        break
      }
    }
    if (downloadNeeded) {
      download(this.file)
    }
    else {
      // With no process able to supply the source, the spinner stops and the editor stays invalid
      // for its whole life.
      loadingPanel.stopLoading()
      isValid = false
    }
  }

  private fun download(file: VmScriptFile) {
    val handler: Promise<VirtualFile> = file.ensureDownloaded()
    handler.onSuccess(object : ConsumerOnEdt<VirtualFile>(myProject) {
      override fun consume(project: Project, file: VirtualFile) {
        loadingPanel.stopLoading()
        // A fresh text editor is built for the downloaded file. Viewer mode below makes it
        // read-only.
        val editor = TextEditorProvider.getInstance().createEditor(project, file) as TextEditor
        (editor.editor as? EditorEx)?.isViewer = true
        textEditor = editor
        contentLoaded()
        // Registering this editor as listener lets property changes of the inner editor reach it.
        textEditor!!.addPropertyChangeListener(this@VmFileEditor)
        loadingPanel.add(textEditor!!.component)
      }
    })
      .onError(Consumer<Throwable?> {
                 loadingPanel.stopLoading()
                 isValid = false
                 // Invalidating before contentRejected() means isValid() already returns false
                 // when the rejection is handled.
                 contentRejected()
               })
  }

  override fun isValid(): Boolean = isValid && super.isValid()

  override fun getComponent(): JBLoadingPanel = loadingPanel

  override fun getPreferredFocusedComponent(): JComponent? {
    // Before the download succeeds, or if it failed, focus goes to the loading panel.
    return if (textEditor == null) loadingPanel else textEditor!!.getPreferredFocusedComponent()
  }

  override fun getName(): String = EDITOR_NAME

  override fun selectNotify() {
    // Runs on the UI thread and does nothing while no inner editor has been created yet.
    UIUtil.invokeLaterIfNeeded(Runnable { if (textEditor != null) textEditor!!.selectNotify() })
  }

  override fun getFile(): VirtualFile = file

  override fun deselectNotify() {
    UIUtil.invokeLaterIfNeeded { textEditor?.deselectNotify() }
  }

  override fun getTextEditor(): TextEditor? = textEditor

  /**
   * The inner text editor, if the download ever produced one, is disposed after the base class's
   * own disposal.
   */
  override fun dispose() {
    super.dispose()
    textEditor?.let {
      Disposer.dispose(it)
    }
  }
}
