@file:JvmName("JSLineBreakpointManagerBaseKt")

package com.intellij.javascript.debugger

import com.intellij.openapi.util.Key
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointListener
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm

/**
 * Keeps, per VM, the VM breakpoints made for each IDE line breakpoint; removes them with it and finds the IDE
 * breakpoint of a pause. A VM breakpoint that the VM puts on another line than asked (the asked line has no code) is
 * removed and its IDE breakpoint reported as not set.
 */
abstract class JSLineBreakpointManagerBase(val debugProcess: JavaScriptDebugProcess<*>) {
  protected abstract fun doSetBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>): List<Breakpoint>

  /**
   * The map and its listener are made once per VM under the VM's monitor, so concurrent first
   * calls register a single listener.
   */
  private fun getVmBreakpoints(vm: Vm): MutableMap<XLineBreakpoint<*>, List<Breakpoint>> = synchronized(vm) {
    vm.getUserData(IDE_TO_VM_BREAKPOINTS_KEY) ?: HashMap<XLineBreakpoint<*>, List<Breakpoint>>().also { map ->
      vm.putUserData(IDE_TO_VM_BREAKPOINTS_KEY, map)
      vm.breakpointManager.addBreakpointListener(object : BreakpointListener {
        override fun resolved(breakpoint: Breakpoint) = breakpointResolved(vm, breakpoint)

        // Errors for VM breakpoints that are not in the map are ignored.
        override fun errorOccurred(breakpoint: Breakpoint, errorMessage: String?) {
          findIdeBreakpoint(vm, breakpoint)?.let { debugProcess.session.setBreakpointInvalid(it, errorMessage) }
        }
      })
    }
  }

  private fun findIdeBreakpoint(vm: Vm, breakpoint: Breakpoint): XLineBreakpoint<*>? = synchronized(vm) {
    getVmBreakpoints(vm).entries.firstOrNull { breakpoint in it.value }?.key
  }

  private fun breakpointResolved(vm: Vm, breakpoint: Breakpoint) {
    val ideBreakpoint = findIdeBreakpoint(vm, breakpoint) ?: return
    // Without a resolved location nothing is reported; only the last location is compared.
    val location = breakpoint.resolvedLocations.lastOrNull() ?: return
    // Both lines are zero-based, so the message shows line + 1.
    if (location.line == breakpoint.line) {
      debugProcess.session.setBreakpointVerified(ideBreakpoint)
      return
    }
    // The VM breakpoint leaves the map before it is removed from the VM, so later lookups no
    // longer reach its IDE breakpoint.
    synchronized(vm) {
      val vmBreakpoints = getVmBreakpoints(vm)
      vmBreakpoints[ideBreakpoint] = vmBreakpoints[ideBreakpoint].orEmpty() - breakpoint
    }
    vm.breakpointManager.remove(breakpoint)
    debugProcess.session.setBreakpointInvalid(ideBreakpoint, JSDebuggerBundle.message("js.breakpoint.no.code", breakpoint.line + 1))
  }

  fun setBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>) {
    // Fetched first so that the map and its listener exist. The new list replaces any earlier one
    // for this breakpoint, under the VM lock.
    val vmBreakpoints = getVmBreakpoints(vm)
    synchronized(vm) {
      vmBreakpoints[breakpoint] = doSetBreakpoint(vm, breakpoint)
    }
  }

  fun removeBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>, temporary: Boolean) {
    // Only the map update is locked; the VM removals run outside the lock.
    val removed = synchronized(vm) { getVmBreakpoints(vm).remove(breakpoint) }
    removed?.forEach { vm.breakpointManager.remove(it) }
  }

  /** The IDE breakpoint of the VM breakpoints the pause hit. */
  fun findBreakpoint(vm: Vm, context: SuspendContext<*>): Promise<XBreakpoint<*>?> = synchronized(vm) {
    // This picks the first IDE breakpoint whose VM breakpoints include any that were hit, and
    // resolves to null when none match.
    resolvedPromise(getVmBreakpoints(vm).entries.firstOrNull { entry -> entry.value.any { it in context.breakpointsHit } }?.key)
  }
}

/**
 * Maps each IDE line breakpoint to the VM breakpoints created for it, as one breakpoint can map to
 * several.
 */
internal val IDE_TO_VM_BREAKPOINTS_KEY = Key.create<MutableMap<XLineBreakpoint<*>, List<Breakpoint>>>("ideToVmBreakpoints")
