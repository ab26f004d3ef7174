// Stand-in for the host platform: the test runner's console (only its type is asked for here).
package com.intellij.execution.testframework.ui

import com.intellij.execution.ui.ConsoleViewImpl

/**
 * This stub extends ConsoleViewImpl, while the platform class implements ConsoleView itself.
 */
abstract class BaseTestsOutputConsoleView : ConsoleViewImpl()
