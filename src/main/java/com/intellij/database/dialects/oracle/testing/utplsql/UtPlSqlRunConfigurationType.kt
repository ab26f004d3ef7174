/*
 * Registers utPLSQL as a run configuration type with a single factory, whose new configurations
 * are UtPlSqlRunConfiguration objects.
 */
package com.intellij.database.dialects.oracle.testing.utplsql

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

class UtPlSqlRunConfigurationType : ConfigurationType {
  /**
   * Made once per type instance, so getConfigurationFactories always returns the same factory.
   */
  private val factory = UtPlSqlConfigurationFactory(this)

  override fun getDisplayName(): String = "utPLSQL"

  override fun getId(): String = "UtPlSqlRunConfiguration"

  override fun getConfigurationFactories(): Array<ConfigurationFactory> = arrayOf(factory)
}

class UtPlSqlConfigurationFactory(type: UtPlSqlRunConfigurationType) : ConfigurationFactory(type) {
  override fun getId(): String = "utPLSQL"

  /**
   * New configurations start named after the type's display name, "utPLSQL".
   */
  override fun createTemplateConfiguration(project: Project): RunConfiguration = UtPlSqlRunConfiguration(project, this, type.displayName)
}
