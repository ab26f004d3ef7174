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
  open fun getFileType(url: Url): FileType? = null

  /** How the source URLs of a source map resolve to files for this mapper (null: it has no way). */
  open fun createSourceResolver(file: VirtualFile, project: Project): SourceFileResolver? = null

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<FileUrlMapper> = ExtensionPointName("com.intellij.javascript.debugger.fileUrlMapper")
  }
}
