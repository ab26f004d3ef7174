package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** Opens the node's file: the local file its URL maps to, else the source of its script as the VM has it. */
internal class OpenScriptSourceAction(treeComponent: SourcesTreeComponent) :
  ScriptTreeActionBase(treeComponent, JSDebuggerBundle.message("js.scripts.open.source")) {
  override fun perform(node: FileNode, context: DataContext) {
    val file = treeComponent.debugProcess.findFile(node.fileInfo.url)
    if (file != null) {
      FileEditorManager.getInstance(project).openFile(file, true)
      return
    }
    // With no local file and no script, nothing opens.
    val script = node.fileInfo.scripts.firstOrNull() ?: return
    // The file arrives asynchronously, and OpenOnEdt opens it on the UI thread unless the project
    // has closed.
    treeComponent.debugProcess.debuggerViewSupport.getFileByUrlOrVmSource(script, false).onSuccess(OpenOnEdt(project))
  }
}

/** Opens the source the VM runs for the node's script, even where a local file has its URL. */
internal class OpenActualScriptSourceAction(treeComponent: SourcesTreeComponent) :
  ScriptTreeActionBase(treeComponent, JSDebuggerBundle.message("js.scripts.open.actual.source")) {
  /**
   * Only nodes with a script qualify, since perform takes the first one.
   */
  override fun isApplicable(info: FileInfo) = info.scripts.isNotEmpty()

  override fun perform(node: FileNode, context: DataContext) {
    // accept is called directly here, but the opening itself still happens on the UI thread.
    OpenOnEdt(project).accept(getVmFile(node.fileInfo.scripts.first()))
  }
}

private class OpenOnEdt(project: Project) : ConsumerOnEdt<VirtualFile>(project) {
  override fun consume(project: Project, t: VirtualFile) {
    FileEditorManager.getInstance(project).openFile(t, true)
  }
}
