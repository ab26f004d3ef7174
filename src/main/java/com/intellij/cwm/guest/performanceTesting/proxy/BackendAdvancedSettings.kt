/*
 * Reads and writes integer advanced settings on the backend: each call asks the performance driver
 * for a remote proxy of the backend's AdvancedSettings service and forwards the call to it.
 */
package com.intellij.cwm.guest.performanceTesting.proxy

import com.intellij.cwm.guest.driver.PerformanceBackendDriverExecutor
import com.intellij.driver.client.Remote
import com.intellij.openapi.options.advanced.AdvancedSettingType

object BackendAdvancedSettings {

  private fun instance(): AdvancedSettingsProxy =
    PerformanceBackendDriverExecutor.driver.service(AdvancedSettingsProxy::class)

  @Remote("com.intellij.openapi.options.advanced.AdvancedSettings")
  private interface AdvancedSettingsProxy {
    fun setSetting(id: String, value: Any, expectType: AdvancedSettingType)
    fun getInt(id: String): Int
  }

  fun setInt(id: String, value: Int) {
    // Tags the value with the Int setting type.
    instance().setSetting(id, value, AdvancedSettingType.Int)
  }

  fun getInt(id: String): Int {
    return instance().getInt(id)
  }
}
