package com.intellij.javascript.debugger.common.rpc.messaging

import com.intellij.ide.browsers.BrowserFamily
import com.intellij.javascript.debugger.common.browser.CdpTransport
import com.intellij.javascript.debugger.common.browser.WebBrowserDTO
import com.intellij.javascript.debugger.common.browser.WebBrowserId
import com.intellij.platform.debugger.impl.rpc.XDebugSessionId

/**
 * What the host asks of a client (the front end the user sees), with the response each request gets.
 */
sealed interface HostCommand {
  /**
   * The type argument names the one response type the client answers this request with.
   */
  sealed interface Request<T : Response> : HostCommand

  sealed interface Response : HostCommand

  /** Opens [url] in the client's browser [browserId]. */
  data class OpenInBrowser(val url: String, val browserId: WebBrowserId) : Request<OpenInBrowser.OpenInBrowserResponse> {
    data object OpenInBrowserResponse : Response
  }

  /** The client's browsers of [family] (all with none). */
  data class GetAvailableBrowsers(val family: BrowserFamily?) : Request<GetAvailableBrowsers.GetAvailableBrowsersResponse> {
    data class GetAvailableBrowsersResponse(val browsers: List<WebBrowserDTO>) : Response
  }

  /** Opens the client's browser settings; the response has the browsers of [family] after them (none when cancelled). */
  data class OpenBrowserSettings(val family: BrowserFamily?) : Request<OpenBrowserSettings.OpenBrowserSettingsResponse> {
    data class OpenBrowserSettingsResponse(val browsers: List<WebBrowserDTO>?) : Response
  }

  /** Starts the client's browser [browserId] for debugging (on [url] when given) and relays its DevTools protocol. */
  data class LaunchBrowserSession(val runConfigurationId: String, val debugSessionId: XDebugSessionId, val browserId: WebBrowserId,
                                  val url: String?, val useTemporaryUserDataDir: Boolean) : Request<LaunchBrowserSession.LaunchResponse> {
    /**
     * A launch ends in exactly one of Success or one of the two Error kinds.
     */
    sealed interface LaunchResponse : Response

    /**
     * The transport that the browser's DevTools protocol is relayed over to the host.
     */
    class Success(val transport: CdpTransport) : LaunchResponse

    /**
     * Failed and Cancelled carry the same message; only the subclass tells a cancel from a
     * failure.
     */
    sealed class Error(val message: String) : LaunchResponse {
      class Failed(message: String) : Error(message)
      class Cancelled(message: String) : Error(message)
    }
  }

  /** Stops the browser session of the debug session [id]. */
  data class TerminateBrowserSession(val id: XDebugSessionId) : Request<TerminateBrowserSession.TerminateResponse> {
    sealed interface TerminateResponse : Response

    data object Success : TerminateResponse

    /**
     * Unlike launch errors, a terminate failure has one kind, with only its message.
     */
    class Error(val message: String) : TerminateResponse
  }
}

/** A request or a response, with the id that pairs them. */
data class ReverseRequestMessage<out T : HostCommand>(val requestId: Long, val payload: T)
