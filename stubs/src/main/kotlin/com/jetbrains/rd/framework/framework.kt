// Stand-in for the rd library: a protocol (its name, identities, scheduler, wire and lifetime) over a socket wire. The
// wire is plain: it keeps its port and address but opens no socket.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.RdScheduler
import java.net.InetAddress

enum class IdKind { Client, Server }

interface IIdentities {
  val dynamicKind: IdKind
}

class Identities(override val dynamicKind: IdKind) : IIdentities

/** The marshallers of the protocol's models. */
class Serializers(val provider: Any)

interface IWire

object SocketWire {
  class Client(val lifetime: Lifetime, val scheduler: RdScheduler, val port: Int, val socketAddress: InetAddress) : IWire

  class Server(val lifetime: Lifetime, val scheduler: RdScheduler, val port: Int, val allowRemoteConnections: Boolean) : IWire
}

class Protocol(name: String, val serializers: Serializers, identity: IIdentities, val scheduler: RdScheduler, val wire: IWire, lifetime: Lifetime) :
  IProtocol(lifetime, name, identity)
