/*
 * A debugger starter that applies to every run configuration and makes no URL mappings.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.javascript.debugger.execution.BaseJavaScriptDebuggerStarter
import com.intellij.openapi.project.Project

class JavaScriptDebuggerStarterImpl : BaseJavaScriptDebuggerStarter() {
  override fun createMappings(
    url: String,
    runConfiguration: RunConfiguration,
    data: Any,
    project: Project,
  ): Void? {
    // Returns null for any URL, configuration and data, so nothing is mapped.
    return null
  }

  override fun isApplicable(runConfiguration: RunConfiguration): Boolean = true
}
