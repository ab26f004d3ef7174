/*
 * A project-level service exposing telephony state as a read-only flow that starts at false.
 */
package com.intellij.cwm.plugin.telephony

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The session's voice call, off until the host starts one.
 */
@Service(Service.Level.PROJECT)
class BackendTelephonyManager {
  val isTelephonyEnabled: StateFlow<Boolean> = MutableStateFlow(false)

  companion object {
    // Resolves the project's own instance, so each project gets a separate flag.
    fun getInstance(project: Project): BackendTelephonyManager = project.service()
  }
}
