package com.intellij.javascript.debugger.execution

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

/**
 * Starts JavaScript debugging for the run configurations it is applicable to, with the URL-to-file mappings it makes
 * for them.
 */
abstract class BaseJavaScriptDebuggerStarter {
  abstract fun isApplicable(runConfiguration: RunConfiguration): Boolean

  /**
   * Void? lets Java overrides return null, and the result carries no value.
   */
  abstract fun createMappings(url: String, runConfiguration: RunConfiguration, data: Any, project: Project): Void?
}
