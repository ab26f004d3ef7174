/*
 * Console settings for utPLSQL runs in the SM test runner. They supply a rerun action that runs a
 * clone of the run configuration limited to the failed tests' names. They also define a console
 * filter that turns quoted unit references in stack trace lines into links, which open that unit's
 * source at the given line in the data source.
 */
package com.intellij.database.dialects.oracle.testing.utplsql

import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project

class UtPlSqlConsoleProperties(
  private val runConfiguration: UtPlSqlRunConfiguration,
  testFrameworkName: String,
  executor: Executor,
) : SMTRunnerConsoleProperties(runConfiguration, testFrameworkName, executor) {

  override fun createRerunFailedTestsAction(consoleView: ConsoleView): AbstractRerunFailedTestsAction =
    RerunFailedTestsAction(consoleView, runConfiguration)

  /** Runs the same configuration on the paths of the failed tests only; utPLSQL names a test by its path. */
  private class RerunFailedTestsAction(consoleView: ConsoleView, private val configuration: UtPlSqlRunConfiguration) :
    AbstractRerunFailedTestsAction(consoleView) {
    override fun getRunProfile(environment: ExecutionEnvironment): RunProfile? {
      // Failed test names become the clone's paths; distinct drops repeated names so no path runs
      // twice.
      val failed = failedTests.map { it.name }.distinct()
      // Null means there is no profile to run when nothing failed.
      if (failed.isEmpty()) return null
      // Changing a clone leaves the user's configuration and its paths untouched.
      return configuration.clone().apply {
        paths = failed
        name = "Failed tests of ${configuration.name}"
      }
    }
  }

  /** Links the PL/SQL units of utPLSQL stack traces (`at "OWNER.UNIT", line 12`) to their sources in the data source. */
  class StackTraceFilter(private val dataSourceId: String) : Filter {
    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
      // Only the first match in a line gets a link.
      val match = STACK_LINE.find(line) ?: return null
      // entireLength reaches the end of this line, so the line starts at entireLength minus its
      // length. E.g. a 30-character line ending at 100 starts at 70, and a match at 5..20 links
      // offsets 75 to 91, because the inclusive end needs one added.
      val lineStart = entireLength - line.length
      return Filter.Result(lineStart + match.range.first, lineStart + match.range.last + 1,
                           SourceLink(dataSourceId, match.groupValues[1], match.groupValues[2].toInt()))
    }

    private companion object {
      /**
       * Group 1 is the unit name inside the quotes, group 2 the line number; the linked range
       * includes the quotes.
       */
      val STACK_LINE = Regex(""""([^"]+)", line (\d+)""")
    }
  }

  private class SourceLink(private val dataSourceId: String, private val unit: String, private val line: Int) : HyperlinkInfo {
    override fun navigate(project: Project) = DatabaseEditorHelper.openSourceEditor(project, dataSourceId, unit, line)

    /**
     * Shown as unit and line joined by a colon, e.g. "APP.CALC:12".
     */
    override fun toString(): String = "$unit:$line"
  }
}
