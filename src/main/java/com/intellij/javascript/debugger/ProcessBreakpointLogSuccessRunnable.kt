/*
 * Reports a breakpoint hit with its evaluated log text to the debug process, whose
 * breakpointReached either lets the session stop or resumes the VM.
 */
package com.intellij.javascript.debugger

import com.intellij.xdebugger.breakpoints.XBreakpoint
import org.jetbrains.debugger.SuspendContext

internal class ProcessBreakpointLogSuccessRunnable(
  private val result: Any,
  private val debugProcess: JavaScriptDebugProcess<*>,
  private val breakpoint: XBreakpoint<*>,
  private val xSuspendContext: JavaScriptSuspendContext,
  private val suspendContext: SuspendContext<*>,
) : Runnable {
  override fun run() {
    // result must be a String; any other type throws ClassCastException.
    debugProcess.breakpointReached(breakpoint, result as String, xSuspendContext, suspendContext)
  }
}
