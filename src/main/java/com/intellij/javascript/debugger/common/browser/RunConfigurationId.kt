package com.intellij.javascript.debugger.common.browser

import com.intellij.execution.configurations.RunConfiguration

/** Names a run configuration for the client: its type's id and its name. */
object RunConfigurationId {
  /**
   * For example, type id js and name App give "js:App".
   */
  fun fromRunConfiguration(configuration: RunConfiguration): String = "${configuration.type.id}:${configuration.name}"
}
