/*
 * Sets an artificial delay on the current client session's transport. It parses the integer after
 * the prefix as milliseconds, looks up that session's transport, turns on its connection proxy and
 * applies the delay.
 */
package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.util.application
import com.jetbrains.performancePlugin.commands.PerformanceCommandCoroutineAdapter
import com.jetbrains.thinclient.connection.ClientConnectionStorageService
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class TransportDelayCommand(text: String, line: Int) : PerformanceCommandCoroutineAdapter(text, line) {
  override suspend fun doExecute(context: PlaybackContext) {
    // For example, "%transportDelay 150" becomes 150 ms. Text that is not an integer throws
    // NumberFormatException.
    val delay = extractCommandArgument(PREFIX)
      .trim()
      .toInt()
      .toDuration(DurationUnit.MILLISECONDS)

    // The !! throws if the current session's client id has no registered transport.
    val transportInfo = ClientConnectionStorageService.getInstance().wireStorage.getTransportOrNull(
      ClientSessionsUtil.getCurrentSession(application).clientId)!!
    // The proxy is enabled before the delay is set.
    transportInfo.transport.enableConnectionProxy(true)
    transportInfo.transport.setTransportDelay(delay)
  }

  override fun getName(): String = NAME

  companion object {
    const val PREFIX: String = "%transportDelay"
    const val NAME: String = "transportDelay"
  }
}
