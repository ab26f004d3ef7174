/*
 * Maps debugger script URLs to IDE virtual files. createVmFile builds in-memory content files and
 * caches them per script and source index. getFileType picks a file type for a URL. findRemoteFile
 * looks a URL up in the local file system, over the web, or in the script's own content.
 * SourceContentFile calls getFileType from its constructor, so the type chosen here is the type
 * the in-memory file carries.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.lang.javascript.index.JavaScriptIndex
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.Url
import com.jetbrains.javascript.debugger.FileUrlMapper

import it.unimi.dsi.fastutil.ints.Int2ObjectMap
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap

import org.jetbrains.debugger.Script
import org.jetbrains.wip.isSpecialUrl

/**
 * Key for the per-script map from source index to content file, stored in the script's user data.
 */
private val SOURCE_CONTENT_KEY = Key.create<Int2ObjectMap<VirtualFile>>("actual source content")

fun createVmFile(url: Url, script: UserDataHolder, normalizedSource: String, sourceIndex: Int): VirtualFile {
  // Each script keeps one lazily attached map from source index to its content file; it is attached
  // under the script's lock, so concurrent calls share one map.
  val map = synchronized(script) { SOURCE_CONTENT_KEY.get(script) ?: Int2ObjectOpenHashMap<VirtualFile>().also { SOURCE_CONTENT_KEY.set(script, it) } }
  // Locking the map makes check-and-create one step, so two calls for the same index return the
  // same file instance.
  return synchronized(map) {
    // Only the first call for an index creates the file; later calls return the cached file even
    // if they pass different source text. The file is flagged with SKIP_STUB_CREATION before it is
    // cached.
    map.getOrPut(sourceIndex) { SourceContentFile(url, normalizedSource).also { it.putUserData(JavaScriptIndex.SKIP_STUB_CREATION, true) } }
  }
}

fun getFileType(url: Url): FileType {
  // The file name comes first. For example, a path ending in a known extension is resolved here
  // without asking the mappers.
  val fileTypeByFileName = FileTypeRegistry.getInstance().getFileTypeByFileName(url.path)
  if (fileTypeByFileName != FileTypes.UNKNOWN) {
    return fileTypeByFileName
  }

  // Mappers are asked in extension order, and the first result that is neither null nor UNKNOWN
  // wins.
  for (fileUrlMapper in FileUrlMapper.EP_NAME.getExtensions()) {
    val fileType = fileUrlMapper.getFileType(url)
    if (fileType != null && fileType != FileTypes.UNKNOWN) {
      return fileType
    }
  }

  // A URL that no lookup recognises, such as an extension-less path, is treated as JavaScript.
  return JavaScriptFileType.INSTANCE
}

/**
 * The lookup order is the local path, then the virtual file manager for http(s), then the script's
 * own content, then any other non-special URL. Any other special URL gives null.
 */
fun findRemoteFile(script: Script, url: Url): VirtualFile? {
  var file: VirtualFile? = null
  if (url.isInLocalFileSystem) {
    file = LocalFileSystem.getInstance().findFileByPath(url.path)
  }
  if (file != null) return file

  val virtualFileManager = VirtualFileManager.getInstance()
  if (url.scheme == "http" || url.scheme == "https") {
    file = virtualFileManager.findFileByUrl(url.toExternalForm())
  }
  else if (url === script.url) {
    file = getVmFile(script)
  }
  else if (!url.isSpecialUrl()) {
    file = virtualFileManager.findFileByUrl(url.toExternalForm())
  }
  return file
}
