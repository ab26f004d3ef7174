// Stand-in for the host platform: breakpoints, their types and the breakpoint manager (kept in memory, given by the launcher).
package com.intellij.xdebugger.breakpoints

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.XDebuggerUtil
import java.nio.file.Path

enum class SuspendPolicy { ALL, THREAD, NONE }

abstract class XBreakpointProperties<T>

abstract class XBreakpointType<B : XBreakpoint<P>, P : XBreakpointProperties<*>?>(val id: String, val title: String)

abstract class XLineBreakpointType<P : XBreakpointProperties<*>?>(id: String, title: String) : XBreakpointType<XLineBreakpoint<P>, P>(id, title)

interface XBreakpoint<P : XBreakpointProperties<*>?> {
  val properties: P?
  val sourcePosition: XSourcePosition?
  val isEnabled: Boolean
  val suspendPolicy: SuspendPolicy
  val conditionExpression: XExpression?
  val logExpressionObject: XExpression?
  val type: XBreakpointType<*, *>
}

interface XLineBreakpoint<P : XBreakpointProperties<*>?> : XBreakpoint<P> {
  /** The file's URL, file://path. */
  val fileUrl: String
  /** 0-based. */
  val line: Int
}

class XLineBreakpointImpl<P : XBreakpointProperties<*>?>(
  override val type: XLineBreakpointType<P>,
  override val fileUrl: String,
  override val line: Int,
  override val properties: P?,
  override val conditionExpression: XExpression?,
  override val logExpressionObject: XExpression?,
  override val suspendPolicy: SuspendPolicy,
) : XLineBreakpoint<P> {
  override val isEnabled: Boolean = true

  override val sourcePosition: XSourcePosition?
    get() = LocalFileSystem.getInstance().findFileByNioFile(Path.of(fileUrl.removePrefix("file://")))?.let {
      XDebuggerUtil.getInstance().createPosition(it, line)
    }

  override fun toString(): String = "${fileUrl.substringAfterLast('/')}:${line + 1}"
}

class XBreakpointManager {
  private val breakpoints = java.util.concurrent.CopyOnWriteArrayList<XLineBreakpoint<*>>()

  /** Called when a breakpoint is added, so a running session registers it. */
  var addedListener: ((XLineBreakpoint<*>) -> Unit)? = null

  fun <P : XBreakpointProperties<*>?> addLineBreakpoint(type: XLineBreakpointType<P>, fileUrl: String, line: Int, properties: P?,
                                                        condition: String? = null, logExpression: String? = null,
                                                        suspendPolicy: SuspendPolicy = SuspendPolicy.ALL): XLineBreakpoint<P> {
    val breakpoint = XLineBreakpointImpl(type, fileUrl, line, properties, condition?.let(::XExpression), logExpression?.let(::XExpression), suspendPolicy)
    breakpoints += breakpoint
    addedListener?.invoke(breakpoint)
    return breakpoint
  }

  val allBreakpoints: List<XLineBreakpoint<*>> get() = breakpoints.toList()

  fun getBreakpoints(type: Class<out XBreakpointType<*, *>>): List<XLineBreakpoint<*>> = breakpoints.filter { type.isInstance(it.type) }
}
