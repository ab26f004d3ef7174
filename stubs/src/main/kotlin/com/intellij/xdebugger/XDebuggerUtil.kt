// Stand-in for the host platform: debugger utilities (source positions; no PSI of JavaScript here, so no context element).
package com.intellij.xdebugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

class XDebuggerUtil {
  fun createPosition(file: VirtualFile, line: Int): XSourcePosition = object : XSourcePosition {
    override val file = file
    override val line = line
  }

  /** Hands the elements of a line to the processor until it says stop (no syntax trees here: there are none). */
  fun iterateLine(project: Project, document: com.intellij.openapi.editor.Document, line: Int, processor: com.intellij.util.Processor<in PsiElement>) {}

  fun findContextElement(virtualFile: VirtualFile, offset: Int, project: Project, checkXml: Boolean): PsiElement? = null

  companion object {
    private val instance = XDebuggerUtil()

    @JvmStatic
    fun getInstance(): XDebuggerUtil = instance
  }
}
