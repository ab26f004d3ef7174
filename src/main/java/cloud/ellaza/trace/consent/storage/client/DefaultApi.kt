/*
 * Sends consent traces, batches of them and corrupted-trace reports to a storage service as POST
 * requests over a Ktor HttpClient. Each primary endpoint method builds an empty query map and an
 * optional legacy authorization header, then issues the request with the body set through
 * setHeadersAndRequestBody. It tags the request with a path template and a required auth scheme
 * name, then wraps the response as HttpResponse<Unit>. The other overloads only build the request
 * object or list and delegate. The Builder splits the server URL into a base URL and a path prefix
 * and creates a client that the resulting DefaultApi owns.
 */
package cloud.ellaza.trace.consent.storage.client

import cloud.ellaza.trace.consent.storage.client.model.CorruptedTraceRequest
import cloud.ellaza.trace.consent.storage.client.model.CreateTraceConsentRequest

import com.jetbrains.jcp.client.auth.Authentication
import com.jetbrains.jcp.client.auth.requiredAuthKey
import com.jetbrains.jcp.client.infrastructure.ApiClientBuilder
import com.jetbrains.jcp.client.infrastructure.HttpResponse
import com.jetbrains.jcp.client.infrastructure.buildRequestUrl
import com.jetbrains.jcp.client.infrastructure.createHttpClient
import com.jetbrains.jcp.client.infrastructure.prepareUrl
import com.jetbrains.jcp.client.infrastructure.requestPathTemplateKey
import com.jetbrains.jcp.client.infrastructure.setHeadersAndRequestBody
import com.jetbrains.jcp.client.infrastructure.wrap

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.request

import java.io.Closeable

/**
 * managesClient decides whether close() also closes httpClient: the Builder passes true, while a
 * caller who supplies its own client with false keeps ownership of it.
 */
class DefaultApi(
    private val baseUrl: String,
    private val apiPathPrefix: String,
    private val httpClient: HttpClient,
    private val managesClient: Boolean
) : Closeable {
    class Builder(override val serverUrl: String) : ApiClientBuilder {
        override var credentials: Map<String, Authentication>? = null
        override var httpClientEngine: HttpClientEngine? = null
        override var httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null

        /**
         * prepareUrl yields a pair: first becomes baseUrl, used to build each request URL, and
         * second becomes apiPathPrefix, used only in the path template attribute.
         */
        internal fun build(): DefaultApi {
            val preparedUrl = prepareUrl(serverUrl)
            return DefaultApi(preparedUrl.first, preparedUrl.second, createHttpClient(this), true)
        }
    }

    suspend fun createConsentTrace(createTraceConsentRequest: CreateTraceConsentRequest, xLegacyAuthorization: kotlin.String?): HttpResponse<Unit> {
        val localVariableBody = createTraceConsentRequest
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        // The header is added only when the value is non-null, so a null argument sends the
        // request without it.
        xLegacyAuthorization?.apply { localVariableHeaders["X-Legacy-Authorization"] = xLegacyAuthorization.toString() }
        val localVariablePath = "/submit"
        val localVariableMethod = io.ktor.http.HttpMethod.parse("POST")
        return httpClient.request {
            method = localVariableMethod
            url { buildRequestUrl(baseUrl, localVariablePath, localVariableQuery) }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            // The template joins the prefix with the endpoint path; a prefix "/api" would give
            // "/api/submit", while the actual URL is built from baseUrl and the bare "/submit".
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/submit")
            // Each request is marked as requiring the one scheme named "JcpBearerJwt", stored in
            // the request attributes next to the path template.
            attributes.put(requiredAuthKey, listOf("JcpBearerJwt"))
        }.wrap<kotlin.Unit>()
    }

    /**
     * The lambda configures a CreateTraceConsentRequest.Builder, and the built request is passed
     * on with the arguments in the primary overload's order.
     */
    suspend fun createConsentTrace(xLegacyAuthorization: kotlin.String?, buildRequest: (CreateTraceConsentRequest.Builder.() -> Unit)): HttpResponse<Unit> =
        createConsentTrace(CreateTraceConsentRequest(buildRequest), xLegacyAuthorization)

    /**
     * The whole list goes out as a single body to "/submit/batch"; an empty list still sends a
     * request.
     */
    suspend fun createConsentTraceBatch(createTraceConsentRequest: List<CreateTraceConsentRequest>, xLegacyAuthorization: kotlin.String?): HttpResponse<Unit> {
        val localVariableBody = createTraceConsentRequest
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        xLegacyAuthorization?.apply { localVariableHeaders["X-Legacy-Authorization"] = xLegacyAuthorization.toString() }
        val localVariablePath = "/submit/batch"
        val localVariableMethod = io.ktor.http.HttpMethod.parse("POST")
        return httpClient.request {
            method = localVariableMethod
            url { buildRequestUrl(baseUrl, localVariablePath, localVariableQuery) }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/submit/batch")
            attributes.put(requiredAuthKey, listOf("JcpBearerJwt"))
        }.wrap<kotlin.Unit>()
    }

    /**
     * asList views the vararg array as a List without copying it, then the list overload sends it.
     */
    suspend fun createConsentTraceBatch(xLegacyAuthorization: kotlin.String?, vararg items: CreateTraceConsentRequest): HttpResponse<Unit> =
        createConsentTraceBatch(items.asList(), xLegacyAuthorization)

    /**
     * The lambda fills a fresh mutable list, which is sent as one batch.
     */
    suspend fun createConsentTraceBatch(xLegacyAuthorization: kotlin.String?, buildRequestItems: (MutableList<CreateTraceConsentRequest>.() -> Unit)): HttpResponse<Unit> =
        createConsentTraceBatch(mutableListOf<CreateTraceConsentRequest>().apply(buildRequestItems), xLegacyAuthorization)

    /**
     * The flow matches createConsentTrace but posts a CorruptedTraceRequest to "/corrupted".
     */
    suspend fun reportCorruptedTrace(corruptedTraceRequest: CorruptedTraceRequest, xLegacyAuthorization: kotlin.String?): HttpResponse<Unit> {
        val localVariableBody = corruptedTraceRequest
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        xLegacyAuthorization?.apply { localVariableHeaders["X-Legacy-Authorization"] = xLegacyAuthorization.toString() }
        val localVariablePath = "/corrupted"
        val localVariableMethod = io.ktor.http.HttpMethod.parse("POST")
        return httpClient.request {
            method = localVariableMethod
            url { buildRequestUrl(baseUrl, localVariablePath, localVariableQuery) }
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody)
            attributes.put(requestPathTemplateKey, apiPathPrefix + "/corrupted")
            attributes.put(requiredAuthKey, listOf("JcpBearerJwt"))
        }.wrap<kotlin.Unit>()
    }

    suspend fun reportCorruptedTrace(xLegacyAuthorization: kotlin.String?, buildRequest: (CorruptedTraceRequest.Builder.() -> Unit)): HttpResponse<Unit> =
        reportCorruptedTrace(CorruptedTraceRequest(buildRequest), xLegacyAuthorization)

    /**
     * When managesClient is false, close() does nothing and the caller must close the client.
     */
    override fun close() {
        if (managesClient) httpClient.close()
    }
}
