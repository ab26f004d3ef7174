package com.intellij.javascript.debugger

import com.google.common.collect.BiMap
import com.google.common.collect.HashBiMap
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls

/** The mappings as remote URL (without a trailing slash) to the local file or folder; of two URLs of one folder the last stays. */
fun createUrlToLocalMap(mappings: List<RemoteUrlMappingBean>): BiMap<String, VirtualFile> {
  val map = HashBiMap.create<String, VirtualFile>()
  for (mapping in mappings) {
    // Mappings with no local path, no found local file or no remote URL are skipped.
    val file = LocalFileSystem.getInstance().findFileByPath(mapping.localFilePath ?: continue) ?: continue
    // forcePut drops any older entry for the same file, keeping the BiMap one-to-one; a repeated
    // URL takes the later file.
    map.forcePut((mapping.remoteUrl ?: continue).trimEnd('/'), file)
  }
  return map
}

/** Finds local files by their file:// URLs only. */
class LocalFileSystemFileFinder : DebuggableFileFinder {
  /**
   * url.path is used as the local path; URLs outside the local file system find nothing.
   */
  override fun findFile(url: Url, project: Project): VirtualFile? =
    if (url.isInLocalFileSystem) LocalFileSystem.getInstance().findFileByPath(url.path) else null

  override fun getRemoteUrls(file: VirtualFile): List<Url> = listOf(Urls.newFromVirtualFile(file))
}

/**
 * Maps remote URLs to local files through [mappings] (a URL under a mapped URL is the file at the same relative path
 * under the mapped folder), and the other way round; what no mapping covers goes to [parent].
 */
class RemoteDebuggingFileFinder(val mappings: BiMap<String, VirtualFile> = HashBiMap.create(),
                                private val parent: DebuggableFileFinder) : DebuggableFileFinder {
  override var allowSourceMapHeavyProcessing: Boolean = true

  override fun findFile(url: Url, project: Project): VirtualFile? {
    // Parameters are trimmed before matching.
    val external = url.trimParameters().toExternalForm()
    for ((remote, local) in mappings) {
      if (external == remote) return local
      if (external.startsWith("$remote/")) {
        // A relative path that is not found under the folder moves on to the next mapping.
        VfsUtilCore.findRelativeFile(external.substring(remote.length + 1), local)?.let { return it }
      }
    }
    return parent.findFile(url, project)
  }

  /**
   * The parent is asked only when no mapping covers the file.
   */
  override fun getRemoteUrls(file: VirtualFile): List<Url> = getMappedUrls(file).ifEmpty { parent.getRemoteUrls(file) }

  /** The URLs of the file under the mappings. */
  fun getMappedUrls(file: VirtualFile): List<Url> {
    val urls = ArrayList<Url>()
    for ((remote, local) in mappings) {
      // The mapped file itself gives the mapping's URL unchanged; a file outside the mapped folder
      // is skipped.
      val relative = if (local == file) "" else VfsUtilCore.getRelativePath(file, local, '/') ?: continue
      // URLs that fail to parse are left out.
      urls.add(Urls.parseEncoded(if (relative.isEmpty()) remote else "$remote/$relative") ?: continue)
    }
    return urls
  }
}
