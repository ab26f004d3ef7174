// Stand-in for the host platform: the part of a breakpoint's settings that its type adds.
package com.intellij.xdebugger.breakpoints.ui

import com.intellij.xdebugger.breakpoints.XBreakpoint
import javax.swing.JComponent

abstract class XBreakpointCustomPropertiesPanel<B : XBreakpoint<*>> {
  abstract fun getComponent(): JComponent
  abstract fun saveTo(breakpoint: B)
  abstract fun loadFrom(breakpoint: B)
}
