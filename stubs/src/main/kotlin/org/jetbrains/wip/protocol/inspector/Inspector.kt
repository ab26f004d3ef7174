// Stand-in for the WIP (DevTools protocol) library: Inspector domain events.
package org.jetbrains.wip.protocol.inspector

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.wip.protocol.WipEventType

/** The debugger was detached from the page, for the reason given (targetCrashed, replaced_with_devtools, ...). */
class DetachedEventData(private val data: JsonObject) {
  fun reason(): String? = data["reason"]?.jsonPrimitive?.content

  companion object {
    @JvmField
    val TYPE = WipEventType("Inspector.detached", ::DetachedEventData)
  }
}
