/*
 * Counts four separate UI events on the ways a JavaScript debug session is started: the
 * start-debugging button being shown and clicked, and a debuggable URL being shown and clicked.
 * Each log method fires one event with no fields and keeps no state, so callers can invoke them in
 * any order.
 */
package com.intellij.javascript.debugger.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object JavaScriptDebuggerEntrypointUsageCounter: CounterUsagesCollector() {
  /**
   * Every event below is registered on this group, at version 2.
   */
  private val GROUP = EventLogGroup("js.debugger.session.entrypoint", 2)
  private val startDebuggingButtonShown = GROUP.registerEvent("start.debugging.button.shown")
  private val startDebuggingButtonClicked = GROUP.registerEvent("start.debugging.button.clicked")
  private val debuggableUrlShown = GROUP.registerEvent("debuggable.url.shown")
  private val debuggableUrlClicked = GROUP.registerEvent("debuggable.url.clicked")

  override fun getGroup(): EventLogGroup = GROUP

  fun logStartDebuggingButtonShown() {
    startDebuggingButtonShown.log()
  }

  fun logStartDebuggingButtonClicked() {
    startDebuggingButtonClicked.log()
  }

  fun logDebuggableUrlShown() {
    debuggableUrlShown.log()
  }

  fun logDebuggableUrlClicked() {
    debuggableUrlClicked.log()
  }
}
