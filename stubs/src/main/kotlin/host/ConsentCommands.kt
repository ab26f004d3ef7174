// Stand-in for the host platform: the launcher's commands for the trace-consent client, each against a fresh local server stand-in.
package host

import cloud.ellaza.trace.consent.storage.client.DefaultApi
import cloud.ellaza.trace.consent.storage.client.model.ConsentState
import cloud.ellaza.trace.consent.storage.client.model.CreateTraceConsentRequest
import com.jetbrains.jcp.client.auth.HttpBearerAuth
import com.jetbrains.jcp.client.infrastructure.HttpResponse
import kotlinx.coroutines.runBlocking

internal val consentCommands: Map<String, Command>
  get() = mapOf(
    "consent-submit" to { argument ->
      val groups = consentArguments(argument)
      callConsentServer(groups[0]) { api, legacy -> api.createConsentTrace(consentRequest(groups[0]), legacy) }
    },
    "consent-batch" to { argument ->
      val groups = consentArguments(argument)
      callConsentServer(groups[0]) { api, legacy -> api.createConsentTraceBatch(groups.drop(1).map(::consentRequest), legacy) }
    },
    "consent-corrupted" to { argument ->
      val fields = consentArguments(argument)[0]
      callConsentServer(fields) { api, legacy ->
        api.reportCorruptedTrace(legacy) {
          machineId = fields.getValue("machineId")
          description = fields.getValue("description")
        }
      }
    },
  )

/** Groups of key=value words split at ';'; a word without '=' goes on the value before it. */
private fun consentArguments(argument: String): List<Map<String, String>> =
  argument.split(';').map { group ->
    val fields = linkedMapOf<String, String>()
    var last = ""
    for (word in group.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }) {
      if ('=' in word) word.split('=', limit = 2).let { (key, value) -> fields[key] = value; last = key }
      else fields[last] = fields[last] + " " + word
    }
    fields
  }

private fun consentRequest(fields: Map<String, String>) = CreateTraceConsentRequest {
  machineId = fields.getValue("machineId")
  ideName = fields.getValue("ideName")
  ideVersion = fields.getValue("ideVersion")
  consentType = CreateTraceConsentRequest.ConsentType.valueOf(fields.getValue("type"))
  consentState = ConsentState.valueOf(fields.getValue("state"))
  changedAt = fields.getValue("changedAt").toLong()
  previousConsentState = fields["previousState"]?.let(ConsentState::valueOf)
  previousChangedAt = fields["previousChangedAt"]?.toLong()
  licenseChanged = fields["licenseChanged"]?.toBoolean()
}

/** Starts the server, calls the library against it with the bearer token given as token= (none: no credentials) and
 * legacy= as X-Legacy-Authorization, and prints what the server received and the wrapped response. */
private fun callConsentServer(options: Map<String, String>, call: suspend (DefaultApi, String?) -> HttpResponse<Unit>) {
  TraceConsentServer().use { server ->
    val builder = DefaultApi.Builder(server.url)
    options["token"]?.let { builder.credentials = mapOf("JcpBearerJwt" to HttpBearerAuth(it)) }
    val response = builder.build().use { api -> runBlocking { call(api, options["legacy"]) } }
    server.received.forEach(::println)
    println("Response: $response")
  }
}
