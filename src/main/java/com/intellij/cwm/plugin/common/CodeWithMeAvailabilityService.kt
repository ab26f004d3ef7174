package com.intellij.cwm.plugin.common

import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.openapi.components.service

/**
 * Reads the flow's current value, so callers get a snapshot and not later updates.
 */
object CodeWithMeAvailabilityService {
  /** Code With Me can be used while it is enabled in the settings. */
  fun isAvailable(): Boolean = service<CodeWithMeSystemSettings>().isCodeWithMeEnabled().value
}
