package com.intellij.database.dialects.oracle.testing.utplsql

import kotlinx.coroutines.CoroutineScope

/** Runs the tests with the reporters on their own session. */
internal class UtPlSqlTestsJob(
  private val handler: UtPlSqlHandler,
  private val testReporter: UtPlSqlHandler.Reporter,
  private val coverageReporter: UtPlSqlHandler.Reporter?,
) : suspend (CoroutineScope) -> Unit {
  /**
   * Writes through the same reporters whose output the reporter job reads while the tests run.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    handler.startTests(testReporter, coverageReporter)
  }
}
