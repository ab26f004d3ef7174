package com.jetbrains.javascript.debugger

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.FileType
import com.intellij.util.Url

/**
 * Maps the URLs a VM loads scripts from to files; here, what type of file a URL names.
 */
abstract class FileUrlMapper {
  open fun getFileType(url: Url): FileType? = null

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<FileUrlMapper> = ExtensionPointName("com.intellij.javascript.debugger.fileUrlMapper")
  }
}
