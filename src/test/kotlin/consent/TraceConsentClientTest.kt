/*
 * Runs the generated trace consent client against a local TraceConsentServer that records each
 * request's path, headers and body in arrival order. A DefaultApi built with a bearer credential
 * submits single consents, batches and corrupted trace reports. Each test decodes the recorded
 * bodies with kotlinx JSON and compares them with what was sent. The last test covers how an
 * unknown enum value is read and shows that a client without credentials is answered 401. After
 * each test the api is closed first, then the server.
 */
package consent

import cloud.ellaza.trace.consent.storage.client.DefaultApi
import cloud.ellaza.trace.consent.storage.client.model.ConsentState
import cloud.ellaza.trace.consent.storage.client.model.CorruptedTraceRequest
import cloud.ellaza.trace.consent.storage.client.model.CreateTraceConsentRequest
import cloud.ellaza.trace.consent.storage.client.model.CreateTraceConsentRequest.ConsentType
import com.jetbrains.jcp.client.auth.HttpBearerAuth
import host.TraceConsentServer
import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TraceConsentClientTest {
  private val server = TraceConsentServer()
  /**
   * The credential is keyed by the scheme name JcpBearerJwt. The first test expects it on the wire
   * as the Authorization header Bearer jwt-1.
   */
  private val api = DefaultApi.Builder(server.url).apply { credentials = mapOf("JcpBearerJwt" to HttpBearerAuth("jwt-1")) }.build()

  private fun request(state: ConsentState, changedAt: Long) =
    CreateTraceConsentRequest("m-1", "Editor", "2025.3", ConsentType.NONCOMMERCIAL, state, changedAt)

  @AfterEach
  fun close() {
    api.close()
    server.close()
  }

  @Test
  fun `submit sends the request as JSON with the bearer token, and the legacy header only when given`() = runBlocking {
    // The second argument is sent as the X-legacy-authorization header.
    val response = api.createConsentTrace(request(ConsentState.ENABLED, 1765500000000), "legacy-42")
    // In the builder form the first argument takes the legacy header's place, here null, and the
    // block fills in the request fields.
    api.createConsentTrace(null) {
      machineId = "m-2"; ideName = "Notebook"; ideVersion = "2025.2"
      consentType = ConsentType.OTHER; consentState = ConsentState.SELECTIVE; changedAt = 5
    }
    assertEquals(200, response.status)
    assertTrue(response.success)
    // Requests are recorded in arrival order: first is the call with the legacy header, second the
    // builder call.
    val (first, second) = server.received
    assertEquals("/trace-consent/submit", first.path)
    assertEquals("Bearer jwt-1", first.headers["Authorization"])
    assertEquals("legacy-42", first.headers["X-legacy-authorization"])
    assertEquals(request(ConsentState.ENABLED, 1765500000000), Json.decodeFromString<CreateTraceConsentRequest>(first.body))
    // The raw text is checked as well, since equality after decoding would not show that the enum
    // is written by name and the timestamp as a plain number.
    assertTrue("\"consentType\":\"NONCOMMERCIAL\"" in first.body && "\"changedAt\":1765500000000" in first.body, first.body)
    assertNull(second.headers["X-legacy-authorization"])
    assertEquals(ConsentState.SELECTIVE, Json.decodeFromString<CreateTraceConsentRequest>(second.body).consentState)
  }

  @Test
  fun `a batch is one POST with the list as body, in the list, vararg and builder forms`() = runBlocking {
    val items = listOf(request(ConsentState.DISABLED, 1), request(ConsentState.ENABLED, 2))
    api.createConsentTraceBatch(items, null)
    api.createConsentTraceBatch(null, *items.toTypedArray())
    val response = api.createConsentTraceBatch(null) { addAll(items) }
    assertEquals(200, response.status)
    // All three forms post to the same batch path, and each body is the two-item list as one JSON
    // array.
    assertEquals(List(3) { "/trace-consent/submit/batch" }, server.received.map { it.path })
    server.received.forEach { assertEquals(items, Json.decodeFromString<List<CreateTraceConsentRequest>>(it.body)) }
  }

  @Test
  fun `a corrupted trace is reported with its body`() = runBlocking {
    val response = api.reportCorruptedTrace(null) { machineId = "m-1"; description = "trace cut off at 4 KB" }
    assertTrue(response.success)
    val received = server.received.single()
    assertEquals("/trace-consent/corrupted", received.path)
    assertEquals(CorruptedTraceRequest("m-1", "trace cut off at 4 KB"), Json.decodeFromString<CorruptedTraceRequest>(received.body))
  }

  @Test
  fun `an unknown state reads back as the unknown default, and a call without credentials is answered 401`() = runBlocking {
    // PAUSED is not a known consent state, so decoding yields unknown_default_open_api instead of
    // failing.
    val body = Json.encodeToString(request(ConsentState.ENABLED, 1)).replace("\"ENABLED\"", "\"PAUSED\"")
    assertEquals(ConsentState.unknown_default_open_api, Json.decodeFromString<CreateTraceConsentRequest>(body).consentState)
    // This client gets a plain HttpClient and no credentials, and use closes it after the call.
    // The server therefore records the request with no Authorization header.
    val response = DefaultApi(server.url, "/trace-consent", HttpClient(), true).use { it.createConsentTrace(request(ConsentState.ENABLED, 1), null) }
    assertEquals(401, response.status)
    assertFalse(response.success)
    assertNull(server.received.single().headers["Authorization"])
  }
}
