// Stand-in for the WIP (DevTools protocol) library: Runtime domain event data read from the protocol's JSON.
package org.jetbrains.wip.protocol.runtime

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

private fun JsonObject.s(name: String) = (this[name] as? JsonPrimitive)?.contentOrNull
private fun JsonObject.i(name: String) = (this[name] as? JsonPrimitive)?.intOrNull ?: -1

/** A JSON value as plain values: strings, booleans, doubles, lists and maps. */
private fun plain(element: kotlinx.serialization.json.JsonElement): Any? = when (element) {
  is JsonPrimitive -> if (element.isString) element.content else element.booleanOrNull ?: element.doubleOrNull ?: element.contentOrNull
  is JsonObject -> element.mapValues { plain(it.value) }
  is kotlinx.serialization.json.JsonArray -> element.map(::plain)
}

/** Evaluates an expression in the page's global scope. */
class Evaluate(expression: String, returnByValue: Boolean = false) : org.jetbrains.wip.protocol.WipRequest<EvaluateResult>(
  "Runtime.evaluate", kotlinx.serialization.json.buildJsonObject {
    put("expression", kotlinx.serialization.json.JsonPrimitive(expression))
    put("returnByValue", kotlinx.serialization.json.JsonPrimitive(returnByValue))
  }) {
  override fun readResult(reply: JsonObject) = EvaluateResult(reply)
}

class EvaluateResult(private val data: JsonObject) {
  fun result(): RemoteObjectValue = RemoteObjectValue(data["result"]!!.jsonObject)
}

data class RemoteObjectValue(val data: JsonObject) {
  enum class Type { OBJECT, FUNCTION, UNDEFINED, STRING, NUMBER, BOOLEAN, SYMBOL, BIGINT }

  fun type(): Type = Type.valueOf((data.s("type") ?: "undefined").uppercase())
  fun value(): Any? = data["value"]?.let { if (it is JsonPrimitive) (if (it.isString) it.content else it.booleanOrNull ?: it.longOrNull ?: it.doubleOrNull ?: it.contentOrNull) else plain(it) }
  val objectId: String? get() = data.s("objectId")
  val description: String? get() = data.s("description")
}

data class CallFrameValue(private val data: JsonObject) {
  fun url(): String = data.s("url") ?: ""
  fun functionName(): String = data.s("functionName") ?: ""
  fun scriptId(): String? = data.s("scriptId")
  val lineNumber: Int get() = data.i("lineNumber")
  val columnNumber: Int get() = data.i("columnNumber")
}

class StackTraceValue(private val data: JsonObject) {
  fun callFrames(): List<CallFrameValue> = data["callFrames"]?.jsonArray?.map { CallFrameValue(it.jsonObject) } ?: emptyList()
  val description: String? get() = data.s("description")
  val parent: StackTraceValue? get() = (data["parent"] as? JsonObject)?.let(::StackTraceValue)
}

class ConsoleAPICalledEventData(private val data: JsonObject) {
  enum class EventType(val protocolName: String) {
    LOG("log"), DEBUG("debug"), INFO("info"), ERROR("error"), WARNING("warning"), DIR("dir"), DIRXML("dirxml"), TABLE("table"),
    TRACE("trace"), CLEAR("clear"), START_GROUP("startGroup"), START_GROUP_COLLAPSED("startGroupCollapsed"), END_GROUP("endGroup"),
    ASSERT("assert"), PROFILE("profile"), PROFILE_END("profileEnd"), COUNT("count"), TIME_END("timeEnd")
  }

  fun type(): EventType = EventType.entries.firstOrNull { it.protocolName == data.s("type") } ?: EventType.LOG
  val executionContextId: Int get() = data.i("executionContextId")
  val stackTrace: StackTraceValue? get() = (data["stackTrace"] as? JsonObject)?.let(::StackTraceValue)
  fun args(): List<RemoteObjectValue> = data["args"]?.jsonArray?.map { RemoteObjectValue(it.jsonObject) } ?: emptyList()

  companion object {
    const val METHOD = "Runtime.consoleAPICalled"
  }
}

class ExceptionDetailsValue(private val data: JsonObject) {
  val url: String? get() = data.s("url")
  val lineNumber: Int get() = data.i("lineNumber")
  val columnNumber: Int get() = data.i("columnNumber")
  fun text(): String = data.s("text") ?: ""
}

class ExceptionThrownEventData(private val data: JsonObject) {
  fun exceptionDetails(): ExceptionDetailsValue = ExceptionDetailsValue(data["exceptionDetails"]!!.jsonObject)
}
