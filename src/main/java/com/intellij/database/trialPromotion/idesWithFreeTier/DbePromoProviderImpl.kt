/*
 * Supplies the text and click action for a database promotion button, with the text chosen from
 * the current trial state.
 */
package com.intellij.database.trialPromotion.idesWithFreeTier

import com.intellij.database.DatabaseBundle
import com.intellij.database.util.DbePromoProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.platform.trialPromotion.common.TrialStateService
import com.intellij.platform.trialPromotion.idesWithFreeTier.TrialStateWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.annotations.Nls

internal class DbePromoProviderImpl(
  private val project: Project,
  private val scope: CoroutineScope,
) : DbePromoProvider {

  override fun getPromoButtonText(): @Nls String? {
    // A missing state value, or any state not listed below, returns null.
    return when (TrialStateService.getInstance().state.value?.trialState) {
      TrialStateService.TrialState.FREE -> DatabaseBundle.message("pro.purchase.subscription.text")
      // An error state offers the same start-trial text as an available trial.
      TrialStateService.TrialState.TRIAL_AVAILABLE, TrialStateService.TrialState.TRIAL_ERROR -> DatabaseBundle.message("pro.start.trial.text")
      else -> null
    }
  }

  override fun executePromoButtonAction(dataContext: DataContext) {
    // Runs on the scope passed in, so this returns before the tab opens.
    scope.launch {
      TrialStateWidget.openTrialEditorTab(project, dataContext)
    }
  }
}
