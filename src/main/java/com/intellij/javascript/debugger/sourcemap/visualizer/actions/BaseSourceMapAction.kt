/*
 * Shared base for the source map actions: it shows and enables an action only when the selected
 * file has the source map file type and a project is open. When invoked, it decodes that file and
 * passes the SourceMap to the subclass's perform. Decoding errors are logged, and the action then
 * does nothing.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.intellij.javascript.debugger.sourcemap.SourceMapFileType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Urls
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.SourceResolver
import org.jetbrains.debugger.sourcemap.decodeSourceMap

internal abstract class BaseSourceMapAction : AnAction() {
  override fun update(e: AnActionEvent) {
    val file = getSourceMapFile(e)
    val enabled = file != null && e.getProject() != null
    e.getPresentation().setEnabled(enabled)
    e.getPresentation().setVisible(enabled)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update only reads the data context, so it may run on a background thread.
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(event: AnActionEvent) {
    val file = getSourceMapFile(event)
    val project = event.getProject()
    if (file == null || project == null) {
      return
    }

    // compute reports failure as a null map plus the exception; only the map is used here.
    val sourceMap = compute(file).getFirst()
    if (sourceMap != null) {
      perform(sourceMap, file, project)
    }
  }

  protected abstract fun perform(sourceMap: SourceMap, file: VirtualFile, project: Project)

  companion object {
    @JvmField
    internal val LOG = Logger.getInstance(VisualizeSourceMapAction::class.java)

    private fun getSourceMapFile(e: AnActionEvent): VirtualFile? {
      val file = e.getData<VirtualFile?>(CommonDataKeys.VIRTUAL_FILE)
      return file?.takeIf { it: VirtualFile -> it.getFileType() == SourceMapFileType.INSTANCE }
    }

    fun compute(file: VirtualFile): Pair<SourceMap?, Exception?> {
      try {
        val text = VfsUtilCore.loadText(file)
        // Relative source URLs in the map are resolved against the map file's own local URL.
        return Pair.create(decodeSourceMap(text, { sourceUrls -> SourceResolver(sourceUrls, Urls.newLocalFileUrl(file)) }),  /* exception = */null)
      }
      catch (e: Exception) {
        LOG.error(e)
        return Pair.create<SourceMap?, Exception?>(null, e)
      }
    }
  }
}
