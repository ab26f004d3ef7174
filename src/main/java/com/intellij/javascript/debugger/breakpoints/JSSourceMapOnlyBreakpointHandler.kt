/*
 * Sets a breakpoint in a VM only when the manager resolves it to at least one actual location and
 * reports that a source-mapped location was among them.
 */
package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JavaScriptLineBreakpointManager
import com.intellij.javascript.debugger.scripts.VmScriptFile
import com.intellij.openapi.util.Ref
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import org.jetbrains.debugger.Vm

@Suppress("unused")
internal class JSSourceMapOnlyBreakpointHandler(
  breakpointTypeClass: Class<out XLineBreakpointType<*>>,
  manager: JavaScriptLineBreakpointManager
) : JSLineBreakpointHandlerBase(breakpointTypeClass, manager) {

  // the breakpoint is set only when it resolves to a source-mapped location
  override fun doRegisterBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>) {
    // Out-parameter filled by getActualLocations; it starts false, so a lookup that never sets it
    // leaves the breakpoint unset.
    val hasSourceMappedLocation = Ref(false)
    // Null unless the breakpoint sits in a VM script file.
    val source = (breakpoint.sourcePosition?.file as? VmScriptFile)?.script
    val locations = manager.getActualLocations(breakpoint, vm, null, source, null, hasSourceMappedLocation, false)
    if (locations.isNotEmpty() && hasSourceMappedLocation.get()) {
      manager.setBreakpoint(vm, breakpoint)
    }
  }
}
