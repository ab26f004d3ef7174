/*
 * Reports a breakpoint hit whose log expression failed to evaluate. The breakpoint is passed to
 * breakpointReached with a message naming the expression and both suspend contexts.
 */
package com.intellij.javascript.debugger

import com.intellij.xdebugger.breakpoints.XBreakpoint
import org.jetbrains.debugger.SuspendContext

class ProcessBreakpointLogErrorRunnable(
  private val result: Throwable,
  private val process: JavaScriptDebugProcess<*>,
  private val breakpoint: XBreakpoint<*>,
  private val logExpression: String,
  private val xSuspendContext: JavaScriptSuspendContext,
  private val suspendContext: SuspendContext<*>
) : Runnable {
  override fun run() {
    process.breakpointReached(breakpoint, "Failed to evaluate expression: $logExpression", xSuspendContext, suspendContext)
  }
}
