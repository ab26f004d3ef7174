// Stand-in for the WIP (DevTools protocol) library: Log domain event data read from the protocol's JSON.
package org.jetbrains.wip.protocol.log

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

class LogEntryValue(private val data: JsonObject) {
  enum class Source { XML, JAVASCRIPT, NETWORK, STORAGE, APPCACHE, RENDERING, SECURITY, DEPRECATION, WORKER, VIOLATION, INTERVENTION, RECOMMENDATION, OTHER }

  private fun s(name: String) = (data[name] as? JsonPrimitive)?.contentOrNull
  fun source(): Source = Source.entries.firstOrNull { it.name.equals(s("source"), true) } ?: Source.OTHER
  val workerId: String? get() = s("workerId")
  val lineNumber: Int get() = (data["lineNumber"] as? JsonPrimitive)?.intOrNull ?: -1
  fun level(): String? = s("level")
  val url: String? get() = s("url")
  fun text(): String = s("text") ?: ""
}

class EntryAddedEventData(private val data: JsonObject) {
  fun entry(): LogEntryValue = LogEntryValue(data["entry"]!!.jsonObject)
}
