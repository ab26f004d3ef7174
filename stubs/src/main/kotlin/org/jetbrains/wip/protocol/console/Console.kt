// Stand-in for the WIP (DevTools protocol) library: Console domain event data read from the protocol's JSON.
package org.jetbrains.wip.protocol.console

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

class ConsoleMessageValue(private val data: JsonObject) {
  private fun s(name: String) = (data[name] as? JsonPrimitive)?.contentOrNull
  private fun i(name: String) = (data[name] as? JsonPrimitive)?.intOrNull ?: -1
  val executionContextId: Int get() = i("executionContextId")
  val line: Int get() = i("line")
  val column: Int get() = i("column")
  fun level(): String? = s("level")
  val url: String? get() = s("url")
  fun text(): String = s("text") ?: ""
  val parameters: Any? get() = data["parameters"]
}

class MessageAddedEventData(private val data: JsonObject) {
  fun message(): ConsoleMessageValue = ConsoleMessageValue(data["message"]!!.jsonObject)
}
