package com.intellij.javascript.debugger.execution

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

/**
 * Starts a JavaScript debugger for run configurations of other plug-ins: tells the configurations it applies to and
 * makes the URL mappings a run of them needs.
 */
abstract class BaseJavaScriptDebuggerStarter {
  abstract fun isApplicable(runConfiguration: RunConfiguration): Boolean

  abstract fun createMappings(url: String, runConfiguration: RunConfiguration, data: Any, project: Project): Void?
}
