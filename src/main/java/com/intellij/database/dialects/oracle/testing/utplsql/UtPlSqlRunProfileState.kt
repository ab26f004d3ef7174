/*
 * Starts a utPLSQL test run. execute builds a UtPlSqlHandler from the data source, suite paths,
 * tags and coverage path, and attaches it to an SM test runner console with a stack trace filter
 * keyed by the data source id. It then launches the handler through DbScopeProvider.
 */
package com.intellij.database.dialects.oracle.testing.utplsql

import com.intellij.database.DbScopeProvider
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class UtPlSqlRunProfileState(
  private val project: Project,
  private val runConfiguration: UtPlSqlRunConfiguration,
  private val ds: LocalDataSource,
  private val paths: List<String>,
  private val tags: List<String>
) : RunProfileState {
  /**
   * Read only when execute builds the handler, so it must be set before execution; null is passed
   * on as it is.
   */
  var coveragePath: String? = null

  override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult {
    val handler = UtPlSqlHandler(project, ds, paths, tags, coveragePath)
    // A null executor fails here with a NullPointerException.
    val properties = UtPlSqlConsoleProperties(runConfiguration, runConfiguration.type.displayName, executor!!)
    // The console is attached before handler.start() below, so it is connected when the run
    // begins.
    val console = SMTestRunnerConnectionUtil.createAndAttachConsole(runConfiguration.type.displayName, handler, properties)
    console.addMessageFilter(UtPlSqlConsoleProperties.StackTraceFilter(ds.uniqueId))
    project.service<DbScopeProvider>().launchWithModality { handler.start() }
    return DefaultExecutionResult(console, handler).apply {
      // The rerun-failed action is built from the same properties and console.
      setRestartActions(properties.createRerunFailedTestsAction(console))
    }
  }
}
