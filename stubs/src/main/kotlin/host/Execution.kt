// Stand-in for the host platform: starts a run profile as the Run button does, waits for its process to end and prints
// its console.
package host

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.openapi.project.Project

object Execution {
  private val runner = object : ProgramRunner<Any> {
    override fun getRunnerId(): String = "launcher"
  }

  /** The result of the last run. */
  @Volatile
  var lastResult: ExecutionResult? = null
    private set

  fun run(project: Project, profile: RunProfile, executor: Executor = DefaultRunExecutor.getRunExecutorInstance()): ExecutionResult? {
    val state = profile.getState(executor, ExecutionEnvironment(project, executor, runner, profile)) ?: return null
    val result = state.execute(executor, runner)
    lastResult = result
    // Unlike the Run button, this blocks until the process ends or a minute passes.
    if (!result.processHandler.waitFor(60_000)) Host.log("${profile.name} still runs after a minute")
    (result.executionConsole as? SMTRunnerConsoleView)?.let { Host.log(it.render()) }
    return result
  }
}
