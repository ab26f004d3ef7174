// Stand-in for the host platform: the launcher's commands for the JavaScript debugger's Scripts tab (its Swing tree, the
// tree's context menu on a node, the editors that opens) and the session toolbar's Restart Frame.
package host

import com.intellij.javascript.debugger.actions.JSRestartFrameAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.BaseRemoteFileEditor
import com.intellij.ui.PopupHandler
import com.intellij.ui.treeStructure.SimpleNode
import com.intellij.ui.treeStructure.SimpleTree
import javax.swing.JScrollPane
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

/** The Swing tree of the current session's "Scripts" tab, once the tab's throttled updates have settled. */
private fun Launcher.scriptsTree(): SimpleTree {
  Thread.sleep(700)
  Background.awaitIdle()
  val content = session.ui.contents.firstOrNull { it.displayName == "Scripts" } ?: error("the debug tab has no Scripts tab")
  return (content.component as JScrollPane).viewport.view as SimpleTree
}

private fun DefaultMutableTreeNode.kids(): List<DefaultMutableTreeNode> = (0 until childCount).map { getChildAt(it) as DefaultMutableTreeNode }

private val DefaultMutableTreeNode.text: String get() = (userObject as SimpleNode).templatePresentation.text

internal val jsScriptsCommands: Map<String, Command>
  get() = mapOf(
    "js-scripts-tab" to {
      // prints the Scripts tab's tree as the tab shows it (its hidden root's children, expanded)
      val tree = scriptsTree()
      fun print(node: DefaultMutableTreeNode, indent: String) {
        for (child in node.kids()) {
          Host.log("Scripts tab: $indent${child.text}")
          print(child, "$indent  ")
        }
      }
      print(tree.model.root as DefaultMutableTreeNode, "")
    },
    "js-scripts-menu" to { path ->
      // <node/node/...> (or its end): selects that node of the Scripts tab's tree, right-clicks it (the menu takes the launcher's input)
      // and prints the editors it opened, with their text
      val tree = scriptsTree()
      fun paths(node: DefaultMutableTreeNode, prefix: String): List<Pair<String, DefaultMutableTreeNode>> =
        node.kids().flatMap { listOf(prefix + it.text to it) + paths(it, prefix + it.text + "/") }
      val nodes = paths(tree.model.root as DefaultMutableTreeNode, "")
      val node = (nodes.firstOrNull { it.first == path.trim() } ?: nodes.firstOrNull { it.first.endsWith("/" + path.trim()) })?.second
                 ?: error("no node $path")
      tree.selectionPath = TreePath(node.path)
      val editors = FileEditorManager.getInstance(project).fileEditors
      val before = editors.values.toSet()
      tree.mouseListeners.filterIsInstance<PopupHandler>().forEach { it.invokePopup(tree, 0, 0) }
      Thread.sleep(700)
      Background.awaitIdle()
      for (editor in editors.values - before) {
        val text = (editor as? BaseRemoteFileEditor)?.textEditor?.editor ?: continue
        Host.log("Editor ${editor.name} of ${editor.file.path}${if (text.isViewer) " (read-only)" else ""}:\n" + text.document.text.trimEnd())
      }
    },
    "js-restart-frame" to {
      // updates the session toolbar's Restart Frame at the pause (again once the interpreter's version is known)
      val toolbar = DefaultActionGroup()
      session.debugProcess.registerAdditionalActions(DefaultActionGroup(), toolbar, DefaultActionGroup())
      val action = toolbar.getChildren(null).filterIsInstance<JSRestartFrameAction>().first()
      invoke(action, dataContext())
      Thread.sleep(1500)
      invoke(action, dataContext())
      val interpreter = (session.runProfile as? com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration)?.interpreter
      println("Node.js interpreter major version: ${interpreter?.cachedVersion?.get()?.major ?: "(unknown)"}")
    },
  )
