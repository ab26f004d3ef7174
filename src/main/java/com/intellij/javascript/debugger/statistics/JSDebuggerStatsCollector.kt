/*
 * Logs one "session.finished" usage event per JavaScript debug session whose main VM is a WipVm.
 * The event carries the VM kind plus the number of loaded scripts and of those with a source map.
 * The group, the three fields and the event are created once. logSessionFinished classifies the
 * VM, reads the script manager's stats and logs them against the session's project.
 */
package com.intellij.javascript.debugger.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import org.jetbrains.wip.BrowserWipVm
import org.jetbrains.wip.NodeWipVm
import org.jetbrains.wip.WipVm

val GROUP: EventLogGroup = EventLogGroup("javascript.debugger", version = 1)

object JSDebuggerStatsCollector: CounterUsagesCollector() {

  override fun getGroup(): EventLogGroup = GROUP

  private enum class VmType { Browser, Node, Unknown }

  private val vmTypeField = EventFields.Enum<VmType>("vmType")

  private val numberOfLoadedScriptsField = EventFields.Int("numberOfLoadedScripts")

  private val numberOfLoadedScriptsWithSourceMapField = EventFields.Int("numberOfLoadedScriptsWithSourceMap")

  private val sessionFinishedEvent = GROUP.registerEvent(
    "session.finished",
    vmTypeField,
    numberOfLoadedScriptsField,
    numberOfLoadedScriptsWithSourceMapField
  )

  fun logSessionFinished(debugProcess: JavaScriptDebugProcess<*>) {
    // A null mainVm, or one that is not a WipVm, logs nothing.
    val wipVm = debugProcess.mainVm as? WipVm ?: return

    // Any WipVm that is neither a browser nor a Node VM is reported as Unknown.
    val vmType = when (wipVm) {
      is BrowserWipVm -> VmType.Browser
      is NodeWipVm -> VmType.Node
      else -> VmType.Unknown
    }

    val scriptsStats = wipVm.scriptManager.reportScriptStats()
    val scriptsCount = scriptsStats.totalScriptsCount
    val scriptsWithSourceMapCount = scriptsStats.scriptsWithSourceMapCount

    // Values are passed in the same order the fields were registered: vmType, total scripts, then
    // scripts with a source map.
    sessionFinishedEvent.log(
      debugProcess.session.project,
      vmType,
      scriptsCount,
      scriptsWithSourceMapCount,
    )
  }
}
