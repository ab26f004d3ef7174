/*
 * Shows a VM stopped at a breakpoint as a stack named after the VM, with the at-breakpoint thread
 * icon but no top frame.
 */
package com.intellij.javascript.debugger

import com.intellij.icons.AllIcons
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import org.jetbrains.debugger.ScriptExecutionStack
import org.jetbrains.debugger.Vm

class InactiveAtBreakpointExecutionStackView(vm: Vm) : ScriptExecutionStack(vm, vm.getPresentableName(), AllIcons.Debugger.ThreadAtBreakpoint) {
  override fun getTopFrame(): XStackFrame? = null

  /**
   * Adds nothing to the container, so the stack never lists frames.
   */
  override fun computeStackFrames(firstFrameIndex: Int, container: XExecutionStack.XStackFrameContainer?) {
  }
}
