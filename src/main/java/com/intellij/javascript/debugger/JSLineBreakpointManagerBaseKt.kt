@file:JvmName("JSLineBreakpointManagerBaseKt")

package com.intellij.javascript.debugger

import com.intellij.openapi.util.Key
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.jetbrains.debugger.Breakpoint

/**
 * Maps each IDE line breakpoint to the VM breakpoints created for it, as one breakpoint can map to
 * several.
 */
internal val IDE_TO_VM_BREAKPOINTS_KEY = Key.create<MutableMap<XLineBreakpoint<*>, List<Breakpoint>>>("ideToVmBreakpoints")
