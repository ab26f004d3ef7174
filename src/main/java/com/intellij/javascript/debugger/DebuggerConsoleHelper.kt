/*
 * Gives the language console a JavaScriptConsolePsiFile over the light virtual file, tied to the
 * execute handler.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.javascript.debugger.console.JavaScriptConsolePsiFile
import com.intellij.javascript.debugger.console.JavaScriptDebuggerConsoleExecuteActionHandler
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.testFramework.LightVirtualFile

/**
 * The project must be non-null, or the constructor throws.
 */
class DebuggerConsoleHelper internal constructor(
  private val lightFile: LightVirtualFile,
  private val consoleExecuteActionHandler: JavaScriptDebuggerConsoleExecuteActionHandler,
  project: Project?
) : LanguageConsoleImpl.Helper(project!!, lightFile) {
  /**
   * A new PSI file is built on every call.
   */
  override fun getFile(): PsiFile = JavaScriptConsolePsiFile(project, lightFile, consoleExecuteActionHandler)
}
