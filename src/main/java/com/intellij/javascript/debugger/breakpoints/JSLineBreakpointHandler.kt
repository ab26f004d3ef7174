/*
 * Registers a line breakpoint in each VM chosen by the base class by handing it straight to the
 * manager, without checking where it resolves.
 */
package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JavaScriptLineBreakpointManager
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import org.jetbrains.debugger.Vm

internal class JSLineBreakpointHandler(
  breakpointTypeClass: Class<out XLineBreakpointType<*>>,
  manager: JavaScriptLineBreakpointManager
) : JSLineBreakpointHandlerBase(breakpointTypeClass, manager) {

  override fun doRegisterBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>) {
    manager.setBreakpoint(vm, breakpoint)
  }
}
