// Stand-in for the WIP (DevTools protocol) library: Target domain commands and events.
package org.jetbrains.wip.protocol.target

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.jetbrains.wip.protocol.WipEventType
import org.jetbrains.wip.protocol.WipRequest

class TargetInfoValue(private val data: JsonObject) {
  fun targetId(): String = data["targetId"]!!.jsonPrimitive.content
  fun type(): String = data["type"]!!.jsonPrimitive.content
  fun url(): String = data["url"]!!.jsonPrimitive.content
}

class GetTargetsResult(private val data: JsonObject) {
  fun targetInfos(): List<TargetInfoValue> = data["targetInfos"]!!.jsonArray.map { TargetInfoValue(it.jsonObject) }
}

class GetTargets : WipRequest<GetTargetsResult>("Target.getTargets") {
  override fun readResult(reply: JsonObject) = GetTargetsResult(reply)
}

class AttachToTargetResult(private val data: JsonObject) {
  fun sessionId(): String = data["sessionId"]!!.jsonPrimitive.content
}

/** Attaches to a target; with [flatten] its session's messages go over the same connection, marked with the session id. */
class AttachToTarget(targetId: String, flatten: Boolean) :
  WipRequest<AttachToTargetResult>("Target.attachToTarget", buildJsonObject { put("targetId", targetId); put("flatten", flatten) }) {
  override fun readResult(reply: JsonObject) = AttachToTargetResult(reply)
}

class DetachedFromTargetEventData(private val data: JsonObject) {
  fun sessionId(): String? = data["sessionId"]?.jsonPrimitive?.content

  companion object {
    @JvmField
    val TYPE = WipEventType("Target.detachedFromTarget", ::DetachedFromTargetEventData)
  }
}
