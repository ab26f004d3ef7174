/*
 * Splits a performance script into lines, runs client-registered commands locally and passes every
 * other command line to the backend driver.
 */
package com.intellij.cwm.guest.performanceTesting

import com.intellij.cwm.guest.driver.PerformanceBackendDriverExecutor
import com.intellij.openapi.project.Project
import com.jetbrains.performancePlugin.BaseCommandProvider
import com.jetbrains.performancePlugin.CommandProvider
import com.jetbrains.performancePlugin.LocalPlaybackRunner
import com.jetbrains.performancePlugin.PerformancePlaybackRunner

class ClientPlaybackRunner : PerformancePlaybackRunner {

  override fun runScript(project: Project, script: String) {
    // Keys from all non-base providers, so commands known only to base providers go to the
    // backend.
    val clientCommands = CommandProvider.EP_NAME.extensionList.filterNot { it is BaseCommandProvider }
      .flatMap { it.commands.keys }
    val localRunner = LocalPlaybackRunner()

    // Lines not starting with % are dropped; a line without a space uses its whole text as the
    // name.
    script.lineSequence().filter { it.startsWith("%") }.forEach { line ->
      val commandName = line.substringBefore(" ")
      if (clientCommands.contains(commandName)) {
        localRunner.runScript(project, line)
      }
      else {
        PerformanceBackendDriverExecutor.execute(line)
      }
    }
  }
}
