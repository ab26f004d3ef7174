// Stand-in for the host platform: the environment of a run and the program runners (extension point programRunner).
package com.intellij.execution.runners

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.Executor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import org.jetbrains.concurrency.Promise

class ExecutionEnvironment(val executor: Executor, val project: Project, val runProfile: RunProfile) {
  lateinit var runner: ProgramRunner
}

interface ProgramRunner {
  val runnerId: String
  fun canRun(executorId: String, profile: RunProfile): Boolean
  fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<*>

  companion object {
    @JvmField
    val PROGRAM_RUNNER_EP = ExtensionPointName<ProgramRunner>("com.intellij.programRunner")

    /** Runs the profile under the first registered runner that can run it with the executor, as the host does. */
    fun run(environment: ExecutionEnvironment): Promise<*> {
      val runner = PROGRAM_RUNNER_EP.extensionList.firstOrNull { it.canRun(environment.executor.id, environment.runProfile) }
                   ?: error("no runner for ${environment.runProfile.name}")
      environment.runner = runner
      val state = environment.runProfile.getState(environment.executor, environment) ?: error("no state")
      return runner.execute(environment, state)
    }
  }
}
