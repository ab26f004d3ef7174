// Stand-in for the rd library: the protocol of one client connection, holding the models that are kept in sync with it.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime

open class IProtocol(val lifetime: Lifetime, val name: String = "protocol", val identity: IIdentities = Identities(IdKind.Server)) {
  private val extensions = HashMap<Class<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOrCreateExtension(type: Class<T>, create: () -> T): T = synchronized(extensions) { extensions.getOrPut(type, create) as T }
}
