// Stand-in for the remote-development backend: the protocol of a client's session.
package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol

private val protocols = HashMap<ClientAppSession, IProtocol>()

val ClientAppSession.protocol: IProtocol
  get() = synchronized(protocols) { protocols.getOrPut(this) { IProtocol() } }
