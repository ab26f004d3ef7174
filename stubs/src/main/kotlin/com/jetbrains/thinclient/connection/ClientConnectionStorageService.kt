// Stand-in for the remote-development client: the transports of the client's connections to the backend, by client
// id; a transport keeps whether its connection proxy is on and the delay it adds.
package com.jetbrains.thinclient.connection

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.application.ApplicationManager
import host.Host
import kotlin.time.Duration

class ClientTransport {
  var proxyEnabled: Boolean = false
    private set
  var delay: Duration = Duration.ZERO
    private set

  fun enableConnectionProxy(enabled: Boolean) {
    proxyEnabled = enabled
    Host.log("Transport: connection proxy ${if (enabled) "on" else "off"}")
  }

  fun setTransportDelay(delay: Duration) {
    this.delay = delay
    Host.log("Transport: delay $delay")
  }
}

class TransportInfo(val transport: ClientTransport)

class WireStorage {
  private val transports = HashMap<ClientId, TransportInfo>()

  init {
    transports[ClientSessionsUtil.getCurrentSession(ApplicationManager.getApplication()).clientId] = TransportInfo(ClientTransport())
  }

  fun getTransportOrNull(clientId: ClientId): TransportInfo? = transports[clientId]
}

class ClientConnectionStorageService {
  val wireStorage = WireStorage()

  companion object {
    private val storage by lazy { ClientConnectionStorageService() }

    fun getInstance(): ClientConnectionStorageService = storage
  }
}
