package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.ui.XBreakpointCustomPropertiesPanel

/**
 * What an exception breakpoint stops on: exceptions of a name (none: any), or only the uncaught ones.
 */
class JavaScriptExceptionBreakpointProperties : XBreakpointProperties<JavaScriptExceptionBreakpointProperties>() {
  /**
   * With the defaults, the breakpoint stops on every exception of any name, caught or not.
   */
  var uncaughtOnly: Boolean = false
  var exceptionName: String? = null
}

/**
 * Breakpoints that stop where a JavaScript exception is thrown.
 */
class JavaScriptExceptionBreakpointType : XBreakpointType<XBreakpoint<JavaScriptExceptionBreakpointProperties>, JavaScriptExceptionBreakpointProperties>(
  "javascript-exception", JSDebuggerBundle.message("js.exception.breakpoints.title")) {
  /**
   * A new panel is made on each call to edit this type's properties.
   */
  override fun createCustomPropertiesPanel(project: Project): XBreakpointCustomPropertiesPanel<XBreakpoint<JavaScriptExceptionBreakpointProperties>> =
    JavaScriptExceptionBreakpointPropertiesPanel()
}
