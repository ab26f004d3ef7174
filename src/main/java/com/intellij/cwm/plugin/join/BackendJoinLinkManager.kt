package com.intellij.cwm.plugin.join

import com.intellij.cwm.plugin.common.connection.CodeWithMeSessionTerminationReasonsData
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.URI

/**
 * The host's join link of a project: made on request, ended with its session.
 */
interface BackendJoinLinkManager {
  /**
   * Null while no join link exists.
   */
  val joinLinkData: JoinLinkData?
  val currentSessionId: String?

  fun getExistingJoinLink(): URI?

  fun terminateExistingJoinLink(reasonData: CodeWithMeSessionTerminationReasonsData)

  /** Makes the link (when the user may and agrees), copies it to the clipboard and then calls [onSuccess]. */
  fun createJoinLink(debug: Boolean, onSuccess: () -> Unit)

  companion object {
    // One instance per project from the service container; an implementation must be registered
    // for this interface.
    fun getInstance(project: Project): BackendJoinLinkManager = project.service()
  }
}

interface JoinLinkData {
  val sessionId: String
  /**
   * Ends when the link's session ends.
   */
  val lifetime: Lifetime
  val telephonyUrl: String?
  val url: URI
}

interface CwmSessionManager {
  fun isAtConcurrentGuestLimit(project: Project): Boolean

  companion object {
    /**
     * Project service lookup; needs a registered implementation, like the join link manager.
     */
    fun getInstance(project: Project): CwmSessionManager = project.service()
  }
}
