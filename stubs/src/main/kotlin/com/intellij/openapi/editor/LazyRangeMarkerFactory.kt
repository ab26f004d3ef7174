// Stand-in for the host platform: markers of a file position that are made before the file is opened.
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** A position in a file (line and column, 0-based). */
class RangeMarker(val file: VirtualFile, val line: Int, val column: Int)

class LazyRangeMarkerFactory {
  /**
   * The persistent flag is ignored here.
   */
  fun createRangeMarker(file: VirtualFile, line: Int, column: Int, persistent: Boolean): RangeMarker = RangeMarker(file, line, column)

  companion object {
    private val instance = LazyRangeMarkerFactory()

    @JvmStatic
    fun getInstance(project: Project): LazyRangeMarkerFactory = instance
  }
}
