// Stand-in for the host platform: the message bus, on which listeners subscribe to a topic and publishers reach them all.
package com.intellij.util.messages

import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>)

class MessageBus {
  internal val connections = CopyOnWriteArrayList<MessageBusConnection>()

  fun connect(): MessageBusConnection = MessageBusConnection(this).also { connections += it }

  /** A listener that calls each subscriber of the topic, in the order they subscribed. */
  fun <L : Any> syncPublisher(topic: Topic<L>): L = topic.listenerClass.cast(
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      for (connection in connections) {
        connection.handlers.filter { it.first === topic }.forEach { method.invoke(it.second, *(args ?: emptyArray())) }
      }
      null
    })
}

class MessageBusConnection(private val bus: MessageBus) {
  internal val handlers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    handlers += topic to handler
  }

  fun disconnect() {
    bus.connections -= this
  }
}
