package com.jetbrains.javascript.debugger

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.debugger.sourcemap.SourceFileResolver
import com.intellij.util.Url

/**
 * Maps the URLs a VM loads scripts from to files; here, what type of file a URL names.
 */
abstract class FileUrlMapper {
  /**
   * Null means this mapper does not know the type.
   */
  open fun getFileType(url: Url): FileType? = null

  /** The URLs the file is loaded from, for a page whose URL has [currentAuthority]. */
  open fun getUrls(file: VirtualFile, project: Project, currentAuthority: String?): List<Url> = emptyList()

  /** The file a URL is loaded from, for a page at [requestor]. */
  open fun getFile(url: Url, project: Project, requestor: Url?): VirtualFile? = null

  /**
   * By default this opens the file that getFile finds at its start, or returns null when it finds
   * none.
   */
  open fun getNavigatable(url: Url, project: Project, requestor: Url?): com.intellij.pom.Navigatable? =
    getFile(url, project, requestor)?.let { com.intellij.openapi.fileEditor.OpenFileDescriptor(project, it) }

  /** How the source URLs of a source map resolve to files for this mapper (null: it has no way). */
  open fun createSourceResolver(file: VirtualFile, project: Project): SourceFileResolver? = null

  companion object {
    /**
     * JvmField makes EP_NAME a static field of FileUrlMapper for Java callers.
     */
    @JvmField
    val EP_NAME: ExtensionPointName<FileUrlMapper> = ExtensionPointName("com.intellij.javascript.debugger.fileUrlMapper")
  }
}
