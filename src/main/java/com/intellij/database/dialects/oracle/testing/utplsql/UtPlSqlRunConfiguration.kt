package com.intellij.database.dialects.oracle.testing.utplsql

import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project

class UtPlSqlRunConfiguration(project: Project, factory: ConfigurationFactory, name: String) :
  RunConfigurationBase(project, factory, name) {
  /** The unique id of the Oracle data source the tests run on. */
  var dataSourceId: String? = null
  /** utPLSQL paths: schemas, packages or procedures, e.g. "app_user.test_calc". */
  var paths: List<String> = emptyList()
  var tags: List<String> = emptyList()
  var coverage: Boolean = false
  /** Where the coverage reporter's output is written when coverage is on. */
  var coveragePath: String? = null

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
    // A missing id and an id with no matching data source both fail with the same error.
    val ds = dataSourceId?.let { LocalDataSourceManager.getInstance(project).getDataSourceByID(it) }
             ?: throw ExecutionException("Data source of run configuration '$name' is not found")
    return UtPlSqlRunProfileState(project, this, ds, paths, tags).apply {
      // The qualifiers are needed because inside apply, coveragePath would resolve to the run
      // state's own property. The path is passed on only when coverage is on.
      if (this@UtPlSqlRunConfiguration.coverage) coveragePath = this@UtPlSqlRunConfiguration.coveragePath
    }
  }

  /**
   * The rerun action changes paths and name on this copy, not on the saved configuration.
   */
  override fun clone(): UtPlSqlRunConfiguration = super.clone() as UtPlSqlRunConfiguration
}
