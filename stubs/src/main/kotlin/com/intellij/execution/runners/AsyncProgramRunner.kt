// Stand-in for the host platform: a program runner that starts the profile's state and finishes later.
package com.intellij.execution.runners

import com.intellij.execution.configurations.RunProfileState
import org.jetbrains.concurrency.Promise

abstract class AsyncProgramRunner<Settings> : ProgramRunner<Settings> {
  protected abstract fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<*>

  override fun execute(environment: ExecutionEnvironment) {
    val state = environment.runProfile.getState(environment.executor, environment) ?: return
    execute(environment, state)
  }
}
