package com.jetbrains.nodeJs

import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls

/**
 * Node.js loads scripts from the local file system by file URLs (file:///path): a URL is its file, a file its URL.
 */
class NodeJSFileFinder(private val project: Project) : DebuggableFileFinder {
  /**
   * A scheme-less absolute path counts as local too: "/app/index.js" is looked up, while
   * "lib/a.js" gives null.
   */
  override fun findFile(url: Url, project: Project): VirtualFile? =
    if (url.isInLocalFileSystem || (url.scheme == null && url.path.startsWith("/"))) LocalFileSystem.getInstance().findFileByPath(url.path) else null

  override fun getRemoteUrls(file: VirtualFile): List<Url> = listOf(Urls.newLocalFileUrl(file.path))
}

/**
 * Node.js's own modules are named, not located: "fs", "node:fs", "internal/util".
 */
fun isModuleName(url: Url): Boolean =
  url.scheme == "node" || (url.scheme == null && !url.path.startsWith("/") && !url.path.contains('\\') && !url.path.contains(':'))
