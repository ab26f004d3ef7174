// Stand-in for the host platform: the command line a run profile state starts.
package com.intellij.execution.configurations

class GeneralCommandLine(var exePath: String) {
  val parametersList: MutableList<String> = ArrayList()
  val environment: MutableMap<String, String> = LinkedHashMap()
  var workDirectory: java.io.File? = null

  fun addParameters(parameters: List<String>): GeneralCommandLine = apply { parametersList += parameters }

  constructor(command: List<String>) : this(command.first()) {
    parametersList += command.drop(1)
  }

  fun addParameter(parameter: String): GeneralCommandLine = apply { parametersList += parameter }

  fun withEnvironment(environment: Map<String, String>): GeneralCommandLine = apply { this.environment += environment }

  fun createProcess(): Process =
    ProcessBuilder(listOf(exePath) + parametersList).also { builder ->
      builder.environment().putAll(environment)
      workDirectory?.let { builder.directory(it) }
    }.start()

  /**
   * Joins the parts with spaces and quotes none; the platform quotes parameters that contain
   * spaces.
   */
  val commandLineString: String get() = (listOf(exePath) + parametersList).joinToString(" ")
}
