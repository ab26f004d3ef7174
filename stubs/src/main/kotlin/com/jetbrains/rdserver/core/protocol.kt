// Stand-in for the remote-development backend: the protocol of a client's session.
package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol

val ClientAppSession.protocol: IProtocol
  get() = rdProtocol
