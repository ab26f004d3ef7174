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

  fun findContextElement(virtualFile: VirtualFile, offset: Int, project: Project, checkXml: Boolean): PsiElement? = null

  companion object {
    private val instance = XDebuggerUtil()

    @JvmStatic
    fun getInstance(): XDebuggerUtil = instance
  }
}
