/*
 * Runs utPLSQL tests on an Oracle data source and presents them as an IntelliJ process whose
 * stdout carries TeamCity service messages. start creates the reporters, launches a tests job and
 * a reporter job as siblings, and then announces the start of the tests. startTests runs ut_runner
 * in one session, and attachReporter reads each reporter's output from another session by the
 * reporter's id. For this reason the same Reporter objects go to both jobs. The process ends when
 * the reporter job completes, and destroying the process cancels the start coroutine together with
 * its children.
 */
package com.intellij.database.dialects.oracle.testing.utplsql

import com.intellij.database.actions.OracleDbmsOutputHandler
import com.intellij.database.console.session.DatabaseSessionManager
import com.intellij.database.dataSource.DataSourceSchemaMapping
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.dataSource.connection.statements.CallableStatementData
import com.intellij.database.dataSource.connection.statements.Configuration
import com.intellij.database.dataSource.connection.statements.SmartStatements
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors
import com.intellij.database.dataSource.connection.statements.StatementParameters
import com.intellij.database.dialects.base.generator.sqlString
import com.intellij.database.model.ObjectKind
import com.intellij.database.remote.jdbc.RemoteResultSet
import com.intellij.database.util.AsyncUtil
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.testframework.sm.ServiceMessageBuilder
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.Project
import jetbrains.buildServer.messages.serviceMessages.ServiceMessagesParser
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

