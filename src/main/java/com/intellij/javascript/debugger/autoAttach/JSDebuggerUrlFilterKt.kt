@file:JvmName("JSDebuggerUrlFilterKt")

package com.intellij.javascript.debugger.autoAttach

import com.intellij.execution.RunManager
import com.intellij.execution.compound.ConfigurationSelectionUtil
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.ide.IdeEventQueue
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType
import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativePoint
import org.jetbrains.annotations.ApiStatus
import java.awt.event.MouseEvent

val DEBUGGABLE_URL_PREFIXES = arrayOf("http://localhost", "http://127.0.0.1", "http://[::1]",
                                      "https://localhost", "https://127.0.0.1", "https://[::1]")

@ApiStatus.Internal
fun isDebuggableUrl(url: String): Boolean = DEBUGGABLE_URL_PREFIXES.any { url.startsWith(it) }

@ApiStatus.Internal
fun startJavaScriptDebugRunConfiguration(project: Project, url: String) {
  val factory = JavascriptDebugConfigurationType.getTypeInstance()
  // Any run manager other than the platform implementation makes this a no-op.
  val runManager = RunManager.getInstance(project) as? RunManagerImpl ?: return
  // Collects existing JavaScript Debug configurations whose URI equals the URL exactly.
  val availableConfigurationSettings = runManager
    .getConfigurationSettingsList(factory as ConfigurationType)
    .filter { (it.configuration as? JavaScriptDebugConfiguration)?.uri == url }
  // One match runs directly; several ask the user; none creates a new temporary configuration.
  if (availableConfigurationSettings.size == 1) {
    ExecutionUtil.runConfiguration(availableConfigurationSettings[0], DefaultDebugExecutor.getDebugExecutorInstance())
  }
  else if (availableConfigurationSettings.size > 1) {
    val configurations = availableConfigurationSettings.map { it.configuration }
    val popup = ConfigurationSelectionUtil.createPopup(project, runManager, configurations) { selected, target ->
      selected.forEach { configuration ->
        runManager.findSettings(configuration)?.let { ExecutionUtil.runConfiguration(it, DefaultDebugExecutor.getDebugExecutorInstance()) }
      }
    }
    (IdeEventQueue.getInstance().trueCurrentEvent as? MouseEvent)
      ?.let { popup.show(RelativePoint(it)) }
               ?: popup.showInFocusCenter()
  }
  else {
    val configurationSettings = runManager.createConfiguration("JavaScript Debug", factory as ConfigurationFactory)
    // Temporary so repeated clicks on new URLs do not permanently fill the configuration list.
    configurationSettings.isTemporary = true
    (configurationSettings.configuration as JavaScriptDebugConfiguration).let {
      it.uri = url
      it.setGeneratedName()
    }
    // Added and selected before running so the session appears as the active configuration.
    runManager.addConfiguration(configurationSettings)
    runManager.selectedConfiguration = configurationSettings

    ExecutionUtil.runConfiguration(configurationSettings, DefaultDebugExecutor.getDebugExecutorInstance())
  }
}
