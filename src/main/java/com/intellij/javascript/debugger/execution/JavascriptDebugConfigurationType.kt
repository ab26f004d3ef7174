/*
 * Registers the JavaScript Debug configuration type, which serves as its own single factory and
 * makes templates with an empty name.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.project.Project

/**
 * The "JavaScript Debug" run configuration type; it is its own only factory.
 */
class JavascriptDebugConfigurationType : SimpleConfigurationType("JavascriptDebugType", "JavaScript Debug") {
  override fun createTemplateConfiguration(project: Project): RunConfiguration = JavaScriptDebugConfiguration(project, this, "")

  companion object {
    // Looks up the registered instance by class instead of creating one, so every caller shares
    // the platform's instance.
    @JvmStatic
    fun getTypeInstance(): JavascriptDebugConfigurationType = ConfigurationTypeUtil.findConfigurationType(JavascriptDebugConfigurationType::class.java)
  }
}
