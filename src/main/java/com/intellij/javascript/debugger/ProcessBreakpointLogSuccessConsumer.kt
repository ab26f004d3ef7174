/*
 * Receives the evaluated text of a breakpoint's log expression. It passes the text, the breakpoint
 * and both suspend contexts to ProcessBreakpointLogSuccessRunnable on a pooled thread, which
 * reports the hit to the debug process.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.application.ApplicationManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import org.jetbrains.debugger.ContextDependentAsyncResultConsumer
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm

internal class ProcessBreakpointLogSuccessConsumer(
  context: SuspendContext<*>,
  private val debugProcess: JavaScriptDebugProcess<*>,
  private val breakpoint: XBreakpoint<*>,
  private val xSuspendContext: JavaScriptSuspendContext,
  private val suspendContext: SuspendContext<*>
) : ContextDependentAsyncResultConsumer<String>(context) {
  /**
   * The vm argument is ignored; only the stored contexts travel on.
   */
  override fun accept(result: String, vm: Vm) {
    ApplicationManager.getApplication().executeOnPooledThread(
      ProcessBreakpointLogSuccessRunnable(result, debugProcess, breakpoint, xSuspendContext, suspendContext))
  }
}
