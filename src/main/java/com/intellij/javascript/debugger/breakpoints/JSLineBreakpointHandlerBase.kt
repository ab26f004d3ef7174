/*
 * Base for JavaScript line-breakpoint handlers: the debugger framework calls register and
 * unregister, and each loops over the VMs chosen for the breakpoint. Subclasses decide only how to
 * register, while removal always goes to the manager.
 */
package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JavaScriptLineBreakpointManager
import com.intellij.javascript.debugger.scripts.VmScriptFile
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import org.jetbrains.debugger.Vm

internal abstract class JSLineBreakpointHandlerBase(
  breakpointTypeClass: Class<out XLineBreakpointType<*>>,
  val manager: JavaScriptLineBreakpointManager
) : XBreakpointHandler<XLineBreakpoint<*>>(breakpointTypeClass) {

  override fun registerBreakpoint(breakpoint: XLineBreakpoint<*>) {
    for (vm in getVMsOfBreakpoint(breakpoint)) {
      doRegisterBreakpoint(vm, breakpoint)
    }
  }

  protected abstract fun doRegisterBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>)

  /**
   * The temporary flag is passed to the manager unchanged for every VM.
   */
  override fun unregisterBreakpoint(breakpoint: XLineBreakpoint<*>, temporary: Boolean) {
    for (vm in getVMsOfBreakpoint(breakpoint)) {
      manager.removeBreakpoint(vm, breakpoint, temporary)
    }
  }

  // a breakpoint in a VM script belongs only to that script's VM, otherwise to all collected VMs
  private fun getVMsOfBreakpoint(breakpoint: XLineBreakpoint<*>): List<Vm> {
    // A null source position, a null file, or a file of any other type all fall back to the debug
    // process's full VM list, so a breakpoint in an ordinary source file is removed from every VM.
    return (breakpoint.sourcePosition?.file as? VmScriptFile)?.let { listOf(it.script.vm) } ?: manager.debugProcess.collectVMs
  }
}
