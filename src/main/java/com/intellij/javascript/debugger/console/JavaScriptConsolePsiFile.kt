package com.intellij.javascript.debugger.console

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.javascript.psi.impl.JSExpressionCodeFragmentImpl
import com.intellij.openapi.project.Project
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.ScopeType

/** The console's input as a JavaScript expression fragment, with the handler whose global and local names complete it. */
internal class JavaScriptConsolePsiFile(project: Project, lightFile: LightVirtualFile, val handler: JavaScriptDebuggerConsoleExecuteActionHandler)
  : JSExpressionCodeFragmentImpl(project, lightFile) {
  /** The paused frame's local names, then the global ones. */
  override val variants: List<LookupElement>
    get() = handler.localVariables.lookupElements + handler.globalVariables.lookupElements
}

/** The frame's local scope, if it has one. */
internal fun getLocalScope(callFrame: CallFrame): Scope? = callFrame.variableScopes.firstOrNull { it.type == ScopeType.LOCAL }