class UtPlSqlHandler(
  val project: Project,
  val ds: LocalDataSource,
  private val paths: List<String>,
  val tags: List<String>,
  private val coveragePath: String?,
) : ProcessHandler() {
  /**
   * Holds the start coroutine's job, so that destroyProcessImpl can cancel it and both launched
   * children with it.
   */
  private var job: Job? = null
  /**
   * When matched against a whole line, "Actual: 1 (number) was expected to equal: 2 (number)"
   * gives group 1 "1" and group 2 "2", because the optional parenthesised type suffixes are
   * dropped.
   */
  internal val expected = Regex("""Actual: (.*?)(?: \(.*\))? was expected to equal: (.*?)(?: \(.*\))?""")

  suspend fun start() = coroutineScope {
    // A fresh dashless random id is created per reporter, so the reading session fetches only this
    // run's lines.
    val testReporter = Reporter("tests_reporter", "ut_teamcity_reporter", genUuid())
    // A coverage reporter exists only when a coverage file path was given.
    val coverageReporter = coveragePath?.let {
      Reporter("coverage_reporter", "ut_coveralls_reporter", genUuid())
    }

    // The job is recorded before the children launch, so a destroy request can already reach them.
    job = currentCoroutineContext().job

    val tests = launch(block = UtPlSqlTestsJob(this@UtPlSqlHandler, testReporter, coverageReporter))
    val reporter = launch(block = UtPlSqlReporterJob(this@UtPlSqlHandler, testReporter, coverageReporter))

    startNotify()

    notifyTextAvailable(ServiceMessageBuilder.testsStarted().toString(), ProcessOutputTypes.STDOUT)

    hookReporterTermination(tests, reporter)
  }

  private fun genUuid(): String = UUID.randomUUID().toString().replace("-", "")

  // A failed test run stops the reporter; the reporter's completion ends the process.
  private fun hookReporterTermination(testsJob: Job, reporterJob: Job) {
    // Only a failure cancels the reporter, and a normal finish leaves it to drain the remaining
    // lines.
    testsJob.invokeOnCompletion { t -> if (t != null) reporterJob.cancel() }

    reporterJob.invokeOnCompletion { t ->
      if (!isProcessTerminated) {
        if (t != null) {
          if (!AsyncUtil.isCancellation(t)) {
            notifyTextAvailable(t.message ?: "", ProcessOutputTypes.STDERR)
          }
          notifyProcessTerminated(1)
        } else {
          notifyProcessTerminated(0)
        }
      }
    }
  }

  internal suspend fun attachReporter(testsReporter: Reporter, coverageReporter: Reporter?): Unit = withContext(Dispatchers.Default) {
    delay(500.milliseconds)
    DatabaseSessionManager
      .getFacade(project, ds, null, null, false, null, DGDepartment.TEST_RUNNER)
      .run { conn ->
        try {
          // The test lines are read to the end first with fetch size 1, so each line reaches the
          // console as soon as the cursor yields it. The coverage lines are then fetched in
          // batches of 10000.
          fetchReporter(conn, testsReporter, 1) {
            reportOutput(it.getString(1))
          }
          coverageReporter?.let {
            // coveragePath is non-null here because coverageReporter is created only from it. The
            // file is overwritten as UTF-8.
            FileOutputStream(coveragePath!!).writer(StandardCharsets.UTF_8).use { writer ->
              fetchReporter(conn, it, 10000) {
                writer.write(it.getString(1))
              }
            }
          }
        } catch (t: Throwable) {
          LOG.warn(t)
          // Rethrown, so the reporter job fails and its completion shows the message and ends the
          // process with exit code 1 (a cancellation ends it quietly).
          throw t
        }
      }
  }

  private fun fetchReporter(connection: DatabaseConnection, reporter: Reporter, fetchSize: Int, consumer: (RemoteResultSet) -> Unit) {
    // The anonymous block reattaches to the reporter by its id and returns its lines cursor as out
    // parameter 1. The rows of that cursor are passed to consumer one by one.
    SmartStatements.poweredBy(connection)
      .call(Configuration(fetchSize = fetchSize)).noisy()
      .execute(
        StatementParameters()
          // -10 is the Oracle cursor type
          .parameter(CallableStatementData.SimpleOutParameter(1, -10))
          .asCallData("""
        declare
          l_reporter ${reporter.type} := ${reporter.type}();
        begin
          l_reporter.set_reporter_id('${reporter.uuid}');
          ? := l_reporter.get_lines_cursor();
        end;""".trimIndent()),
        StandardExecutionMode.GENERIC,
        StandardResultsProcessors.firstResult {
          // Cancellation is checked per row, so stopping the run ends even a long fetch.
          Cancellation.checkCancelled()
          consumer(it)
        }
      )
  }

  private fun reportOutput(input: String) {
    // Lines that the preprocessor drops are not shown at all, and the kept lines get a trailing
    // newline.
    preprocessOutput(input)?.let {
      notifyTextAvailable(it + "\n", ProcessOutputTypes.STDOUT)
    }
  }

  private fun preprocessOutput(input: String): String? {
    val result = AtomicReference<String?>()
    // The preprocessor stores a rewritten line in result; a null result drops the line from the output.
    ServiceMessagesParser().parse(input, UtPlSqlOutputPreprocessor(result, this))
    return result.get()
  }

  internal suspend fun startTests(testReporter: Reporter, coverageReporter: Reporter?) {
    DatabaseSessionManager.getFacade(project, ds, null, null, false, null, DGDepartment.TEST_RUNNER).run { conn ->
      OracleDbmsOutputHandler().enable(conn, 10_000_000)
      SmartStatements.poweredBy(conn).simple().noisy().execute(runScript(listOfNotNull(testReporter, coverageReporter))) { /*ignore*/ }
    }
  }

  /**
   * This yields the names of the introspected schemas directly under the model root. These names
   * are passed to ut_runner as the coverage schema list.
   */
  private fun allSchemas(): Iterable<String> {
    val sc = ds.introspectionScope
    return ds.model.traverser()
      .expand { it.kind == ObjectKind.ROOT }
      .filter { it.kind == ObjectKind.SCHEMA && DataSourceSchemaMapping.isIntrospected(sc, it) }
      .map { it.name }
  }

  /**
   * For each reporter the script declares a variable, sets its id and initialises its output
   * buffer, and then calls ut_runner.run with the quoted paths, the reporters, false, the schemas
   * and the tags. For example, the tags ["a","b"] become 'a,b', and an empty list becomes null.
   */
  private fun runScript(reporters: Iterable<Reporter>) = """
    declare${reporters.joinToString("") {
      """
      ${it.name} ${it.type} := ${it.type}();"""
    }}
    begin ${reporters.joinToString("") {
      """
      ${it.name}.set_reporter_id('${it.uuid}');
      ${it.name}.output_buffer.init();"""
    }}
      ut_runner.run(
        ut_varchar2_list (${paths.joinToString { it.sqlString }}),
        ut_reporters(${reporters.joinToString { it.name }}),
        false,
        ut_varchar2_list(${allSchemas().joinToString { it.sqlString }}),
        a_tags => ${if (tags.isEmpty()) "null" else tags.joinToString(",") { it }.sqlString}
      );
    end;"""

  override fun getProcessInput(): OutputStream? = null

  override fun detachIsDefault(): Boolean = false

  override fun detachProcessImpl() {
    notifyProcessDetached()
  }

  override fun destroyProcessImpl() {
    // This cancels the coroutine started by start, which also cancels both launched children.
    job?.cancel()
  }

  /**
   * name is the PL/SQL variable in runScript, type is the utPLSQL reporter type, and uuid links
   * the running and reading sessions.
   */
  internal data class Reporter(val name: String, val type: String, val uuid: String)
}
