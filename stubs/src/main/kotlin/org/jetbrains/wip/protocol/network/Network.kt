// Stand-in for the WIP (DevTools protocol) library: Network domain commands.
package org.jetbrains.wip.protocol.network

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.jetbrains.wip.protocol.WipVoidRequest

/** Headers sent with every request of the page. */
class SetExtraHTTPHeaders(headers: Map<String, String>) :
  WipVoidRequest("Network.setExtraHTTPHeaders", buildJsonObject { put("headers", JsonObject(headers.mapValues { JsonPrimitive(it.value) })) })
