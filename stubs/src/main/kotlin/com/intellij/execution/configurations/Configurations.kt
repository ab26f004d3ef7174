// Stand-in for the host platform: run profiles, their states, and the command line a state starts.
package com.intellij.execution.configurations

import com.intellij.execution.executors.Executor
import com.intellij.execution.runners.ExecutionEnvironment

interface RunProfileState

interface RunProfile {
  val name: String
  fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState?
}

interface RunConfiguration : RunProfile

class GeneralCommandLine(var exePath: String) {
  val parametersList: MutableList<String> = ArrayList()
  val environment: MutableMap<String, String> = LinkedHashMap()
  var workDirectory: java.io.File? = null

  fun addParameters(parameters: List<String>): GeneralCommandLine = apply { parametersList += parameters }

  fun createProcess(): Process =
    ProcessBuilder(listOf(exePath) + parametersList).also { builder ->
      builder.environment().putAll(environment)
      workDirectory?.let { builder.directory(it) }
    }.start()

  val commandLineString: String get() = (listOf(exePath) + parametersList).joinToString(" ")
}
