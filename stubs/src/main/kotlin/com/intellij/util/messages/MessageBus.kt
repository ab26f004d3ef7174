// Stand-in for the host platform: the message bus of the application or of a project; a publisher calls the listeners
// subscribed to the topic through a connection, in the order they subscribed.
package com.intellij.util.messages

import com.intellij.openapi.project.Project
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val listenerClass: Class<L>)

class MessageBus(private val project: Project?) {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      for (listener in subscribers.filter { it.first == topic }.map { it.second }) {
        try {
          method.invoke(listener, *(args ?: emptyArray()))
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
      }
      null
    } as L

  fun connect(): MessageBusConnection = MessageBusConnection()

  inner class MessageBusConnection {
    private val mine = ArrayList<Pair<Topic<*>, Any>>()

    fun <L : Any> subscribe(topic: Topic<L>, listener: L) {
      val entry = topic to listener
      mine += entry
      subscribers += entry
    }

    fun disconnect() {
      subscribers.removeAll(mine.toSet())
    }
  }
}
