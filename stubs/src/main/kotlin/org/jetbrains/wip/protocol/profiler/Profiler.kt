// Stand-in for the WIP (DevTools protocol) library: Profiler domain commands for precise (block) coverage and their
// replies read from the protocol's JSON.
package org.jetbrains.wip.protocol.profiler

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.jetbrains.wip.protocol.WipRequest
import org.jetbrains.wip.protocol.WipVoidRequest
import org.jetbrains.wip.string

class Enable : WipVoidRequest("Profiler.enable")

/** Starts counting: with [callCount] how often each block ran, with [detailed] per block rather than per function. */
class StartPreciseCoverage(callCount: Boolean, detailed: Boolean) :
  WipVoidRequest("Profiler.startPreciseCoverage", buildJsonObject { put("callCount", callCount); put("detailed", detailed) })

class StopPreciseCoverage : WipVoidRequest("Profiler.stopPreciseCoverage")

class TakePreciseCoverage : WipRequest<TakePreciseCoverageResult>("Profiler.takePreciseCoverage") {
  override fun readResult(reply: JsonObject) = TakePreciseCoverageResult(reply)
}

class TakePreciseCoverageResult(private val data: JsonObject) {
  fun result(): List<ScriptCoverageValue> = data["result"]!!.jsonArray.map { ScriptCoverageValue(it.jsonObject) }
}

class ScriptCoverageValue(private val data: JsonObject) {
  fun scriptId(): String = data.string("scriptId")!!
  fun functions(): List<FunctionCoverageValue> = data["functions"]!!.jsonArray.map { FunctionCoverageValue(it.jsonObject) }
}

class FunctionCoverageValue(private val data: JsonObject) {
  fun ranges(): List<CoverageRangeValue> = data["ranges"]!!.jsonArray.map { CoverageRangeValue(it.jsonObject) }
}

/** A range of the script's source, end exclusive, with how often it ran. */
class CoverageRangeValue(data: JsonObject) {
  val startOffset: Int = data["startOffset"]!!.jsonPrimitive.int
  val endOffset: Int = data["endOffset"]!!.jsonPrimitive.int
  val count: Int = data["count"]!!.jsonPrimitive.int
}
