/*
 * Settings panel for a JavaScript exception breakpoint, with a single checkbox: loadFrom copies
 * the breakpoint's uncaughtOnly flag into the box, and saveTo writes it back.
 */
package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.panel
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.ui.XBreakpointCustomPropertiesPanel
import javax.swing.JComponent

internal class JavaScriptExceptionBreakpointPropertiesPanel : XBreakpointCustomPropertiesPanel<XBreakpoint<JavaScriptExceptionBreakpointProperties>>() {
  /**
   * Assigned while the panel property below is being built, so it is set by construction time,
   * before any override can read it.
   */
  private lateinit var uncaughtOnlyCheckBox: JBCheckBox

  private val panel = panel {
    row {
      uncaughtOnlyCheckBox = checkBox(JSDebuggerBundle.message("javascript.exception.breakpoints.props"))
        .component
    }
  }

  override fun getComponent(): JComponent = panel

  override fun saveTo(breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>) {
    // If the breakpoint has no properties, nothing is written.
    breakpoint.properties?.uncaughtOnly = uncaughtOnlyCheckBox.isSelected
  }

  override fun loadFrom(breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>) {
    // Missing properties show as unchecked.
    uncaughtOnlyCheckBox.isSelected = breakpoint.properties?.uncaughtOnly ?: false
  }
}
