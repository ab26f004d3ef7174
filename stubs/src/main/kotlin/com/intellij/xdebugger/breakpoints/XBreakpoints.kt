// Stand-in for the host platform: breakpoints, their types and the breakpoint manager (kept in memory, given by the launcher).
package com.intellij.xdebugger.breakpoints

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.XDebuggerUtil
import java.nio.file.Path

enum class SuspendPolicy { ALL, THREAD, NONE }

abstract class XBreakpointProperties<T>

abstract class XBreakpointType<B : XBreakpoint<P>, P : XBreakpointProperties<*>?>(val id: String, val title: String) {
  open fun createCustomPropertiesPanel(project: com.intellij.openapi.project.Project): com.intellij.xdebugger.breakpoints.ui.XBreakpointCustomPropertiesPanel<B>? = null
}

abstract class XLineBreakpointType<P : XBreakpointProperties<*>?>(id: String, title: String) : XBreakpointType<XLineBreakpoint<P>, P>(id, title)

class XLineBreakpointImpl<P : XBreakpointProperties<*>?>(
  private val type: XLineBreakpointType<P>,
  private val fileUrl: String,
  private val line: Int,
  private val properties: P?,
  private val conditionExpression: XExpression?,
  private val logExpressionObject: XExpression?,
  private val suspendPolicy: SuspendPolicy,
) : XLineBreakpoint<P> {
  override fun getType() = type
  override fun getFileUrl() = fileUrl
  override fun getLine() = line
  override fun getProperties() = properties
  override fun getConditionExpression() = conditionExpression
  override fun getLogExpressionObject() = logExpressionObject
  override fun getSuspendPolicy() = suspendPolicy
  /**
   * Every breakpoint in this stub is enabled and cannot be disabled. The platform's breakpoints
   * can be switched off by the user.
   */
  override fun isEnabled() = true

  override fun getSourcePosition(): XSourcePosition? =
    LocalFileSystem.getInstance().findFileByNioFile(Path.of(fileUrl.removePrefix("file://")))?.let {
      XDebuggerUtil.getInstance().createPosition(it, line)
    }

  override fun toString(): String = "${fileUrl.substringAfterLast('/')}:${line + 1}"
}

/** A breakpoint that is not on a line (such as an exception breakpoint): its type and properties. */
class XBreakpointImpl<P : XBreakpointProperties<*>?>(private val type: XBreakpointType<*, P>, private val properties: P?) : XBreakpoint<P> {
  override fun getType() = type
  override fun getProperties() = properties
  override fun getSourcePosition(): XSourcePosition? = null
  override fun isEnabled() = true
  override fun getSuspendPolicy() = SuspendPolicy.ALL
  override fun getConditionExpression(): XExpression? = null
  override fun getLogExpressionObject(): XExpression? = null
  override fun toString(): String = type.title
}

class XBreakpointManager {
  private val breakpoints = java.util.concurrent.CopyOnWriteArrayList<XBreakpoint<*>>()

  /** Called when a breakpoint is added, so a running session registers it. */
  var addedListener: ((XBreakpoint<*>) -> Unit)? = null

  @Suppress("UNCHECKED_CAST")
  fun <B : XBreakpoint<P>, P : XBreakpointProperties<*>?> addBreakpoint(type: XBreakpointType<B, P>, properties: P?): B {
    val breakpoint = XBreakpointImpl(type, properties) as B
    breakpoints += breakpoint
    addedListener?.invoke(breakpoint)
    return breakpoint
  }

  fun <P : XBreakpointProperties<*>?> addLineBreakpoint(type: XLineBreakpointType<P>, fileUrl: String, line: Int, properties: P?,
                                                        condition: String? = null, logExpression: String? = null,
                                                        suspendPolicy: SuspendPolicy = SuspendPolicy.ALL): XLineBreakpoint<P> {
    val breakpoint = XLineBreakpointImpl(type, fileUrl, line, properties, condition?.let(::XExpression), logExpression?.let(::XExpression), suspendPolicy)
    breakpoints += breakpoint
    addedListener?.invoke(breakpoint)
    return breakpoint
  }

  val allBreakpoints: List<XBreakpoint<*>> get() = breakpoints.toList()

  /**
   * Only line breakpoints are returned here, so breakpoints made by addBreakpoint (such as
   * exception breakpoints) are never found by type. The platform returns every breakpoint of the
   * type.
   */
  fun getBreakpoints(type: Class<out XBreakpointType<*, *>>): List<XLineBreakpoint<*>> =
    breakpoints.filterIsInstance<XLineBreakpoint<*>>().filter { type.isInstance(it.type) }
}
