/*
 * Resolves URLs reported by a debugged VM to project files and navigatables, and maps files back
 * to the URLs the VM may know them by. URLs in the local file system go straight to
 * LocalFileSystem. Other URLs are offered to the registered FileUrlMapper extensions first. If no
 * mapper resolves them, the built-in web server is tried, but only when the URL's authority
 * matches the requestor's. The mapper list is computed once, on first use, and is skipped when the
 * requestor itself is a local file.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.scripts.VmScriptFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.Urls
import com.jetbrains.javascript.debugger.FileUrlMapper

import java.nio.file.InvalidPathException

import org.jetbrains.builtInWebServer.WebServerPathToFileManager
import org.jetbrains.io.LocalFileFinder

open class DebuggableFileFinderImpl(private val project: Project, private val requestor: Url?) : DebuggableFileFinder {
  private val lazyFileUrlMappers = lazy { computeFileUrlMappers() }

  internal val authority: String?
  private val scheme: String?

  init {
    // Authority and scheme stay null for a local or absent requestor; a null authority makes
    // isDebuggable accept every file and findFileByAuthority reject every URL.
    when {
      requestor != null && requestor.isInLocalFileSystem -> {
        authority = null
        scheme = null
      }
      requestor == null -> {
        authority = null
        scheme = null
      }
      else -> {
        authority = requestor.authority
        scheme = requestor.scheme
      }
    }
  }

  override var allowSourceMapHeavyProcessing: Boolean = super.allowSourceMapHeavyProcessing

  /**
   * Null, rather than an empty array, lets callers skip mapper lookup with one null check, so
   * takeIf also turns an empty extension list into null.
   */
  protected open fun computeFileUrlMappers(): Array<out FileUrlMapper>? {
    if (requestor != null && requestor.isInLocalFileSystem) {
      return null
    }
    return FileUrlMapper.EP_NAME.extensions.toTypedArray().takeIf { !it.isNullOrEmpty() }
  }

  /**
   * A file counts as debuggable when no remote authority is set, when the built-in web server
   * serves it, or when some mapper yields a URL for it.
   */
  fun isDebuggable(file: VirtualFile, project: Project): Boolean {
    return authority == null ||
           WebServerPathToFileManager.getInstance(project).getPath(file) != null ||
           findRemoteUrlByExtensionMappers(file).isNotEmpty()
  }

  /**
   * Gathers the URLs from every mapper instead of stopping at the first; the list is only
   * allocated once some mapper returns a URL.
   */
  private fun findRemoteUrlByExtensionMappers(file: VirtualFile): List<Url> {
    var result: MutableList<Url>? = null
    for (mapper in lazyFileUrlMappers.value ?: return emptyList()) {
      val urls = mapper.getUrls(file, project, authority)
      if (urls.isNotEmpty()) {
        if (result == null) {
          result = SmartList()
        }
        result.addAll(urls)
      }
    }
    return result ?: emptyList()
  }

  override fun findNavigatable(url: Url, project: Project): Navigatable? {
    if (url.isInLocalFileSystem) {
      return JsFileUtil.createNavigatable(project, LocalFileFinder.findFile(url.path))
    }

    val fileUrlMappers = lazyFileUrlMappers.value
    if (fileUrlMappers != null) {
      // The sequence is lazy, so mappers after the first one that returns a non-null navigatable
      // are never called.
      fileUrlMappers.asSequence()
        .map { it.getNavigatable(url, project, requestor) }
        .firstOrNull { it != null }
        ?.let {
          return it
        }
    }
    return JsFileUtil.createNavigatable(project, findFileByAuthority(url, project))
  }

  override fun findFile(url: Url, project: Project): VirtualFile? {
    if (url.isInLocalFileSystem) {
      val path = url.path
      // do not perform any VFS operation if the drive doesn't exist
      if (!LocalFileFinder.windowsDriveExists(path)) {
        return null
      }

      val fileSystem = LocalFileSystem.getInstance()
      var file = fileSystem.findFileByPath(path)
      // A miss in the cached VFS falls back to a disk refresh, so files created since the last
      // scan are still found.
      if (file == null) {
        file = fileSystem.refreshAndFindFileByPath(path)
      }
      return file
    }

    val fileUrlMappers = lazyFileUrlMappers.value
    if (fileUrlMappers != null) {
      fileUrlMappers.asSequence()
        .map { it.getFile(url, project, requestor) }
        .firstOrNull { it != null }
        ?.let {
          return it
        }
    }

    return findFileByAuthority(url, project)
  }

  private fun findFileByAuthority(url: Url, project: Project): VirtualFile? {
    // check authority to ensure that we handle only specific server files
    return if (authority != null && authority.equals(url.authority, true)) {
      try {
        WebServerPathToFileManager.getInstance(project).findVirtualFile(url.path)
      }
      catch (e: InvalidPathException) {
        LOG.warn(e)
        null
      }
    }
    else {
      null
    }
  }

  /**
   * Mapper URLs take precedence; otherwise a VM script file reports its script's own URL, and any
   * other file its file URL.
   */
  override fun getRemoteUrls(file: VirtualFile): List<Url> {
    val urls = findRemoteUrlByExtensionMappers(file)
    if (urls.isNotEmpty()) {
      return urls
    }

    if (file is VmScriptFile) {
      return listOf(file.script.url)
    }
    else {
      return listOf(Urls.newFromVirtualFile(file))
    }
  }

  override fun toString() = "DefaultFileFinder"
}
