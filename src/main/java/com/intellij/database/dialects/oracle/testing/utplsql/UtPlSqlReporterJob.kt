package com.intellij.database.dialects.oracle.testing.utplsql

import kotlinx.coroutines.CoroutineScope

/** Reads the reporters' output on a second session while the tests run. */
internal class UtPlSqlReporterJob(
  private val handler: UtPlSqlHandler,
  private val testReporter: UtPlSqlHandler.Reporter,
  private val coverageReporter: UtPlSqlHandler.Reporter?,
) : suspend (CoroutineScope) -> Unit {
  /**
   * A null coverage reporter is handed on unchanged.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    handler.attachReporter(testReporter, coverageReporter)
  }
}
