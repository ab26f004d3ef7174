/*
 * Forwards session created and ended callbacks straight to this project's
 * CwmSessionStatisticsManager.
 */
package com.intellij.cwm.connection.backend.statistics

import com.intellij.cwm.plugin.join.JoinLinkData
import com.intellij.cwm.plugin.session.CodeWithMeSessionListener
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.split.connection.SessionEndedReason

internal class CwmStatisticsJoinLinkListener(val project: Project) : CodeWithMeSessionListener {
  override fun sessionCreated(joinLinkData: JoinLinkData) {
    // That manager throws on a second creation without an end, so these callbacks must alternate.
    project.service<CwmSessionStatisticsManager>().sessionCreated(joinLinkData)
  }


  override fun sessionEnded(reason: SessionEndedReason, joinLinkData: JoinLinkData) {
    // Ending a session that never started throws in the manager.
    project.service<CwmSessionStatisticsManager>().sessionEnded(reason, joinLinkData)
  }
}
