/*
 * An in-memory UTF-8 file holding a script's source text. It is named after the last segment of
 * the URL path and typed by getFileType. Undo is turned off for it.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.LocalTimeCounter
import com.intellij.util.PathUtilRt
import com.intellij.util.Url

import kotlin.text.Charsets

open class SourceContentFile(url: Url, source: String) : LightVirtualFile(PathUtilRt.getFileName(url.path), getFileType(url), source, Charsets.UTF_8, LocalTimeCounter.currentTime()) {
  private val _path = toVirtualFilePath(url)

  init {
    UndoUtil.disableUndoFor(this)
  }

  override fun getPath(): String {
    return _path
  }

  /**
   * A file built from empty source text reports itself as not loaded.
   */
  fun isLoaded() = content.isNotEmpty()
}
