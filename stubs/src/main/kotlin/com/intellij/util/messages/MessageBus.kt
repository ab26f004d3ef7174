// Stand-in for the host platform: the message bus of the application or of a project; a publisher calls the listeners
// registered in plugin.xml for the topic, then those subscribed to it through a connection, in the order they subscribed.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import host.PluginXml
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val listenerClass: Class<L>)

class MessageBus(private val project: Project?) {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()
  private val registered: List<Pair<String, Any>> by lazy {
    PluginXml.listeners(project != null).map { (topic, className) ->
      val type = Class.forName(className)
      val instance = type.declaredConstructors.first().let { constructor ->
        constructor.isAccessible = true
        if (constructor.parameterCount == 1) constructor.newInstance(project) else constructor.newInstance()
      }
      topic to instance
    }
  }

  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      val listeners = registered.filter { it.first == topic.listenerClass.name }.map { it.second } +
                      subscribers.filter { it.first == topic }.map { it.second }
      for (listener in listeners) {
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

  fun connect(parent: Disposable): MessageBusConnection = MessageBusConnection().also { connection -> Disposer.register(parent) { connection.disconnect() } }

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
