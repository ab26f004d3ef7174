// Stand-in for the RPC library: the transport RPC messages go over (a channel each way), its factory and its messages.
package fleet.rpc.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableStateFlow

class Transport(val outgoing: SendChannel<TransportMessage>, val incoming: ReceiveChannel<TransportMessage>)

class TransportDisconnectedException(message: String, cause: Throwable?) : RuntimeException(message, cause)

/** Counts of what went over a transport. */
data class TransportStats(val sent: Long = 0, val received: Long = 0)

interface TransportFactory {
  suspend fun <T> connect(transportStats: MutableStateFlow<TransportStats>?, body: suspend CoroutineScope.(Transport) -> T): T
}

/** An RPC message; it crosses a wire as its text. */
class TransportMessage(val text: String) {
  fun serialize(): String = text

  companion object {
    fun deserialize(text: String): TransportMessage = TransportMessage(text)
  }
}
