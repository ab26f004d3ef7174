package com.intellij.javascript.debugger.execution

import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path

/**
 * A configuration that starts a program (its executable, [exePath]) on an input ([inputPath]) with parameters, and
 * debugs it on a debug port.
 */
abstract class DebuggableProcessRunConfigurationBase(project: Project?, factory: ConfigurationFactory?, name: String?)
  : RunConfigurationBase(project, factory, name) {
  /** The executable; a path the configuration corrects (see [correctExePath]); by default the one found where it is usually installed. */
  var exePath: String? = null
    get() = field ?: computeDefaultExePath()
    set(value) {
      // The correction runs on every set, so the field holds only corrected paths. Null clears it,
      // and the getter then falls back to the default.
      field = value?.let(::correctExePath)
    }

  var inputPath: String? = null

  var programParameters: String? = null

  /** What the input is called in messages. */
  open fun getInputFileTitle(): String = "input"

  /**
   * Applied to every non-null path set on exePath. The default keeps the path unchanged.
   */
  open fun correctExePath(exePath: String): String = exePath

  /**
   * Null means there is no default, so exePath stays null until a path is set.
   */
  open fun computeDefaultExePath(): String? = null

  abstract fun createDebugProcess(socketAddress: InetSocketAddress, session: XDebugSession, executionResult: ExecutionResult?,
                                  environment: ExecutionEnvironment): XDebugProcess

  abstract fun getConfigurationEditor(): SettingsEditor<out com.intellij.execution.configurations.RunConfiguration>

  /** The input must be given and exist. */
  @Throws(RuntimeConfigurationException::class)
  open fun checkConfiguration() {
    // Read once into a local so that both checks see the same value.
    val input = inputPath
    if (input.isNullOrBlank()) throw RuntimeConfigurationException("${getInputFileTitle()} is not specified")
    if (!Files.exists(Path.of(input))) throw RuntimeConfigurationException("${getInputFileTitle()} $input does not exist")
  }

  /** The executable must be given and be a program. */
  @Throws(RuntimeConfigurationException::class)
  fun checkExePath(title: String) {
    // This goes through the getter, so an unset path is checked as the computed default.
    val exe = exePath
    if (exe.isNullOrBlank()) throw RuntimeConfigurationException("$title is not specified")
    // Files.isExecutable is also false for a path that does not exist, so this one message covers
    // both cases.
    if (!Files.isExecutable(Path.of(exe))) throw RuntimeConfigurationException("$title $exe is not an executable file")
  }
}
