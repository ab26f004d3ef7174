package com.intellij.javascript.debugger.common.rpc.messaging

import com.intellij.javascript.debugger.common.browser.WebBrowserId

/**
 * What the host asks of a client (the front end the user sees), with the response each request gets.
 */
sealed interface HostCommand {
  sealed interface Request<T : Response> : HostCommand

  sealed interface Response : HostCommand

  /** Opens [url] in the client's browser [browserId]. */
  data class OpenInBrowser(val url: String, val browserId: WebBrowserId) : Request<OpenInBrowser.OpenInBrowserResponse> {
    data object OpenInBrowserResponse : Response
  }
}

/** A request or a response, with the id that pairs them. */
data class ReverseRequestMessage<out T : HostCommand>(val requestId: Long, val payload: T)
