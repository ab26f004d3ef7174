// Stand-in for the remote-development protocol: a protocol between backend and client, holding its extension models.
package com.jetbrains.rd.framework

class IProtocol {
  private val extensions = HashMap<Class<*>, Any>()

  @Synchronized
  fun <T : Any> extension(type: Class<T>, create: () -> T): T = type.cast(extensions.getOrPut(type, create))
}
