package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.PathUtilRt
import com.intellij.util.Url
import java.awt.Font
import org.jetbrains.debugger.sourcemap.SourceMap

/** Finds the file of a map's source. */
interface SourceFileFinder {
  fun find(source: Url): VirtualFile?
}

/** A source of the inspected map in the inspector's list, with its editor once it was shown. */
class EditorListItem(val sourceIndex: Int, val file: VirtualFile?, val font: Font, val name: String) {
  /**
   * Stays null until the item's source is shown.
   */
  var editor: EditorEx? = null

  /**
   * The combo box shows the item by its name.
   */
  override fun toString(): String = name
}

/** Set on a source editor once its mappings are marked. */
internal val EDITOR_MARKED: Key<Boolean> = Key.create("js.sourcemap.inspector.editor.marked")

/** The inspector's editors only show text. */
internal fun setupEditor(editor: EditorEx) {
  // Viewer mode makes the editor read-only.
  editor.isViewer = true
}

@JvmName("fileTitle")
internal fun VirtualFile.getFileTitle(): String = getFileTitle(this)

/** A file's name with its folder's, as the inspector's lists show it. */
internal fun getFileTitle(file: VirtualFile): String = file.parent?.let { "${it.name}/${file.name}" } ?: file.name

@JvmName("sourceFile")
internal fun Url.getSourceFile(): VirtualFile? = getSourceFile(this)

/** The local file of a source URL. */
internal fun getSourceFile(url: Url): VirtualFile? =
  if (url.isInLocalFileSystem) LocalFileSystem.getInstance().findFileByPath(url.path) else null

private val PROVIDED_SOURCES: Key<MutableMap<String, VirtualFile>> = Key.create("js.sourcemap.provided.sources")

/** A file holding the source's text that the map embeds (sourcesContent), made once per holder; null where it has none. */
internal fun createSourceFromProvidedContent(map: SourceMap, url: Url, holder: UserDataHolder): VirtualFile? {
  // Sources are matched by external form. An unknown URL gives -1, and getOrNull turns that into
  // null.
  val index = map.sources.indexOfFirst { it.toExternalForm() == url.toExternalForm() }
  // A map without sourcesContent, or without an entry for this source, gives null.
  val content = map.sourcesContent?.getOrNull(index) ?: return null
  val files = holder.getUserData(PROVIDED_SOURCES) ?: HashMap<String, VirtualFile>().also { holder.putUserData(PROVIDED_SOURCES, it) }
  // Access is synchronized because the cache is a plain HashMap shared by all callers with this
  // holder.
  return synchronized(files) {
    // Keyed by external form, so later calls for the same URL return the same file object.
    files.getOrPut(url.toExternalForm()) {
      // Named after the last path segment, so the file type follows the source's extension.
      val name = PathUtilRt.getFileName(url.path)
      LightVirtualFile(name, FileTypeManager.getInstance().getFileTypeByFileName(name) ?: FileTypes.UNKNOWN, content, Charsets.UTF_8, 0)
    }
  }
}
