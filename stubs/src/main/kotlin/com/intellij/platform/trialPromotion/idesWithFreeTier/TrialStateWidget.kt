// Stand-in for the host platform: the trial widget; opening its editor tab is printed and kept.
package com.intellij.platform.trialPromotion.idesWithFreeTier

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import host.Host

object TrialStateWidget {
  suspend fun openTrialEditorTab(project: Project, dataContext: DataContext) {
    Host.log("Trial editor tab opened in ${project.name}")
  }
}
