/*
 * Checks the utPLSQL run against a simulated Oracle database and test tree. Each test writes
 * reporter output files into a temporary folder and registers them through the launcher. It starts
 * `utplsql-run` and then inspects three things: the last `ut_runner.run(` call recorded in
 * `Host.events`, the SMTRunner console tree built from the TeamCity service messages, and the
 * coverage file written to disk. `OracleDatabase` keeps its error and reporter lines between
 * tests, so `tearDown` resets what the tests change.
 */
package database

import com.intellij.execution.testframework.sm.runner.SMTestProxy.State
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.openapi.project.Project
import host.Execution
import host.Host
import host.Launcher
import host.OracleDatabase
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class UtPlSqlRunTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var launcher: Launcher

  /**
   * TeamCity service messages for one passing test and two failing tests in suite `test_calc`
   * under suite `app_user`. `|n` is the TeamCity escape for a line break inside `details`.
   */
  private val lines = """
    ##teamcity[testSuiteStarted name='app_user']
    ##teamcity[testSuiteStarted name='test_calc']
    ##teamcity[testStarted name='app_user.test_calc.adds']
    ##teamcity[testFinished duration='4' name='app_user.test_calc.adds']
    ##teamcity[testStarted name='app_user.test_calc.divides']
    ##teamcity[testFailed details='Actual: 3 (number) was expected to equal: 2 (number)|nat "APP_USER.TEST_CALC", line 14' message='Failure' name='app_user.test_calc.divides']
    ##teamcity[testFinished duration='2' name='app_user.test_calc.divides']
    ##teamcity[testStarted name='app_user.test_calc.by_zero']
    ##teamcity[testFailed details='ORA-01476: divisor is equal to zero' message='Error' name='app_user.test_calc.by_zero']
    ##teamcity[testFinished duration='1' name='app_user.test_calc.by_zero']
    ##teamcity[testSuiteFinished name='test_calc']
    ##teamcity[testSuiteFinished name='app_user']
  """.trimIndent()

  @BeforeEach
  fun setUp() {
    Files.writeString(folder.resolve("tests.txt"), lines)
    // The coverage reporter's two lines are `{"source_files":[` and `]}`. The first test expects
    // them joined with no separator, which gives `{"source_files":[]}`.
    Files.writeString(folder.resolve("coverage.txt"), "{\"source_files\":[\n]}\n")
    launcher = Launcher(Project(folder))
    // The user named here is the `APP_USER` that the first test expects in
    // `ut_varchar2_list('APP_USER')` of the run call.
    launcher.run("data-source ora APP_USER SYS")
    // With no reporter name, these lines feed the reporter that the test tree is built from.
    launcher.run("reporter-lines tests.txt")
  }

  @AfterEach
  fun tearDown() {
    // `OracleDatabase` state lives outside the test instance, so the injected error and the
    // coverage lines are cleared to keep them from reaching the next test.
    OracleDatabase.runError = null
    OracleDatabase.setReporterLines("ut_coveralls_reporter", null)
  }

  /**
   * Fails with a null pointer exception if no run has produced a result yet.
   */
  private fun console() = Execution.lastResult!!.executionConsole as SMTRunnerConsoleView

  @Test
  fun `a run sends the paths and tags, builds the test tree from the reporter lines and writes the coverage`() {
    launcher.run("reporter-lines coverage.txt ut_coveralls_reporter")
    launcher.run("utplsql-run ora paths=app_user.test_calc tags=fast,calc coverage=coverage.json")

    // Only the latest recorded run call is checked, so calls from earlier commands in the same
    // test don't count.
    val run = Host.events.last { "ut_runner.run(" in it }
    assertTrue("ut_varchar2_list ('app_user.test_calc')" in run, run)
    assertTrue("ut_varchar2_list('APP_USER')" in run, run)
    assertTrue("a_tags => 'fast,calc'" in run, run)
    assertTrue("ut_reporters(tests_reporter, coverage_reporter)" in run, run)

    val root = console().root
    // The root holds the single `app_user` suite, and that suite holds the single `test_calc`
    // suite.
    val suite = root.children.single().children.single()
    assertEquals("test_calc", suite.name)
    // A `testFailed` message makes the test FAILED whether its message is `Failure` or `Error`.
    assertEquals(listOf(State.PASSED, State.FAILED, State.FAILED), suite.children.map { it.state })
    val divides = suite.children[1]
    // "Actual: 3 (number) was expected to equal: 2 (number)" splits into expected `2` and actual
    // `3`.
    assertEquals("2" to "3", divides.expected to divides.actual)
    // The ORA-01476 text has no expected/actual pattern, so no expected value is set.
    assertNull(suite.children[2].expected)
    assertTrue("[\"APP_USER.TEST_CALC\", line 14 -> APP_USER.TEST_CALC:14]" in console().render())
    assertEquals(0, console().exitCode)
    assertEquals("{\"source_files\":[]}", Files.readString(folder.resolve("coverage.json")))
  }

  @Test
  fun `a run that fails on the database ends with exit code 1`() {
    // The next database call fails with this error, so the run never gets any reporter lines.
    launcher.run("oracle-error ORA-06550: identifier UT_RUNNER must be declared")
    launcher.run("utplsql-run ora paths=app_user")
    assertEquals(1, console().exitCode)
    assertTrue(console().root.children.isEmpty())
  }

  @Test
  fun `a coverage file that cannot be written ends the run with exit code 1`() {
    launcher.run("reporter-lines coverage.txt ut_coveralls_reporter")
    // The folder `missing` is never created, so writing the coverage file fails.
    launcher.run("utplsql-run ora paths=app_user coverage=missing/coverage.json")
    assertEquals(1, console().exitCode)
  }

  @Test
  fun `rerun failed runs the paths of the failed tests only`() {
    // The first run fails `divides` and `by_zero`, which the rerun picks up.
    launcher.run("utplsql-run ora paths=app_user")
    launcher.run("utplsql-rerun-failed")
    val run = Host.events.last { "ut_runner.run(" in it }
    assertTrue("ut_varchar2_list ('app_user.test_calc.divides', 'app_user.test_calc.by_zero')" in run, run)
    // The rerun asks for no coverage file, so it lists only the tests reporter.
    assertTrue("ut_reporters(tests_reporter)," in run, run)
  }
}
