/*
 * Handles a failed log-expression evaluation for a breakpoint. The error and the breakpoint data
 * go to ProcessBreakpointLogErrorRunnable, which runs on a pooled thread instead of the thread
 * delivering the result.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.application.ApplicationManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import org.jetbrains.debugger.ContextDependentAsyncResultConsumer
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm

internal class ProcessBreakpointLogErrorConsumer(
  context: SuspendContext,
  private val debugProcess: JavaScriptDebugProcess<*>,
  private val breakpoint: XBreakpoint<*>,
  private val logExpression: String?,
  private val xSuspendContext: JavaScriptSuspendContext,
  private val suspendContext: SuspendContext,
) : ContextDependentAsyncResultConsumer<Throwable>(context) {
  /**
   * The vm argument is unused; the stored suspend contexts are what the runnable receives.
   */
  override fun accept(result: Throwable, vm: Vm) {
    ApplicationManager.getApplication().executeOnPooledThread(
      ProcessBreakpointLogErrorRunnable(result, debugProcess, breakpoint, logExpression, xSuspendContext, suspendContext))
  }
}
