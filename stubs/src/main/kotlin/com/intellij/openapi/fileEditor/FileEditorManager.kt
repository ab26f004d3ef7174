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

  val component: javax.swing.JComponent get() = editor.component

  fun getPreferredFocusedComponent(): javax.swing.JComponent = editor.contentComponent

  /**
   * The listener is dropped and never called, unlike the platform's text editors.
   */
  fun addPropertyChangeListener(listener: java.beans.PropertyChangeListener) {}

  fun selectNotify() {}

  fun deselectNotify() {}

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

  /**
   * Only forgets the editor: unlike the platform, it is not disposed, the selection stays and no
   * listener is told.
   */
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

  /** The editors of the file: a registered provider's that accepts it (printed), else the text editor. */
  val fileEditors = java.util.concurrent.ConcurrentHashMap<VirtualFile, FileEditor>()

  /**
   * Ignores focusEditor, so the text editor is always focused, and uses only the first accepting
   * provider, where the platform opens each accepting provider's editor.
   */
  fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> {
    val provider = host.PluginXml.extensions<FileEditorProvider>("com.intellij.fileEditorProvider").firstOrNull { it.accept(project, file) }
    val editor = if (provider == null) openFile(file) else fileEditors.getOrPut(file) { provider.createEditor(project, file) }
    host.Host.log("Opened ${file.path} in ${if (provider == null) "the text editor" else provider.editorTypeId}")
    return arrayOf(editor)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
