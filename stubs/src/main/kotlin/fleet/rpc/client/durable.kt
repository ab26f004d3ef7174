// Stand-in for the RPC library: runs a remote call again when its connection drops. Calls are in-process here,
// so no connection can drop and the body runs once.
package fleet.rpc.client

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> durable(body: suspend CoroutineScope.() -> T): T = coroutineScope { body() }
