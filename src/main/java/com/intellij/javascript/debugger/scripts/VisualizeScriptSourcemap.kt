/*
 * Context-menu action that opens the source map visualizer for a script behind the selected tree
 * node. It applies when at least one of the node's scripts has a source map, and it stays visible
 * when disabled. perform picks a script, directly when there is one and through a popup otherwise.
 * It then resolves the script's generated file through the debugger view support and hands
 * visualizeMap a finder that locates each original source.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.sourcemap.visualizer.SourceFileFinder
import com.intellij.javascript.debugger.sourcemap.visualizer.actions.visualizeMap
import com.intellij.javascript.debugger.sourcemap.visualizer.createSourceFromProvidedContent
import com.intellij.javascript.debugger.sourcemap.visualizer.getSourceFile
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.util.Url
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Script

class VisualizeScriptSourcemap(treeComponent: SourcesTreeComponent) :
  ScriptTreeActionBase(treeComponent, JSDebuggerBundle.message("js.scripts.visualize.action")) {
  override val invisibleIfDisabled = false

  override fun isApplicable(info: FileInfo) = info.scripts.any { it.sourceMap != null }

  /**
   * A single script resolves immediately. Otherwise the promise resolves when the user picks a
   * row; if the popup closes without a choice, it never settles and nothing happens.
   */
  private fun chooseScript(items: MutableList<out Script>, dataContext: DataContext): Promise<Script> {
    if (items.size == 1) {
      return Promises.resolvedPromise(items.first())
    }

    val result = AsyncPromise<Script>()
    JBPopupFactory.getInstance()
      .createPopupChooserBuilder(items)
      .setTitle(JSDebuggerBundle.message("js.scripts.visualize.popup.choose"))
      .setItemChosenCallback { result.setResult(it) }
      .setRenderer(SimpleListCellRenderer.create<Script> { label, value, _ ->
        label.icon = getFileType(value.url).icon
        label.text = value.url.toDecodedForm()
      })
      .createPopup()
      .showInBestPositionFor(dataContext)
    return result
  }

  override fun perform(node: FileNode, context: DataContext) {
    val sourceUrl = node.fileInfo.url
    // The node's URL is read now, before the possibly delayed choice, and passed on as the source
    // to highlight.
    chooseScript(node.fileInfo.scripts, context).onSuccess { visualize(it, sourceUrl) }
  }

  private fun visualize(script: Script, sourceUrl: Url) {
    // The chosen script may lack a map, because applicability only requires one of the node's
    // scripts to have one; in that case the action does nothing.
    val map = script.sourceMap ?: return
    treeComponent.debugProcess.debuggerViewSupport.getFileByUrlOrVmSource(script, true).onSuccess(object : ConsumerOnEdt<VirtualFile>(project) {
      override fun consume(project: Project, file: VirtualFile) {
        visualizeMap(map, file, sourceUrl, project, object : SourceFileFinder {
          override fun find(source: Url): VirtualFile? {
            // Lookup order: content embedded in the map first, then getSourceFile, then any
            // matching file known to the debug process. Null is returned only if all three fail.
            var file = createSourceFromProvidedContent(map, source, script)
            if (file == null) {
              file = getSourceFile(source)
              if (file == null) {
                file = treeComponent.debugProcess.findFileOrAny(source)
              }
            }
            return file
          }
        })
      }
    })
  }
}
