package com.intellij.javascript.debugger.wip

import com.intellij.codeWithMe.ClientId
import com.intellij.javascript.debugger.common.browser.CdpTransport

/** Where a split-mode browser connection is: not started, launching on a client, connected over a transport, closed. */
internal sealed interface BrowserSessionConnectionState {
  data object NotConnected : BrowserSessionConnectionState

  /**
   * Connecting and Connected both carry the client that runs the browser.
   */
  data class Connecting(val clientId: ClientId) : BrowserSessionConnectionState

  /**
   * Only this state holds a transport.
   */
  data class Connected(val clientId: ClientId, val transport: CdpTransport) : BrowserSessionConnectionState

  data object Closed : BrowserSessionConnectionState
}
