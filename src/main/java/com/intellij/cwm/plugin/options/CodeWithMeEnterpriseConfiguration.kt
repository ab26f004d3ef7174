package com.intellij.cwm.plugin.options

import kotlinx.coroutines.flow.StateFlow
import javax.swing.Icon

/**
 * The enterprise configuration of Code With Me, as the provisioner hands it, with the company's branding.
 */
interface CodeWithMeEnterpriseConfiguration {
  /**
   * The settings turn each state into a lobby server configuration.
   */
  val enterpriseConfiguration: StateFlow<CodeWithMeProvisionerState>
  val companyName: String?
  val logo: Icon?
  val browserUrl: String?
}

/**
 * Loading until the provisioner answers; Disabled carries a message.
 */
sealed interface CodeWithMeProvisionerState {
  object Loading : CodeWithMeProvisionerState
  object Public : CodeWithMeProvisionerState
  class Enterprise(val endpoint: EnterpriseServiceEndpoint) : CodeWithMeProvisionerState
  class Disabled(val message: String) : CodeWithMeProvisionerState
}
