/*
 * Returns, on each call, the line breakpoints of the handler's breakpoint type that the current
 * debug session treats as active.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.breakpoints.JSLineBreakpointHandlerBase
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.impl.XDebugSessionImpl

class ActiveLineBreakpoints(
  private val breakpointManager: XBreakpointManager,
  private val breakpointHandler: XBreakpointHandler<*>,
  private val process: JavaScriptDebugProcess<*>
) : () -> List<XLineBreakpoint<*>> {
  override fun invoke(): List<XLineBreakpoint<*>> {
    // Both line handlers (the plain and the source-map-only one) share the base.
    val breakpoints = breakpointManager.getBreakpoints((breakpointHandler as JSLineBreakpointHandlerBase).breakpointTypeClass)
    return breakpoints.filter { breakpoint ->
      val session = process.session
      session is XDebugSessionImpl && session.isBreakpointActive(breakpoint)
    }
  }
}
