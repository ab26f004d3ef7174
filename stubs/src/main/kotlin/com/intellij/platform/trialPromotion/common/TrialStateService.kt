// Stand-in for the host platform: the IDE's trial state. It answers unpaid (FREE); only a test's own call sets another.
package com.intellij.platform.trialPromotion.common

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.flow.MutableStateFlow

@Service
class TrialStateService {
  enum class TrialState { FREE, TRIAL_AVAILABLE, TRIAL_ERROR }

  data class TrialStateInfo(val trialState: TrialState)

  val state: MutableStateFlow<TrialStateInfo?> = MutableStateFlow(TrialStateInfo(TrialState.FREE))

  companion object {
    fun getInstance(): TrialStateService = service()
  }
}
