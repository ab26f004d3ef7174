/*
 * Acts on the result of matching a VM pause to a breakpoint. With no breakpoint the VM is resumed;
 * otherwise the breakpoint's log expression is handled and execution stays suspended.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.application.ApplicationManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import org.jetbrains.debugger.ContextDependentAsyncResultConsumer
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm

class BreakpointHitConsumer(
  consumerContext: SuspendContext<*>,
  private val process: JavaScriptDebugProcess<*>,
  private val vm: Vm,
  private val context: SuspendContext<*>,
  private val script: Script
) : ContextDependentAsyncResultConsumer<XBreakpoint<*>?>(consumerContext) {
  override fun accept(result: XBreakpoint<*>?, vm: Vm) {
    // The work runs on a pooled thread rather than on the thread that delivers the result.
    ApplicationManager.getApplication().executeOnPooledThread {
      // No matching breakpoint: just let the VM continue
      if (result == null) {
        // Resumes the VM given to the constructor, not the vm parameter of accept.
        process.resume(this.vm)
      }
      else {
        // Wraps the raw context and script in a new suspend context and also passes the raw
        // context on.
        process.processBreakpointLogExpressionAndSuspend(result, process.createSuspendContext(context, script), context)
      }
    }
  }
}
