// Stand-in for the host platform: makes a file's highlighter.
package com.intellij.ide.highlighter

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object HighlighterFactory {
  /**
   * The file's type is ignored here, while the platform picks the highlighter by it.
   */
  @JvmStatic
  fun createHighlighter(file: VirtualFile?, scheme: EditorColorsScheme, project: Project?): EditorHighlighter = EditorHighlighter()
}
