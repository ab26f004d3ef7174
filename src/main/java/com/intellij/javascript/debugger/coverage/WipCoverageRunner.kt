/*
 * Turns a coverage session file into per-file line hit counts by parsing it as LCOV, and ties that
 * reader to JavaScript Debug configurations. The runner keeps a working directory, and whatever
 * was last set is used when loading, so that relative paths in the report resolve. The engine
 * gives applicable configurations a coverage setup that looks up the registered runner instance by
 * class.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageRunner
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.testFramework.coverage.CoverageSerializationUtils
import java.io.File

/**
 * Reads the LCOV report a JavaScript Debug run with coverage wrote; relative file paths in it resolve against the
 * working directory.
 */
class WipCoverageRunner : CoverageRunner() {
  /**
   * Volatile, so a value set on one thread is seen by a later load on another thread; null is
   * passed to the LCOV reader as it is.
   */
  @Volatile
  private var workingDirectory: String? = null

  fun setWorkingDirectory(workingDirectory: String?) {
    this.workingDirectory = workingDirectory
  }

  /**
   * A missing path or a directory yields null rather than an error.
   */
  override fun loadCoverageData(sessionDataFile: File): Map<String, Map<Int, Int>>? =
    if (sessionDataFile.isFile) CoverageSerializationUtils.readLCOV(workingDirectory, sessionDataFile).info else null

  override fun getPresentableName(): String = JSDebuggerBundle.message("js.coverage.runner.name")
}

/** The coverage of JavaScript Debug configurations, read by [WipCoverageRunner]. */
class WipCoverageEngine : CoverageEngine() {
  override fun isApplicableTo(configuration: RunConfigurationBase): Boolean = configuration is JavaScriptDebugConfiguration

  override fun createCoverageEnabledConfiguration(configuration: RunConfigurationBase): CoverageEnabledConfiguration =
    CoverageEnabledConfiguration(configuration, CoverageRunner.getInstance(WipCoverageRunner::class.java))
}
