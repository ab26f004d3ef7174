package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpointType

/**
 * Line breakpoints in JavaScript files.
 */
class JavaScriptLineBreakpointType : XLineBreakpointType<XBreakpointProperties<*>?>("javascript", JSDebuggerBundle.message("js.line.breakpoints.title"))
