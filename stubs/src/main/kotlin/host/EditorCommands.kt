// Stand-in for the host platform: the launcher's editor commands. Opening an editor puts the registered floating
// toolbars over it; the others act on the open editor as a user would.
package host

import com.intellij.kubernetes.api.KubernetesApiGlobalPersistence
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarProvider
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.awt.event.MouseEvent

class OpenEditor(val file: VirtualFile, val editor: EditorEx, val disposable: Disposable) {
  val toolbars: MutableList<FloatingToolbar> = mutableListOf()
}

internal val editorCommands: Map<String, Command>
  get() = mapOf(
    "open" to { path ->
      editor?.let { Disposer.dispose(it.disposable) }
      // The previous editor's disposable was just disposed, so the launcher keeps at most one
      // editor open, and opening one removes the last one's toolbars. The IDE keeps several
      // editors open side by side.
      val file = file(path)
      val opened = EditorEx(project, FileDocumentManager.getInstance().getDocument(file), EditorKind.MAIN_EDITOR)
      val disposable = Disposer.newDisposable()
      val openEditor = OpenEditor(file, opened, disposable).also { editor = it }
      val dataContext = dataContext()
      for (provider in FloatingToolbarProvider.EP_NAME.extensionList.filter { it.isApplicable(dataContext) }) {
        openEditor.toolbars += FloatingToolbar(provider.actionGroup, dataContext, provider.autoHideable).also { provider.register(dataContext, it, disposable) }
      }
    },
    "close" to { editor?.let { Disposer.dispose(it.disposable) }; editor = null },
    "type" to { text ->
      val document = openEditor().editor.document
      document.insertString(document.textLength, text.replace("\\n", "\n"))
    },
    "show" to { println(openEditor().editor.document.text) },
    "save" to { FileDocumentManager.getInstance().saveAllDocuments() },
    "rename" to { newName -> openEditor().file.rename(this, newName) },
    "mouse-move" to { openEditor().editor.mouseMoved() },
    "wait" to { seconds -> Thread.sleep((seconds.toDouble() * 1000).toLong()) },
    "toolbar" to {
      for (toolbar in openEditor().toolbars) {
        println("Floating toolbar: " + if (toolbar.isShown) "shown" else "hidden")
        val event = com.intellij.openapi.actionSystem.AnActionEvent(dataContext(), toolbar.actionGroup.templatePresentation.clone(), "toolbar")
        toolbar.actionGroup.getChildren(event).filter { it !is Separator }.forEach { update(it, dataContext(), "toolbar") }
      }
    },
    "toolbar-menu" to {
      val button = openEditor().toolbars.first().getComponent(0)
      val click = MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, true, MouseEvent.BUTTON3)
      button.mouseListeners.forEach { it.mousePressed(click) }
    },
    "favorite-namespace" to { KubernetesApiGlobalPersistence.getInstance().favoriteNamespaces += it },
  )

private fun Launcher.openEditor(): OpenEditor = editor ?: error("no editor is open")
