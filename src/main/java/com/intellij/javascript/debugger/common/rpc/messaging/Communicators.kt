package com.intellij.javascript.debugger.common.rpc.messaging

import com.intellij.codeWithMe.ClientId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/**
 * The host's end of the channels to one client: requests go out on [hostToClient], responses come back on
 * [clientToHost]; both live in [scope].
 */
class HostCommunicator(val clientId: ClientId,
                       val scope: CoroutineScope,
                       val hostToClient: Channel<ReverseRequestMessage<HostCommand.Request<*>>>,
                       val clientToHost: Channel<ReverseRequestMessage<HostCommand.Response>>) {
  /**
   * Both channels are closed before the scope is cancelled; receivers then see the close after
   * draining what was already sent.
   */
  fun disconnect() {
    hostToClient.close()
    clientToHost.close()
    scope.cancel()
  }
}

/** The client's end: it reads the host's requests and sends its responses. */
class ClientCommunicator(val responses: SendChannel<ReverseRequestMessage<HostCommand.Response>>,
                         val requests: ReceiveChannel<ReverseRequestMessage<HostCommand.Request<*>>>)
