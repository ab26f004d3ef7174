package com.intellij.javascript.debugger

import com.intellij.icons.AllIcons
import com.intellij.xdebugger.frame.ColoredTextContainer
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import javax.swing.Icon
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm

/**
 * A pause of one VM as the session shows it: that VM's stack is the active one; every other VM of the process is
 * shown with its own pause, or as not suspended.
 */
class JavaScriptSuspendContext(val debugProcess: JavaScriptDebugProcess<*>, val context: SuspendContext<*>, script: Script?) : XSuspendContext() {
  val vm: Vm
    get() = context.vm

  /**
   * Built once per context; the source info is looked up only when there is a top frame.
   */
  private val activeStack = ExecutionStackView(context, debugProcess.debuggerViewSupport, script,
                                               context.topFrame?.let { debugProcess.debuggerViewSupport.getSourceInfo(script, it) },
                                               context.vm.presentableName)

  override val activeExecutionStack: XExecutionStack
    get() = activeStack

  /**
   * Recomputed on every read, in the process's VM order; the active VM, found by identity, always
   * reuses the same stack instance.
   */
  override val executionStacks: Array<XExecutionStack>
    get() = debugProcess.collectVMs.map { vm ->
      if (vm === context.vm) {
        activeStack
      }
      else {
        val otherContext = vm.suspendContextManager.context
        // A VM with no pause of its own is shown as not suspended.
        if (otherContext == null) {
          InactiveAtBreakpointExecutionStackView(vm)
        }
        else {
          // Other VMs take their script from their own script manager and get no source info;
          // isCurrent is false for them.
          val script = otherContext.topFrame?.let { vm.scriptManager.getScript(it) }
          ExecutionStackView(otherContext, debugProcess.debuggerViewSupport, script, displayName = vm.presentableName, isCurrent = false)
        }
      }
    }.toTypedArray()
}

/**
 * The current stack gets the at-breakpoint icon and the others get the suspended one.
 */
internal fun getThreadIcon(isCurrent: Boolean): Icon = if (isCurrent) AllIcons.Debugger.ThreadAtBreakpoint else AllIcons.Debugger.ThreadSuspended

/**
 * Stands before the frames of an async call in a stack.
 */
class AsyncFramesHeader(private val asyncFunctionName: String) : XStackFrame() {
  override fun customizePresentation(component: ColoredTextContainer) {
    component.append("Async call from $asyncFunctionName")
  }
}
