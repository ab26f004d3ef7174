// Stand-in for the host platform: the project's open text editors, the selected one, and the listeners told when a
// file is opened.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.util.messages.Topic
import com.jetbrains.rdclient.daemon.FrontendTrafficLightRenderer

class TextEditor(val editor: EditorImpl, private val virtualFile: VirtualFile) : FileEditor, com.intellij.openapi.Disposable {
  override fun getFile(): VirtualFile = virtualFile

  override fun dispose() {}
}

interface FileEditorManagerListener {
  fun fileOpened(source: FileEditorManager, file: VirtualFile) {}

  companion object {
    @JvmField
    val FILE_EDITOR_MANAGER = Topic(FileEditorManagerListener::class.java)
  }
}

@Service(Service.Level.PROJECT)
class FileEditorManager(private val project: Project) {
  private val editors = LinkedHashMap<VirtualFile, TextEditor>()

  @Volatile
  var selectedEditor: TextEditor? = null
    private set

  fun isFileOpen(file: VirtualFile): Boolean = synchronized(editors) { file in editors }

  fun closeFile(file: VirtualFile) {
    synchronized(editors) { editors.remove(file) }
  }

  val openFiles: Array<VirtualFile>
    get() = synchronized(editors) { editors.keys.toTypedArray() }

  val selectedTextEditor: Editor?
    get() = selectedEditor?.editor

  /** Opens the file (or selects its open editor) and focuses it; the listeners hear of a file newly opened. */
  fun openFile(file: VirtualFile): TextEditor {
    val opened = synchronized(editors) { editors[file] }
    val textEditor = opened ?: TextEditor(EditorImpl(project, FileDocumentManager.getInstance().getDocument(file), EditorKind.MAIN_EDITOR), file)
      .also { it.editor.markupModel.errorStripeRenderer = FrontendTrafficLightRenderer() }
    synchronized(editors) { editors[file] = textEditor }
    selectedEditor = textEditor
    IdeFocusManager.findInstance().requestFocus(textEditor.editor.contentComponent, true)
    if (opened == null) project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file)
    return textEditor
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
