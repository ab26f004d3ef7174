/*
 * Loads one SVG icon from this object's class resources when the object is first used and exposes
 * it to Java as a static field.
 */
package com.intellij.javascript.debugger.common

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object JavaScriptDebuggerIcons {
  @JvmField
  val JavaScript_remote_debug_configuration: Icon = IconLoader.getIcon("/icons/javaScriptRemoteDebugConfiguration.svg", JavaScriptDebuggerIcons::class.java)
}
