// Stand-in for the WIP (DevTools protocol) library: CSS domain commands for rule usage, the style sheets the page adds,
// and their replies read from the protocol's JSON.
package org.jetbrains.wip.protocol.css

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.wip.protocol.WipRequest
import org.jetbrains.wip.protocol.WipVoidRequest
import org.jetbrains.wip.string

class Enable : WipVoidRequest("CSS.enable")

class StartRuleUsageTracking : WipVoidRequest("CSS.startRuleUsageTracking")

class TakeCoverageDelta : WipRequest<TakeCoverageDeltaResult>("CSS.takeCoverageDelta") {
  override fun readResult(reply: JsonObject) = TakeCoverageDeltaResult(reply)
}

class TakeCoverageDeltaResult(private val data: JsonObject) {
  fun coverage(): List<RuleUsageValue> = data["coverage"]!!.jsonArray.map { RuleUsageValue(it.jsonObject) }
}

/** A rule of a style sheet (its offsets in the sheet's text) and whether the page used it. */
class RuleUsageValue(private val data: JsonObject) {
  fun styleSheetId(): String = data.string("styleSheetId")!!
  val startOffset: Double get() = data["startOffset"]!!.jsonPrimitive.double
  val endOffset: Double get() = data["endOffset"]!!.jsonPrimitive.double
  val used: Boolean get() = data["used"]!!.jsonPrimitive.boolean
}

/** The `CSS.styleSheetAdded` event: the sheet's header. */
class StyleSheetAddedEventData(private val data: JsonObject) {
  fun header(): CSSStyleSheetHeaderValue = CSSStyleSheetHeaderValue(data["header"]!!.jsonObject)

  companion object {
    const val METHOD = "CSS.styleSheetAdded"
  }
}

class CSSStyleSheetHeaderValue(private val data: JsonObject) {
  fun styleSheetId(): String = data.string("styleSheetId")!!
  fun sourceURL(): String = data.string("sourceURL") ?: ""
  val sourceMapURL: String? get() = data.string("sourceMapURL")?.ifEmpty { null }
}
