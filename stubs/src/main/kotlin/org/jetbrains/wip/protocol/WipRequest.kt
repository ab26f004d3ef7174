// Stand-in for the WIP (DevTools protocol) library: a typed protocol command (its method, its parameters and how its
// reply reads).
package org.jetbrains.wip.protocol

import kotlinx.serialization.json.JsonObject

abstract class WipRequest<T>(val methodName: String, val params: JsonObject = JsonObject(emptyMap())) {
  abstract fun readResult(reply: JsonObject): T
}

/** A command whose reply carries nothing. */
open class WipVoidRequest(methodName: String, params: JsonObject = JsonObject(emptyMap())) : WipRequest<Unit>(methodName, params) {
  override fun readResult(reply: JsonObject) = Unit
}

/** A typed event: its method and how its parameters read. */
class WipEventType<T>(val method: String, val read: (JsonObject) -> T)
