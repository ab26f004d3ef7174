/*
 * A scripts-tree action that opens a dialog for mapping a remote script URL to a local path.
 * isApplicable decides which tree nodes offer it.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.RemoteUrlMappingHelper
import com.intellij.openapi.actionSystem.DataContext

internal class SetLocalPathForScriptAction(treeComponent: SourcesTreeComponent) : ScriptTreeActionBase(treeComponent, JSDebuggerBundle.message("js.scripts.set.local.path")) {
  override val isOnlyFile: Boolean = false

  override val invisibleIfDisabled: Boolean = false

  override fun isApplicable(info: FileInfo): Boolean {
    val url = info.url
    return !url.isInLocalFileSystem &&
           url.scheme != null &&
           url.scheme != "vm" &&
           (!url.authority.isNullOrEmpty() || !url.path.isNullOrEmpty())
  }

  override fun perform(node: FileNode, context: DataContext) {
    val fileInfo = node.fileInfo
    // The dialog gets the node's URL and whether the node is a file.
    RemoteUrlMappingHelper.showSetLocalPathDialog(treeComponent.debugProcess, fileInfo.url, fileInfo.isFile)
  }
}
