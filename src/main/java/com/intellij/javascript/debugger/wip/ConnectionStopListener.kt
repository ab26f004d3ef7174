package com.intellij.javascript.debugger.wip

import com.intellij.javascript.debugger.common.browser.CdpTransport
import com.intellij.util.io.socketConnection.ConnectionStatus
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.jetbrains.wip.MessagingLogger

/**
 * Waits until the client closes the browser's transport, then ends the CDP scope and reports the connection
 * disconnected.
 */
internal class ConnectionStopListener(
  private val transport: AtomicReference<CdpTransport?>,
  private val connectionScope: CoroutineScope,
  private val logger: MessagingLogger?,
  private val connection: ChromeRpcVmConnection,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The transport must be set before this runs, or !! throws. The wait ends only when the client
    // closes it.
    transport.get()!!.awaitClosing()
    // The CDP scope is cancelled before the connection is reported closed, and that status is
    // DISCONNECTED.
    connectionScope.cancel("Browser transport closed")
    connection.close("Browser closed", ConnectionStatus.DISCONNECTED)
  }
}
