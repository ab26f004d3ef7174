// Stand-in for the host platform: a program runner that starts the profile's state and finishes later.
package com.intellij.execution.runners

import com.intellij.execution.configurations.RunProfileState
import org.jetbrains.concurrency.Promise

abstract class AsyncProgramRunner<Settings> : ProgramRunner<Settings> {
  protected abstract fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<*>

  override fun execute(environment: ExecutionEnvironment) {
    val state = environment.runProfile.getState(environment.executor, environment) ?: return
    // a run that fails is reported, as the host's error notification does
    execute(environment, state).onError { host.Host.log("Cannot run ${environment.runProfile.name}: ${(it as? java.util.concurrent.CompletionException)?.cause ?: it}") }
  }
}
